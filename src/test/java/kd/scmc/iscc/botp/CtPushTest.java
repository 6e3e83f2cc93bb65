/*
 * Checks the cross-tenant push from T1 purchase orders to T2 sales orders, built on CtFixture. The
 * first test pushes three orders and inspects the source statuses, the recorded completeBillInfo
 * call and the sales orders created in T2. The second test checks the link lookup and the tenant
 * helpers. CtFixture.boot runs first because it stores both tenants' data and leaves T1 logged in.
 */
package kd.scmc.iscc.botp;

import static kd.scmc.iscc.botp.CtFixture.coopStatus;
import static kd.scmc.iscc.botp.CtFixture.purOrder;
import static kd.scmc.iscc.botp.CtFixture.push;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ctbotp.runtime.CtConvertOperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.BizServices;
import kd.bos.standin.Host;
import kd.scmc.iscc.business.CtBotpTenantUtils;
import kd.scmc.iscc.business.IsccServiceHelper;
import kd.scmc.iscc.common.CtTrackDataEntity;
import kd.scmc.iscc.common.CtTrackEntityField;
import kd.scmc.iscc.common.TenantInfo;

class CtPushTest {

    @Test
    void purchaseOrdersBecomeSalesOrdersInTheOtherTenant() {
        CtFixture.boot();
        // PO1 has two rows with settle org 500, PO2 uses settle org 501, and PO3 uses material
        // 901, which boot stores only in T1, not in T2.
        DynamicObject po1 = purOrder("PO1", 500L, 900L, 2);
        DynamicObject po2 = purOrder("PO2", 501L, 900L, 1);
        DynamicObject po3 = purOrder("PO3", 500L, 901L, 1);

        CtConvertOperationResult result = push(po1, po2, po3);

        // The push as a whole reports failure while still creating two sales orders.
        assertFalse(result.isSuccess());
        assertEquals(2, result.getTargetBillIds().size());
        // C marks the two converted orders and D the one that was not converted, the codes
        // UpdateCoopStatusApi writes.
        assertEquals(Arrays.asList("C", "C", "D"), Arrays.asList(coopStatus(po1), coopStatus(po2), coopStatus(po3)));
        Object[] call = BizServices.CALLS.get(0);
        assertEquals(Arrays.asList("sm", "SalOrderDefaultValueService", "completeBillInfo"), Arrays.asList(call[0], call[1], call[2]));
        // The call's fourth element holds the service arguments; the second of them is an option
        // map.
        Map<?, ?> options = (Map<?, ?>) ((Object[]) call[3])[1];
        assertEquals(6, options.size());
        assertEquals(Collections.singleton(Boolean.FALSE), new HashSet<>(options.values()));

        Host.login("T2", "A2", 7L, 0L);
        Map<String, DynamicObject> orders = new HashMap<>();
        for (DynamicObject so : BusinessDataServiceHelper.load("sm_salorder", "id", new QFilter[0])) {
            orders.put(so.getString("billno"), so);
        }
        assertEquals(new HashSet<>(Arrays.asList("PO1", "PO2")), orders.keySet());
        DynamicObject so1 = orders.get("PO1");
        // Business type 110 on the purchase side becomes the type numbered 210 on the sales side.
        assertEquals(CtFixture.BIZ210, so1.getLong("biztype_id"));
        assertEquals("210", so1.getDynamicObject("biztype").getString("number"));
        assertEquals("2", so1.getString("billcretype"));
        // Customer 400 is T2's customer whose internal company is org 100, T1's purchase org.
        assertEquals(400L, so1.getLong("customer_id"));
        // Traced: PO1's settle org 500 arrives as customer 500, whose internal company is 200. The
        // rows therefore settle with 200, and the order takes sales org 210, which sits below 200.
        assertEquals(210L, so1.getLong("org_id"));
        assertEquals(2, so1.getDynamicObjectCollection("billentry").size());
        for (DynamicObject row : so1.getDynamicObjectCollection("billentry")) {
            assertEquals("pm_purorderbill", row.getString("srcbillentity"));
            assertEquals(200L, row.getLong("entrysettleorg_id"));
            assertEquals(900L, row.getLong("material_id"));
        }
        // Customer 501's internal company 220 has no sales org below it, so PO2's order has org 0
        // while its row still settles with 220.
        assertEquals(0L, orders.get("PO2").getLong("org_id"));
        assertEquals(220L, orders.get("PO2").getDynamicObjectCollection("billentry").get(0).getLong("entrysettleorg_id"));
    }

    @Test
    void linkQueriesAndTenantHelpersReadTheOtherTenants() {
        CtFixture.boot();
        DynamicObject pushed = purOrder("PO1", 500L, 900L, 2);
        DynamicObject notPushed = purOrder("PO2", 500L, 900L, 1);
        Long soId = push(pushed).getTargetBillIds().iterator().next();

        // Only the source id that has a sales order comes back; notPushed is left out.
        assertEquals(Collections.singleton(pushed.getPkValue()), IsccServiceHelper.findSrcIdByTarBillExists(
                new HashSet<>(Arrays.asList((Long) pushed.getPkValue(), (Long) notPushed.getPkValue())), "pm_purorderbill"));
        TenantInfo group = CtBotpTenantUtils.getGroupTenantInfo();
        assertEquals(Arrays.asList("T1", "A1"), Arrays.asList(group.getTenantId(), group.getAccountId()));
        assertEquals(2L, CtBotpTenantUtils.getTenantInfoById("T2", "A2").getPkValue());
        // Tenants 1 and 2 are enabled and tenant 3 is not, hence two.
        assertEquals(2, CtBotpTenantUtils.getEnableTenant().length);

        // The test does not log into T2 before this call; the helper is given T2's tenant and
        // account ids and reads the sales order from there.
        CtTrackDataEntity track = CtBotpTenantUtils.getCtTrackDataEntity("T2", "A2", "sm_salorder", soId);
        assertEquals("sm_salorder", track.getEntityKey());
        assertEquals("PO1", value(track.getFieldList(), "billno"));
        // A reference field comes back as the referenced object's number, C400, not its id.
        assertEquals("C400", value(track.getFieldList(), "customer"));
        // Entry rows come back as child nodes under their entry key, one per row, so PO1's two
        // rows give two.
        List<CtTrackDataEntity> rows = track.getEntityEntrys().get("billentry");
        assertEquals(2, rows.size());
        assertEquals("M900", value(rows.get(0).getFieldList(), "material"));
    }

    private static Object value(List<CtTrackEntityField> fields, String key) {
        for (CtTrackEntityField f : fields) {
            if (key.equals(f.getFieldKey())) {
                return f.getFieldValue();
            }
        }
        return null;
    }
}
