/*
 * Before service configurations are deleted, groups them by service-group number and bill number,
 * then for each pair either deletes the matching bos_opbizruleset record or rebuilds its
 * operations from the configurations that stay enabled. onPreparePropertys loads the group, bill
 * object and operation fields that beforeExecuteOperationTransaction reads. That method builds two
 * maps and hands them to updateBosBizRule. The work runs before the delete transaction, so the
 * queries still return the configurations being deleted, and they have to be excluded by id.
 */
package kd.scmc.iscc.opplugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.util.StringUtils;
import kd.scmc.iscc.business.IsccServiceCfgHelper;

/**
 * 服务配置删除OP
 */
public class IsccServiceDeleteOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);

        // 服务分组
        e.getFieldKeys().add("group");
        // 单据
        e.getFieldKeys().add("billobject");
        // 操作
        e.getFieldKeys().add("entryentity");
        e.getFieldKeys().add("operation");
    }

    @Override
    public void beforeExecuteOperationTransaction(final BeforeOperationArgs e) {
        // 按服务编号归集单据及服务配置ID
        final DynamicObject[] dataEntities = e.getDataEntities();
        // Maps each group number to the set of bill numbers deleted under it; the set keeps each
        // bill once even when several configurations share it.
        final Map<String, Set<String>> serviceMap = new HashMap<>(dataEntities.length);
        final Map<String, List<Long>> serviceNameAndIdMap = new HashMap<>(8);
        for (DynamicObject dataEntity : dataEntities) {
            final DynamicObject serviceGroup = dataEntity.getDynamicObject("group");
            final String serviceNumber = serviceGroup.getString("number");
            final DynamicObject dynamicObject = dataEntity.getDynamicObject("billobject");
            final String billNo = dynamicObject.getString("number");
            final Set<String> billSet = serviceMap.computeIfAbsent(serviceNumber, k -> new HashSet<>());
            billSet.add(billNo);
            final Long serviceId = dataEntity.getLong("id");
            // The key is the plain concatenation of group and bill numbers, so group "S01" with
            // bill "pm_po" gives "S01pm_po"; updateBosBizRule rebuilds the same string to find the
            // ids.
            final String key = serviceNumber + billNo;
            List<Long> idList = serviceNameAndIdMap.get(key);
            if (idList == null) {
                idList = new ArrayList<>(8);
            }
            idList.add(serviceId);
            // The put is needed for a newly created list; for an existing list it replaces the
            // entry with the same object.
            serviceNameAndIdMap.put(key, idList);

        }
        this.updateBosBizRule(serviceMap, serviceNameAndIdMap);
    }

    /**
     * Handles each group and bill pair once, comparing the enabled configurations in the database
     * with the ids being deleted.
     */
    private void updateBosBizRule(final Map<String, Set<String>> serviceMap, final Map<String, List<Long>> serviceNameAndIdMap) {
        for (Map.Entry<String, Set<String>> stringSetEntry : serviceMap.entrySet()) {
            final String serviceNumber = stringSetEntry.getKey();
            final Set<String> billNoSet = stringSetEntry.getValue();
            for (String billNo : billNoSet) {

                final List<Long> serviceIdList = serviceNameAndIdMap.get(serviceNumber + billNo);
                final Set<String> opValSet = new HashSet<>(8);
                // 1. 查询服务分组
                //@formatter:off
                final QFilter qFilter = new QFilter("number", "=", serviceNumber);
                // Resolves the group number to its id, because the configuration filter below
                // compares the group field by id.
                DynamicObject serviceGroup = QueryServiceHelper.queryOne("iscc_servicegroup", "id", qFilter.toArray());
                //@formatter:on

                // 2. 查询服务配置数据，并校验
                // @formatter:off
                final QFilter fs = new QFilter("group", "=", serviceGroup.getLong("id")).and(new QFilter("billobject", "=", billNo))
                        .and("enable", "=", "1");
                // Only enabled configurations of this group and bill count towards the rule set.
                final DynamicObjectCollection serviceCol =
                        QueryServiceHelper.query("iscc_servicecfg", "id,billoperation", fs.toArray());
                //@formatter:on
                // 1 、启用的服务配置全部删除，则删除服务数据
                if (serviceCol.stream().allMatch(serviceCfg -> serviceIdList.contains(serviceCfg.getLong("id")))) {
                    // @formatter:off
                    final QFilter delFilter = new QFilter("opbizrule", "=", serviceNumber).and("objecttype", "=", billNo);
                    // Reached when every enabled configuration is among those being deleted;
                    // allMatch is also true for an empty collection, so a pair with no enabled
                    // configuration loses its rule set as well.
                    DeleteServiceHelper.delete("bos_opbizruleset", delFilter.toArray());
                    // @formatter:on
                } else {
                    // 2、则更新服务数据
                    // 去掉删除数据
                    for (DynamicObject serviceCfg : serviceCol) {
                        // Only configurations that survive the delete contribute operations;
                        // billoperation is comma-separated, so "save,submit," yields save and
                        // submit.
                        if (!serviceIdList.contains(serviceCfg.getLong("id"))) {
                            final String[] opArray = serviceCfg.getString("billoperation").split(",");
                            for (String op : opArray) {
                                // Empty pieces from leading, trailing or doubled commas are
                                // skipped.
                                if (StringUtils.isNotEmpty(op)) {
                                    opValSet.add(op);
                                }
                            }
                        }
                    }
                    // Passes the deleted ids together with the operations still in use, so the
                    // helper can update the rule set for this pair.
                    IsccServiceCfgHelper.updateOpBizInfo(serviceIdList, serviceNumber, billNo, opValSet);

                }
            }
        }
    }

}
