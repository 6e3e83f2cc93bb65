/*
 * Checks the retry action on the collaboration log list. A failed log whose parameters name one
 * purchase order is retried, which writes collaboration records and refreshes the list. Selecting
 * several logs, no log, or a log not in the failed status instead raises a tip, writes nothing and
 * does not refresh.
 */
package kd.scmc.iscc.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.standin.Forms;
import kd.bos.standin.Host;
import kd.bos.standin.ListView;
import kd.bos.standin.Store;

class IsccLogListPluginTest {
    private Object billId;

    @BeforeEach
    void boot() {
        Host.boot("t1", "acc1", 1L, 100L);
        DynamicObject bill = Store.newObject("pm_purorderbill");
        bill.set("billno", "PO-1");
        Store.save(bill);
        billId = bill.getPkValue();
    }

    /**
     * The bill ids and column map are serialised to JSON, and that string is serialised again
     * inside an outer JSON object under paramsTag.
     */
    private Object log(String status) {
        Map<String, Object> tag = new HashMap<>();
        tag.put("billIds", Collections.singletonList(billId));
        tag.put("tarColMap", Collections.singletonMap("billno", "billno"));
        DynamicObject log = Store.newObject("iscc_collaborarelog");
        log.set("service", "IsccRecord");
        log.set("billentity", "pm_purorderbill");
        log.set("status", status);
        log.set("params_tag", SerializationUtils.toJsonString(
                Collections.singletonMap("paramsTag", SerializationUtils.toJsonString(tag))));
        Store.save(log);
        return log.getPkValue();
    }

    @Test
    void retryOfFailedLogAddsRecordsAndRefreshes() {
        ListView list = Forms.list("iscc_collaborarelog");
        list.select(log("B"));
        list.operate("tryexecute");
        List<DynamicObject> records = Store.find("iscc_collaborarecord");
        assertEquals(1, records.size());
        assertEquals("PO-1", records.get(0).getString("billno"));
        // The record's billno comes through the tarColMap mapping; its billid is the order's key.
        assertEquals(billId, records.get(0).get("billid"));
        assertEquals(1, list.refreshCount());
        assertTrue(list.tips().isEmpty() && list.errors().isEmpty());
    }

    @Test
    void onlyOneFailedLogMayBeRetried() {
        ListView list = Forms.list("iscc_collaborarelog");
        // Three invalid selections in a row, two logs, no log and one log with status A, give
        // three tips in that order.
        list.select(log("B"), log("B"));
        list.operate("tryexecute");
        list.select();
        list.operate("tryexecute");
        list.select(log("A"));
        list.operate("tryexecute");
        assertEquals(Arrays.asList("只能选择一条数据执行。", "只能选择一条数据执行。", "只能重新执行失败的记录。"), list.tips());
        assertTrue(Store.find("iscc_collaborarecord").isEmpty());
        assertEquals(0, list.refreshCount());
    }
}
