/*
 * Exercises the auto-push rule form. Choosing a source bill fills the operation combo, picks a
 * default operation, names it and points the filter grid at that bill. Each entry row's tenant and
 * target bill narrow the conversion rules its lookup offers. Changing the source bill asks for
 * confirmation first. Saving is refused without a source bill, and a successful save stores the
 * filter both as JSON and as a formula. Every test starts from the tenants, the tenant path and
 * the conversion rules that boot() creates.
 */
package kd.scmc.iscc.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.field.ComboEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.FormView;
import kd.bos.standin.Forms;
import kd.bos.standin.Host;
import kd.bos.standin.Store;

class CtAutoPushRuleFormTest {
    /**
     * Primary keys of the three tenant rows that boot() creates; the entry-row tenant fields are
     * set to these keys.
     */
    private Object t1;
    private Object t2;
    private Object t3;

    @BeforeEach
    void boot() {
        Host.boot("t1", "acc1", 1L, 100L);
        t1 = tenant("t1");
        t2 = tenant("t2");
        t3 = tenant("t3");
        // The only tenant path, P1, which leads from t1 to t2. No path reaches t3.
        DynamicObject path = Store.newObject("bos_ctbotp_tenantpath");
        path.set("number", "P1");
        path.set("sourcetenant", t1);
        path.set("targettenant", t2);
        Store.save(path);
        // Only r1 matches source pm_purorderbill, target sm_salorder and path P1. r2 names path
        // P9, which no tenant path row has, and r3 has a different source bill.
        rule("r1", "pm_purorderbill", "sm_salorder", "P1");
        rule("r2", "pm_purorderbill", "sm_salorder", "P9");
        rule("r3", "sm_salorder", "sm_salorder", "P1");
    }

    private static Object tenant(String id) {
        DynamicObject t = Store.newObject("ctsy_tenant");
        t.set("tenantid", id);
        Store.save(t);
        return t.getPkValue();
    }

    private static void rule(String id, String src, String tar, String path) {
        DynamicObject r = Store.newObject("bos_ctbotp_convertrule");
        r.set("id", id);
        r.set("sourceentitynumber", src);
        r.set("targetentitynumber", tar);
        r.set("tenantpath", path);
        Store.save(r);
    }

    private static List<Object> ids(ListShowParameter list) {
        List<Object> ids = new ArrayList<>();
        // Collects the primary keys of the rows that the given lookup list would show.
        for (DynamicObject row : Forms.lookUp(list)) {
            ids.add(row.getPkValue());
        }
        return ids;
    }

    /**
     * Builds a one-row filter of billno equal to the given value. The value list is a mutable
     * ArrayList rather than the fixed-size singleton list.
     */
    private static FilterCondition billnoIs(String billno) {
        SimpleFilterRow row = new SimpleFilterRow();
        row.setFieldName("billno");
        row.setCompareType("=");
        row.setValue(new ArrayList<>(Collections.singletonList(billno)));
        FilterCondition condition = new FilterCondition();
        condition.getFilterRow().add(row);
        return condition;
    }

    @Test
    void sourceBillDrivesOperationsTenantsAndRulesAndSaveStoresFilter() {
        FormView view = Forms.create("iscc_ctautopush_rule");
        view.getModel().createNewEntryRow("entityentry");
        // With no source bill yet, the target-tenant lookup opens nothing, and one tip is raised
        // asking for the source bill.
        assertNull(view.f7("tartenant", 0));
        assertEquals(Arrays.asList("请填写“源单”。"), view.tips());

        view.setValue("sourcebill", "pm_purorderbill");
        // Choosing the source bill fills five operations and makes audit the default.
        assertEquals(5, view.<ComboEdit>getControl("operation").getComboItems().size());
        assertEquals("audit", view.getModel().getValue("operation"));
        view.setValue("operation", "submit");
        assertEquals("提交", ((Map<?, ?>) view.getModel().getValue("operationname")).get("zh_CN"));
        assertEquals("pm_purorderbill", view.<FilterGrid>getControl("commonfilter").getEntityNumber());

        view.setValue("tartenant", t2, 0);
        view.setValue("tarbilltype", "sm_salorder", 0);
        view.setValue("botprule", "r1", 0);
        // Given source pm_purorderbill, tenant t2 (reached through P1) and target sm_salorder, the
        // rule lookup offers r1 alone.
        assertEquals(Arrays.asList("r1"), ids(view.f7("botprule", 0)));
        view.setValue("tartenant", t3, 0);
        // Changing the tenant clears the rule already chosen on that row.
        assertNull(view.getModel().getValue("botprule", 0));
        view.setValue("tarbilltype", "sm_salorder", 0);
        // No tenant path leads to t3, so the rule lookup opens nothing for that row.
        assertNull(view.f7("botprule", 0));
        view.setValue("tartenant", t2, 0);
        view.setValue("tarbilltype", "sm_salorder", 0);

        view.getModel().createNewEntryRow("entityentry");
        view.setValue("tartenant", t2, 1);
        // Row 0 already pairs t2 with sm_salorder. On row 1 with the same tenant, that target bill
        // is left out, while pm_purorderbill is still offered.
        List<Object> offered = ids(view.f7("tarbilltype", 1));
        assertTrue(offered.contains("pm_purorderbill") && !offered.contains("sm_salorder"));

        // Only the tip raised at the start is present, so none of the later steps added another.
        assertEquals(1, view.tips().size());
        view.<FilterGrid>getControl("commonfilter").SetValue(billnoIs("PO-1"));
        view.operate("save");
        assertEquals(new ArrayList<String>(), view.errors());
        DynamicObject stored = Store.find("iscc_ctautopush_rule").get(0);
        assertTrue(stored.getString("filterjson_tag").contains("PO-1"));
        // The saved filter is kept both as JSON and as a formula; the single equals row becomes
        // billno == 'PO-1'.
        assertEquals("billno == 'PO-1'", stored.getString("filterformula_tag"));
        FilterGrid restored = Forms.edit("iscc_ctautopush_rule", stored.getPkValue()).getControl("commonfilter");
        // Reopening the rule rebuilds the grid's filter from the stored JSON.
        assertEquals("PO-1", restored.getFilterGridState().getFilterCondition().getFilterRow().get(0).getValue().get(0));
    }

    @Test
    void changingSourceBillAsksFirst() {
        FormView view = Forms.create("iscc_ctautopush_rule");
        view.setValue("sourcebill", "pm_purorderbill");
        view.<FilterGrid>getControl("commonfilter").SetValue(billnoIs("PO-1"));
        // Gives the form a stored filter, a filled row and an empty row, so the confirmed change
        // below has all three to reset.
        view.setValue("filterjson_tag", "{}");
        view.getModel().createNewEntryRow("entityentry");
        view.setValue("tartenant", t2, 0);
        view.getModel().createNewEntryRow("entityentry");

        view.setValue("sourcebill", "sm_salorder");
        // Answering No puts the old source bill back and leaves no confirmation pending.
        view.answer(MessageBoxResult.No);
        assertEquals("pm_purorderbill", ((DynamicObject) view.getModel().getValue("sourcebill")).getPkValue());
        assertTrue(view.confirms().isEmpty());

        view.setValue("sourcebill", "sm_salorder");
        assertEquals(1, view.confirms().size());
        // Answering Yes clears the stored filter and the grid conditions and repoints the grid at
        // the new bill. It also cuts the two entry rows down to one empty row.
        view.answer(MessageBoxResult.Yes);
        assertNull(view.getModel().getValue("filterjson_tag"));
        FilterGrid grid = view.getControl("commonfilter");
        assertTrue(grid.getFilterGridState().getFilterCondition().getFilterRow().isEmpty());
        assertEquals("sm_salorder", grid.getEntityNumber());
        assertEquals(1, view.getModel().getEntryEntity("entityentry").size());
        assertNull(view.getModel().getValue("tartenant", 0));
    }

    @Test
    void aStoredRuleOpensAndSavesWithItsOwnOperation() {
        FormView view = Forms.create("iscc_ctautopush_rule");
        view.setValue("sourcebill", "pm_purorderbill");
        view.setValue("operation", "submit");
        view.setValue("enable", "1");
        view.operate("save");
        FormView reopened = Forms.edit("iscc_ctautopush_rule", Store.find("iscc_ctautopush_rule").get(0).getPkValue());
        assertEquals("submit", reopened.getModel().getValue("operation"));
        reopened.operate("save");
        DynamicObject set = BusinessDataServiceHelper.loadSingle("bos_opbizruleset",
                new QFilter("opbizrule", "=", "CtAutoPushBill").toArray());
        assertEquals(1, set.getDynamicObjectCollection("entryentity").size());
        assertEquals("submit", set.getDynamicObjectCollection("entryentity").get(0).getString("operationkey"));
    }

    @Test
    void savingWithoutSourceBillIsCancelled() {
        FormView view = Forms.create("iscc_ctautopush_rule");
        // A null result from the save operation means it was cancelled, so nothing is stored.
        assertNull(view.operate("save"));
        assertEquals(Arrays.asList("请填写“源单”。"), view.tips());
        assertTrue(Store.find("iscc_ctautopush_rule").isEmpty());
    }
}
