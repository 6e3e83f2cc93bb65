package kd.scmc.iscc.botp;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ctbotp.runtime.CtConvertOperationResult;
import kd.bos.entity.ctbotp.runtime.CtPushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.CtConvertServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Host;

/**
 * T1 (group, buyer) and T2 (seller). In T2 customer 400 is the buyer (internal company org 100, T1's purchase org),
 * customer 500 has internal company 200 (settlement) with sales org 210 below it, customer 501 has 220 (no sales org).
 * T1's purchase orders carry settle org ids 500/501, which the push rule hands on as the customer ids.
 */
public final class CtFixture {
    public static final String RULE = "2K5T0QRN1VY3";
    public static final long BIZ110 = 422857170485263360L;
    public static final long BIZ210 = 422876630176775168L;

    public static void boot() {
        Host.boot("T2", "A2", 7L, 0L);
        put("bos_org", 100L, "number", "BUYER");
        put("bos_org", 200L, "number", "SETTLE", "views", "10");
        put("bos_org", 210L, "number", "SALE", "views", "03", "parent", 200L);
        put("bos_org", 220L, "number", "SETTLE2", "views", "10");
        put("bd_customer", 400L, "number", "C400", "internal_company", 100L);
        put("bd_customer", 500L, "number", "C500", "internal_company", 200L);
        put("bd_customer", 501L, "number", "C501", "internal_company", 220L);
        put("bd_material", 900L, "number", "M900");
        put("bd_biztype", BIZ110, "number", "110");
        put("bd_biztype", BIZ210, "number", "210");
        Host.login("T1", "A1", 7L, 0L);
        put("ctsy_tenant", 1L, "tenantid", "T1", "accountid", "A1", "tenanttype", "0", "enable", "1");
        put("ctsy_tenant", 2L, "tenantid", "T2", "accountid", "A2", "tenanttype", "1", "enable", "1");
        put("ctsy_tenant", 3L, "tenantid", "T3", "accountid", "A3", "tenanttype", "1", "enable", "0");
        put("bos_ctbotp_tenantpath", 11L, "number", "ctpath_pur2sal", "sourcetenant", 1L, "targettenant", 2L);
        put("bos_ctbotp_convertrule", RULE, "number", "PUR2SAL-CT", "sourceentitynumber", "pm_purorderbill",
                "targetentitynumber", "sm_salorder", "tenantpath", "ctpath_pur2sal");
        put("bos_org", 100L, "number", "PUR");
        put("bos_org", 500L, "number", "S500");
        put("bos_org", 501L, "number", "S501");
        put("bd_material", 900L, "number", "M900");
        put("bd_material", 901L, "number", "M901");
        put("bd_biztype", BIZ110, "number", "110");
    }

    /** Stores an object of the current tenant: its id, then field/value pairs. */
    public static DynamicObject put(String entity, Object id, Object... fieldValues) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        obj.set("id", id);
        for (int i = 0; i < fieldValues.length; i += 2) {
            obj.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    /** A saved purchase order of T1 (biztype 110, org 100) with rows of one material and settle org. */
    public static DynamicObject purOrder(String billNo, long settleOrg, long material, int rows) {
        DynamicObject po = BusinessDataServiceHelper.newDynamicObject("pm_purorderbill");
        po.set("billno", billNo);
        po.set("billstatus", "C");
        po.set("biztype", BIZ110);
        po.set("org", 100L);
        for (int i = 0; i < rows; i++) {
            DynamicObject row = po.getDynamicObjectCollection("billentry").addNew();
            row.set("material", material);
            row.set("qty", BigDecimal.ONE);
            row.set("entrysettleorg", settleOrg);
        }
        SaveServiceHelper.save(new DynamicObject[]{po});
        return po;
    }

    /** The push the host runs for the rule on these purchase orders. */
    public static CtConvertOperationResult push(DynamicObject... bills) {
        CtPushArgs args = new CtPushArgs();
        args.setRuleId(RULE);
        args.setSourceEntityNumber("pm_purorderbill");
        args.setTargetEntityNumber("sm_salorder");
        List<ListSelectedRow> rows = new ArrayList<>();
        for (DynamicObject bill : bills) {
            ListSelectedRow row = new ListSelectedRow();
            row.setPrimaryKeyValue(bill.getPkValue());
            rows.add(row);
        }
        args.setSelectedRows(rows);
        return CtConvertServiceHelper.ctPush(args);
    }

    public static String coopStatus(DynamicObject bill) {
        return BusinessDataServiceHelper.loadSingle(bill.getPkValue(), "pm_purorderbill", "coopstatus").getString("coopstatus");
    }
}
