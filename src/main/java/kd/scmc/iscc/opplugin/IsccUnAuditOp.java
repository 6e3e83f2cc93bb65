/*
 * Registers CtTarBillExistValidate on the unaudit operation, so bills that have cross-tenant
 * downstream bills fail validation before unaudit runs.
 */
package kd.scmc.iscc.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.scmc.iscc.opplugin.validator.CtTarBillExistValidate;

public class IsccUnAuditOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        //增加对协同下游单据反审核前的校验
        e.getValidators().add(new CtTarBillExistValidate());
    }
}
