/*
 * Runs as an IBranchService. It reads the entity number, bill id, log id and a JSON list of
 * operation keys from the CommonParam, runs the operations on that one bill in list order, then
 * updates the log.
 */
package kd.scmc.iscc.service;

import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.common.Param;
import kd.bos.kdtx.sdk.service.IBranchService;
import kd.scmc.iscc.business.billrelupdate.BillRelUpdateLogHelper;
import kd.scmc.iscc.business.billrelupdate.OpHelper;

/**
 * 单据更新方案后续操作：依次执行日志记下的剩余操作，全部成功记 D，一个失败即停并记 C 与其信息。
 */
public class BillRelUpdateExeOpService implements IBranchService {

    @Override
    public void execute(Param param) {
        CommonParam commonParam = (CommonParam) param;
        String entityNumber = (String) commonParam.get("entityNumber");
        Object billId = commonParam.get("billid");
        Long logId = (Long) commonParam.get("logId");
        // The list arrives as a JSON string; ["submit"] gives the single key submit.
        List<String> todoOpList = SerializationUtils.fromJsonStringToList((String) commonParam.get("todoOpList"), String.class);
        try {
            for (String opKey : todoOpList) {
                OpHelper.executeOperate(entityNumber, new Object[]{billId}, opKey);
            }
        } catch (Exception e) {
            // Every exception is caught and written to the log, so execute itself returns normally
            // after a failed operation.
            BillRelUpdateLogHelper.updateLogFailStatus(logId, "C", e.getMessage());
            return;
        }
        // An empty list also reaches here and is logged as success without running anything.
        BillRelUpdateLogHelper.updateLogSuccessStatus(logId, "D", "");
    }
}
