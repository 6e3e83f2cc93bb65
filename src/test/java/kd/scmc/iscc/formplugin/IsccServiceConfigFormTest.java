/*
 * Covers the service configuration form and its list. Choosing a bill fills the operation combo
 * with caption(key) labels and points the filter grid at that bill. Choosing another bill clears
 * the chosen operations. Saving requires at least one operation, rebuilds the entry rows from the
 * chosen operations, stores the filter and locks the group field. The list shows operation keys as
 * their labels.
 */
package kd.scmc.iscc.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.standin.FormView;
import kd.bos.standin.Forms;
import kd.bos.standin.Host;
import kd.bos.standin.ListView;
import kd.bos.standin.Store;

class IsccServiceConfigFormTest {
    private Object groupId;

    @BeforeEach
    void boot() {
        Host.boot("t1", "acc1", 1L, 100L);
        DynamicObject group = Store.newObject("iscc_servicegroup");
        group.set("number", "IsccRecord");
        Store.save(group);
        groupId = group.getPkValue();
    }

    /**
     * Reads the operation of each entry row in stored order.
     */
    private static List<String> entryOps(DynamicObject cfg) {
        List<String> ops = new ArrayList<>();
        for (DynamicObject row : cfg.getDynamicObjectCollection("entryentity")) {
            ops.add(row.getString("operation"));
        }
        return ops;
    }

    @Test
    void billChoiceOffersItsOperationsAndFieldsAndSaveSyncsRows() {
        FormView view = Forms.create("iscc_servicecfg");
        view.setValue("group", groupId);
        view.setValue("billobject", "pm_purorderbill");
        List<String> labels = new ArrayList<>();
        for (ComboItem item : view.<ComboEdit>getControl("billoperation").getComboItems()) {
            labels.add(item.getCaption().toString());
        }
        // Each item caption is the operation label followed by its key in parentheses.
        assertEquals(Arrays.asList("保存(save)", "提交(submit)", "审核(audit)", "反审核(unaudit)", "删除(delete)"), labels);
        FilterGrid grid = view.getControl("bill_filter");
        assertEquals("pm_purorderbill", grid.getEntityNumber());
        assertTrue(grid.getFilterColumns().stream().anyMatch(c -> "supplier".equals(c.get("fieldName"))));

        view.setValue("billoperation", "save,submit");
        view.operate("save");
        // The second save follows a change from save,submit to save,audit, so the stored rows must
        // drop submit and add audit.
        view.setValue("billoperation", "save,audit");
        SimpleFilterRow row = new SimpleFilterRow();
        row.setFieldName("billno");
        row.setCompareType("67");
        row.setValue(new ArrayList<>(Arrays.asList("PO-1")));
        FilterCondition condition = new FilterCondition();
        condition.getFilterRow().add(row);
        grid.SetValue(condition);
        view.operate("save");
        assertEquals(new ArrayList<String>(), view.errors());
        // Once the config has been saved, the group field can no longer be edited.
        assertFalse(view.isEnabled("group"));

        Object pk = view.getModel().getDataEntity().getPkValue();
        DynamicObject stored = Store.load("iscc_servicecfg", pk);
        // Rows follow the current selection, so submit from the first save is gone.
        assertEquals(Arrays.asList("save", "audit"), entryOps(stored));
        assertTrue(stored.getString("filter_value_tag").contains("PO-1"));

        FormView reopened = Forms.edit("iscc_servicecfg", pk);
        FilterGrid restored = reopened.getControl("bill_filter");
        assertEquals("billno", restored.getFilterGridState().getFilterCondition().getFilterRow().get(0).getFieldName());
        // Reopening a saved config keeps the group locked and rebuilds all five operation items.
        assertFalse(reopened.isEnabled("group"));
        assertEquals(5, reopened.<ComboEdit>getControl("billoperation").getComboItems().size());
    }

    @Test
    void anotherBillClearsTheOperations() {
        FormView view = Forms.create("iscc_servicecfg");
        view.setValue("billobject", "pm_purorderbill");
        view.setValue("billoperation", "save");
        // Switching to another bill empties the chosen operations and repoints the filter grid.
        view.setValue("billobject", "sm_salorder");
        assertNull(view.getModel().getValue("billoperation"));
        assertEquals("sm_salorder", view.<FilterGrid>getControl("bill_filter").getEntityNumber());
    }

    @Test
    void savingWithoutOperationShowsTipAndSavesNothing() {
        FormView view = Forms.create("iscc_servicecfg");
        view.setValue("group", groupId);
        view.setValue("billobject", "pm_purorderbill");
        assertNull(view.operate("save"));
        // A save with no operation returns null, reports an error, stores nothing and leaves the
        // group editable.
        assertEquals(Arrays.asList("单据操作不能为空。"), view.errors());
        assertTrue(Store.find("iscc_servicecfg").isEmpty());
        assertTrue(view.isEnabled("group"));
    }

    @Test
    void listShowsOperationLabels() {
        DynamicObject cfg = Store.newObject("iscc_servicecfg");
        // Empty keys and an unknown key are mixed in on purpose to check the list formatting.
        cfg.set("billoperation", ",submit,,audit,xyz");
        Store.save(cfg);
        ListView list = Forms.list("iscc_servicecfg");
        // Splitting ",submit,,audit,xyz" gives "", submit, "", audit and xyz. Empty keys are
        // dropped, known keys become labels, the unknown xyz is kept as is, and each entry ends
        // with a comma.
        assertEquals("提交,审核,xyz,", list.getData(0, 20).get(0).getString("billoperation"));
        // Only one config exists, so page 1 of size 20 is empty.
        assertTrue(list.getData(1, 20).isEmpty());
    }
}
