/*
 * Splits one request for a list of bill IDs into sub-task parameter maps, each covering a
 * contiguous 1-based index range of at most "batchsize" IDs (default "100"), the last range ending
 * at toIndex clamped to the list size, and each map carries the request's billNo, formId and op
 * unchanged; a request with no billIds yields an empty list.
 */
package kd.scmc.iscc.business;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.mpscmm.msbd.partitiontask.api.IPartitionTaskExecutor;

//删除单据序时报表记录
public class IsccDelRecordServiceMainTask implements IPartitionTaskExecutor {
	public List<Map<String, Object>> analyseAndPartitionParams(Map<String, Object> schemeParams,
			Map<String, Object> requestParams) throws Exception {
		String batchSizeParam = (String) schemeParams.getOrDefault("batchsize", "100");
		Integer batchSize = Integer.valueOf(batchSizeParam);
		Integer fromIndex = (Integer) requestParams.get("fromIndex");
		Integer toIndex = (Integer) requestParams.get("toIndex");
		List<Long> billIds = (List<Long>) requestParams.get("billIds");
		List<Map<String, Object>> spiltParamsList = new ArrayList<>(16);
		if (billIds == null) {
			return spiltParamsList;
		}

		if (toIndex > billIds.size()) {
			toIndex = billIds.size();
		}
		int curIndex = 0;
		// With fromIndex 1, toIndex 250 and batch 100, the loop emits 1–100, 101–200 and 201–250,
		// using subList(0,100), (100,200) and (200,250), then stops once curIndex reaches 250.
		while (curIndex < toIndex) {
			// 取当前子任务存储的索引
			curIndex = fromIndex + batchSize - 1;
			// 如果判断子任务的索引超过要处理的单据总数，取要处理的单据总数
			if (curIndex > toIndex) {
				curIndex = toIndex;
			}
			// 存储子任务参数的Map
			Map<String, Object> spiltParams = new HashMap<>(2);
			// 子任务要处理的任务
			List<Long> spIds = billIds.subList(fromIndex - 1, curIndex);
			// 存储索引
			spiltParams.put("fromIndex", fromIndex);
			spiltParams.put("toIndex", curIndex);
			// 存储子任务要处理的单据
			spiltParams.put("billIds", spIds);
			// 存储单据编号
			spiltParams.put("billNo", requestParams.get("billNo"));
			// 存储单据类型
			spiltParams.put("formId", requestParams.get("formId"));
			// 存储操作
			spiltParams.put("op", requestParams.get("op"));
			spiltParamsList.add(spiltParams);
			// 重置起始索引为当前参数中的最后一个索引的下一个
			fromIndex = curIndex + 1;
		}
		return spiltParamsList;
	}

}
