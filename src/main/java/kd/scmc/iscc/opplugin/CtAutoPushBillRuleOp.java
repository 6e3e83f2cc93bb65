/*
 * After the operation's transaction, collects the operated bills' ids and hands them, with the
 * entity, trace id and user, to one CtAutoPushConfigHelper. That state is shared by loadConfig,
 * getPushParam and saveRecords. Each config may yield push records, which are stored together and
 * then run through the retry operation.
 */
package kd.scmc.iscc.opplugin;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scmc.iscc.business.CtAutoPushConfigHelper;
import kd.scmc.iscc.common.CtAutoPushRecordEntity;

/**
 * 操作业务规则 CtAutoPushBill：按已启用的跨租户自动下推规则为本次操作的单据生成下推记录，并执行（同记录的重试操作）。
 */
public class CtAutoPushBillRuleOp extends AbstractOperationServicePlugIn {

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        DynamicObject[] bills = e.getDataEntities();
        // The first bill supplies the entity name below, so an empty array must stop here.
        if (bills.length == 0) {
            return;
        }
        List<Long> billIds = new ArrayList<>(bills.length);
        for (DynamicObject bill : bills) {
            billIds.add(bill.getLong("id"));
        }
        RequestContext ctx = RequestContext.get();
        CtAutoPushConfigHelper helper = new CtAutoPushConfigHelper(bills[0].getDataEntityType().getName(), ctx.getTraceId(),
                ctx.getCurrUserId(), billIds);
        // One timestamp serves every config, so all records of one run carry the same time.
        Date now = new Date();
        List<CtAutoPushRecordEntity> records = new ArrayList<>();
        for (DynamicObject config : helper.loadConfig()) {
            List<CtAutoPushRecordEntity> params = helper.getPushParam(config, now);
            // A config that yields null adds no records.
            if (params != null) {
                records.addAll(params);
            }
        }
        if (records.isEmpty()) {
            return;
        }
        // Records are stored before the retry because that operation receives only their ids.
        helper.saveRecords(records);
        Object[] recordIds = records.stream().map(CtAutoPushRecordEntity::getId).toArray();
        OperationServiceHelper.executeOperate("retry", "iscc_ctautopush_record", recordIds, OperateOption.create());
    }
}
