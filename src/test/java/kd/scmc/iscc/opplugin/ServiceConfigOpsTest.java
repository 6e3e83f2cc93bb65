/*
 * Checks that saving, disabling and deleting iscc_servicecfg records keeps the bos_opbizruleset
 * row for group S on pm_purorderbill in step with the configs. The row lists the union of the
 * operations named by the configs still enabled, and it disappears when none is left. Before each
 * test the host is booted and group S is saved, because config looks the group up by its number.
 * saveConfig and run assert that the platform call succeeds.
 */
package kd.scmc.iscc.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Host;

/** Saving, enabling, disabling and deleting service configs keeps bos_opbizruleset in step. */
class ServiceConfigOpsTest {

    @BeforeEach
    void boot() {
        Host.boot("t1", "a1", 1L, 1L);
        DynamicObject group = BusinessDataServiceHelper.newDynamicObject("iscc_servicegroup");
        group.set("number", "S");
        SaveServiceHelper.save(new DynamicObject[] {group});
    }

    /**
     * Builds an unsaved, enabled config for group S on pm_purorderbill; ops is a comma-separated
     * list of operation keys.
     */
    private static DynamicObject config(String ops) {
        DynamicObject cfg = BusinessDataServiceHelper.newDynamicObject("iscc_servicecfg");
        cfg.set("group", BusinessDataServiceHelper.loadSingle("iscc_servicegroup", new QFilter("number", "=", "S").toArray()));
        cfg.set("billobject", "pm_purorderbill");
        cfg.set("billoperation", ops);
        cfg.set("enable", "1");
        return cfg;
    }

    private static Object saveConfig(String ops) {
        DynamicObject cfg = config(ops);
        OperationResult result = SaveServiceHelper.saveOperate("iscc_servicecfg", new DynamicObject[] {cfg}, OperateOption.create());
        // The result's message is passed to the assertion so that a refused save shows its reason.
        assertTrue(result.isSuccess(), result.getMessage());
        return cfg.getPkValue();
    }

    private static void run(String op, Object... ids) {
        assertTrue(OperationServiceHelper.executeOperate(op, "iscc_servicecfg", ids, OperateOption.create()).isSuccess());
    }

    /** The operations the rule set of group S on pm_purorderbill lists, or null when there is none. */
    static Set<String> ruleOps(String rule, String bill) {
        // Finds the rule set by rule key and bill type. When one exists it must be enabled, and
        // the operationkey values of its entry rows go into a set, so a repeated key counts once.
        DynamicObject set = BusinessDataServiceHelper.loadSingle("bos_opbizruleset",
                new QFilter("opbizrule", "=", rule).and("objecttype", "=", bill).toArray());
        if (set == null) {
            return null;
        }
        assertEquals("1", set.getString("enabled"));
        Set<String> ops = new HashSet<>();
        set.getDynamicObjectCollection("entryentity").forEach(r -> ops.add(r.getString("operationkey")));
        return ops;
    }

    private static Set<String> set(String... ops) {
        return new HashSet<>(Arrays.asList(ops));
    }

    @Test
    void saveMergesOperationsAndDisableRebuildsFromEnabledOnes() {
        Object first = saveConfig("save,audit");
        assertEquals(set("save", "audit"), ruleOps("S", "pm_purorderbill"));
        // A second save merges into the list: audit is named by both configs and is listed once.
        Object second = saveConfig("audit,submit");
        assertEquals(set("save", "audit", "submit"), ruleOps("S", "pm_purorderbill"));
        // Disabling first rebuilds the list from second alone, so save goes while audit stays.
        run("disable", first);
        assertEquals(set("audit", "submit"), ruleOps("S", "pm_purorderbill"));
        run("disable", second);
        // With no enabled config left, the rule set is gone, not just emptied.
        assertNull(ruleOps("S", "pm_purorderbill"));
    }

    @Test
    void deleteKeepsTheOtherConfigsOperations() {
        Object first = saveConfig("save,audit");
        Object second = saveConfig("submit");
        // Deleting an enabled config drops only the operations that no remaining config names.
        run("delete", first);
        assertEquals(set("submit"), ruleOps("S", "pm_purorderbill"));
        Object disabled = saveConfig("close");
        // close is saved enabled, then disabled and deleted, and the list still holds only submit.
        run("disable", disabled);
        run("delete", disabled);
        assertEquals(set("submit"), ruleOps("S", "pm_purorderbill"));
        run("delete", second);
        assertNull(ruleOps("S", "pm_purorderbill"));
    }

    @Test
    void savingSeveralConfigsAtOnceRegistersTheOperationsOfEach() {
        // Both configs saved in one call add their operations, giving save and submit.
        assertTrue(SaveServiceHelper.saveOperate("iscc_servicecfg", new DynamicObject[] {config("save"), config("submit")},
                OperateOption.create()).isSuccess());
        assertEquals(set("save", "submit"), ruleOps("S", "pm_purorderbill"));
    }
}
