/*
 * Keeps the operation business rule record for one service group and bill object in step with the
 * operations its services run on. updateOpBizInfo looks up the bos_opbizruleset row for the
 * service number and bill object. A missing row is created enabled, with one entry per given
 * operation. An existing row has its entries rebuilt from the given operations merged with those
 * of the other enabled services of the same group and bill object. In both cases the row is saved
 * at the end.
 */
package kd.scmc.iscc.business;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;

public class IsccServiceCfgHelper {
    private static Log logger = LogFactory.getLog(IsccServiceCfgHelper.class);

    public static void updateOpBizInfo(List<Long> serviceIdList, String serviceNumber, String billNo, Set<String> opValSet) {
        //按业务对象构建数据
        QFilter filter = new QFilter("opbizrule", "=", serviceNumber).and("objecttype", "=", billNo);
        DynamicObject opBiz = BusinessDataServiceHelper.loadSingle("bos_opbizruleset", filter.toArray());
        if (opBiz == null) {
            opBiz = BusinessDataServiceHelper.newDynamicObject("bos_opbizruleset");
            opBiz.set("opbizrule", serviceNumber);
            opBiz.set("objecttype", billNo);
            opBiz.set("enabled", "1");

            DynamicObjectCollection entryEntity = opBiz.getDynamicObjectCollection("entryentity");
            for (String opVal : opValSet) {
                DynamicObject op = entryEntity.addNew();
                op.set("operationkey", opVal);
            }
        } else {
            //查询当前服务组下所有启用的服务，获取相同单据类型服务的"操作"，按单据类型更新操作列表
            QFilter qFilter = new QFilter("number", "=", serviceNumber);
            // An iscc_servicegroup row numbered serviceNumber is required here, because getLong is
            // called on the query result without a null check.
            DynamicObject serviceGroup = QueryServiceHelper.queryOne("iscc_servicegroup", "id", qFilter.toArray());
            QFilter fs = new QFilter("group", "=", serviceGroup.getLong("id"))
                    .and(new QFilter("billobject", "=", billNo)).and("enable", "=", "1");
            DynamicObjectCollection serviceCol = QueryServiceHelper.query("iscc_servicecfg",
                    "id,billoperation", fs.toArray());

            //把所有启用的服务操作遍历合并
            for (DynamicObject serviceCfg : serviceCol) {
                //排除当前更新的服务，更新为所传操作
                if (serviceIdList.contains(serviceCfg.getLong("id"))) {
                    continue;
                }
                // billoperation holds comma-separated keys; with opValSet {save} and a stored
                // value "submit,,audit", the empty piece is dropped and the set becomes {save,
                // submit, audit}. The caller's set itself receives these additions.
                String[] opArray = serviceCfg.getString("billoperation").split(",");
                for (String op : opArray) {
                    if (StringUtils.isNotEmpty(op)) {
                        opValSet.add(op);
                    }
                }
            }

            //把当前服务所传操作放入列表中
            DynamicObjectCollection entryEntity = opBiz.getDynamicObjectCollection("entryentity");
            // Clearing first makes the entries match the merged set exactly, dropping operations
            // that no remaining enabled service uses.
            entryEntity.clear();
            for (String opVal : opValSet) {
                DynamicObject op = entryEntity.addNew();
                op.set("operationkey", opVal);
            }

            opBiz.set("opbizrule", serviceNumber);
            opBiz.set("objecttype", billNo);
        }
        logger.info("保存启用操作");
        SaveServiceHelper.save(new DynamicObject[]{opBiz});
    }
}
