/*
 * Runs the unaudit operation through OperationServiceHelper on purchase and sales orders linked
 * across tenants, and checks when it is refused. The first test pushes one purchase order with
 * CtFixture.push and expects its unaudit to fail while the sales order it created in T2 still
 * exists. The second test records links by hand with CtLinks and expects unauditing a sales order
 * to remove its downstream purchase orders in T2, unless one of them has a further link of its
 * own. Host.login sets the current tenant and account, and each load or operation that follows
 * uses them.
 */
package kd.scmc.iscc.opplugin;

import static kd.scmc.iscc.botp.CtFixture.purOrder;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.standin.CtLinks;
import kd.bos.standin.Host;
import kd.scmc.iscc.botp.CtFixture;

class CtUnAuditTest {

    @Test
    void purchaseOrderWithACrossTenantSalesOrderIsNotUnaudited() {
        CtFixture.boot();
        // PO1 and PO2 are built with the same arguments and only PO1 is pushed, so PO2 shows that
        // the refusal comes from the link and not from the bill.
        DynamicObject pushed = purOrder("PO1", 500L, 900L, 1);
        DynamicObject alone = purOrder("PO2", 500L, 900L, 1);
        CtFixture.push(pushed);

        OperationResult refused = unaudit("pm_purorderbill", pushed);
        assertFalse(refused.isSuccess());
        assertEquals("存在跨租户下游单据，不允许反审核。", refused.getMessage());
        assertTrue(unaudit("pm_purorderbill", alone).isSuccess());
        // The unpushed order's unaudit drops it back to billstatus A.
        assertEquals("A", BusinessDataServiceHelper.loadSingle(alone.getPkValue(), "pm_purorderbill", "id").getString("billstatus"));

        // the seller unaudits and deletes the sales order: the purchase order may be unaudited now
        Host.login("T2", "A2", 7L, 0L);
        // With a null filter, loadSingle reads a sales order in T2, which here is the one the push
        // created.
        DynamicObject so = BusinessDataServiceHelper.loadSingle("sm_salorder", (QFilter[]) null);
        assertTrue(unaudit("sm_salorder", so).isSuccess());
        assertTrue(OperationServiceHelper.executeOperate("delete", "sm_salorder", new Object[]{so.getPkValue()},
                OperateOption.create()).isSuccess());
        // The sales order is unaudited and deleted in T2, then the user logs back into T1, and the
        // same purchase order now unaudits.
        Host.login("T1", "A1", 7L, 0L);
        assertTrue(unaudit("pm_purorderbill", pushed).isSuccess());
    }

    @Test
    void salesOrderUnauditRemovesItsDownstreamBillsInTheirTenant() {
        CtFixture.boot();
        DynamicObject so = CtFixture.put("sm_salorder", 71L, "billno", "SO1", "billstatus", "C");
        DynamicObject so2 = CtFixture.put("sm_salorder", 72L, "billno", "SO2", "billstatus", "C");
        // The purchase orders are put while logged into T2, which is the target tenant of every
        // link row below.
        Host.login("T2", "A2", 7L, 0L);
        CtFixture.put("pm_purorderbill", 81L, "billno", "P81", "billstatus", "C");
        CtFixture.put("pm_purorderbill", 82L, "billno", "P82", "billstatus", "C");
        CtFixture.put("pm_purorderbill", 83L, "billno", "P83", "billstatus", "C");
        link("T1", "A1", "sm_salorder", 71L, "T2", "A2", "pm_purorderbill", 81L);
        link("T1", "A1", "sm_salorder", 71L, "T2", "A2", "pm_purorderbill", 82L);
        link("T1", "A1", "sm_salorder", 72L, "T2", "A2", "pm_purorderbill", 83L);
        // This link gives P83 a downstream bill of its own in T3, and bill 91 is never put. That
        // is why SO2's unaudit is refused, while SO1, whose targets 81 and 82 have no further
        // links, goes through.
        link("T2", "A2", "pm_purorderbill", 83L, "T3", "A3", "sm_salorder", 91L);
        Host.login("T1", "A1", 7L, 0L);

        assertTrue(unaudit("sm_salorder", so).isSuccess());
        OperationResult refused = unaudit("sm_salorder", so2);
        assertFalse(refused.isSuccess());
        assertEquals("存在下游单据,不允许反审核。", refused.getMessage());
        // A refused unaudit leaves the sales order at billstatus C.
        assertEquals("C", BusinessDataServiceHelper.loadSingle(72L, "sm_salorder", "id").getString("billstatus"));
        Host.login("T2", "A2", 7L, 0L);
        // In T2, 81 and 82 are gone after SO1's unaudit, and 83 is still there because SO2's
        // unaudit was refused.
        assertNull(BusinessDataServiceHelper.loadSingle(81L, "pm_purorderbill", "id"));
        assertNull(BusinessDataServiceHelper.loadSingle(82L, "pm_purorderbill", "id"));
        assertNotNull(BusinessDataServiceHelper.loadSingle(83L, "pm_purorderbill", "id"));
    }

    /**
     * Adds one link row from a source bill to a target bill, each given by tenant, account, entity
     * and bill id. The four null arguments stay empty in every link these tests make.
     */
    private static void link(String sTenant, String sAccount, String sEntity, Long sBill, String tTenant, String tAccount,
            String tEntity, Long tBill) {
        CtLinks.add(new CtLinks.Row(sTenant, sAccount, sEntity, null, sBill, null, tTenant, tAccount, tEntity, null, tBill, null));
    }

    /**
     * Unaudits the bill's primary key with default options and returns the result without
     * asserting on it.
     */
    private static OperationResult unaudit(String entity, DynamicObject bill) {
        return OperationServiceHelper.executeOperate("unaudit", entity, new Object[]{bill.getPkValue()}, OperateOption.create());
    }
}
