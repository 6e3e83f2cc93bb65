/*
 * Re-runs cross-tenant automatic pushes for retry records and writes each outcome back to
 * t_iscc_ctautopush_record. In endOperationTransaction, each record is turned into a
 * CtAutoPushParam and passed to CtAutoPushServiceHelper.execPush. A success queues the returned
 * target bill ids and a thrown exception queues its message, each as a row of updateParams. Source
 * bill ids are also grouped by status code and source entity number for UpdateCoopStatusUtils.
 * After the loop, the cooperation status update and the batch record update each run in their own
 * new transaction.
 */
package kd.scmc.iscc.opplugin;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;
import kd.scmc.iscc.business.CtAutoPushServiceHelper;
import kd.scmc.iscc.common.CtAutoPushParam;
import kd.scmc.iscc.common.util.UpdateCoopStatusUtils;

/**
 * @Description 跨租户自动下推重试
 */
public class IsccCtAutoPushRetryOp extends AbstractOperationServicePlugIn {

    private static final Log log = LogFactory.getLog(IsccCtAutoPushRetryOp.class);

    /**
     * Parameters bind in this order: status code, trace id, start time, end time, short and full
     * error message, short and full target id list, then the record pk. fexeccount is incremented
     * in SQL, so each executed row adds one retry.
     */
    public static final String updateSql = "update t_iscc_ctautopush_record set fexecstatus=?,fexectraceid=?,fexectime=?,fexecendtime=?,ferrormsg=?,ferrormsg_tag=?,ftarbillids=?,ftarbillids_tag=?,fexeccount=fexeccount + 1  where fid = ?";

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("sourcebill");
        fieldKeys.add("tarbilltype");
        fieldKeys.add("billid");
        fieldKeys.add("billno");
        // These are every field endOperationTransaction reads from a record; botprule supplies the
        // conversion rule id passed as the target botp id.
        fieldKeys.add("botprule");
    }


    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        // 批量更新结果
        List<Object[]> updateParams = new ArrayList<>();
        // 获取执行参数
        final String traceId = RequestContext.get().getTraceId();
        Date execDate = new Date();
        // Outer key is the status code: "C" after a successful push, "D" after an exception. The
        // middle key is the source entity number and the value is the set of source bill ids, so
        // repeated ids collapse.
        Map<String, Map<String, Set<Long>>> coopStatusBillInfo = new HashMap<>(16);
        for (DynamicObject dataEntity : e.getDataEntities()) {
            try {
                CtAutoPushParam pushParam = new CtAutoPushParam();
                pushParam.setId(dataEntity.getLong("id"));
                if (dataEntity.getDynamicObject("sourcebill") != null) {
                    pushParam.setSrcBill(dataEntity.getDynamicObject("sourcebill").getString("number"));
                }
                if (dataEntity.getDynamicObject("tarbilltype") != null) {
                    pushParam.setTarBillEntityType(dataEntity.getDynamicObject("tarbilltype").getString("number"));
                }
                pushParam.setSrcBillId(dataEntity.getLong("billid"));
                pushParam.setSrcBillNo(dataEntity.getString("billno"));
                pushParam.setTarBotpId(dataEntity.getDynamicObject("botprule").getString("id"));
                // Reset just before the push, so both the success row and the exception row record
                // when this record's push began. An exception thrown before this line leaves the
                // previous record's time.
                execDate = new Date();
                // 执行单据下推
                Set<Long> succeedTarBillIds = CtAutoPushServiceHelper.execPush(pushParam);
                // 构造更新参数
                String tarBillIdsStr = String.join(",", succeedTarBillIds.stream().map(Object::toString).collect(Collectors.toList()));
                // The ftarbillids column gets at most the first 200 characters and the _tag column
                // gets the full list. For example, ids 101 and 102 give "101,102" in both, while a
                // 250-character list is cut to 200 in the first.
                String tarBillIdsSubStr = (StringUtils.isNotEmpty(tarBillIdsStr) && tarBillIdsStr.length() > 200) ? tarBillIdsStr.substring(0, 200) : tarBillIdsStr;
                updateParams.add(new Object[]{"D", traceId, execDate, new Date(), " ", " ", tarBillIdsSubStr, tarBillIdsStr, dataEntity.getPkValue()});
                if (dataEntity.getDynamicObject("sourcebill") != null) {
                    String entityNumber = dataEntity.getDynamicObject("sourcebill").getString("number");
                    coopStatusBillInfo.computeIfAbsent("C", k -> new HashMap<>()).computeIfAbsent(entityNumber, k -> new HashSet<>()).add(dataEntity.getLong("billid"));
                }
            } catch (Exception exception) {
                // Exceptions are caught per record, so a failed push doesn't stop the remaining
                // records and still produces an update row.
                if (log.isErrorEnabled()) {
                    log.error("跨租户自动推单重试执行异常：", exception);
                }
                // 异常结果参数
                String fullErrorMsg = exception.getMessage();
                // A single space rather than null is written when the exception has no message.
                String errorMsg = " ";
                if (fullErrorMsg != null) {
                    // The full message is capped at 2000 characters and the short one at 200. For
                    // example, a 2500-character message is stored as 2000 and 200 characters.
                    fullErrorMsg = fullErrorMsg.length() > 2000 ? fullErrorMsg.substring(0, 2000) : fullErrorMsg;
                    errorMsg = fullErrorMsg.length() > 200 ? fullErrorMsg.substring(0, 200) : fullErrorMsg;
                }
                updateParams.add(new Object[]{"C", traceId, execDate, new Date(), errorMsg, fullErrorMsg, " ", " ", dataEntity.getPkValue()});
                if (dataEntity.getDynamicObject("sourcebill") != null) {
                    String entityNumber = dataEntity.getDynamicObject("sourcebill").getString("number");
                    coopStatusBillInfo.computeIfAbsent("D", k -> new HashMap<>()).computeIfAbsent(entityNumber, k -> new HashSet<>()).add(dataEntity.getLong("billid"));
                }
            }
        }
        if (!coopStatusBillInfo.isEmpty()) {
            // Runs in its own new transaction, separate from the record update below.
            try (final TXHandle require = TX.requiresNew()) {
                UpdateCoopStatusUtils.batchUpdateCoopStatus(coopStatusBillInfo);
            }
        }
        // Success and failure rows are written together in one batch on the scm route, inside a
        // new transaction.
        try (final TXHandle require = TX.requiresNew()) {
            // 批量更新记录表
            DB.executeBatch(DBRoute.of("scm"), updateSql, updateParams);
        }
    }
}
