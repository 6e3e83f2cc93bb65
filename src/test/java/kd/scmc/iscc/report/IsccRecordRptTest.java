/*
 * Opens the collaboration record report iscc_record_rpt in a ReportView, sets filter fields as a
 * user would, and checks the validation tips, the rows a search returns, the column layout and the
 * F7 lookups. Each report test first calls boot. boot creates three orgs, basedata limited to
 * certain use orgs, and iscc_collaborarecord rows for purchase and sales chains, and it keeps
 * their ids in the instance fields for the assertions. Two further tests call
 * RptHandle.setImHeadFilter directly on a ReportDataCtx with a hand-built ReportConf. They check
 * how it rewrites null checks and date texts in head filters, and that the rewritten filter finds
 * records that have no material.
 */
package kd.scmc.iscc.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.algo.DataType;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.FormView;
import kd.bos.standin.Forms;
import kd.bos.standin.Host;
import kd.bos.standin.ReportView;
import kd.bplat.scmc.report.conf.BigTableColConf;
import kd.bplat.scmc.report.conf.ReportConf;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.scmc.iscc.report.util.RptHandle;
import kd.scmc.iscc.report.util.RptParam;

/** The collaboration record report opened and searched as a user would; RptHandle.setImHeadFilter. */
class IsccRecordRptTest {
    private static final String RPT = "iscc_record_rpt";
    private static final String PO = "pm_purorderbill";
    private static final String SO = "sm_salorder";
    /**
     * These ids are set by boot and only hold values after it has run; o3 is kept local.
     */
    private long o1, o2, m1, m2, s1, s2, c1;

    /**
     * Saves one object from alternating field-name and value arguments and returns its primary key
     * cast to Long. An odd number of arguments makes kv[i + 1] run past the end and throw.
     */
    private static long save(String entity, Object... kv) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < kv.length; i += 2) {
            o.set((String) kv[i], kv[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {o});
        return (Long) o.getPkValue();
    }

    /** A record of a bill line: entity, billno, seq, entry id, main entry id, join entry id, qty, amount, org, material, partner. */
    private void rec(String entity, String no, int seq, long entry, long main, long join, int qty, int amt, long org, long mat,
            long partner) {
        // The partner becomes the customer only for sm_salorder, with supplier 0; every other
        // entity gets it as supplier and customer 0. billid is the entry id divided by 10, so
        // entries 21 and 91 give bills 2 and 9, the ids the parameter test selects.
        save("iscc_collaborarecord", "billentity", entity, "billno", no, "billentryseq", seq, "billentryid", entry,
                "mainbillentryid", main, "joinbillentryid", join, "baseqty", new BigDecimal(qty), "amountandtax",
                new BigDecimal(amt), "bizorg", org, "settleorg", org, "material", mat, "supplier", SO.equals(entity) ? 0L : partner,
                "customer", SO.equals(entity) ? partner : 0L, "billid", entry / 10, "bizdate", new Date());
    }

    /** Orgs o1 (purchase), o2 (purchase and sales: the user's), o3 (sales); basedata each org may use; the records. */
    private void boot() {
        // The first login has org 0; once the orgs exist the user logs in again on o2, so the
        // basedata and records below are saved with o2 current.
        Host.boot("t1", "acc", 7L, 0L);
        o1 = save("bos_org", "number", "O1", "views", "02");
        o2 = save("bos_org", "number", "O2", "views", "02,03,10");
        long o3 = save("bos_org", "number", "O3", "views", "03");
        Host.login("t1", "acc", 7L, o2);
        m1 = save("bd_material", "number", "M1", "useorg", o2);
        m2 = save("bd_material", "number", "M2", "useorg", o2);
        // M3 is usable only by o3, so the material lookup for o2 returns m1 and m2 alone.
        save("bd_material", "number", "M3", "useorg", o3);
        s1 = save("bd_supplier", "number", "S1", "useorg", o2);
        // S2 belongs to o1, so the supplier lookup for o2 returns s1 alone, although PO-2 uses s2.
        s2 = save("bd_supplier", "number", "S2", "useorg", o1);
        c1 = save("bd_customer", "number", "C1", "useorg", o2);
        // PO-2 is saved first and has seq 1, while PO-1 has seq 2. The result order PO-1, PO-2
        // therefore follows bill number and entry id, not insertion or seq.
        rec(PO, "PO-2", 1, 21, 21, 0, 5, 50, o2, m2, s2);
        rec(PO, "PO-1", 2, 12, 12, 0, 10, 100, o2, m1, s1);
        // PO-9 belongs to o1, so the default filter on o2 leaves it out.
        rec(PO, "PO-9", 1, 91, 91, 0, 1, 1, o1, m1, s1);
        // Every record from here to PAY-2 points at main entry 12, the PO-1 line. Inbound gives
        // qty 3+4=7 and amount 30+40=70, payables give 2+5=7 and 20+50=70, and payments give
        // 15+25=40.
        rec("im_purinbill", "IN-1", 1, 51, 12, 0, 3, 30, o2, m1, s1);
        rec("im_purinbill", "IN-2", 1, 52, 12, 0, 4, 40, o2, m1, s1);
        rec("ap_finapbill", "AP-1", 1, 53, 12, 0, 2, 20, o2, m1, s1);
        rec("ap_finapbill", "AP-2", 1, 54, 12, 0, 5, 50, o2, m1, s1);
        rec("cas_paybill", "PAY-1", 1, 55, 12, 0, 0, 15, o2, m1, s1);
        rec("cas_paybill", "PAY-2", 1, 56, 12, 0, 0, 25, o2, m1, s1);
        rec(SO, "SO-2", 1, 41, 41, 0, 1, 9, o2, m2, c1);
        // Join entry 12 ties SO-1 to the PO-1 line. Its outbound gives qty 4+6=10 and amount
        // 48+72=120, and its receivable gives qty 10; there is no receipt record, so salrecamount
        // stays null.
        rec(SO, "SO-1", 1, 31, 31, 12, 10, 120, o2, m1, c1);
        rec("im_saloutbill", "OUT-1", 1, 61, 31, 0, 4, 48, o2, m1, c1);
        rec("im_saloutbill", "OUT-2", 1, 62, 31, 0, 6, 72, o2, m1, c1);
        rec("ar_finarbill", "AR-1", 1, 63, 31, 0, 10, 120, o2, m1, c1);
    }

    /**
     * Reads a multi-basedata filter field as the ids in each row's fbasedataid_id.
     */
    private static List<Object> ids(FormView v, String field) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject row : (DynamicObjectCollection) v.getModel().getValue(field)) {
            ids.add(row.get("fbasedataid_id"));
        }
        return ids;
    }

    /**
     * Returns the newest tip; with no tips the index is -1 and get throws.
     */
    private static String last(FormView v) {
        return v.tips().get(v.tips().size() - 1);
    }

    private static List<Object> col(ReportView v, String col) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> row : v.rows()) {
            Object x = row.get(col);
            // Strips trailing zeros from decimals and then takes toPlainString, so 10.0000
            // compares as 10 and not as 1E+1; nulls and Long ids pass through unchanged.
            out.add(x instanceof BigDecimal ? ((BigDecimal) x).stripTrailingZeros().toPlainString() : x);
        }
        return out;
    }

    private static List<String> keys(List<AbstractReportColumn> cols) {
        List<String> out = new ArrayList<>();
        for (AbstractReportColumn c : cols) {
            out.add(c.getFieldKey());
        }
        return out;
    }

    @Test
    void opensOnTheUsersOrgAndLast30DaysAndChecksTheFilter() {
        boot();
        // Opening with no parameter sets purorgid to the user's org o2 and the end date to within
        // a minute of now.
        ReportView v = ReportView.open(RPT, null);
        assertEquals(Arrays.asList(o2), ids(v, "purorgid"));
        Date start = (Date) v.getModel().getValue("startdate");
        Date end = (Date) v.getModel().getValue("enddate");
        assertTrue(Math.abs(System.currentTimeMillis() - end.getTime()) < 60000);
        // 30 days in milliseconds is 2,592,000,000.
        assertEquals(30L * 24 * 3600 * 1000, end.getTime() - start.getTime());

        // Each failed search adds one tip, and the checks are met one at a time. First comes an
        // empty purchase org, then an end date a day before the start, then an empty start date.
        // Mode B with no sales org comes next, and no query side at all comes last.
        v.setValue("purorgid", null);
        assertFalse(v.search());
        assertEquals("“采购组织”不能为空。", last(v));
        v.setValue("purorgid", new Object[] {o2});
        v.setValue("enddate", new Date(start.getTime() - 86400000L));
        assertFalse(v.search());
        assertEquals("结束日期不能小于开始日期。", last(v));
        v.setValue("startdate", null);
        assertFalse(v.search());
        assertEquals("“开始日期”不能为空。", last(v));
        v.setValue("radiogroupfield", "B");
        v.setValue("salorgid", null);
        assertFalse(v.search());
        assertEquals("“销售组织”不能为空。", last(v));
        v.setValue("radiogroupfield", null);
        assertFalse(v.search());
        assertEquals("“查询方”不能为空。", last(v));
        // No search succeeded, so the view never got rows.
        assertNull(v.rows());
    }

    @Test
    void purchaseRowsCarryTheirTotalsAndLinkedSalesSideAndSalesModeMirrorsIt() {
        boot();
        ReportView v = ReportView.open(RPT, null);
        // The default purchase mode gives one row per o2 purchase line.
        assertTrue(v.search(), v.errors().toString());
        assertEquals(Arrays.asList("PO-1", "PO-2"), col(v, "purbillno"));
        assertEquals(Arrays.asList(2, 1), col(v, "purbillentryseq"));
        assertEquals(Arrays.asList("10", "5"), col(v, "purbaseqty"));
        assertEquals(Arrays.asList(m1, m2), col(v, "material"));
        // PO-2 has no downstream records, so its totals are null rather than zero.
        assertEquals(Arrays.asList("7", null), col(v, "purinbaseqty"));
        assertEquals(Arrays.asList("70", null), col(v, "purinamount"));
        assertEquals(Arrays.asList("7", null), col(v, "purpayablebaseqty"));
        assertEquals(Arrays.asList("70", null), col(v, "purpayableamount"));
        assertEquals(Arrays.asList("40", null), col(v, "purpayamount"));
        assertEquals(Arrays.asList("SO-1", null), col(v, "salbillno"));
        assertEquals(Arrays.asList("120", null), col(v, "salamountandtax"));
        assertEquals(Arrays.asList("10", null), col(v, "saloutbaseqty"));
        assertEquals(Arrays.asList("120", null), col(v, "saloutamount"));
        assertEquals(Arrays.asList("10", null), col(v, "salrecablebaseqty"));
        assertEquals(Arrays.asList(null, null), col(v, "salrecamount"));

        // At the top the line type column sits above three groups, and each group's children are
        // checked by membership only. The three entry id columns must not appear at the top or
        // inside the purchase or sales groups.
        List<AbstractReportColumn> top = v.columns();
        assertEquals(Arrays.asList("linetype", "purgroup", "salgroup", "basegroup"), keys(top));
        List<String> pur = keys(((ReportColumnGroup) top.get(1)).getChildren());
        List<String> sal = keys(((ReportColumnGroup) top.get(2)).getChildren());
        assertEquals(Arrays.asList("material", "baseunit", "currency"), keys(((ReportColumnGroup) top.get(3)).getChildren()));
        assertTrue(pur.containsAll(Arrays.asList("purorg", "purbillno", "purinbaseqty", "purpayamount")), pur.toString());
        assertTrue(sal.containsAll(Arrays.asList("salorg", "salbillno", "saloutamount", "salrecamount")), sal.toString());
        List<String> all = new ArrayList<>(pur);
        all.addAll(sal);
        for (String hidden : new String[] {"billentryid", "mainbillentryid", "joinbillentryid"}) {
            assertFalse(all.contains(hidden) || keys(top).contains(hidden));
        }

        // Mode B puts the sales lines SO-1 and SO-2 in the rows. SO-1 carries the PO-1 totals
        // through its join entry, and SO-2 has none.
        v.setValue("radiogroupfield", "B");
        assertTrue(v.search(), v.errors().toString());
        assertEquals(Arrays.asList("SO-1", "SO-2"), col(v, "salbillno"));
        assertEquals(Arrays.asList("10", null), col(v, "saloutbaseqty"));
        assertEquals(Arrays.asList("PO-1", null), col(v, "purbillno"));
        assertEquals(Arrays.asList(m1, null), col(v, "material"));
        assertEquals(Arrays.asList("7", null), col(v, "purinbaseqty"));
        assertEquals(Arrays.asList("40", null), col(v, "purpayamount"));
    }

    @Test
    void billnoMaterialAndSupplierRestrictRowsAndF7KeepsToTheOrgs() {
        boot();
        ReportView v = ReportView.open(RPT, null);
        // Clicking billno opens iscc_multitext, and its lines come back joined by commas; PO-7
        // exists nowhere and matches nothing.
        v.click("billno");
        FormShowParameter dialog = v.dialogs().get(v.dialogs().size() - 1);
        assertEquals("iscc_multitext", dialog.getFormId());
        FormView text = Forms.show(v, dialog);
        text.setValue("content", "PO-1\nPO-7");
        text.click("btnok");
        assertEquals("PO-1,PO-7", v.getModel().getValue("billno"));
        assertTrue(v.search());
        assertEquals(Arrays.asList("PO-1"), col(v, "purbillno"));
        v.setValue("billno", null);
        // Each filter is tried with the others cleared. Material m2 keeps only PO-2, and supplier
        // s1 keeps only PO-1 because PO-9 is outside o2.
        v.setValue("materialid", new Object[] {m2});
        assertTrue(v.search());
        assertEquals(Arrays.asList("PO-2"), col(v, "purbillno"));
        v.setValue("materialid", null);
        v.setValue("supplier", new Object[] {s1});
        assertTrue(v.search());
        assertEquals(Arrays.asList("PO-1"), col(v, "purbillno"));

        // The F7 lists offer only basedata usable by the selected purchase org o2.
        ListShowParameter list = v.f7("supplier");
        assertEquals(Arrays.asList(s1), pks(Forms.lookUp(list)));
        assertEquals(Arrays.asList(m1, m2), pks(Forms.lookUp(v.f7("materialid"))));

        v.setValue("billno", "PO-1");
        // Switching to mode B sets salorgid to o2 and clears each purchase-side field and the bill
        // number. It also reports fsap as updated.
        v.setValue("radiogroupfield", "B");
        assertEquals(Arrays.asList(o2), ids(v, "salorgid"));
        for (String cleared : new String[] {"purorgid", "supplier", "settleorg", "materialid"}) {
            assertTrue(ids(v, cleared).isEmpty(), cleared);
        }
        assertNull(v.getModel().getValue("billno"));
        assertTrue(v.updated().contains("fsap"));
        v.setValue("customer", new Object[] {c1});
        assertEquals(Arrays.asList(c1), pks(Forms.lookUp(v.f7("customer"))));
        // Switching back to A restores purorgid to o2 and clears the sales-side fields.
        v.setValue("radiogroupfield", "A");
        assertEquals(Arrays.asList(o2), ids(v, "purorgid"));
        assertTrue(ids(v, "salorgid").isEmpty() && ids(v, "customer").isEmpty());

        // Without a purchase org, the supplier and material F7s return null and show a tip. The
        // customer F7 shows the sales-org tip because salorgid was cleared on the return to mode
        // A.
        v.setValue("purorgid", null);
        assertNull(v.f7("supplier"));
        assertEquals("请先选择采购组织。", last(v));
        assertNull(v.f7("materialid"));
        assertEquals("请先选择采购组织。", last(v));
        assertNull(v.f7("customer"));
        assertEquals("请先选择销售组织。", last(v));
    }

    private static List<Object> pks(List<DynamicObject> rows) {
        List<Object> out = new ArrayList<>();
        for (DynamicObject r : rows) {
            out.add(r.getPkValue());
        }
        return out;
    }

    @Test
    void openedWithAParameterLocksTheFilterAndSearchesAtOnce() {
        boot();
        // The parameter is passed as JSON under the ReportShowParameter class name. The filter
        // panel is then disabled, purorgid stays empty and the search runs at once; bill ids 9 and
        // 2 with orgs o2 and o1 bring in PO-9 from o1.
        IsccRecordRptParam p = new IsccRecordRptParam();
        p.setPurQuery(true);
        p.setOrgs(Arrays.asList(o2, o1));
        p.setBillIds(Arrays.asList(9L, 2L));
        ReportView v = ReportView.open(RPT,
                Collections.singletonMap(ReportShowParameter.class.getName(), SerializationUtils.toJsonString(p)));
        assertFalse(v.isEnabled("flexpanelap31"));
        assertTrue(ids(v, "purorgid").isEmpty());
        assertEquals(Arrays.asList("PO-2", "PO-9"), col(v, "purbillno"));
    }

    @Test
    void setImHeadFilterTurnsNullChecksAndTimestampTexts() {
        Host.boot("t1", "acc", 7L, 1L);
        // material is a Long column shown through its number, bizdate is a timestamp, and billno
        // has no data type.
        ReportConf conf = new ReportConf();
        conf.getBigTableColConf().add(colConf("material", DataType.LongType, "2", "number"));
        conf.getBigTableColConf().add(colConf("billno", null, null));
        conf.getDataTypeMap().put("material", DataType.LongType);
        conf.getDataTypeMap().put("bizdate", DataType.TimestampType);
        ReportDataCtx ctx = new ReportDataCtx();
        ctx.setReportConf(conf);
        // mat carries a nested billno condition, and the call drops it.
        QFilter mat = new QFilter("material", "is null").and("billno", "=", "x");
        QFilter no = new QFilter("billno", "is not null");
        QFilter ref = new QFilter("material_ref_number", "is null");
        QFilter day = new QFilter("bizdate", "=", "2024-05-06");
        QFilter after = new QFilter("bizdate", ">", "2024-05-06");
        RptParam param = new RptParam();
        param.setHeadFilters(Arrays.asList(mat, no, ref, day, after));
        new RptHandle().setImHeadFilter(ctx, param);
        // An is-null check on the Long column becomes equal to 0, is-not-null on billno becomes
        // not equal to empty text, and is-null on the _ref_ property becomes equal to empty text.
        // An equality on the timestamp column has its text parsed to a date, while a greater-than
        // keeps its text. The filters are rewritten in place and all five land in the page filters
        // in the given order.
        assertEquals("material = 0", mat.getProperty() + " " + mat.getCP() + " " + mat.getValue());
        assertTrue(mat.getNests().isEmpty());
        assertEquals("billno <> ", no.getProperty() + " " + no.getCP() + " " + no.getValue());
        assertEquals("material_ref_number = ", ref.getProperty() + " " + ref.getCP() + " " + ref.getValue());
        assertEquals(kd.scmc.iscc.common.util.DateUtils.parseDate("2024-05-06"), day.getValue());
        assertEquals("2024-05-06", after.getValue());
        assertEquals(Arrays.asList(mat, no, ref, day, after), ctx.getPageFs());
    }

    @Test
    void setImHeadFilterOnAnEmptyMaterialFindsTheRecordsWithoutOne() {
        Host.boot("t1", "acc", 7L, 1L);
        // One record has a saved material and one has none, and the rewritten filter returns only
        // the one without.
        save("iscc_collaborarecord", "billno", "WITH", "material", save("bd_material", "number", "M1"));
        save("iscc_collaborarecord", "billno", "WITHOUT");
        ReportConf conf = new ReportConf();
        conf.getBigTableColConf().add(colConf("material", DataType.LongType, "2", "number"));
        ReportDataCtx ctx = new ReportDataCtx();
        ctx.setReportConf(conf);
        RptParam param = new RptParam();
        param.setHeadFilters(Arrays.asList(new QFilter("material", "is null")));
        new RptHandle().setImHeadFilter(ctx, param);
        DynamicObjectCollection found = QueryServiceHelper.query("iscc_collaborarecord", "billno",
                ctx.getPageFs().toArray(new QFilter[0]));
        assertEquals(1, found.size());
        assertEquals("WITHOUT", found.get(0).getString("billno"));
    }

    /**
     * Builds one column setting; with no refs, setShowRefProps gets an empty list.
     */
    private static BigTableColConf colConf(String col, DataType type, String showProp, String... refs) {
        BigTableColConf c = new BigTableColConf();
        c.setCol(col);
        c.setDataType(type);
        c.setShowProp(showProp);
        c.setShowRefProps(Arrays.asList(refs));
        return c;
    }
}
