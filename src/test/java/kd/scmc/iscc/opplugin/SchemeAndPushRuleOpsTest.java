/*
 * Saves relation-update schemes (iscc_billrelupdate) and auto-push rules (iscc_ctautopush_rule),
 * then checks the operation registrations they leave, read through ServiceConfigOpsTest.ruleOps.
 * The scheme test first shows that three incomplete schemes are refused and none is stored. It
 * then shows that enabling a scheme registers its trigger operation under BillRelUpdateService for
 * sm_salorder, and that disabling it removes the registration. The push-rule test shows that
 * saving an enabled rule registers its operation, and that enabling several rules for one source
 * bill leaves just one of them enabled.
 */
package kd.scmc.iscc.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Host;

/** Relation-update scheme save and registration; push rule save and enable. */
class SchemeAndPushRuleOpsTest {

    @BeforeEach
    void boot() {
        Host.boot("t1", "a1", 1L, 1L);
    }

    /**
     * Builds an unsaved scheme from sm_salorder to pm_purorderbill, triggered by audit, with one
     * assignment row. The nanoTime suffix gives each scheme made in a test its own number.
     */
    private static DynamicObject scheme(String matchType, String assignType, String relField, String formula) {
        DynamicObject s = BusinessDataServiceHelper.newDynamicObject("iscc_billrelupdate");
        s.set("number", "R" + System.nanoTime());
        s.set("tarbill", "sm_salorder");
        s.set("relbill", "pm_purorderbill");
        s.set("triggerop", "audit");
        s.set("matchtype", matchType);
        DynamicObject row = s.getDynamicObjectCollection("assignentry").addNew();
        row.set("assigntype", assignType);
        row.set("relbillassignfield", relField);
        row.set("assignformula", formula);
        return s;
    }

    private static OperationResult save(String entity, DynamicObject... objs) {
        return SaveServiceHelper.saveOperate(entity, objs, OperateOption.create());
    }

    @Test
    void schemeSaveValidatesAndEnableRegistersTriggerOperations() {
        // Match type A is refused with its own message even though a relation field is set. Under
        // type B, assign type 0 with no relation field and assign type 1 with an empty formula
        // each get a different message.
        OperationResult noMatch = save("iscc_billrelupdate", scheme("A", "0", "billno", ""));
        assertFalse(noMatch.isSuccess());
        assertEquals("“匹配关系”不能为空。", noMatch.getMessage());
        assertEquals("“关联单”不能为空。", save("iscc_billrelupdate", scheme("B", "0", "", "")).getMessage());
        assertEquals("“计算公式”不能为空。", save("iscc_billrelupdate", scheme("B", "1", "", "")).getMessage());
        // None of the refused saves left a stored scheme behind.
        assertTrue(BusinessDataServiceHelper.load("iscc_billrelupdate", "id", null).length == 0);

        DynamicObject enabled = scheme("B", "1", "", "1+1");
        DynamicObject disabled = scheme("B", "1", "", "1+1");
        disabled.set("triggerop", "submit");
        // Both schemes are saved but only the first is enabled, so its audit trigger is the only
        // registered operation and the submit scheme adds nothing.
        assertTrue(save("iscc_billrelupdate", enabled, disabled).isSuccess());
        OperationServiceHelper.executeOperate("enable", "iscc_billrelupdate", new Object[] {enabled.getPkValue()}, OperateOption.create());
        assertEquals(Collections.singleton("audit"), ServiceConfigOpsTest.ruleOps("BillRelUpdateService", "sm_salorder"));
        OperationServiceHelper.executeOperate("disable", "iscc_billrelupdate", new Object[] {enabled.getPkValue()}, OperateOption.create());
        // Disabling the only enabled scheme removes the rule set itself, so ruleOps returns null
        // and not an empty set.
        assertNull(ServiceConfigOpsTest.ruleOps("BillRelUpdateService", "sm_salorder"));
    }

    /**
     * Builds an unsaved push rule on pm_purorderbill for audit; enable is the text 1 or 0.
     */
    private static DynamicObject rule(String number, String enable) {
        DynamicObject r = BusinessDataServiceHelper.newDynamicObject("iscc_ctautopush_rule");
        r.set("number", number);
        r.set("sourcebill", "pm_purorderbill");
        r.set("operation", "audit");
        r.set("enable", enable);
        return r;
    }

    @Test
    void pushRuleSaveRegistersAndEnableKeepsOneRulePerSourceBill() {
        DynamicObject earlier = rule("P0", "1");
        // Saving a rule already marked enabled registers audit for CtAutoPushBill without a
        // separate enable operation.
        assertTrue(save("iscc_ctautopush_rule", earlier).isSuccess());
        assertEquals(Collections.singleton("audit"), ServiceConfigOpsTest.ruleOps("CtAutoPushBill", "pm_purorderbill"));

        DynamicObject first = rule("P1", "0");
        DynamicObject last = rule("P2", "0");
        save("iscc_ctautopush_rule", first, last);
        // first and last are saved disabled and then enabled together in one call. Afterwards only
        // last holds 1, and both first and the earlier rule P0 hold 0, so the last rule in the
        // call is the one kept.
        assertTrue(OperationServiceHelper.executeOperate("enable", "iscc_ctautopush_rule",
                new Object[] {first.getPkValue(), last.getPkValue()}, OperateOption.create()).isSuccess());
        assertEquals("0", BusinessDataServiceHelper.loadSingle(first.getPkValue(), "iscc_ctautopush_rule", "enable").getString("enable"));
        assertEquals("1", BusinessDataServiceHelper.loadSingle(last.getPkValue(), "iscc_ctautopush_rule", "enable").getString("enable"));
        assertEquals("0", BusinessDataServiceHelper.loadSingle(earlier.getPkValue(), "iscc_ctautopush_rule", "enable").getString("enable"));
    }
}
