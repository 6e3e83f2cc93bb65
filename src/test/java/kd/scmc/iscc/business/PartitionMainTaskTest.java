/*
 * Checks that both main collaboration tasks, IsccRecordServiceMainTask and
 * IsccDelRecordServiceMainTask, split a request's bill ids into batches no larger than the
 * scheme's batch size. Every id must appear exactly once and in order, and an empty id list must
 * give no batches. The helper builds the scheme and request maps the tasks read, and the test
 * passes the same 250 ids through each task in turn.
 */
package kd.scmc.iscc.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.mpscmm.msbd.partitiontask.api.IPartitionTaskExecutor;

class PartitionMainTaskTest {

    /**
     * Builds the two maps the task reads. The scheme carries batchsize as the string "100". The
     * request spans fromIndex 1 to toIndex equal to the list size over billIds, so for an empty
     * list it is fromIndex 1 and toIndex 0.
     */
    private static List<Map<String, Object>> partition(IPartitionTaskExecutor task, List<Long> ids) throws Exception {
        Map<String, Object> scheme = new HashMap<>();
        scheme.put("batchsize", "100");
        Map<String, Object> request = new HashMap<>();
        request.put("fromIndex", 1);
        request.put("toIndex", ids.size());
        request.put("billIds", ids);
        return task.analyseAndPartitionParams(scheme, request);
    }

    @Test
    void batchesHoldEachIdOnceAndAtMostBatchSize() throws Exception {
        List<Long> ids = new ArrayList<>();
        for (long i = 1; i <= 250; i++) {
            ids.add(i);
        }
        for (IPartitionTaskExecutor task : new IPartitionTaskExecutor[] {new IsccRecordServiceMainTask(),
                new IsccDelRecordServiceMainTask()}) {
            List<Map<String, Object>> batches = partition(task, ids);
            List<Long> seen = new ArrayList<>();
            for (Map<String, Object> batch : batches) {
                List<Long> part = (List<Long>) batch.get("billIds");
                assertTrue(part.size() <= 100, "batch of " + part.size());
                seen.addAll(part);
            }
            // 250 ids in batches of at most 100 need at least three, so asserting exactly three
            // rules out a finer split than the limit requires. Comparing the concatenation with
            // ids in order rules out lost, duplicated or reordered ids.
            assertEquals(3, batches.size());
            assertEquals(ids, seen);
            assertTrue(partition(task, Collections.emptyList()).isEmpty());
        }
    }
}
