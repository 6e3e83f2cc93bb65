/*
 * Drives cross-tenant auto-push end to end. An enabled rule with a billno filter makes auditing
 * purchase orders write one push record per accepted order and create a sales order in tenant T2.
 * A retry of a record whose material is missing in T2 first records the failure, then succeeds
 * once the material is added. Reading target bills needs a login to T2 and a login back to T1, in
 * that order.
 */
package kd.scmc.iscc.opplugin;

import static kd.scmc.iscc.botp.CtFixture.coopStatus;
import static kd.scmc.iscc.botp.CtFixture.purOrder;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.standin.Host;
import kd.scmc.iscc.botp.CtFixture;

class CtAutoPushTest {
    private static final String RECORD = "iscc_ctautopush_record";

    @Test
    void auditingPushesTheBillsTheEnabledRuleAccepts() {
        CtFixture.boot();
        DynamicObject rule = BusinessDataServiceHelper.newDynamicObject("iscc_ctautopush_rule");
        rule.set("number", "R1");
        rule.set("sourcebill", "pm_purorderbill");
        rule.set("operation", "audit");
        // Only orders numbered PA1 or PA2 pass this filter, so PX is audited but not pushed.
        rule.set("filterjson_tag", "{\"filterRow\":[{\"fieldName\":\"billno\",\"compareType\":\"in\",\"value\":[\"PA1\",\"PA2\"]}]}");
        DynamicObject row = rule.getDynamicObjectCollection("entityentry").addNew();
        row.set("tartenant", 2L);
        row.set("tarbilltype", "sm_salorder");
        row.set("botprule", CtFixture.RULE);
        // The rule is saved first, so that enable can find it by primary key.
        assertTrue(run("save", "iscc_ctautopush_rule", rule).isSuccess());
        assertTrue(OperationServiceHelper.executeOperate("enable", "iscc_ctautopush_rule", new Object[]{rule.getPkValue()},
                OperateOption.create()).isSuccess());
        DynamicObject pa1 = purOrder("PA1", 500L, 900L, 1);
        DynamicObject pa2 = purOrder("PA2", 500L, 900L, 1);
        DynamicObject px = purOrder("PX", 500L, 900L, 1);

        OperationResult audit = OperationServiceHelper.executeOperate("audit", "pm_purorderbill",
                new Object[]{pa1.getPkValue(), pa2.getPkValue(), px.getPkValue()}, OperateOption.create());

        assertTrue(audit.isSuccess(), audit.getMessage());
        // The trace id of the request that ran the audit, which the records must carry.
        String trace = RequestContext.get().getTraceId();
        DynamicObject[] records = BusinessDataServiceHelper.load(RECORD, "id", new QFilter[0]);
        assertEquals(2, records.length);
        assertEquals(new HashSet<>(Arrays.asList(pa1.getPkValue(), pa2.getPkValue())),
                new HashSet<>(Arrays.asList(records[0].get("billid"), records[1].get("billid"))));
        for (DynamicObject rec : records) {
            // Each record is the first row (seqnum 1) of a push created in the audit's trace by
            // user 7. It has status D, one execution and the fixture's rule.
            assertEquals(Arrays.asList(1, trace, 7L, "D", 1, CtFixture.RULE), Arrays.asList(rec.get("seqnum"),
                    rec.get("createtraceid"), rec.get("creator"), rec.get("execstatus"), rec.get("execcount"), rec.get("botprule_id")));
            // Target bills belong to T2, so the load runs under a T2 login and then switches back
            // to T1 for the next record.
            Host.login("T2", "A2", 7L, 0L);
            assertNotNull(BusinessDataServiceHelper.loadSingle(Long.valueOf(rec.getString("tarbillids")), "sm_salorder", "id"));
            Host.login("T1", "A1", 7L, 0L);
        }
        // A pushed order gets collaboration status C; the filtered-out PX does not.
        assertEquals("C", coopStatus(pa1));
        assertNotEquals("C", coopStatus(px));
    }

    @Test
    void retryWritesTheFailureAndThenTheSuccess() {
        CtFixture.boot();
        DynamicObject po = purOrder("PR", 500L, 901L, 150);
        DynamicObject rec = BusinessDataServiceHelper.newDynamicObject(RECORD);
        rec.set("sourcebill", "pm_purorderbill");
        rec.set("billid", po.getPkValue());
        rec.set("billno", "PR");
        rec.set("tartenant", 2L);
        rec.set("tarbilltype", "sm_salorder");
        rec.set("botprule", CtFixture.RULE);
        rec.set("execstatus", "A");
        rec.set("execcount", 0);
        assertTrue(run("save", RECORD, rec).isSuccess());

        assertTrue(retry(rec).isSuccess());
        DynamicObject failed = BusinessDataServiceHelper.loadSingle(rec.getPkValue(), RECORD, "id");
        // A failed retry sets status C and count 1. The error text is cut to 200 characters in
        // errormsg and 2000 in errormsg_tag.
        assertEquals(Arrays.asList("C", 1, 200, 2000), Arrays.asList(failed.get("execstatus"), failed.get("execcount"),
                failed.getString("errormsg").length(), failed.getString("errormsg_tag").length()));
        assertTrue(failed.getString("errormsg").startsWith("生成跨租户单据失败：目标租户中没有这些基础资料：[material=901"));
        // After the failed push the order's collaboration status is D.
        assertEquals("D", coopStatus(po));

        Host.login("T2", "A2", 7L, 0L);
        // Adds material 901 in T2, so the next retry finds what the failure message reported
        // missing.
        CtFixture.put("bd_material", 901L, "number", "M901");
        Host.login("T1", "A1", 7L, 0L);
        assertTrue(retry(rec).isSuccess());
        DynamicObject done = BusinessDataServiceHelper.loadSingle(rec.getPkValue(), RECORD, "id");
        // A successful retry moves the record to D and raises the count to 2.
        assertEquals(Arrays.asList("D", 2), Arrays.asList(done.get("execstatus"), done.get("execcount")));
        assertEquals("C", coopStatus(po));
        Host.login("T2", "A2", 7L, 0L);
        DynamicObject so = BusinessDataServiceHelper.loadSingle(Long.valueOf(done.getString("tarbillids")), "sm_salorder", "id");
        // The sales order in T2 has 150 billentry rows, the same 150 passed when the purchase
        // order was built.
        assertEquals(150, so.getDynamicObjectCollection("billentry").size());
    }

    /**
     * Runs an operation on an in-memory object, for saves of objects not yet stored.
     */
    private static OperationResult run(String op, String entity, DynamicObject obj) {
        return OperationServiceHelper.executeOperate(op, entity, new DynamicObject[]{obj}, OperateOption.create());
    }

    /**
     * Runs retry by primary key, so the record is read from the store each time.
     */
    private static OperationResult retry(DynamicObject rec) {
        return OperationServiceHelper.executeOperate("retry", RECORD, new Object[]{rec.getPkValue()}, OperateOption.create());
    }
}
