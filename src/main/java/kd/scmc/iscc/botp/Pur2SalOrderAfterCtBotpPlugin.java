/*
 * Adjusts sales orders pushed from purchase orders in two save-plug-in hooks. beforeFieldMapping
 * collects header customer values and entry settlement-org values by the ids they carry. It loads
 * the matching customers in one query and rewrites each side: org ids become customers, and
 * customer ids become their internal companies. beforeSave maps business types, marks bills as
 * cooperation-created and fills a missing sales org from an entry's settlement org. It then passes
 * the bills to the remote sales-order default-value service and puts the returned list back on the
 * event.
 */
package kd.scmc.iscc.botp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ctbotp.CtDataBaseDataValue;
import kd.bos.entity.ctbotp.CtDataEntity;
import kd.bos.entity.ctbotp.CtDataEntityField;
import kd.bos.entity.ctbotp.plugin.save.ICtSavePlugIn;
import kd.bos.entity.ctbotp.plugin.save.args.BeforeFieldMappingEventArgs;
import kd.bos.entity.ctbotp.plugin.save.args.BeforeSaveEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.org.model.OrgViewTypeEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * 采购订单下推销售订单
 *
 */
public class Pur2SalOrderAfterCtBotpPlugin implements ICtSavePlugIn {
    /**
     * Keys of the condition map sent to the default-value service; beforeSave sends each of them
     * as FALSE.
     */
    private static final String IS_SET_DEFAULT_SETTLE_TYPE = "isSetDefaultSettleType";
    private static final String IS_SET_DEFAULT_QTY = "isSetDefaultQty";
    private static final String IS_SET_DEFAULT_REC_PLAN_ENTRY = "isSetDefaultRecPlanEntry";
    private static final String IS_SET_DEFAULT_RECEIVE_QTY = "isSetDefaultReceiveQty";
    private static final String IS_SET_DEFAULT_RECEIVE_DAY = "isSetDefaultReceiveDay";
    private static final String IS_SET_DEFAULT_Material_QTY_UNIT = "isSetDefaultMaterialQtyUnit";
    /**
     * Business-type ids: purchase type 110 is rewritten to sales type 210 and 112 to 212, by
     * copying these ids and numbers into the bill's business type.
     */
    private static final Long  SALORDER_BIZTYPE_210 = 422876630176775168L;
    private static final Long  SALORDER_BIZTYPE_212 = 691917066026067968L;
    private static final Long  PURORDER_BIZTYPE_110 = 422857170485263360L;
    private static final Long  PURORDER_BIZTYPE_112 = 422860087598529536L;
    /**
     * 调用服务（销售订单默认值服务实现）,完善单据
     *
     * @param bills ：单据对象
     * @param conditionMap ：默认值设置条件
     * @return 完善后的单据
     */
    private List<DynamicObject> invokeDefaultValueService(List<DynamicObject> bills, Map<Object, Object> conditionMap) {
        // Remote call to completeBillInfo of SalOrderDefaultValueService in the sm app; the result
        // is cast unchecked to a list of bills.
        Object[] args = new Object[]{bills, conditionMap};
        return (List<DynamicObject>) DispatchServiceHelper.invokeBizService("scmc", "sm", "SalOrderDefaultValueService", "completeBillInfo", args);
    }

    @Override
    public void beforeSave(BeforeSaveEventArgs e) {
        ICtSavePlugIn.super.beforeSave(e);
        List<DynamicObject> bills = e.getDynamicObjects();
        // Cache from settlement-org id to sales-org id, shared by all bills of this save, so each
        // settlement org is looked up once.
        Map<Long, Long> orgIdsMap = new HashMap<>(16);
        for (DynamicObject bill : bills) {
            //修改单据类型
            DynamicObject bizType = bill.getDynamicObject("biztype");
            if (bizType != null){
                Long bizTypeId = (Long)bizType.getPkValue();
                // Only 110 and 112 are mapped; any other id is left as is. The id and number are
                // set on the existing business-type object rather than on a new one.
                if (PURORDER_BIZTYPE_110.equals(bizTypeId)){
                    bizType.set("id",SALORDER_BIZTYPE_210);
                    bizType.set("number","210");
                }else if(PURORDER_BIZTYPE_112.equals(bizTypeId)){
                    bizType.set("id",SALORDER_BIZTYPE_212);
                    bizType.set("number","212");
                }
            }
            // Writes the business type back; when it was null, the field is set to null again.
            bill.set("biztype",bizType);
            //单据生成方式为合作云
            bill.set("billcretype", "2");
            DynamicObjectCollection entrys = bill.getDynamicObjectCollection("billentry");
            // A bill without an entry collection keeps its new business type and creation type but
            // gets no entry changes and no org fill.
            if (entrys == null) {
                continue;
            }
            DynamicObject org = bill.getDynamicObject("org");
            // Every entry gets its source entity set before the org check, so the continue below
            // never skips that step.
            for (DynamicObject entry : entrys) {
                //修改来源单据实体Id为采购订单
                entry.set("srcbillentity", "pm_purorderbill");
                // Once the bill has an org, from mapping or from an earlier entry in this loop,
                // later entries stop here; the first entry with a settlement org decides the
                // bill's org.
                if (org != null) {
                    continue;
                }
                DynamicObject settleOrg = entry.getDynamicObject("entrysettleorg");
                if (settleOrg == null) {
                    continue;
                }
                Long orgId = settleOrg.getLong("id");
                Long salOrgId = orgIdsMap.get(orgId);
                if (salOrgId == null) {
                    // getSalOrgId returns 0 when no sales org is found; that 0 is cached and used
                    // as the org id too.
                    salOrgId = getSalOrgId(orgId);
                    orgIdsMap.put(orgId, salOrgId);
                }
                // 设置单据销售组织
                org = BusinessDataServiceHelper.newDynamicObject("bos_org");
                org.set("id", salOrgId);
                bill.set("org", org);
            }
        }
        // 调用服务（销售订单默认值服务实现）,完善单据
        Map<Object, Object> conditionMap = new HashMap<>(8);
        conditionMap.put(IS_SET_DEFAULT_SETTLE_TYPE, Boolean.FALSE);
        conditionMap.put(IS_SET_DEFAULT_QTY, Boolean.FALSE);
        conditionMap.put(IS_SET_DEFAULT_REC_PLAN_ENTRY, Boolean.FALSE);
        conditionMap.put(IS_SET_DEFAULT_RECEIVE_QTY, Boolean.FALSE);
        conditionMap.put(IS_SET_DEFAULT_RECEIVE_DAY, Boolean.FALSE);
        conditionMap.put(IS_SET_DEFAULT_Material_QTY_UNIT, Boolean.FALSE);
        bills = invokeDefaultValueService(bills, conditionMap);
        // An empty result keeps the event's original list, whose bills were already changed above.
        if (bills.isEmpty() || bills.size() == 0) {
            return;
        }
        // 使用完善后的单据
        e.setDynamicObjects(bills);
    }

    /**
     * Maps a settlement org through the accounting-to-sales org view. It returns orgId itself if
     * it is among the related sales orgs, else the first one returned, or 0 when there are none.
     * Example: orgId 5 with result [7, 5] gives 5; with [7, 9] it gives 7.
     */
    private Long getSalOrgId(Long orgId) {
        List<Long> salOrgIds = OrgUnitServiceHelper.getFromOrgs(OrgViewTypeEnum.IS_ACCOUNTING.getViewType(), orgId,
                OrgViewTypeEnum.IS_SALE.getViewType(), true);
        if (salOrgIds == null || salOrgIds.isEmpty()) {
            return 0L;
        }
        Set<Long> salOrgIdSet = new HashSet<>(salOrgIds);
        if (salOrgIdSet.contains(orgId)) {
            return orgId;
        }
        return salOrgIds.get(0);
    }

    /**
     * 采购订单下推销售订单，客户字段处理
     *
     * @param e 事件参数
     */
    @Override
    public void beforeFieldMapping(BeforeFieldMappingEventArgs e) {
      ICtSavePlugIn.super.beforeFieldMapping(e);
        List<CtDataEntity> ctDataEntities = e.getCtDataEntities();
        // settleOrgDataMap gathers header customer fields keyed by the id they carry, matched
        // below against customers' internal company; cusDataMap gathers entry settlement-org
        // fields keyed by their id, matched against customer ids.
        Map<Long,List<CtDataEntityField>> settleOrgDataMap = new HashMap<>(ctDataEntities.size());
        Map<Long,List<CtDataEntityField>> cusDataMap = new HashMap<>(16);
        for(CtDataEntity ctDataEntity:ctDataEntities){
            // Lists from all bills are merged per id, so fields carrying the same id in different
            // bills are all rewritten together.
            getCtDataEntityMap("customer",ctDataEntity).forEach((k, v) -> settleOrgDataMap.computeIfAbsent(k, x -> new ArrayList<>()).addAll(v));
            List<CtDataEntity> entryDatas = ctDataEntity.getChildEntity("billentry");

            // A header without entries still contributes its customer fields.
            if(entryDatas ==null || entryDatas.isEmpty()){
                continue;
            }
            for(CtDataEntity entryData : entryDatas){
                getCtDataEntityMap("entrysettleorg",entryData).forEach((k, v) -> cusDataMap.computeIfAbsent(k, x -> new ArrayList<>()).addAll(v));
            }
        }
        // 根据结算组织查询客户
        QFilter cusF = null;
        // The two conditions are ORed so one cache load serves both maps; when neither map has ids
        // there is nothing to rewrite.
        if(!settleOrgDataMap.isEmpty()){
            cusF = new QFilter("internal_company", "in", settleOrgDataMap.keySet());
        }
        if(!cusDataMap.isEmpty()){
            cusF = cusF == null ? new QFilter("id", "in", cusDataMap.keySet()) : cusF.or("id", "in", cusDataMap.keySet());
        }
        if(cusF == null){
            return;
        }
        // Only id, number and internal_company are loaded; the map is keyed by customer pk.
        Map<Object,DynamicObject> customers =BusinessDataServiceHelper.loadFromCache("bd_customer", "id,number,internal_company", cusF.toArray());
        for(DynamicObject customer : customers.values()){
            // 注意判断是否启用客户-内部公司字段
            DynamicObject innerCompany = customer.getDynamicObject("internal_company");
            // Customers without an internal company match neither map and are skipped.
            if(innerCompany !=null){
                // A header field whose id equals this customer's internal company becomes a
                // customer reference. Example: header value 100 and customer 200 with internal
                // company 100 give customer 200 of type bd_customer.
                List<CtDataEntityField> ctDataEntitys = settleOrgDataMap.get(innerCompany.getPkValue());
                List<CtDataEntityField> entryDataEntitys = cusDataMap.get(customer.getPkValue());
                if(ctDataEntitys !=null){
                    for( CtDataEntityField ctDataEntity : ctDataEntitys){
                        CtDataBaseDataValue baseDataValue = ctDataEntity.getValue().getBaseDataValue();
                        baseDataValue.setId(customer.getString("id"));
                        baseDataValue.setNumber(customer.getString("number"));
                        ctDataEntity.setBaseDataNumber("bd_customer");
                    }

                }

                // Reverse direction: an entry settlement-org field holding this customer's id
                // becomes a reference to the customer's internal company, typed bos_org.
                if(entryDataEntitys !=null){
                    for( CtDataEntityField ctDataEntity : entryDataEntitys){
                        CtDataBaseDataValue baseDataValue = ctDataEntity.getValue().getBaseDataValue();
                        baseDataValue.setId(innerCompany.getString("id"));
                        baseDataValue.setNumber(innerCompany.getString("number"));
                        ctDataEntity.setBaseDataNumber("bos_org");
                    }

                }

            }
        }

    }
    /**
     * 根据对应关系构造Ctdataentity
     * @param ctMapKey 映射key
     * @param ctDataEntity ctDataEntity
     * @return 返回map
     */
    private Map<Long,List<CtDataEntityField>> getCtDataEntityMap(String ctMapKey, CtDataEntity ctDataEntity) {
        // Groups fields named ctMapKey by the base-data id they carry, and fields sharing an id go
        // into one list. Fields with no base-data value or an empty id are left out. A non-numeric
        // id makes Long.valueOf throw NumberFormatException.
        Map<Long,List<CtDataEntityField>> settleOrgDataMap = new HashMap<>(16);
        List<CtDataEntityField> fields = ctDataEntity.getFields();
        for(CtDataEntityField ctDataEntityField : fields){
            if(!ctMapKey.equals(ctDataEntityField.getName())){
                continue;
            }
            CtDataBaseDataValue baseDataValue = ctDataEntityField.getValue().getBaseDataValue();
            if(baseDataValue ==null){
                continue;
            }
            String orgId =baseDataValue.getId();
            if(StringUtils.isEmpty(orgId)){
                continue;
            }
            Long orgLId = Long.valueOf(orgId);
            List<CtDataEntityField>  CtDataEntitys = settleOrgDataMap.get(orgLId);
            if(CtDataEntitys ==null){
                CtDataEntitys = new ArrayList<>(16);
                settleOrgDataMap.put(orgLId,CtDataEntitys);
            }
            CtDataEntitys.add(ctDataEntityField);
        }
        return settleOrgDataMap;
    }

}
