/*
 * Checks the cost calculation event subscriber, loaded by class name. It should forward only
 * material requisition out bills to im's CalCostService.setCalCost, in one call with duplicate ids
 * merged, and return the event id.
 */
package kd.scmc.iscc.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.standin.BizServices;
import kd.bos.standin.Host;
import kd.bos.standin.Operations;

class CalCostEventServiceTest {

    @Test
    void materialReqOutBillsGoToTheCostServiceOnce() {
        Host.boot("T1", "A1", 7L, 0L);
        IEventServicePlugin subscriber = Operations.create("kd.scmc.iscc.event.CalCostEventService");
        // Two source items: ids 1, 1 and 2 of im_materialreqoutbill, and id 3 of another object x,
        // which must not reach the call.
        String source = "[{\"bizBillId\":[1,1,2],\"bizObject\":[\"im_materialreqoutbill\"]},{\"bizBillId\":[3],\"bizObject\":[\"x\"]}]";

        assertEquals(42L, subscriber.handleEvent(new KDBizEvent(42L, "calcost", source)));

        assertEquals(1, BizServices.CALLS.size());
        Object[] call = BizServices.CALLS.get(0);
        assertEquals(Arrays.asList("im", "CalCostService", "setCalCost"), Arrays.asList(call[0], call[1], call[2]));
        Map<?, ?> params = (Map<?, ?>) ((Object[]) call[3])[0];
        // The ids arrive as a set, so the repeated 1 collapses and gives {1, 2}.
        assertEquals(new HashSet<>(Arrays.asList(1, 2)), params.get("billIds"));
        assertEquals("im_materialreqoutbill", params.get("entityName"));
        assertEquals("setprice", params.get("operationKey"));
    }
}
