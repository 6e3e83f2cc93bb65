/*
 * Reads tenant records from ctsy_tenant and fetches bill data from another tenant.
 * getGroupTenantInfo, getTenantInfoById and getEnableTenant query the tenant entity with different
 * filters. getCtTrackDataEntity posts a bill lookup through CtBotpApiUtils and unpacks the reply.
 */
package kd.scmc.iscc.business;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.iscc.common.CtTrackDataEntity;
import kd.scmc.iscc.common.TenantInfo;
import kd.scmc.iscc.common.consts.CtApiUrlEnum;

public class CtBotpTenantUtils {

  private static String CTSY_TENANT = "ctsy_tenant";

  public static TenantInfo getGroupTenantInfo() {
    List<QFilter> qFilters = new ArrayList<QFilter>(8);
    qFilters.add(new QFilter("enable", "=", "1"));
    // 集团
    qFilters.add(new QFilter("tenanttype", "=", "0"));
    // Loads the enabled tenant whose type is "0", the group tenant, and wraps its tenant ID and
    // account ID.
    DynamicObject tenant = BusinessDataServiceHelper.loadSingle(CTSY_TENANT,
        qFilters.toArray(new QFilter[0]));
    return TenantInfo.create(tenant.getString("tenantid"), tenant.getString("accountid"));
  }

  public static CtTrackDataEntity getCtTrackDataEntity(String tenantCode, String accountId, String
      billNumber, Long billId) {
    // 查询单据信息
    Map<String, Object> body = new HashMap<>();
    body.put("entityNumber", billNumber);
    body.put("id", billId);
    String openApiResultStr = CtBotpApiUtils.post(tenantCode, accountId, CtApiUrlEnum.GETBILLDATA,
        SerializationUtils.toJsonString(body));
    // The response is parsed as a JSON map, and only its "data" field is deserialized into the
    // track entity. A failed post throws from CtBotpApiUtils.post before this point.
    Map<String, Object> openApiResult = SerializationUtils.fromJsonString(openApiResultStr, Map.class);
    return SerializationUtils.fromJsonString(openApiResult.get("data").toString(), CtTrackDataEntity.class);
  }

  public static DynamicObject getTenantInfoById(String tenantId,String accountId) {
    return BusinessDataServiceHelper.loadSingle(CTSY_TENANT,
        new QFilter[] { new QFilter("tenantid", "=", tenantId), new QFilter("accountid", "=", accountId) });
  }

  /**
   * Loads only the name, tenant ID and account ID of each enabled tenant.
   */
  public static DynamicObject[] getEnableTenant() {
    QFilter qFilter = new QFilter("enable", "=", "1");
    return BusinessDataServiceHelper.load(CTSY_TENANT, "name,tenantid,accountid",
        new QFilter[] { qFilter });
  }
}
