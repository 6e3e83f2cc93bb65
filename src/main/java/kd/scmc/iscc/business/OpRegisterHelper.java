/*
 * Re-registers which operations of a bill trigger the BillRelUpdateService rule. The old rule set
 * is deleted first, then the distinct trigger operations of enabled iscc_billrelupdate configs
 * that target the bill are saved. When none remain, the bill is left with no registration.
 */
package kd.scmc.iscc.business;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.OpBizRuleSetWriter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;

public class OpRegisterHelper {

    private static final Log log = LogFactory.getLog(OpRegisterHelper.class);

    public static void updateOpBizRuleSet(String entityKey) {
        String ruleType = "BillRelUpdateService";
        log.info("注册取值配置操作,单据类型:{},规则:{}", entityKey, ruleType);
        // 删除
        OpBizRuleSetWriter.deleteOpBizRuleSet(entityKey, ruleType);
        // 查询适用当前单据的取值配置触发操作
        Set<String> opKeySet = new HashSet<>();
        // Only enabled configs whose target bill is this entity count; operation keys go into a
        // set, so repeated keys are registered once.
        QFilter filter = new QFilter("tarbill", "=", entityKey);
        filter.and("enable", "=", Boolean.TRUE);
        DynamicObjectCollection opList =
            QueryServiceHelper.query("iscc_billrelupdate", "triggerop", filter.toArray());
        for (DynamicObject op : opList) {
            String opKey = op.getString("triggerop");
            opKeySet.add(opKey);
        }
        // 保存
        if (CollectionUtils.isNotEmpty(opKeySet)) {
            log.info("注册操作,单据类型:{},操作:{},规则:{}", entityKey, opKeySet, ruleType);
            OpBizRuleSetWriter.saveOpBizRuleSet(entityKey, ruleType, new ArrayList<>(opKeySet));
        }
    }
}
