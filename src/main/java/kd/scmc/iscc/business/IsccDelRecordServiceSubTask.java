/*
 * Runs one partition of a job that deletes collaboration records. execute reads the bill ids, form
 * id, operation and bill number from the partition's parameter map, writes a log row describing
 * the run, then passes the form id, bill number, ids and the new log id to
 * IsccServiceHelper.delIsccRecords. execute and saveLogInfo each open a requiresNew transaction,
 * so the log row is saved in a transaction separate from the one around the deletion. Any
 * exception marks the enclosing transaction for rollback and is rethrown to the task framework.
 */
package kd.scmc.iscc.business;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mpscmm.msbd.partitiontask.api.ISubTaskExecutor;
import kd.scmc.iscc.common.IsccLogParam;

public class IsccDelRecordServiceSubTask implements ISubTaskExecutor {

    @Override
    public void execute(Map<String, Object> paramMap) throws Exception {

        // The map values are cast unchecked; a missing key yields null, which is passed on
        // unchanged to logging and to the helper.
        List<Long> billIds = (List<Long>) paramMap.get("billIds");
        String formId = (String) paramMap.get("formId");
        String op = (String) paramMap.get("op");

        try (TXHandle tx = TX.requiresNew("IsccServiceSubTask.execute")) {
            try {
                //日志对象
                IsccLogParam logParam = new IsccLogParam();
                logParam.setOpName(op);
                logParam.setBillEntity(formId);
                logParam.setService("IsccDelRecord");
                logParam.setServiceName("清除协同记录服务");

                Map<String, Object> paramTagMap = new HashMap<>();
                paramTagMap.put("billIds", billIds);
                // The bill number is logged under the key billNoCol, while the deletion call reads
                // it again from the billNo entry.
                paramTagMap.put("billNoCol", paramMap.get("billNo"));
                logParam.setParamsTag(SerializationUtils.toJsonString(paramTagMap));
                logParam.setStatus("C");
                //日志记录ID
                Long logId = saveLogInfo(logParam);
                IsccServiceHelper.delIsccRecords(formId, (String) paramMap.get("billNo"), billIds, logId);

            } catch (Exception ex) {
                // Rollback is marked before rethrowing so the work done in this transaction is
                // undone while the failure still reaches the caller.
                tx.markRollback();
                throw ex;
            }
        }
    }

    private Long saveLogInfo(IsccLogParam logParam) {
        try (TXHandle tx = TX.requiresNew("IsccServiceSubTask.saveLogInfo")) {
            try {
                DynamicObject logObj = BusinessDataServiceHelper.newDynamicObject("iscc_collaborarelog");
                String paramsTag = logParam.getParamsTag();
                String subMsg = paramsTag;
                // Only the params field is shortened: a 600-character JSON string keeps its first
                // 495 characters plus "...", 498 in all, while params_tag stores the full text;
                // blank text is left unchanged.
                if (StringUtils.isNotBlank(subMsg) && subMsg.length() > 495) {
                    subMsg = subMsg.substring(0, 495).concat("...");
                }
                logObj.set("params", subMsg);
                logObj.set("params_tag", paramsTag);
                logObj.set("billentity", logParam.getBillEntity());
                logObj.set("createdate", logParam.getCreateDate());
                logObj.set("creator", logParam.getCreator());
                logObj.set("opname", logParam.getOpName());
                logObj.set("service", logParam.getService());
                logObj.set("servicename", logParam.getServiceName());
                logObj.set("status", logParam.getStatus());
                logObj.set("traceid", logParam.getTraceid());
                logObj.set("executeinfo_tag", logParam.getExecuteInfoTag());
                SaveServiceHelper.save(new DynamicObject[]{logObj});
                // The primary key of the saved object is returned as the log id.
                return (Long) logObj.getPkValue();
            } catch (Exception ex) {
                tx.markRollback();
                throw ex;
            }
        }
    }
}
