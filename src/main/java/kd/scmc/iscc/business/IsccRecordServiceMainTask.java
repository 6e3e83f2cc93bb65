/*
 * Splits a request's bill id list into consecutive batches so that each batch can run as a
 * separate subtask. fromIndex and toIndex are 1-based inclusive positions in billIds, and
 * batchsize from the scheme parameters (default 100) sets the batch length. Each partition map
 * copies tarColMap, formId and op from the request.
 */
package kd.scmc.iscc.business;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.mpscmm.msbd.partitiontask.api.IPartitionTaskExecutor;

public class IsccRecordServiceMainTask implements IPartitionTaskExecutor {

    @Override
    public List<Map<String, Object>> analyseAndPartitionParams(Map<String, Object> schemeParams, Map<String, Object> requestParams) throws Exception {

        String batchSizeParam = (String) schemeParams.getOrDefault("batchsize", "100");
        Integer batchSize = Integer.valueOf(batchSizeParam);
        Integer fromIndex = (Integer) requestParams.get("fromIndex");
        Integer toIndex = (Integer) requestParams.get("toIndex");
        List<Long> billIds = (List<Long>) requestParams.get("billIds");
        List<Map<String, Object>> spiltParamsList = new ArrayList<>(16);

        // With no id list there is nothing to split, so an empty partition list is returned.
        if (billIds == null) {
            return spiltParamsList;
        }

        // 结束位置不超过单据数量
        if (toIndex > billIds.size()) {
            toIndex = billIds.size();
        }

        // 根据batchSizeParam对数据进行分割
        int curIndex = 0;
        // Example: fromIndex 1, toIndex 250 and batch size 100 give positions 1-100, 101-200 and
        // 201-250. The loop stops once curIndex reaches toIndex, and a toIndex of 0 yields no
        // batches.
        while (curIndex < toIndex) {
            curIndex = fromIndex + batchSize - 1;
            if (curIndex > toIndex) {
                curIndex = toIndex;
            }

            Map<String, Object> spiltParams = new HashMap<>(2);
            // subList takes 0-based bounds, hence fromIndex - 1, and returns a view backed by the
            // request's list.
            List<Long> spIds = billIds.subList(fromIndex - 1, curIndex);
            spiltParams.put("fromIndex", fromIndex);
            spiltParams.put("toIndex", curIndex);
            spiltParams.put("billIds", spIds);
            spiltParams.put("tarColMap", requestParams.get("tarColMap"));
            spiltParams.put("formId", requestParams.get("formId"));
            spiltParams.put("op", requestParams.get("op"));
            spiltParamsList.add(spiltParams);
            // The next batch starts after this batch's end index.
            fromIndex = curIndex + 1;
        }
        return spiltParamsList;
    }
}
