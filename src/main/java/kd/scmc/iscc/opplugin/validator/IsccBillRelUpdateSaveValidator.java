/*
 * Save validator for bill relation update records. For every record it checks that match type "A"
 * has match relation rows and that each assignment row has the field its assignment type needs.
 * Errors are added without stopping, so one record can collect several messages.
 */
package kd.scmc.iscc.opplugin.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 单据关联关系更新-保存校验器
 *
 */
public class IsccBillRelUpdateSaveValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.dataEntities;
        for (ExtendedDataEntity dataEntity : dataEntities) {
            this.checkMatchEntry(dataEntity);
            this.checkAssignEntry(dataEntity);
        }
    }

    //匹配类型为A时，“匹配关系”必填。
    private void checkMatchEntry(ExtendedDataEntity dataEntity) {
        DynamicObject entity = dataEntity.getDataEntity();
        String matchType = entity.getString("matchtype");
        DynamicObjectCollection entryRows = entity.getDynamicObjectCollection("matchentry");
        // Only match type "A" requires rows; any other value, including none, passes this check.
        if ("A".equals(matchType) && entryRows.isEmpty()) {
            this.addErrorMessage(dataEntity,
                    ResManager.loadKDString("“匹配关系”不能为空。", "IsccBillRelUpdateSaveValidator_1", "scmc-iscc-form"));
        }
    }

    //赋值类型为0时，“关联单”必填。
    //其他赋值类型，“计算公式”必填。
    private void checkAssignEntry(ExtendedDataEntity dataEntity) {
        DynamicObject entity = dataEntity.getDataEntity();
        DynamicObjectCollection entryRows = entity.getDynamicObjectCollection("assignentry");
        // Each offending row adds its own message, so three rows with an empty formula produce
        // three identical errors on the record.
        for (DynamicObject entryRow : entryRows) {
            String assignType = entryRow.getString("assigntype");
            // Assignment type "0" requires the related bill field; every other value, including an
            // empty one, requires the formula instead.
            if ("0".equals(assignType)) {
                String val = entryRow.getString("relbillassignfield");
                if (StringUtils.isBlank(val)) {
                    this.addErrorMessage(dataEntity,
                            ResManager.loadKDString("“关联单”不能为空。", "IsccBillRelUpdateSaveValidator_2", "scmc-iscc-form"));
                }
            } else {
                String val = entryRow.getString("assignformula");
                if (StringUtils.isBlank(val)) {
                    this.addErrorMessage(dataEntity,
                            ResManager.loadKDString("“计算公式”不能为空。", "IsccBillRelUpdateSaveValidator_3", "scmc-iscc-form"));
                }
            }
        }
    }

}
