/*
 * Runs unaudit, then delete, on the given bills of one form through OpHelper, and answers success
 * or a 400 failure.
 */
package kd.scmc.iscc.webapi;

import java.util.Collection;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.scmc.iscc.business.billrelupdate.OpHelper;

/**
 * /v2/iscc/unAuditAndDelete：源租户反审核时，反审核并删除本租户的跨租户下游单据。
 * 参数：formId 单据标识，billIds 单据id。
 */
public class UnAuditAndDeleteApi {

    public CustomApiResult<Object> doCustomService(Map<String, Object> params) {
        String formId = (String) params.get("formId");
        // Ids pass through toString, so numbers and numeric strings both work; a missing list
        // throws here, outside the try.
        Object[] billIds = ((Collection<?>) params.get("billIds")).stream().map(id -> Long.valueOf(id.toString())).toArray();
        try {
            OpHelper.executeOperate(formId, billIds, "unaudit");
            OpHelper.executeOperate(formId, billIds, "delete");
        } catch (KDBizException e) {
            // Only KDBizException is turned into a 400; a failed unaudit skips the delete.
            return CustomApiResult.fail("400", e.getMessage());
        }
        return CustomApiResult.success(null);
    }
}
