/*
 * After the operation's transaction, passes each operated bill's entity name, primary key and
 * operation key to a new BillRelUpdateHelper, unless an update scheme started the operation.
 */
package kd.scmc.iscc.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.scmc.iscc.business.billrelupdate.BillRelUpdateHelper;

/**
 * 单据更新方案操作业务规则（BillRelUpdateService）：对操作的每张单据执行单据更新方案。
 */
public class BillRelUpdateServiceRuleOp extends AbstractOperationServicePlugIn {

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        // 单据更新方案自身执行的操作（OpHelper 标记 billrelupdate）不再触发方案
        if ("1".equals(getOption().getVariableValue("billrelupdate", ""))) {
            return;
        }
        for (DynamicObject bill : e.getDataEntities()) {
            // A primary key that is not a Long makes this cast throw ClassCastException.
            new BillRelUpdateHelper().assign(bill.getDataEntityType().getName(), (Long) bill.getPkValue(), e.getOperationKey());
        }
    }
}
