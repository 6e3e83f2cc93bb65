/*
 * Reports back to the initiating side of a cooperation push which source bills had their target
 * bills saved and which failed. afterTargetBillOperation takes the tenant, account and source
 * entity key from the first link. It maps saved and failed target bill ids back to source bill ids
 * through the links and posts both sets to the updateCoopStatus API. A failed reply is only
 * logged.
 */
package kd.scmc.iscc.botp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ctbotp.link.CtBillLk;
import kd.bos.entity.ctbotp.plugin.save.ICtSavePlugIn;
import kd.bos.entity.ctbotp.plugin.save.args.AfterTargetBillOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.scmc.iscc.business.CtBotpApiUtils;

/**
 *更新合作云发起人单据状态
 */

public class UpdateCoopStatusCtBotpPlugin implements ICtSavePlugIn {

    private final static Log log = LogFactory.getLog(UpdateCoopStatusCtBotpPlugin.class);

    /**
     * Relative path passed to CtBotpApiUtils.post together with the tenant and account.
     */
    private static final String URL = "/v2/iscc/updateCoopStatus";

    @Override
    public void afterTargetBillOperation(AfterTargetBillOperationEventArgs e) {
        log.info("afterTargetBillOperation param:{}", e);

        // 获取关联关系
        if (null == e.getCtBillLks() || e.getCtBillLks().isEmpty()) {
            return;
        }
        List<CtBillLk> ctBillLks = e.getCtBillLks();
        // Tenant, account and entity key come from the first link only; the other links are not
        // checked for differing values.
        String tenantId = ctBillLks.get(0).getsTenantCode();
        String accountId = ctBillLks.get(0).getsAccountId();
        String entityKey = ctBillLks.get(0).getsEntityKey();
        // 成功的列表
        Set<Long> successIds = collectSuccessIds(e);
        // 失败的列表
        Set<Long> failIds = collectFailIds(e);
        // 远程调用更新
        updateCooStatus(tenantId, accountId, entityKey, successIds, failIds);
    }

    /**
     * 远程调用更新
     * @param tenantId 租户id
     * @param accountId 账号id
     * @param entityKey 实体key
     * @param successBillIds 成功id
     * @param failBillIds 失败id
     */
    private void updateCooStatus(String tenantId, String accountId, String entityKey, Set<Long> successBillIds, Set<Long> failBillIds) {
        // The JSON body carries the source entity key and both id sets, either of which may be
        // empty.
        Map<String, Object> body = new HashMap<>(4);
        body.put("entityKey", entityKey);
        body.put("successBillIds", successBillIds);
        body.put("failBillIds", failBillIds);
        String result = CtBotpApiUtils.post(tenantId, accountId, URL, SerializationUtils.toJsonString(body));
        CustomApiResult<Object> apiResult = SerializationUtils.fromJsonString(result, CustomApiResult.class);
        // A false status is logged as a warning and not thrown, so this method returns normally.
        if (!apiResult.isStatus()) {
            log.warn("invoke fail:{}", apiResult.getMessage());
        }
    }

    /**
     * 成功源头单据id
     * @param e 事件参数
     * @return 单据id
     */
    private Set<Long> collectSuccessIds(AfterTargetBillOperationEventArgs e) {
        // Each link whose target bill id was saved adds its source bill id; repeated source ids
        // collapse in the set.
        Set<Long> successTids = e.getSaveSuccessIds();
        Set<Long> srcIds = new HashSet<>(4);
        for (CtBillLk ctBillLk : e.getCtBillLks()) {
            if (successTids.contains(ctBillLk.getTBillId())) {
                srcIds.add(ctBillLk.getSBillId());
            }
        }
        return srcIds;
    }

    /**
     * 失败源头单据id
     * @param e 事件参数
     * @return 单据id
     */
    private Set<Long> collectFailIds(AfterTargetBillOperationEventArgs e) {
        // Same mapping over the failure map, which is keyed by target bill id; its messages are
        // not sent.
        Map<Long, String> failIds = e.getFailIds();
        Set<Long> srcIds = new HashSet<>(4);
        for (CtBillLk ctBillLk : e.getCtBillLks()) {
            if (failIds.containsKey(ctBillLk.getTBillId())) {
                srcIds.add(ctBillLk.getSBillId());
            }
        }
        return srcIds;
    }
}
