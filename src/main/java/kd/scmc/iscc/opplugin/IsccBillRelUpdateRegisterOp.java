/*
 * After the operation transaction, reads each bill's target bill number and passes it to
 * OpRegisterHelper.updateOpBizRuleSet, refreshing the operation listener registration for that
 * target entity. onPreparePropertys adds tarbill so the field is loaded before
 * afterExecuteOperationTransaction reads it.
 */
package kd.scmc.iscc.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.scmc.iscc.business.OpRegisterHelper;

/**
 * @Description 跨租户自动下推源目关系关联更新注册
 */
public class IsccBillRelUpdateRegisterOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("tarbill");// 目标单据
    }

    /**
     * 重写操作监听
     */
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        // 获取单据数据包
        DynamicObject[] dataEntities = e.getDataEntities();
        // 循环数据包
        for (DynamicObject entity : dataEntities) {
            // 获取目标单据
            DynamicObject tarBill = entity.getDynamicObject("tarbill");
            // 获取标识
            String entityKey = tarBill.getString("number");
            // 更新目标单据的操作监听注册
            OpRegisterHelper.updateOpBizRuleSet(entityKey);
        }
    }
}
