/*
 * During unaudit, removes the cross-tenant downstream bills created from the bills being
 * unaudited. endOperationTransaction loads the cross-tenant link nodes for every bill id of the
 * form. It throws if any direct target has its own descendants; otherwise it groups the target
 * bill ids by target tenant, account and entity. unAuditAndDelete then posts one request per group
 * to the target tenant's unAuditAndDelete API. A non-success result or any exception is raised as
 * a KDBizException from endOperationTransaction.
 */
package kd.scmc.iscc.opplugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ctbotp.runtime.CtBFRowId;
import kd.bos.entity.ctbotp.runtime.CtBFRowLinkDownNode;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.service.ctbotp.service.CtBillLkServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.scmc.iscc.business.CtBotpApiUtils;

/**
 * @Description 反审核时反审核并删除跨租户下游单据
 */
public class IsccCtBotpUnAuditOp extends AbstractOperationServicePlugIn {

    public static final String ISCC_UN_AUDIT_AND_DELETE_URL = "/v2/iscc/unAuditAndDelete";
    private static Log logger = LogFactory.getLog(IsccCtBotpUnAuditOp.class);

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {

        DynamicObject[] dataEntities = e.getDataEntities();
        List<Long> billIds = new ArrayList<>(dataEntities.length);
        // The form id is taken from the first entity, so all data entities are treated as that
        // form.
        String formId = dataEntities[0].getDataEntityType().getName();
        for (DynamicObject data : dataEntities) {
            billIds.add(data.getLong("id"));
        }
        // 加载跨租户下游单据关联
        String tenantId = RequestContext.get().getTenantId();
        String accountId = RequestContext.get().getAccountId();
        Map<Long, CtBFRowLinkDownNode> downNodes = CtBillLkServiceHelper.loadBillLinkDownNodes(tenantId, accountId, formId,
                billIds.toArray(new Long[billIds.size()]), false);
        Map<String, List<Long>> subBillIdMap;

        // No link data means there is nothing downstream to remove, so no request is sent.
        if (downNodes == null) {
            return;
        }
        subBillIdMap = new HashMap<>();
        Map<String, Map<String, String>> tenantMap = new HashMap<>(16);
        for (Map.Entry<Long, CtBFRowLinkDownNode> downNode : downNodes.entrySet()) {
            CtBFRowLinkDownNode node = downNode.getValue();
            Map<CtBFRowId, CtBFRowLinkDownNode> tNodes = node.getTNodes();
            // Only the entries of getTNodes are examined; a source bill with none is skipped.
            if (tNodes.isEmpty()) {
                continue;
            }
            for (Map.Entry<CtBFRowId, CtBFRowLinkDownNode> tNode : tNodes.entrySet()) {
                CtBFRowLinkDownNode tNodeValue = tNode.getValue();
                List<CtBFRowLinkDownNode> allChildNodes = tNodeValue.findAllChildNodes();
                // One target with further descendants throws before unAuditAndDelete is reached,
                // so no deletion request is sent for any group.
                if (CollectionUtils.isNotEmpty(allChildNodes)) {
                    throw new KDBizException(ResManager.loadKDString("存在下游单据,不允许反审核。", "IsccCtBotpUnAuditOp_0",
                            "scmc-iscc-form"));
                } else {
                    CtBFRowId rowId = tNode.getKey();
                    Long billId = rowId.getBillId();
                    String tarTenantId = rowId.getTenantId();
                    String tarAccountId = rowId.getAccountId();
                    String tarEntityName = rowId.getMainEntityKey();
                    // For example, tenant t1, account a1 and entity e1 give the key "t1_a1_e1",
                    // and every target sharing that key goes into one request.
                    String key = tarTenantId + "_" + tarAccountId + "_" + tarEntityName;
                    List<Long> subBillIds = subBillIdMap.get(key);
                    // Built for every target but stored only with the first bill id of its key;
                    // later targets with the same key hold the same three values.
                    Map<String, String> tenant = new HashMap<>(1);
                    tenant.put("tenantId", tarTenantId);
                    tenant.put("accountId", tarAccountId);
                    tenant.put("formId", tarEntityName);
                    if (subBillIds == null) {
                        subBillIds = new ArrayList<>(16);
                        subBillIds.add(billId);
                        subBillIdMap.put(key, subBillIds);
                        tenantMap.put(key, tenant);
                    } else {
                        // The list doesn't de-duplicate, so a target bill reached through several
                        // rows appears once per row.
                        subBillIds.add(billId);
                    }
                }
            }
        }
        if (subBillIdMap.isEmpty()) {
            return;
        }
        unAuditAndDelete(subBillIdMap, tenantMap);
    }

    /**
     * Sends the groups one at a time. Groups sent before a failing one are not reverted by this
     * method.
     */
    private void unAuditAndDelete(Map<String, List<Long>> subBillIdMap, Map<String, Map<String, String>> tenantMap) {
        try {
            for (Map.Entry<String, List<Long>> entryBillIds : subBillIdMap.entrySet()) {
                String key = entryBillIds.getKey();
                List<Long> subBillIds = entryBillIds.getValue();
                Map<String, String> tenant = tenantMap.get(key);
                String tarTenantId = tenant.get("tenantId");
                String tarAccountId = tenant.get("accountId");

                // The body is serialized to JSON with formId and billIds, for example
                // {"formId":"e1","billIds":[11,12]}.
                Map<String, Object> body = new HashMap<>(2);
                body.put("formId", tenant.get("formId"));
                body.put("billIds", subBillIds);
                logger.info("[IsccCtBotpUnAuditOp.unAuditAndDelete]param： " + body);
                String apiResult = CtBotpApiUtils.post(tarTenantId, tarAccountId, ISCC_UN_AUDIT_AND_DELETE_URL, SerializationUtils.toJsonString(body));
                CustomApiResult openApiResult = SerializationUtils.fromJsonString(apiResult, CustomApiResult.class);
                // Only the status flag of the parsed CustomApiResult decides success; the error
                // code and message are only logged.
                if (!openApiResult.isStatus()) {
                    logger.info("[IsccCtBotpUnAuditOp.unAuditAndDelete]失败：ErrorCode = " + openApiResult.getErrorCode() + " ,Message = "
                            + openApiResult.getMessage());
                    throw new KDBizException(ResManager.loadKDString("删除下游单据失败,不允许反审核。", "IsccCtBotpUnAuditOp_1",
                            "scmc-iscc-form"));
                }
            }
        } catch (Exception e) {
            logger.info("[IsccCtBotpUnAuditOp.unAuditAndDelete]失败：" + e);
            throw new KDBizException(ResManager.loadKDString("删除下游单据失败,不允许反审核。", "IsccCtBotpUnAuditOp_1",
                    "scmc-iscc-form"));
        }
    }
}
