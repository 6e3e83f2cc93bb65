/*
 * Checks the two coop status updates on purchase orders. A single update leaves an order at C
 * unchanged and moves one at D to C, while the batch update writes D to both listed orders
 * whatever their current value. Orders are created and reread through the business data helpers.
 */
package kd.scmc.iscc.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Host;
import kd.scmc.iscc.common.util.UpdateCoopStatusUtils;

/** Coop status updates of source bills. */
class UpdateCoopStatusUtilsTest {

    private static long order(String coopStatus) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("pm_purorderbill");
        // The nanosecond time keeps the bill numbers of the two orders apart.
        bill.set("billno", "PO" + System.nanoTime());
        bill.set("coopstatus", coopStatus);
        SaveServiceHelper.save(new DynamicObject[] {bill});
        return (Long) bill.getPkValue();
    }

    private static String status(long id) {
        return BusinessDataServiceHelper.loadSingle(id, "pm_purorderbill", "coopstatus").getString("coopstatus");
    }

    @Test
    void singleUpdateKeepsCAndBatchUpdateSetsAll() {
        Host.boot("t1", "a1", 1L, 1L);
        long done = order("C");
        long failed = order("D");
        UpdateCoopStatusUtils.updateCoopStatus("pm_purorderbill", done, "D");
        UpdateCoopStatusUtils.updateCoopStatus("pm_purorderbill", failed, "C");
        // Same id under another entity name; the order still reads C afterwards.
        UpdateCoopStatusUtils.updateCoopStatus("iscc_servicegroup", failed, "D");
        assertEquals("C", status(done));
        assertEquals("C", status(failed));

        // The batch map groups ids by entity; both orders end at D, including the one that was at
        // C.
        Map<String, java.util.Set<Long>> info = Collections.singletonMap("pm_purorderbill", new HashSet<>(Arrays.asList(done, failed)));
        UpdateCoopStatusUtils.batchUpdateCoopStatus(info, "D");
        assertEquals("D", status(done));
        assertEquals("D", status(failed));
    }
}
