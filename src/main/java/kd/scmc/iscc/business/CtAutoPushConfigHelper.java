/*
 * Prepares cross-tenant auto-push work for a batch of source bills. loadConfig reads the enabled
 * push rules whose source bill matches the entity number given at construction. getPushParam
 * expands one rule into one record entity for each matching bill and each complete target row.
 * saveRecords persists those entities as pending records and writes the generated IDs back into
 * them. buildParam then turns each entity into a serialized push payload. buildParam reads the IDs
 * that saveRecords assigns, so saving must come first, and the trace, creator and bill IDs from
 * the constructor are shared by every call.
 */
package kd.scmc.iscc.business;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scmc.iscc.common.CtAutoPushParam;
import kd.scmc.iscc.common.CtAutoPushRecordEntity;

import org.apache.commons.lang3.StringUtils;

public class CtAutoPushConfigHelper {

  /**
   * 源单实体标识
   */
  private String entityNumber;
  /**
   * 执行链路ID
   */
  private String trace;
  /**
   * 执行用户ID
   */
  private Long creator;
  /**
   * 待处理单据的单据ID集合
   */
  private List<Long> billIds;

  /**
   * Stores the batch context. billIds is used as-is in the "in" filter of getBillInfo, so it
   * limits which bills any rule can pick.
   */
  public CtAutoPushConfigHelper(String entityNumber, String trace, Long creator, List<Long> billIds) {
    this.entityNumber = entityNumber;
    this.trace = trace;
    this.creator = creator;
    this.billIds = billIds;
  }

  /**
   * 保存跨租户生单记录
   *
   * @param pushParamList 跨租户生单参数
   */
  public void saveRecords(List<CtAutoPushRecordEntity> pushParamList) {
    // An empty list returns before any IDs are requested, so nothing is generated or saved.
    if (pushParamList.isEmpty()) {
      return;
    }
    // Requests one global ID per entity in a single call, and index i of recordIds pairs with
    // index i of the list.
    long[] recordIds = DB.genGlobalLongIds(pushParamList.size());
    List<DynamicObject> records = new ArrayList<>(pushParamList.size());
    for (int i = 0; i < pushParamList.size(); i++) {
      long recordId = recordIds[i];
      CtAutoPushRecordEntity pushParam = pushParamList.get(i);
      // Writing the ID back into the caller's entity is what lets buildParam later carry the
      // record ID in each payload.
      pushParam.setId(recordId);
      DynamicObject record = BusinessDataServiceHelper.newDynamicObject("iscc_ctautopush_record");
      record.set("id", recordId);
      record.set("seqnum", pushParam.getExecSeq());
      record.set("sourcebill", pushParam.getSrcBill());
      record.set("billno", pushParam.getSrcBillNo());
      record.set("billid", pushParam.getSrcBillId());
      record.set("tartenant", pushParam.getTarTenant());
      record.set("tarbilltype", pushParam.getTarBillEntityType());
      record.set("botprule", pushParam.getTarBotpId());
      record.set("createtraceid", pushParam.getCreateTraceId());
      record.set("creator", pushParam.getCreator());
      record.set("createtime", pushParam.getCreateTime());
      // New records start with status "A" and an execution count of zero.
      record.set("execstatus", "A");
      record.set("execcount", 0);
      record.set("autopushrule", pushParam.getAutoPushRule());
      records.add(record);
    }
    // All records are saved in one batch call.
    SaveServiceHelper.save(records.toArray(new DynamicObject[0]));
  }

  /**
   * 获取执行生单所需的参数。
   *
   * @param config 跨租户生单配置
   * @param createTime 创建时间
   * @return 生单参数
   */
  public List<CtAutoPushRecordEntity> getPushParam(DynamicObject config, Date createTime) {
    DynamicObject srcBill = config.getDynamicObject("sourcebill");
    // 未配置生单单据
    if (srcBill == null) {
      return null;
    }
    // The queried entity number comes from the rule's own sourcebill, not from the entityNumber
    // field.
    String entityNumber = srcBill.getString("number");
    String filterJson = config.getString("filterjson_tag");
    Map<Long, String> billIdToBillNoMap = getBillInfo(billIds, filterJson, entityNumber);
    // Returns null rather than an empty list, both when the rule names no source bill and when no
    // bill passes the rule's filter, so callers must check for null.
    if (billIdToBillNoMap.isEmpty()) {
      return null;
    }
    DynamicObject sourceBill = config.getDynamicObject("sourcebill");
    long configId = config.getLong("id");
    // 开始构造生单参数
    List<CtAutoPushRecordEntity> pushParams = new ArrayList<>(billIdToBillNoMap.size());
    // Every matching bill is crossed with every target row. For example, 2 bills and a rule with 3
    // rows, one of which lacks its BOTP rule, give 4 entities.
    for (Map.Entry<Long, String> billIdToNo : billIdToBillNoMap.entrySet()) {
      DynamicObjectCollection entries = config.getDynamicObjectCollection("entityentry");
      // 构造出多条，如果有多行的话，每一条详情是重复的
      for (int i = 0; i < entries.size(); i++) {
        DynamicObject entry = entries.get(i);
        DynamicObject tenant = entry.getDynamicObject("tartenant");
        DynamicObject billType = entry.getDynamicObject("tarbilltype");
        DynamicObject botp = entry.getDynamicObject("botprule");
        // A row missing its tenant, bill type or BOTP rule is skipped instead of failing the whole
        // rule.
        if (tenant == null || billType == null || botp == null) {
          continue;
        }
        CtAutoPushRecordEntity pushParam = new CtAutoPushRecordEntity();
        // The sequence follows the row position with skipped rows still counted, so in the example
        // above the surviving rows carry sequences 1 and 3.
        pushParam.setExecSeq(i + 1);
        pushParam.setCreateTime(createTime);
        pushParam.setSrcBill(sourceBill.getString("number"));
        pushParam.setSrcBillId(billIdToNo.getKey());
        pushParam.setSrcBillNo(billIdToNo.getValue());
        pushParam.setAutoPushRule(configId);
        pushParam.setTarBotpId(botp.getString("id"));
        pushParam.setTarTenant(tenant.getLong("id"));
        pushParam.setTarBillEntityType(billType.getString("number"));
        pushParam.setCreateTraceId(trace);
        pushParam.setCreator(creator);
        pushParams.add(pushParam);
      }
    }
    return pushParams;
  }

  /**
   * 获取单据的简单信息，包含单据id与单据编码的映射
   *
   * @param billIds 单据ID集合
   * @param filterJson 过滤条件
   * @param entityNumber 单据标识
   * @return 单据ID与单据编码的映射
   */
  private Map<Long, String> getBillInfo(List<Long> billIds, String filterJson, String entityNumber) {
    // Restricts the query to the batch's bill IDs, and the rule filter can only narrow this set
    // further.
    QFilter qFilter = new QFilter("id", "in", billIds);
    if (StringUtils.isNotBlank(filterJson)) {
      // The stored JSON condition is rebuilt into a QFilter against the entity's metadata and
      // joined with AND. A blank filter, or one that builds to null, leaves only the ID
      // restriction.
      FilterCondition filterCondition = SerializationUtils.fromJsonString(filterJson, FilterCondition.class);
      FilterBuilder filterBuilder = new FilterBuilder(MetadataServiceHelper.getDataEntityType(entityNumber), filterCondition);
      filterBuilder.buildFilter(false);
      QFilter conditionFilter = filterBuilder.getQFilter();
      if (conditionFilter != null) {
        qFilter = qFilter.and(conditionFilter);
      }
    }

    Map<Long, String> billIdToBillNoMap = new HashMap<>(billIds.size());
    // Reads only id and billno into the map, and try-with-resources closes the dataset.
    try (DataSet billDataSet = QueryServiceHelper.queryDataSet(CtAutoPushConfigHelper.class.getName(), entityNumber, "id,billno",
        qFilter.toArray(), null)) {
      for (Row row : billDataSet) {
        Long billId = row.getLong("id");
        String billNo = row.getString("billno");
        billIdToBillNoMap.put(billId, billNo);
      }
    }
    return billIdToBillNoMap;
  }

  /**
   * 获取已启用的跨租户生单配置
   *
   * @return 已启用的生单配置
   */
  public Collection<DynamicObject> loadConfig() {
    // Selects rules by source bill number and the enabled flag, loading them through the cache,
    // and returns the values of the loaded map.
    QFilter filter = new QFilter("sourcebill.number", "=", entityNumber);
    filter.and("enable", "=", "1");
    Map<Object, DynamicObject> configMap = BusinessDataServiceHelper.loadFromCache("iscc_ctautopush_rule",
        "number,sourcebill,filterformula,filterjson,filterjson_tag,tartenant,tarbilltype,botprule", filter.toArray());
    return configMap.values();
  }

  /**
   * 构造生单参数
   * @param pushParamList 生单参数
   * @return 生单参数
   */
  public List<Map<String, Object>> buildParam(List<CtAutoPushRecordEntity> pushParamList) {
    List<Map<String, Object>> paramList = new ArrayList<>(pushParamList.size());
    for (CtAutoPushRecordEntity recordEntity : pushParamList) {
      CtAutoPushParam pushParam = new CtAutoPushParam();
      pushParam.setId(recordEntity.getId());
      pushParam.setSrcBill(recordEntity.getSrcBill());
      pushParam.setTarBillEntityType(recordEntity.getTarBillEntityType());
      pushParam.setSrcBillId(recordEntity.getSrcBillId());
      pushParam.setTarBotpId(recordEntity.getTarBotpId());
      pushParam.setSrcBillNo(recordEntity.getSrcBillNo());
      // Each payload map holds the source bill ID and the Base64-serialized push parameters, which
      // include the record ID set in saveRecords.
      Map<String, Object> paramMap = new HashMap<>(4);
      String param = SerializationUtils.serializeToBase64(pushParam);
      paramMap.put("billId", recordEntity.getSrcBillId());
      paramMap.put("pushParam", param);
      paramList.add(paramMap);
    }
    return paramList;
  }
}
