/*
 * Writes the outcome onto a bill-update log row through direct SQL on the scm route, outside any
 * surrounding transaction, so the status is kept even if the caller rolls back. If the update
 * fails, it is only logged at info level.
 */
package kd.scmc.iscc.business.billrelupdate;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.TimeServiceHelper;

public class BillRelUpdateLogHelper {

    private static final Log log = LogFactory.getLog(BillRelUpdateLogHelper.class);
    
    /**
     * 更新日志异常状态，并累加执行次数
     */
    public static void updateLogFailStatus(Long logId, String status, String errorMsg) {
        // A failure also adds one to the execution count; the success update leaves the count
        // unchanged.
        String sql = "update t_iscc_billrelupdate_log set fexeccount = fexeccount + 1, fexecstatus = ?, ferrormsg = ? , fexecendtime = ? where fid = ?";
        Object[] param = { status, errorMsg, TimeServiceHelper.now(), logId };
        try(TXHandle tx = TX.notSupported()) {
            DB.execute(new DBRoute("scm"), sql, param);
        } catch (Exception e) {
            log.info("执行单据操作子任务状态失败:", e);
        }
    }

    /**
     * 更新日志成功状态
     */
    public static void updateLogSuccessStatus(Long logId, String status, String errorMsg) {
        String sql = "update t_iscc_billrelupdate_log set fexecstatus = ?, ferrormsg = ? , fexecendtime = ? where fid = ?";
        Object[] param = { status, errorMsg, TimeServiceHelper.now(), logId };
        try(TXHandle tx = TX.notSupported()) {
            DB.execute(new DBRoute("scm"), sql, param);
        } catch (Exception e) {
            log.info("执行单据操作子任务状态失败:", e);
        }
    }
}
