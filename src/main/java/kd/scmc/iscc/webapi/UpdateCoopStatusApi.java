/*
 * Converts the two id lists into sets and passes each, keyed by the source entity, to
 * UpdateCoopStatusUtils.batchUpdateCoopStatus with its status code. The answer is success unless
 * an exception escapes.
 */
package kd.scmc.iscc.webapi;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.openapi.common.result.CustomApiResult;
import kd.scmc.iscc.common.util.UpdateCoopStatusUtils;

/**
 * /v2/iscc/updateCoopStatus：跨租户下游生单后回写源单协同状态，成功的单据为“C”，失败的为“D”。
 * 参数：entityKey 源单标识，successBillIds、failBillIds 源单id。
 */
public class UpdateCoopStatusApi {

    public CustomApiResult<Object> doCustomService(Map<String, Object> params) {
        String entityKey = (String) params.get("entityKey");
        UpdateCoopStatusUtils.batchUpdateCoopStatus(Collections.singletonMap(entityKey, toIds(params.get("successBillIds"))), "C");
        // Failures are written after successes, so an id in both lists gets the D call last.
        UpdateCoopStatusUtils.batchUpdateCoopStatus(Collections.singletonMap(entityKey, toIds(params.get("failBillIds"))), "D");
        return CustomApiResult.success(null);
    }

    /**
     * A missing list gives an empty set, duplicate ids collapse, and each id may be a number or a
     * numeric string.
     */
    private static Set<Long> toIds(Object ids) {
        Set<Long> result = new HashSet<>();
        if (ids != null) {
            for (Object id : (Collection<?>) ids) {
                result.add(Long.valueOf(id.toString()));
            }
        }
        return result;
    }
}
