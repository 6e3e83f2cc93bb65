/*
 * Runs the IsccRecord and IsccDelRecord rules through real audit and unaudit operations on
 * purchase orders, then checks the collaboration records and iscc_collaborarelog rows they leave.
 * Each test boots tenant grp and may log into member tenant m1. It then calls configure, mapping
 * and bills in that order in the operating tenant, because the service configs and the mapping
 * must exist before any bill is operated. Group-tenant runs write records locally. Member runs
 * also post them to grp and keep their logs in the member tenant, as the assertions made after
 * switching tenants show.
 */
package kd.scmc.iscc.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Forms;
import kd.bos.standin.Host;
import kd.bos.standin.ListView;

/** The rules IsccRecord / IsccDelRecord write and delete collaboration records on a bill's audit / unaudit. */
class IsccRecordTest {
    private static final String BILL = "pm_purorderbill";
    private static final String REC = "iscc_collaborarecord";

    /**
     * Returns its argument so saves can nest, as in configure, where the service group is saved
     * before the config that refers to it.
     */
    private static DynamicObject save(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[] {obj});
        return obj;
    }

    /**
     * Builds an unsaved object from key/value pairs; an odd number of arguments makes kv[i + 1]
     * throw ArrayIndexOutOfBoundsException.
     */
    private static DynamicObject obj(String entity, Object... kv) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < kv.length; i += 2) {
            o.set((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    /** Service configs of both groups on the bill (saved through the save operation), the group tenant row. */
    private static void configure(String groupTenant) {
        // Tenant type 0 is what the group-tenant lookup picks, as CtFixture's T1 row shows; the
        // member tests rely on this row to find grp.
        save(obj("ctsy_tenant", "name", "group", "tenantid", groupTenant, "accountid", "acc", "tenanttype", "0",
                "enable", "1"));
        for (String[] g : new String[][] {{"IsccRecord", "audit"}, {"IsccDelRecord", "unaudit"}}) {
            // Each pair binds one service group to one bill operation: IsccRecord to audit and
            // IsccDelRecord to unaudit.
            DynamicObject cfg = obj("iscc_servicecfg", "group", save(obj("iscc_servicegroup", "number", g[0])),
                    "billobject", BILL, "billoperation", g[1], "enable", "1");
            // Asserting success here makes a rejected config fail the setup instead of showing up
            // later as a missing record.
            assertTrue(SaveServiceHelper.saveOperate("iscc_servicecfg", new DynamicObject[] {cfg},
                    OperateOption.create()).isSuccess());
        }
    }

    /** An enabled mapping: billno, supplier -> bigint mainbillid, biztime, supplier.number, billentity by formula. */
    private static void mapping(String... extra) {
        DynamicObject m = obj("sbs_billfieldmapping", "sourcebill", BILL, "targetobj", REC, "isenable", true);
        DynamicObjectCollection rows = m.getDynamicObjectCollection("colsmap");
        // Each pair is target column, then source column, with selectvalue 0 copying the source
        // column. mainbillid receives the supplier reference, so records hold the supplier id, and
        // supplier.number gives SUP1.
        String[][] cols = {{"billno", "billno"}, {"mainbillid", "supplier"}, {"bizdate", "biztime"},
                {"joinbillno", "supplier.number"}};
        for (String[] c : cols) {
            DynamicObject r = rows.addNew();
            r.set("targetobjcol", c[0]);
            r.set("sourcebillcol", c[1]);
            r.set("selectvalue", "0");
        }
        DynamicObject f = rows.addNew();
        f.set("targetobjcol", "billentity");
        f.set("selectvalue", "1");
        // Selectvalue 1 takes the value from the formula's expression, here the bill entity name,
        // so every record gets pm_purorderbill.
        f.set("formula_tag", "{\"expression\":\"" + BILL + "\"}");
        // Extra target columns are filled from billno; the failure tests use this to write into
        // billentryseq and remark.
        for (String e : extra) {
            DynamicObject r = rows.addNew();
            r.set("targetobjcol", e);
            r.set("sourcebillcol", "billno");
        }
        save(m);
    }

    /**
     * Saves one supplier SUP1 and n bills PO1 to POn in status B. Each has biztime i days after
     * the epoch, since 86400000 ms is one day.
     */
    private static List<Object> bills(int n) {
        DynamicObject supplier = save(obj("bd_supplier", "number", "SUP1"));
        List<Object> ids = new ArrayList<>();
        for (int i = 1; i <= n; i++) {
            ids.add(save(obj(BILL, "billno", "PO" + i, "billstatus", "B", "supplier", supplier, "biztime",
                    new Date(86400000L * i))).getPkValue());
        }
        return ids;
    }

    /**
     * All ids go through one operation call, so the rules see them as one batch.
     */
    private static OperationResult run(String op, List<Object> ids) {
        return OperationServiceHelper.executeOperate(op, BILL, ids.toArray(), OperateOption.create());
    }

    /**
     * Without a filter this reads every record of the current tenant, including records of other
     * bill types.
     */
    private static DynamicObjectCollection records() {
        return QueryServiceHelper.query(REC, "billid, billno, billentity, mainbillid, bizdate, joinbillno", null);
    }

    private static DynamicObjectCollection logs(String service) {
        return QueryServiceHelper.query("iscc_collaborarelog", "status, params, executeinfo, opname, billentity",
                new QFilter("service", "=", service).toArray());
    }

    private static Set<Long> billIds(DynamicObjectCollection recs) {
        Set<Long> ids = new HashSet<>();
        recs.forEach(r -> ids.add(r.getLong("billid")));
        return ids;
    }

    /**
     * Ids arrive as Object; going through Number lets Integer and Long keys compare as equal long
     * values.
     */
    private static Set<Long> longs(List<Object> ids) {
        Set<Long> out = new HashSet<>();
        ids.forEach(i -> out.add(((Number) i).longValue()));
        return out;
    }

    @Test
    void groupTenantAuditWritesRecordsOnceAndUnauditDeletesThem() {
        // Here the group tenant audits its own bills, so records are written locally.
        Host.boot("grp", "acc", 1L, 1L);
        configure("grp");
        mapping();
        // Only one mapping exists at this point, so the unfiltered loadSingle finds it.
        DynamicObject m = BusinessDataServiceHelper.loadSingle("sbs_billfieldmapping", (QFilter[]) null);
        m.getDynamicObjectCollection("colsmap").addNew().set("targetobjcol", "mainbillno"); // no column, no formula: left out
        save(m);
        List<Object> ids = bills(2);
        assertTrue(run("audit", ids).isSuccess());
        DynamicObjectCollection recs = records();
        assertEquals(2, recs.size());
        assertEquals(longs(ids), billIds(recs));
        long supplierId = BusinessDataServiceHelper.loadSingle("bd_supplier", (QFilter[]) null).getLong("id");
        for (DynamicObject r : recs) {
            // indexOf recovers the bill's position, so the record for PO2 expects a biztime of 2 ×
            // 86400000 ms.
            int n = ids.indexOf(r.getLong("billid")) + 1;
            assertEquals("PO" + n, r.getString("billno"));
            assertEquals(BILL, r.getString("billentity"));
            assertEquals(supplierId, r.get("mainbillid"));
            assertEquals(new Date(86400000L * n), r.get("bizdate"));
            assertEquals("SUP1", r.getString("joinbillno"));
        }
        DynamicObjectCollection log = logs("IsccRecord");
        // One run over two bills writes one log, whose params list both bill numbers joined by a
        // comma.
        assertEquals(1, log.size());
        assertEquals("A", log.get(0).getString("status"));
        assertEquals("audit", log.get(0).getString("opname"));
        assertTrue(log.get(0).getString("params").contains("PO1,PO2"), log.get(0).getString("params"));

        // Auditing the same bills again still leaves two records, so a repeated audit adds no
        // duplicates.
        assertTrue(run("audit", ids).isSuccess());
        assertEquals(2, records().size());

        assertTrue(run("unaudit", ids).isSuccess());
        assertEquals(0, records().size());
        DynamicObjectCollection del = logs("IsccDelRecord");
        assertEquals(1, del.size());
        assertEquals("A", del.get(0).getString("status"));
        assertTrue(del.get(0).getString("params").contains("PO1,PO2"), del.get(0).getString("params"));
    }

    @Test
    void withoutAnEnabledMappingTheAuditFails() {
        Host.boot("grp", "acc", 1L, 1L);
        configure("grp");
        mapping();
        DynamicObject m = BusinessDataServiceHelper.loadSingle("sbs_billfieldmapping", (QFilter[]) null);
        m.set("isenable", false);
        save(m);
        List<Object> ids = bills(1);
        OperationResult result = run("audit", ids);
        assertFalse(result.isSuccess());
        assertEquals("未找到相应的协同映射配置：pm_purorderbill", result.getMessage());
        assertEquals("B", BusinessDataServiceHelper.loadSingle(ids.get(0), BILL, "billstatus").getString("billstatus"));
        assertEquals(0, records().size());
    }

    @Test
    void memberTenantWritesThroughTheGroupApiAndDeletesOnlyWhatTheFilterSelects() {
        Host.boot("grp", "acc", 1L, 1L);
        // This OTHER record, with bill id 0, exists before the member tenant is set up and must
        // survive the unaudit.
        save(obj(REC, "billentity", "sm_salorder", "billid", 0L, "billno", "OTHER"));
        Host.login("m1", "acc", 1L, 1L);
        configure("grp");
        mapping();
        List<Object> ids = bills(2);
        // a record of another bill type in the group with one of the same bill ids must survive the unaudit
        Host.login("grp", "acc", 1L, 1L);
        save(obj(REC, "billentity", "sm_salorder", "billid", ids.get(0), "billno", "SAL"));
        Host.login("m1", "acc", 1L, 1L);

        assertTrue(run("audit", ids).isSuccess());
        // Records are queried in m1 here, and the member also holds one per audited bill.
        assertEquals(longs(ids), billIds(records()));
        assertEquals("A", logs("IsccRecord").get(0).getString("status"));
        Host.login("grp", "acc", 1L, 1L);
        DynamicObjectCollection group = QueryServiceHelper.query(REC, "billid, billno, mainbillid, joinbillno",
                new QFilter("billentity", "=", BILL).toArray());
        assertEquals(longs(ids), billIds(group));
        assertEquals("SUP1", group.get(0).getString("joinbillno"));
        // The group tenant holds no log, so the member's logs stay in m1.
        assertEquals(0, QueryServiceHelper.query("iscc_collaborarelog", "id", null).size());

        Host.login("m1", "acc", 1L, 1L);
        assertTrue(run("unaudit", ids).isSuccess());
        assertEquals(0, records().size());
        DynamicObjectCollection del = logs("IsccDelRecord");
        assertEquals("A", del.get(0).getString("status"));
        assertTrue(del.get(0).getString("params").contains("PO1,PO2"), del.get(0).getString("params"));
        Host.login("grp", "acc", 1L, 1L);
        Set<String> left = new HashSet<>();
        records().forEach(r -> left.add(r.getString("billno")));
        // Only the PO records were deleted. OTHER has a different id, and SAL shares an id but has
        // a different bill entity, so the delete filters on bill entity as well as bill id.
        assertEquals(new HashSet<>(java.util.Arrays.asList("OTHER", "SAL")), left);
    }

    @Test
    void recordsPostedToTheGroupCarryTheBillEntityWithoutAMappingForIt() {
        Host.boot("grp", "acc", 1L, 1L);
        Host.login("m1", "acc", 1L, 1L);
        configure("grp");
        mapping();
        DynamicObject m = BusinessDataServiceHelper.loadSingle("sbs_billfieldmapping", (QFilter[]) null);
        // Removes the billentity formula row, so the member's mapping no longer supplies a bill
        // entity.
        m.getDynamicObjectCollection("colsmap").removeIf(r -> "billentity".equals(r.getString("targetobjcol")));
        save(m);
        List<Object> ids = bills(1);
        assertTrue(run("audit", ids).isSuccess());
        Host.login("grp", "acc", 1L, 1L);
        // The group record still carries pm_purorderbill, so the bill entity reaches the group
        // even without a mapped column.
        assertEquals(BILL, records().get(0).getString("billentity"));
        Host.login("m1", "acc", 1L, 1L);
        assertTrue(run("unaudit", ids).isSuccess());
        Host.login("grp", "acc", 1L, 1L);
        // The unaudit in m1 finds and deletes this group record even though it was written without
        // a mapped bill entity.
        assertEquals(0, records().size());
    }

    @Test
    void aFailedAuditKeepsItsLogAndTheLogListRetriesIt() {
        Host.boot("grp", "acc", 1L, 1L);
        configure("grp");
        // billentryseq receives the bill number PO1, which makes the audit fail.
        mapping("billentryseq");
        List<Object> ids = bills(1);
        OperationResult result = run("audit", ids);
        assertFalse(result.isSuccess());
        DynamicObjectCollection log = logs("IsccRecord");
        assertEquals(1, log.size());
        assertEquals("B", log.get(0).getString("status"));
        assertEquals(result.getMessage(), log.get(0).getString("executeinfo"));
        assertEquals(0, records().size());

        // the retry runs with the mapping its log holds (billno into an integer field): the bill's number is mended
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(ids.get(0), BILL, "billno");
        bill.set("billno", "1001");
        save(bill);
        ListView list = Forms.list("iscc_collaborarelog");
        list.select(BusinessDataServiceHelper.loadSingle("iscc_collaborarelog", (QFilter[]) null).getPkValue());
        // The retry is started from the log list, not by a new audit of the bill.
        list.operate("tryexecute");
        assertEquals(longs(ids), billIds(records()));
        assertEquals("A", logs("IsccRecord").get(0).getString("status"));
    }

    @Test
    void aFailedGroupAnswerLogsBAndWritesNothing() {
        Host.boot("grp", "acc", 1L, 1L);
        Host.login("m1", "acc", 1L, 1L);
        configure("grp");
        mapping("remark");
        // In a member tenant the audit itself still succeeds when the group rejects the records;
        // only the log shows the failure.
        assertTrue(run("audit", bills(1)).isSuccess());
        assertEquals(0, records().size());
        DynamicObject log = logs("IsccRecord").get(0);
        assertEquals("B", log.getString("status"));
        // The executeinfo carries the group's message naming the unknown field remark.
        assertEquals("Field remark is not in iscc_collaborarecord", log.getString("executeinfo"));
        Host.login("grp", "acc", 1L, 1L);
        // Neither the member nor the group keeps a record after the group's rejection.
        assertEquals(0, records().size());
    }

    @Test
    void twoHundredFiftyBillsInBatchesOfHundredGetOneRecordEach() {
        Host.boot("grp", "acc", 1L, 1L);
        configure("grp");
        mapping();
        List<Object> ids = bills(250);
        assertTrue(run("audit", ids).isSuccess());
        DynamicObjectCollection recs = records();
        assertEquals(250, recs.size());
        assertEquals(longs(ids), billIds(recs));
        // 250 bills in batches of 100 give batches of 100, 100 and 50, each with one log, hence
        // three.
        assertEquals(3, logs("IsccRecord").size());
        logs("IsccRecord").forEach(l -> assertEquals("A", l.getString("status")));
    }
}
