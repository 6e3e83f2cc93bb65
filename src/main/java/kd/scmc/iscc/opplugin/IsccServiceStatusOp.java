/*
 * After an enable or disable operation, rebuilds or removes the bos_opbizruleset records affected
 * by the changed configurations. It collects the processed record ids, looks up their group and
 * bill pairs, and for each distinct pair queries the configurations still enabled. With none, the
 * rule set is deleted. Otherwise the existing rule set, or a new enabled one, has its operation
 * entries replaced by the union of those configurations' operations and is saved. Running after
 * the transaction means the queries already see the new enable values.
 */
package kd.scmc.iscc.opplugin;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 服务配置状态OP
 */
public class IsccServiceStatusOp extends AbstractOperationServicePlugIn {

    @Override
    public void afterExecuteOperationTransaction(final AfterOperationArgs e) {
        final DynamicObject[] dataEntities = e.getDataEntities();
        final Set<Long> groupIdSet = new HashSet<>(8);
        for (DynamicObject dataEntity : dataEntities) {
            // These ids are matched against iscc_servicecfg ids below, so they are the ids of the
            // processed configuration records.
            groupIdSet.add(dataEntity.getLong("id"));
        }
        // 查询这个服务关联的单据类型
        // @formatter:off
        final QFilter cfgFilter = new QFilter("id", "in", groupIdSet);
        DynamicObjectCollection selectCfg =
                QueryServiceHelper.query("iscc_servicecfg", "group.number,billobject.number", cfgFilter.toArray());
        // @formatter:on
        Set<String> serviceBillSet = new HashSet<>(16);
        for (DynamicObject cfg : selectCfg) {

            StringBuilder sb = new StringBuilder();
            // Encodes each pair as "group,bill" so the set keeps it once; "S01,pm_po" later splits
            // into cfgArray[0] "S01" and cfgArray[1] "pm_po", which relies on neither number
            // containing a comma.
            sb.append(cfg.getString("group.number")).append(",").append(cfg.getString("billobject.number"));
            serviceBillSet.add(sb.toString());
        }
        for (String serviceBill : serviceBillSet) {   // 查询服务配置
            final String[] cfgArray = serviceBill.split(",");
            final String serviceNumber = cfgArray[0];
            final String billNo = cfgArray[1];
            // Selects every enabled configuration of the pair, not just the processed ones, so
            // operations of untouched configurations are kept.
            QFilter allCfgFilter = new QFilter("enable", "=", "1");
            allCfgFilter = allCfgFilter.and("group.number", "=", serviceNumber);
            allCfgFilter = allCfgFilter.and("billobject.number", "=", billNo);

            // @formatter:off
            final DynamicObjectCollection serviceCol =
                    QueryServiceHelper.query("iscc_servicecfg", "group.number,billobject.number,billoperation",
                            allCfgFilter.toArray());
            // @formatter:on
            if (serviceCol.size() == 0) {
                // 没有启用的服务配置，则删除服务数据
                // @formatter:off
                final QFilter delFilter = new QFilter("opbizrule", "=", serviceNumber).and("objecttype", "=", billNo);
                // The continue skips the load and save, since no enabled configuration is left to
                // describe.
                DeleteServiceHelper.delete("bos_opbizruleset", delFilter.toArray());
                // @formatter:on
                continue;
            }
            // @formatter:off
            QFilter filter = new QFilter("opbizrule", "=", serviceNumber).and("objecttype", "=", billNo);
            DynamicObject opBiz = BusinessDataServiceHelper.loadSingle("bos_opbizruleset", filter.toArray());
            // @formatter:on

            if (opBiz == null) {
                // A pair with enabled configurations but no rule set gets a new one, created
                // enabled.
                opBiz = BusinessDataServiceHelper.newDynamicObject("bos_opbizruleset");
                opBiz.set("enabled", "1");
            }

            final Set<String> opValSet = new HashSet<>(8);
            for (DynamicObject serviceCfg : serviceCol) {
                final String[] opArray = serviceCfg.getString("billoperation").split(",");
                for (String op : opArray) {
                    if (StringUtils.isNotEmpty(op)) {
                        opValSet.add(op);
                    }
                }
            }

            final DynamicObjectCollection entryEntity = opBiz.getDynamicObjectCollection("entryentity");
            // Clearing first makes the entries match the union exactly, so operations used only by
            // now-disabled configurations are dropped.
            entryEntity.clear();

            // Adds one entry per distinct operation key; the set is a HashSet, so entry order is
            // not defined.
            for (String opVal : opValSet) {
                DynamicObject op = entryEntity.addNew();
                op.set("operationkey", opVal);
            }
            // Setting both keys is required for a newly created rule set; for a loaded one they
            // already hold these values.
            opBiz.set("opbizrule", serviceNumber);
            opBiz.set("objecttype", billNo);

            SaveServiceHelper.save(new DynamicObject[] {opBiz});
        }

    }
}
