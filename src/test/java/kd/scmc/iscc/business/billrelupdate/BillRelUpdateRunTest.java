/*
 * Drives bill relation update schemes end to end. Each test stores materials, an organization,
 * related sales orders and target purchase orders, and saves and enables a scheme through its
 * operations. It then runs the target bill's trigger operation and checks the written fields, the
 * entry links back to the related rows and the iscc_billrelupdate_log records. Schemes pair rows
 * either by material (type A) or by following cross-tenant link rows registered in CtLinks (type
 * B). A failed match, a rejected target filter or a failing later operation still lets the audit
 * succeed and shows up as a log with status C.
 */
package kd.scmc.iscc.business.billrelupdate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.standin.CtLinks;
import kd.bos.standin.Host;
import kd.bos.standin.Store;

/** A saved, enabled scheme runs on the target bill's audit (rule BillRelUpdateService). */
class BillRelUpdateRunTest {
    /**
     * Entity numbers of the target bill (purchase order) and the related bill (sales order) that
     * every scheme here connects.
     */
    private static final String PO = "pm_purorderbill";
    private static final String SO = "sm_salorder";
    /**
     * Relation filter JSON that selects related bills whose billstatus equals C; exprTran holds
     * its display text, the same text scheme() stores in relbillfilter.
     */
    private static final String REL_FILTER = "{\"filterCondition\":{\"filterRow\":[{\"fieldName\":\"billstatus\","
            + "\"compareType\":\"=\",\"value\":[\"C\"]}]},\"exprTran\":\"单据状态 = 已审核\"}";
    /**
     * By-condition assignment: the first item applies qty + 1 when qty is above 15, and the
     * Default item falls back to qty. The first test's rows, whose related qty is 20 and 10, end
     * with baseqty 21 and 10.
     */
    private static final String BY_CONDITION = "{\"description\":\"数量>15: 数量+1; 否则数量\",\"items\":["
            + "{\"selectType\":\"ByCondition\",\"condition\":{\"filterCondition\":{\"filterRow\":[{\"fieldName\":\"qty\","
            + "\"compareType\":\">\",\"value\":[\"15\"]}]}},\"formula\":{\"expression\":\"qty + 1\"}},"
            + "{\"selectType\":\"Default\",\"formula\":{\"expression\":\"qty\"}}]}";

    /**
     * Primary keys of the two materials and the organization created in boot; the organization id
     * is also the fixed value assigned to entrysettleorg.
     */
    private long m1;
    private long m2;
    private long org;
    /**
     * Operation the next scheme is bound to; scheme() reads it, so a test must change it before
     * calling scheme(), as the save-trigger test does.
     */
    private String triggerOp = "audit";

    @BeforeEach
    void boot() {
        Host.boot("T1", "acc1", 1L, 100L);
        m1 = basedata("bd_material", "M1");
        m2 = basedata("bd_material", "M2");
        org = basedata("bos_org", "O1");
    }

    /**
     * Saves a basedata record whose number and name are both the given text and returns the
     * primary key it was stored under.
     */
    private static long basedata(String entity, String number) {
        DynamicObject o = Store.newObject(entity);
        o.set("number", number);
        o.set("name", number);
        Store.save(o);
        return (Long) o.getPkValue();
    }

    /** A bill with one entry row per material, row i with qty 10 * (i + 1) and amount 100 * (i + 1). */
    private static DynamicObject bill(String entity, String no, String status, long... materials) {
        DynamicObject bill = Store.newObject(entity);
        bill.set("billno", no);
        bill.set("billstatus", status);
        for (int i = 0; i < materials.length; i++) {
            // Each material gets its own entry row, so the order of the materials fixes the row
            // order and thus which rows a match by material pairs up.
            DynamicObject row = bill.getDynamicObjectCollection("billentry").addNew();
            row.set("material_id", materials[i]);
            row.set("qty", BigDecimal.valueOf(10L * (i + 1)));
            row.set("amountandtax", BigDecimal.valueOf(100L * (i + 1)));
        }
        Store.save(bill);
        return bill;
    }

    /**
     * Appends one assignentry row whose display field and key hold the same text. As the first
     * test's expectations show, type 0 copies relKey from the related row, 1 evaluates the formula
     * JSON, 2 evaluates the by-condition JSON, and 3 stores a fixed value, here an organization id
     * as text.
     */
    private static void assign(DynamicObject cfg, String type, String tarKey, String relKey, String formula, String json) {
        DynamicObject row = cfg.getDynamicObjectCollection("assignentry").addNew();
        row.set("tarbillassignfield", tarKey);
        row.set("tarbillassignfieldkey", tarKey);
        row.set("assigntype", type);
        row.set("relbillassignfield", relKey);
        row.set("relbillassignfieldkey", relKey);
        row.set("assignformula", formula);
        row.set("assignformulajson_tag", json);
    }

    /** Saves and enables a scheme on PO's triggerOp (audit) as the user would: through its save and enable operations. */
    private DynamicObject scheme(String matchType, String tarFilterJson, String... ops) {
        DynamicObject cfg = Store.newObject("iscc_billrelupdate");
        // The number combines the count of listed operations and the match type, for example S1A
        // for one operation with type A.
        cfg.set("number", "S" + ops.length + matchType);
        cfg.set("name", "s");
        cfg.set("tarbill", PO);
        cfg.set("tarbillentry", "billentry");
        cfg.set("tarbillfilterjson_tag", tarFilterJson);
        cfg.set("triggerop", triggerOp);
        cfg.set("relbill", SO);
        cfg.set("relbillentry", "billentry");
        cfg.set("relbillfilter", "单据状态 = 已审核");
        cfg.set("relbillfilterjson_tag", REL_FILTER);
        cfg.set("matchtype", matchType);
        // Only type A gets a match row, pairing target and related entries on material; type B
        // schemes reach their related rows through the link rows the type B tests register
        // instead.
        if ("A".equals(matchType)) {
            DynamicObject match = cfg.getDynamicObjectCollection("matchentry").addNew();
            match.set("tarbillmatchfield", "物料明细.物料");
            match.set("tarbillmatchfieldkey", "billentry.material");
            match.set("relbillmatchfield", "物料明细.物料");
            match.set("relbillmatchfieldkey", "billentry.material");
        }
        // Every scheme starts with the same four assignments, one per assign type; tests that need
        // others clear or add rows after scheme() returns and save the scheme again.
        assign(cfg, "0", "billentry.qty", "billentry.qty", null, null);
        assign(cfg, "1", "billentry.amountandtax", null, "价税合计*2", "{\"expression\":\"amountandtax * 2\"}");
        assign(cfg, "2", "billentry.baseqty", null, "按条件", BY_CONDITION);
        assign(cfg, "3", "billentry.entrysettleorg", null, "O1", String.valueOf(org));
        // operateentry lists the operations run on the target bill after assignment; with save
        // alone the first test sees execcount 1, and with save and close the failing test sees 2.
        for (String op : ops) {
            cfg.getDynamicObjectCollection("operateentry").addNew().set("operation", op);
        }
        DynamicObject[] cfgs = {cfg};
        // Save and enable go through the operation service, so the scheme passes the checks a
        // user's save and enable would; later edits in some tests skip them by calling Store.save.
        assertTrue(OperationServiceHelper.executeOperate("save", "iscc_billrelupdate", cfgs, OperateOption.create()).isSuccess());
        assertTrue(OperationServiceHelper.executeOperate("enable", "iscc_billrelupdate", cfgs, OperateOption.create()).isSuccess());
        return cfg;
    }

    /**
     * Audits the purchase order by primary key; the result covers the audit itself, which succeeds
     * in every test below even where the scheme fails.
     */
    private static OperationResult audit(DynamicObject bill) {
        return OperationServiceHelper.executeOperate("audit", PO, new Object[] {bill.getPkValue()}, OperateOption.create());
    }

    /**
     * Fetches the single update log and fails if the run wrote none or more than one.
     */
    private static DynamicObject onlyLog() {
        List<DynamicObject> logs = Store.find("iscc_billrelupdate_log");
        assertEquals(1, logs.size());
        return logs.get(0);
    }

    /**
     * Compares with compareTo so that scale is ignored: "20" equals a stored 20.00.
     */
    private static void assertQty(String expected, Object actual) {
        assertEquals(0, new BigDecimal(expected).compareTo((BigDecimal) actual), expected + " vs " + actual);
    }

    @Test
    void auditAssignsLinksSavesAndRunsTheRemainingOperations() {
        bill(SO, "SO-0", "A", m1, m2); // not audited: the relation filter leaves it out
        DynamicObject so = bill(SO, "SO-1", "C", m1, m2);
        // Materials in reverse order, so PO row 0 (M2) pairs with SO-1 row 1 and PO row 1 (M1)
        // with SO-1 row 0; the bill starts at status B and reads C after the audit.
        DynamicObject po = bill(PO, "PO-1", "B", m2, m1);
        scheme("A", null, "save");

        assertTrue(audit(po).isSuccess());

        DynamicObject saved = Store.load(PO, po.getPkValue());
        assertEquals("C", saved.getString("billstatus"));
        DynamicObjectCollection rows = saved.getDynamicObjectCollection("billentry");
        DynamicObjectCollection soRows = so.getDynamicObjectCollection("billentry");
        // Table id of the related entry, which each created link row must record as its source
        // table.
        long tableId = ConvertMetaServiceHelper.loadTableDefine(SO, "billentry").getTableId();
        // row 0 matches SO-1's M2 row (qty 20, amount 200), row 1 its M1 row (qty 10, amount 100)
        String[][] expected = {{"20", "400", "21"}, {"10", "200", "10"}};
        // The amount is the related row's doubled (200 * 2 = 400), not the target row's own 100
        // doubled. baseqty is 20 + 1 = 21 because 20 > 15, while 10 falls to the Default item.
        for (int i = 0; i < 2; i++) {
            DynamicObject row = rows.get(i);
            assertQty(expected[i][0], row.get("qty"));
            assertQty(expected[i][1], row.get("amountandtax"));
            assertQty(expected[i][2], row.get("baseqty"));
            assertEquals(org, row.getLong("entrysettleorg_id"));
            // Each entry's first link row points back to SO-1 and to the crossed related row, so
            // row i links to soRows row 1 - i.
            DynamicObject link = row.getDynamicObjectCollection("billentry_lk").get(0);
            assertEquals(tableId, link.getLong("billentry_lk_stableid"));
            assertEquals(so.getPkValue(), link.get("billentry_lk_sbillid"));
            assertEquals(soRows.get(1 - i).getPkValue(), link.get("billentry_lk_sid"));
        }
        // Status D marks a finished run. The log names the related bill, counts one execution and
        // holds one line per matched row pair, starting with target row 0 and SO row 1.
        DynamicObject log = onlyLog();
        assertEquals("D", log.getString("execstatus"));
        assertEquals("SO-1", log.getString("relbillno"));
        assertEquals(1, log.getInt("execcount"));
        DynamicObjectCollection logRows = log.getDynamicObjectCollection("entryentity");
        assertEquals(2, logRows.size());
        assertEquals(rows.get(0).getPkValue(), logRows.get(0).get("tarentryid"));
        assertEquals(soRows.get(1).getPkValue(), logRows.get(0).get("relentryid"));
    }

    @Test
    void aFailingRemainingOperationEndsTheLogInCWithItsMessage() {
        // The scheme runs save and then close; close fails after the save, yet the audit still
        // succeeds.
        bill(SO, "SO-1", "C", m1);
        DynamicObject po = bill(PO, "PO-1", "B", m1);
        scheme("A", null, "save", "close");

        assertTrue(audit(po).isSuccess());

        DynamicObject log = onlyLog();
        assertEquals("C", log.getString("execstatus"));
        assertTrue(log.getString("errormsg").contains("close"), log.getString("errormsg"));
        assertEquals(2, log.getInt("execcount"));
        // The doubled amount (100 * 2 = 200) is still stored, so the assignment and save done
        // before the failing close are kept.
        assertQty("200", Store.load(PO, po.getPkValue()).getDynamicObjectCollection("billentry").get(0).get("amountandtax"));
    }

    @Test
    void aRowWithoutRelatedBillGivesAFailLogAndChangesNothing() {
        bill(SO, "SO-1", "C", m1);
        // PO row 1 holds M2, which no audited sales order has, while row 0 holds M1 and would
        // match SO-1.
        DynamicObject po = bill(PO, "PO-1", "B", m1, m2);
        // Row 0 is set to qty 1 and saved so the check below can tell whether a matched row was
        // written, since copying would have made it 10.
        po.getDynamicObjectCollection("billentry").get(0).set("qty", BigDecimal.ONE);
        Store.save(po);
        scheme("A", null, "save");

        assertTrue(audit(po).isSuccess());

        DynamicObject log = onlyLog();
        assertEquals("C", log.getString("execstatus"));
        String msg = log.getString("errormsg_tag");
        // The message names the unmatched row as row 2, counting from 1, and the query that found
        // nothing: the material condition with M2's id plus the relation filter billstatus = 'C'.
        assertTrue(msg.contains("目标单的第 2 行：匹配不到关联单") && msg.contains("billentry.material = " + m2)
                && msg.contains("billstatus = 'C'"), msg);
        DynamicObject saved = Store.load(PO, po.getPkValue());
        // Row 0 keeps qty 1 and gets no link although it had a match: one unmatched row leaves the
        // whole bill unchanged.
        assertQty("1", saved.getDynamicObjectCollection("billentry").get(0).get("qty"));
        assertTrue(saved.getDynamicObjectCollection("billentry").get(0).getDynamicObjectCollection("billentry_lk").isEmpty());
    }

    @Test
    void aTargetFilterThatRejectsTheBillGivesTheFailLog() {
        bill(SO, "SO-1", "C", m1);
        DynamicObject po = bill(PO, "PO-1", "B", m1);
        // The target filter billno like X% rejects PO-1, so the scheme is not applied to this
        // bill.
        scheme("A", "{\"filterRow\":[{\"fieldName\":\"billno\",\"compareType\":\"like\",\"value\":[\"X%\"]}]}", "save");

        assertTrue(audit(po).isSuccess());

        DynamicObject log = onlyLog();
        assertEquals("C", log.getString("execstatus"));
        assertTrue(log.getString("errormsg").startsWith("当前无“单据更新方案”"), log.getString("errormsg"));
        assertQty("10", Store.load(PO, po.getPkValue()).getDynamicObjectCollection("billentry").get(0).get("qty"));
    }

    @Test
    void matchTypeBFindsTheRelatedRowsThroughCrossTenantLinkUpNodes() {
        DynamicObject so = bill(SO, "SO-1", "C", m1, m2);
        DynamicObject po = bill(PO, "PO-1", "B", m1, m2, m1); // row 2 has no link up
        // PO-2 has no link rows at all and should end with a failed log.
        DynamicObject unlinked = bill(PO, "PO-2", "B", m1);
        scheme("B", null, "save");
        // SO-1's rows went to T2's bill 9 and came back as PO-1's rows, crossed over: row i from SO row 1 - i
        for (int i = 0; i < 2; i++) {
            Long soRow = (Long) so.getDynamicObjectCollection("billentry").get(1 - i).getPkValue();
            Long poRow = (Long) po.getDynamicObjectCollection("billentry").get(i).getPkValue();
            // Each pair of rows forms a chain: SO row, then T2's bill 9 row 90 + i, then PO row i.
            // The type B scheme follows the chain from the target row back to the SO row.
            CtLinks.add(new CtLinks.Row("T1", "acc1", SO, "billentry", (Long) so.getPkValue(), soRow,
                    "T2", "acc2", SO, "billentry", 9L, 90L + i));
            CtLinks.add(new CtLinks.Row("T2", "acc2", SO, "billentry", 9L, 90L + i,
                    "T1", "acc1", PO, "billentry", (Long) po.getPkValue(), poRow));
        }

        assertTrue(audit(po).isSuccess());
        assertTrue(audit(unlinked).isSuccess());

        DynamicObjectCollection rows = Store.load(PO, po.getPkValue()).getDynamicObjectCollection("billentry");
        // Row 0 takes qty 20 from SO row 1 and row 1 takes 10 from SO row 0. Row 2 keeps its own
        // 10 * 3 = 30 and no link, and PO-1's log is still D.
        assertQty("20", rows.get(0).get("qty"));
        assertQty("10", rows.get(1).get("qty"));
        assertQty("30", rows.get(2).get("qty"));
        assertTrue(rows.get(2).getDynamicObjectCollection("billentry_lk").isEmpty());
        List<DynamicObject> logs = Store.find("iscc_billrelupdate_log");
        // Logs follow the audit order: PO-1's success first, then PO-2's failure with the
        // no-relation message.
        assertEquals(2, logs.size());
        assertEquals("D", logs.get(0).getString("execstatus"));
        assertEquals("C", logs.get(1).getString("execstatus"));
        assertEquals("没有找到单据的关联关系。", logs.get(1).getString("errormsg"));
    }

    @Test
    void matchTypeBOnTheHeadFindsTheRelatedBillByItsOwnEntry() {
        DynamicObject so = bill(SO, "SO-1", "C", m1);
        DynamicObject po = bill(PO, "PO-1", "B", m1);
        DynamicObject cfg = scheme("B", null, "save");
        // Pointing tarbillentry at the bill entity itself makes the scheme work on the head. Its
        // assignments are replaced by one fixed coopstatus value C, saved without the save
        // operation.
        cfg.set("tarbillentry", PO);
        cfg.getDynamicObjectCollection("assignentry").clear();
        assign(cfg, "3", "coopstatus", null, "C", "C");
        Store.save(cfg);
        Long soRow = (Long) so.getDynamicObjectCollection("billentry").get(0).getPkValue();
        CtLinks.add(new CtLinks.Row("T1", "acc1", SO, "billentry", (Long) so.getPkValue(), soRow,
                "T2", "acc2", SO, "billentry", 9L, 90L));
        // The last link ends at the purchase order head: its entry key and row id are the bill's
        // own entity number and primary key.
        CtLinks.add(new CtLinks.Row("T2", "acc2", SO, "billentry", 9L, 90L,
                "T1", "acc1", PO, PO, (Long) po.getPkValue(), (Long) po.getPkValue()));

        assertTrue(audit(po).isSuccess());

        assertEquals("C", Store.load(PO, po.getPkValue()).getString("coopstatus"));
        DynamicObject log = onlyLog();
        assertEquals("D", log.getString("execstatus"), log.getString("errormsg"));
        // The log records the sales order entry row the chain reached as the related entry id.
        assertEquals(soRow, log.getDynamicObjectCollection("entryentity").get(0).get("relentryid"));
    }

    @Test
    void aSchemeOnSaveOfADraftBillRunsOnceAndLogs() {
        bill(SO, "SO-1", "C", m1);
        DynamicObject po = bill(PO, "PO-1", "A", m1);
        // Set before scheme(), which copies triggerOp into the scheme.
        triggerOp = "save";
        scheme("A", null, "save");

        // Saving the draft triggers the scheme, and onlyLog then finds exactly one log even though
        // the scheme itself saves the bill again.
        assertTrue(OperationServiceHelper.executeOperate("save", PO, new DynamicObject[] {po}, OperateOption.create()).isSuccess());

        assertQty("200", Store.load(PO, po.getPkValue()).getDynamicObjectCollection("billentry").get(0).get("amountandtax"));
        assertEquals("D", onlyLog().getString("execstatus"));
    }

    @Test
    void aHeadFieldMatchesAndIsAssignedFromAnEntryScheme() {
        // Both sales orders carry M1, so the material match alone finds two candidates; the billno
        // match added below picks X-2, the number the purchase order shares.
        bill(SO, "X-1", "C", m1);
        DynamicObject so = bill(SO, "X-2", "C", m1);
        DynamicObject po = bill(PO, "X-2", "B", m1);
        DynamicObject cfg = scheme("A", null, "save");
        // Head field billno joins the entry-level material match in the same matchentry.
        DynamicObject match = cfg.getDynamicObjectCollection("matchentry").addNew();
        match.set("tarbillmatchfieldkey", "billno");
        match.set("relbillmatchfieldkey", "billno");
        assign(cfg, "3", "coopstatus", null, "C", "C");
        Store.save(cfg);

        assertTrue(audit(po).isSuccess());

        DynamicObject saved = Store.load(PO, po.getPkValue());
        assertEquals("C", saved.getString("coopstatus"));
        assertQty("200", saved.getDynamicObjectCollection("billentry").get(0).get("amountandtax"));
        // The log's related bill is X-2.
        assertEquals(so.getPkValue(), onlyLog().get("relbillid"));
    }
}
