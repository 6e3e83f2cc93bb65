/*
 * Collects the operated bills' primary keys at the end of the operation's transaction and passes
 * them, with the first bill's entity name and the operation key, to handle. IsccDelRecordRuleOp
 * overrides only handle, so adding and deleting records share this collecting step.
 */
package kd.scmc.iscc.opplugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.scmc.iscc.business.IsccServiceHelper;

/**
 * Operation business rule IsccRecord: writes the collaboration records of the operation's bills.
 */
public class IsccRecordRuleOp extends AbstractOperationServicePlugIn {

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        DynamicObject[] bills = e.getDataEntities();
        // bills[0] is read below, so an empty operation stops here.
        if (bills.length == 0) {
            return;
        }
        List<Long> billIds = new ArrayList<>(bills.length);
        for (DynamicObject bill : bills) {
            billIds.add((Long) bill.getPkValue());
        }
        handle(bills[0].getDataEntityType().getName(), e.getOperationKey(), billIds);
    }

    protected void handle(String entity, String opKey, List<Long> billIds) {
        IsccServiceHelper.addIsccRecordByTask(entity, opKey, billIds);
    }
}
