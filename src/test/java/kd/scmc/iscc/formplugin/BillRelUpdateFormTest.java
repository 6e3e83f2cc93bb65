/*
 * Drives the iscc_billrelupdate scheme form as a user does: setting values on the view, clicking
 * field buttons, answering confirmations and closing opened dialogs with a returned value. Helpers
 * pick the last opened dialog, close it with data so the form's close callback runs, and read
 * combo values or the field tree given to a field-select dialog. The tests cover combo and filter
 * setup after choosing bills, field pickers and their type limits, and formula dialogs per assign
 * type. They also cover the relation filter, the confirmation on changing the target bill, and
 * quick configuration from a convert rule followed by save and reopen.
 */
package kd.scmc.iscc.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.list.ListShowParameter;
import kd.bos.standin.FormView;
import kd.bos.standin.Forms;
import kd.bos.standin.Host;
import kd.bos.standin.Store;

/** The scheme form iscc_billrelupdate as a user drives it. */
class BillRelUpdateFormTest {
    /**
     * Form id of the scheme and the entity numbers used as target and related bill.
     */
    private static final String F = "iscc_billrelupdate";
    private static final String PO = "pm_purorderbill";
    private static final String SO = "sm_salorder";

    @BeforeEach
    void boot() {
        Host.boot("T1", "acc1", 1L, 100L);
    }

    /**
     * Opens the form with PO as target, SO as related bill and billentry chosen on both sides, the
     * state the field buttons need.
     */
    private static FormView withBills() {
        FormView v = Forms.create(F);
        v.setValue("tarbill", PO);
        v.setValue("relbill", SO);
        v.setValue("tarbillentry", "billentry");
        v.setValue("relbillentry", "billentry");
        return v;
    }

    /**
     * Dialogs are kept in opening order, so the last one is the one the latest click opened.
     */
    private static FormShowParameter dialog(FormView v) {
        return v.dialogs().get(v.dialogs().size() - 1);
    }

    /**
     * Shows the dialog as a child of v and returns data before closing it, so v's close callback
     * receives data as if the user had confirmed.
     */
    private static void close(FormView v, Object data) {
        FormView d = Forms.show(v, dialog(v));
        d.returnDataToParent(data);
        d.close();
    }

    /**
     * Values of the combo's items in their listed order.
     */
    private static List<String> values(FormView v, String combo) {
        List<String> values = new ArrayList<>();
        for (ComboItem item : v.<ComboEdit>getControl(combo).getComboItems()) {
            values.add(item.getValue());
        }
        return values;
    }

    /** The field keys of the tree the last dialog was given (its leaves). */
    private static List<String> fields(FormView v) {
        List<String> out = new ArrayList<>();
        // The tree arrives as a JSON string in the dialog's treenodes parameter.
        leaves(JSON.parseObject((String) dialog(v).getCustomParam("treenodes")), out);
        return out;
    }

    /**
     * Depth-first walk that keeps, in tree order, only nodes whose children array is missing or
     * empty. A head node with child billno and an entry node with child billentry.qty yields
     * billno, then billentry.qty.
     */
    private static void leaves(JSONObject node, List<String> out) {
        if (node.getJSONArray("children") == null || node.getJSONArray("children").isEmpty()) {
            out.add(node.getString("id"));
            return;
        }
        for (int i = 0; i < node.getJSONArray("children").size(); i++) {
            leaves(node.getJSONArray("children").getJSONObject(i), out);
        }
    }

    /**
     * A string of length x's, used to check where long display texts are cut.
     */
    private static String text(int length) {
        return String.join("", Collections.nCopies(length, "x"));
    }

    @Test
    void choosingTheBillsFillsTheCombosAndTheFilterColumns() {
        FormView v = Forms.create(F);
        v.setValue("tarbill", PO);
        // The operations offered for PO are save, submit and audit. The entry combo lists the
        // head, under the bill's own number, before billentry and defaults to the head.
        assertEquals(Arrays.asList("save", "submit", "audit"), values(v, "operation"));
        assertEquals(Arrays.asList(PO, "billentry"), values(v, "tarbillentry"));
        assertEquals(PO, v.getModel().getValue("tarbillentry"));
        FilterGrid grid = v.getControl("commonfilter");
        assertEquals(PO, grid.getEntityNumber());
        List<Object> columns = new ArrayList<>();
        for (Map<String, Object> column : grid.getFilterColumns()) {
            columns.add(column.get("fieldName"));
        }
        // The common filter is bound to PO and lists head fields such as billno, billstatus and
        // supplier, but not the entry field billentry.qty.
        assertTrue(columns.containsAll(Arrays.asList("billno", "billstatus", "supplier")) && !columns.contains("billentry.qty"));
        v.setValue("relbill", SO);
        assertEquals(Arrays.asList(SO, "billentry"), values(v, "relbillentry"));
    }

    @Test
    void fieldButtonsOfferTheChosenEntrysFieldsOfAllowedTypesAndWriteTheChoiceIntoTheRow() {
        FormView v = Forms.create(F);
        // Without bills each button only adds a tip. The related match button first asks for the
        // related bill, and once that is set it still asks for the target bill.
        v.click("tarbillmatchfield");
        v.click("relbillmatchfield");
        v.setValue("relbill", SO);
        v.click("relbillmatchfield");
        v.click("relbillassignfield");
        assertEquals(Arrays.asList("请先输入“目标单”。", "请先输入“关联单”。", "请先输入“目标单”。", "请先输入“目标单”。"), v.tips());
        assertTrue(v.dialogs().isEmpty());

        v = withBills();
        IDataModel m = v.getModel();
        v.click("tarbillmatchfield");
        assertEquals("botp_selectfield", dialog(v).getFormId());
        List<String> tar = fields(v);
        // The target tree offers ids, head and entry fields and basedata subfields, but not
        // billstatus or link fields.
        assertTrue(tar.containsAll(Arrays.asList("id", "billno", "billentry.id", "billentry.qty", "billentry.material.number")), tar.toString());
        assertFalse(tar.contains("billstatus") || tar.contains("billentry_lk_sid"), tar.toString());
        // Closing with a field key writes the key and its display path, entry name then field
        // name, into row 0.
        close(v, "billentry.material");
        assertEquals("物料明细.物料", m.getValue("tarbillmatchfield", 0));
        assertEquals("billentry.material", m.getValue("tarbillmatchfieldkey", 0));
        v.click("relbillmatchfield");
        // With billentry.material chosen on the target side, the related tree offers only the
        // related bill's billentry.material.
        assertEquals(Collections.singletonList("billentry.material"), fields(v));
        close(v, "billentry.material");
        assertEquals("billentry.material", m.getValue("relbillmatchfieldkey", 0));

        v.click("tarbillassignfield");
        List<String> assignable = fields(v);
        // Assignable target fields leave out basedata subfields such as material.number and the
        // status field; choosing one sets assigntype to 0.
        assertTrue(assignable.contains("billentry.qty") && !assignable.contains("billentry.material.number")
                && !assignable.contains("billstatus"), assignable.toString());
        close(v, "billentry.qty");
        assertEquals("物料明细.数量", m.getValue("tarbillassignfield", 0));
        assertEquals("0", m.getValue("assigntype", 0));
        v.click("relbillassignfield");
        // For target qty, the related tree offers the two ids, qty and baseqty.
        assertEquals(Arrays.asList("id", "billentry.id", "billentry.qty", "billentry.baseqty"), fields(v));
        close(v, "billentry.baseqty");
        assertEquals("物料明细.基本数量", m.getValue("relbillassignfield", 0));
        // Clearing the target field makes the related button ask for it again instead of opening a
        // dialog.
        v.setValue("tarbillassignfield", null, 0);
        v.click("relbillassignfield");
        assertEquals(Collections.singletonList("请先输入“目标单字段”。"), v.tips());
    }

    @Test
    void assignFormulaOpensTheDialogOfTheAssignTypeAndTakesItsReturn() {
        FormView v = withBills();
        IDataModel m = v.getModel();
        v.setValue("tarbillassignfieldkey", "billentry.amountandtax", 0);
        // Type 1 opens the formula dialog over the related bill SO.
        v.setValue("assigntype", "1", 0);
        v.click("assignformula");
        assertEquals("botp_formula", dialog(v).getFormId());
        assertEquals(SO, dialog(v).getCustomParam("entitynumber"));
        String formula = "{\"expression\":\"amountandtax * 2\",\"exprTran\":\"" + text(150) + "\"}";
        close(v, formula);
        // A 150-character exprTran is shown cut to 97 characters plus "...", 100 in all, while the
        // whole returned JSON is kept in the tag field.
        assertEquals(text(97) + "...", m.getValue("assignformula", 0));
        assertEquals(formula, m.getValue("assignformulajson_tag", 0));

        // Switching the type clears the stored JSON, so the type 1 formula does not carry over to
        // type 2.
        v.setValue("assigntype", "2", 0);
        assertNull(m.getValue("assignformulajson_tag", 0));
        v.click("assignformula");
        assertEquals("botp_valbycondition", dialog(v).getFormId());
        close(v, "{\"description\":\"d2\",\"items\":[]}");
        // Type 2 shows the returned description and keeps the JSON as returned.
        assertEquals("d2", m.getValue("assignformula", 0));
        assertEquals("{\"description\":\"d2\",\"items\":[]}", m.getValue("assignformulajson_tag", 0));

        v.setValue("tarbillassignfieldkey", "billentry.entrysettleorg", 0);
        // Type 3 on a basedata field opens a list of that field's entity, here bos_org. The
        // selected row's name is shown and its primary key 77 is stored as text.
        v.setValue("assigntype", "3", 0);
        v.click("assignformula");
        assertEquals("bos_org", ((ListShowParameter) dialog(v)).getBillFormId());
        ListSelectedRow org = new ListSelectedRow();
        org.setPrimaryKeyValue(77L);
        org.setName("O1");
        ListSelectedRowCollection selected = new ListSelectedRowCollection();
        selected.add(org);
        close(v, selected);
        assertEquals("O1", m.getValue("assignformula", 0));
        assertEquals("77", m.getValue("assignformulajson_tag", 0));

        v.setValue("tarbillassignfieldkey", "coopstatus", 0);
        v.setValue("assigntype", "3", 0);
        v.click("assignformula");
        // Type 3 on a combo field opens a combo item picker fed with the field's items. The
        // returned exprTran is shown and only its expression C is kept.
        assertEquals("ide_comboitemsselect", dialog(v).getFormId());
        assertEquals("C", ((List<Map<String, Object>>) dialog(v).getCustomParam("comboProp")).get(0).get("Value"));
        close(v, "{\"expression\":\"C\",\"exprTran\":\"协同成功\"}");
        assertEquals("协同成功", m.getValue("assignformula", 0));
        assertEquals("C", m.getValue("assignformulajson_tag", 0));
    }

    @Test
    void relationFilterOpensTheConditionFormAndKeepsItsTextCutAndItsJson() {
        FormView v = Forms.create(F);
        // Without a related bill the button only adds a tip.
        v.click("relbillfilter");
        assertEquals(Collections.singletonList("请先输入“关联单”。"), v.tips());
        v.setValue("relbill", SO);
        v.click("relbillfilter");
        assertEquals("botp_condition", dialog(v).getFormId());
        List<String> head = fields(v);
        // The condition tree offers head fields only, not billentry.qty.
        assertTrue(head.contains("billno") && !head.contains("billentry.qty"), head.toString());
        String condition = "{\"exprTran\":\"" + text(300) + "\",\"filterCondition\":{\"filterRow\":[]}}";
        close(v, condition);
        // A 300-character text is cut to 247 characters plus "...", 250 in all, while the full
        // JSON stays in relbillfilterjson_tag.
        assertEquals(text(247) + "...", v.getModel().getValue("relbillfilter"));
        assertEquals(condition, v.getModel().getValue("relbillfilterjson_tag"));
    }

    @Test
    void changingTheTargetBillAsksFirstNoRestoresItYesClearsTheTargetSide() {
        FormView v = withBills();
        IDataModel m = v.getModel();
        m.setValue("tarbillmatchfieldkey", "billentry.qty", 0);
        m.setValue("tarbillfilter", "单据编号 = 1");
        // Changing a target bill that is already chosen first asks for confirmation.
        v.setValue("tarbill", SO);
        assertEquals("更改“目标单”将清空目标单数据，确认更改？", v.confirms().get(0).message);
        // No puts PO back and keeps the target match row.
        v.answer(MessageBoxResult.No);
        assertEquals(PO, ((DynamicObject) m.getValue("tarbill")).getString("number"));
        assertEquals("billentry.qty", m.getValue("tarbillmatchfieldkey", 0));

        v.setValue("tarbill", SO);
        // Yes clears the target side. The entry defaults to the new bill's head, the combo is
        // refilled and the target filter is cleared. Each of the three entries is reset to one row
        // with an empty key, and the filter grid moves to SO.
        v.answer(MessageBoxResult.Yes);
        assertEquals(SO, ((DynamicObject) m.getValue("tarbill")).getString("number"));
        assertEquals(SO, m.getValue("tarbillentry"));
        assertEquals(Arrays.asList(SO, "billentry"), values(v, "tarbillentry"));
        assertNull(m.getValue("tarbillfilter"));
        for (String entry : new String[] {"matchentry", "assignentry", "operateentry"}) {
            assertEquals(1, m.getEntryEntity(entry).size(), entry);
        }
        assertEquals("", m.getValue("tarbillmatchfieldkey", 0));
        assertEquals(SO, v.<FilterGrid>getControl("commonfilter").getEntityNumber());
    }

    @Test
    void quickConfigFromAConvertRuleThenSavingKeepsTheCommonFilter() {
        FormView v = Forms.create(F);
        v.setValue("number", "S1");
        v.setValue("name", "S1");
        // Quick configuration opens the convert rule list, and returning a selected rule fills the
        // scheme from it.
        v.itemClick("quickcfg");
        assertEquals("botp_crlist", ((ListShowParameter) dialog(v)).getBillFormId());
        ListSelectedRow rule = new ListSelectedRow();
        rule.setPrimaryKeyValue("2K5T0QRN1VY3");
        ListSelectedRowCollection selected = new ListSelectedRowCollection();
        selected.add(rule);
        close(v, selected);
        IDataModel m = v.getModel();
        // The chosen rule makes SO the target and PO the related bill, both on billentry, and
        // fills ten assign rows. Row 3 takes customer from org, and row 4 copies material as type
        // 0.
        assertEquals(SO, ((DynamicObject) m.getValue("tarbill")).getString("number"));
        assertEquals(PO, ((DynamicObject) m.getValue("relbill")).getString("number"));
        assertEquals("billentry", m.getValue("tarbillentry"));
        assertEquals("billentry", m.getValue("relbillentry"));
        assertEquals(Arrays.asList(SO, "billentry"), values(v, "tarbillentry"));
        assertEquals(Arrays.asList(PO, "billentry"), values(v, "relbillentry"));
        assertTrue(values(v, "operation").contains("audit"), values(v, "operation").toString());
        assertEquals(10, m.getEntryEntity("assignentry").size());
        assertEquals("customer", m.getValue("tarbillassignfieldkey", 3));
        assertEquals("org", m.getValue("relbillassignfieldkey", 3));
        assertEquals("billentry.material", m.getValue("tarbillassignfieldkey", 4));
        assertEquals("物料明细.物料", m.getValue("relbillassignfield", 4));
        assertEquals("0", m.getValue("assigntype", 4));

        // A filter row billno = SO-1 is set on the common filter grid. Save must store it as JSON
        // in tarbillfilterjson_tag, and reopening the saved scheme must load it back into the
        // grid.
        SimpleFilterRow row = new SimpleFilterRow();
        row.setFieldName("billno");
        row.setCompareType("=");
        row.setValue(new ArrayList<>(Collections.singletonList("SO-1")));
        FilterCondition condition = new FilterCondition();
        condition.getFilterRow().add(row);
        v.<FilterGrid>getControl("commonfilter").SetValue(condition);
        assertTrue(v.operate("save").isSuccess(), v.errors().toString());
        Object pk = m.getDataEntity().getPkValue();
        String json = Store.load(F, pk).getString("tarbillfilterjson_tag");
        assertEquals("SO-1", JSON.parseObject(json, FilterCondition.class).getFilterRow().get(0).getValue().get(0));
        FilterGrid reopened = Forms.edit(F, pk).getControl("commonfilter");
        assertEquals("billno", reopened.getFilterGridState().getFilterCondition().getFilterRow().get(0).getFieldName());
    }
}
