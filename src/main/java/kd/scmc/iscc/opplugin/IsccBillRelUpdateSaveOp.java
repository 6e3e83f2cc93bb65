/*
 * Reuses the parent's tarbill loading and post-transaction registration refresh, and adds
 * IsccBillRelUpdateSaveValidator alongside the validators the superclass adds.
 */
package kd.scmc.iscc.opplugin;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.scmc.iscc.opplugin.validator.IsccBillRelUpdateSaveValidator;

/**
 * @Description 跨租户自动下推源目关系关联更新表单保存操作
 */
public class IsccBillRelUpdateSaveOp extends IsccBillRelUpdateRegisterOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new IsccBillRelUpdateSaveValidator());
    }

}
