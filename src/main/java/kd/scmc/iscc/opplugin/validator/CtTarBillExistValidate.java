/*
 * Blocks unaudit for bills that have downstream bills in another tenant. It collects the primary
 * keys of the bills being processed, queries CtBillLkServiceHelper.getDirtBillLkDown with them and
 * the current account, tenant and entity key, and adds an error to each bill whose id appears
 * among the returned link records.
 */
package kd.scmc.iscc.opplugin.validator;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ctbotp.apiresponse.CtBillLkRes;
import kd.bos.entity.ctbotp.link.CtLkDownQueryArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.service.ctbotp.service.CtBillLkServiceHelper;

/**
 * 反审核校验，判断是否有跨租户下游单据，有的话，不执行
 */
public class CtTarBillExistValidate extends AbstractValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] entities = this.getDataEntities();
        if (entities == null || entities.length == 0) {
            // With no bills there is nothing to query.
            return;
        }

        List<Long> billIds = new ArrayList<>(this.dataEntities.length);
        for (ExtendedDataEntity dataEntity : entities) {
            // The cast requires bill primary keys to be Long values.
            billIds.add((Long) dataEntity.getBillPkId());
        }
        //查询是否存在下游单据
        CtLkDownQueryArgs ctLkQueryArgs = new CtLkDownQueryArgs();
        ctLkQueryArgs.setsAccountId(RequestContext.get().getAccountId());
        ctLkQueryArgs.setsTenantCode(RequestContext.get().getTenantId());
        ctLkQueryArgs.setsEntityKey(this.entityKey);
        ctLkQueryArgs.setsBillIds(billIds);

        List<CtBillLkRes> billLkDown = CtBillLkServiceHelper.getDirtBillLkDown(ctLkQueryArgs);
        // An empty result means no bill has downstream links, so every bill passes.
        if (billLkDown.isEmpty()) return;

        // Collects the source bill ids from the link results; the contains check below matches
        // when a bill's primary key is a Long of the same value.
        Set<Long> existIds = billLkDown.stream().map(v -> v.getsBillId()).collect(Collectors.toSet());

        for (ExtendedDataEntity dataEntity : entities) {
            if (existIds.contains(dataEntity.getBillPkId())) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("存在跨租户下游单据，不允许反审核。",
                        "CtTarBillExistValidate_0", "scmc-iscc-form"));
            }
        }
    }
}
