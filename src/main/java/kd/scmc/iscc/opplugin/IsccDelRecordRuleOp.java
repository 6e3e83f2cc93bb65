package kd.scmc.iscc.opplugin;

import java.util.List;

import kd.scmc.iscc.business.IsccServiceHelper;

/**
 * Operation business rule IsccDelRecord: deletes the collaboration records of the operation's bills.
 */
public class IsccDelRecordRuleOp extends IsccRecordRuleOp {

    @Override
    protected void handle(String entity, String opKey, List<Long> billIds) {
        IsccServiceHelper.delIsccRecordByTask(entity, opKey, billIds);
    }
}
