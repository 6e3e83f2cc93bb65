/*
 * After the operation, rebuilds the CtAutoPushBill operation listener registration for each rule's
 * source bill. The existing registration for that entity number is deleted first. Then the
 * operations of the enabled iscc_ctautopush_rule records for the same source bill are queried and
 * de-duplicated. If any remain, the registration is saved again with them; otherwise the entity is
 * left with no registration.
 */
package kd.scmc.iscc.opplugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.OpBizRuleSetWriter;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.collections.CollectionUtils;

public class IsccCtAutoPushRuleServiceRegisterOp extends AbstractOperationServicePlugIn {

    /**
     * 自动下推监听服务名称
     */
    public static final String AUTO_PUSH_SERVICE = "CtAutoPushBill";
    Log log = LogFactory.getLog(IsccCtAutoPushRuleServiceRegisterOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // afterExecuteOperationTransaction reads this field's number.
        e.getFieldKeys().add("sourcebill");// 源单单据
    }

    @Override
     public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        // 获取单据数据包
        DynamicObject[] dataEntities = e.getDataEntities();
        // 循环数据包
        for (DynamicObject bill : dataEntities) {
            // 获取源单
            DynamicObject sourceBill = bill.getDynamicObject("sourcebill");
            // 获取标识
            String entityNumber = sourceBill.getString("number");
            // An entity number shared by several bills is processed once per bill. Each pass
            // deletes and re-saves from the same query, so the result doesn't change.
            registerOpBizRuleSet(entityNumber);
        }
    }

    private void registerOpBizRuleSet(String entityType) {
        log.info("注销跨租户自动下推监听操作,单据类型:{},规则:{}", entityType, AUTO_PUSH_SERVICE);
        // Deleting before saving means operations that no enabled rule lists any more stop being
        // listened to.
        OpBizRuleSetWriter.deleteOpBizRuleSet(entityType, AUTO_PUSH_SERVICE);

        Set<String> opKeySet = new HashSet<>();
        // 获取已配置的操作
        QFilter filter = new QFilter("sourcebill.number", "=", entityType);
        filter.and("enable", "=", Boolean.TRUE);
        // One row comes back per matching rule, and rules naming the same operation collapse into
        // a single entry of opKeySet.
        DynamicObjectCollection opList = QueryServiceHelper.query("iscc_ctautopush_rule", "operation", filter.toArray());
        for (DynamicObject op : opList) {
            String opKey = op.getString("operation");
            opKeySet.add(opKey);
        }
        // 注册单据操作的监听
        if (!CollectionUtils.isNotEmpty(opKeySet)) {
            return;
        }
        log.info("注册跨租户自动下推监听操作,单据类型:{},操作:{},规则:{}", entityType, opKeySet, AUTO_PUSH_SERVICE);
        OpBizRuleSetWriter.saveOpBizRuleSet(entityType, AUTO_PUSH_SERVICE, new ArrayList<>(opKeySet));
    }
}
