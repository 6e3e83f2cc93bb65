/*
 * Looks up the enabled field-mapping setting between a source bill type and a target bill type,
 * and wraps it in a ColsMap. Returns null when either identifier is blank or when no mapping
 * record exists.
 */
package kd.scmc.iscc.business;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.iscc.common.ColsMap;

public class ColsMapHelper {

  /**
   * 获取单据字段映射设置。
   *
   * @param formId 源单标识
   * @param targetFormId 目标单标识
   * @return 单据字段映射设置
   */
  public static ColsMap findBillColMap(final String formId, final String targetFormId) {
    if (StringUtils.isBlank(formId)
        || StringUtils.isBlank(targetFormId) ) {
      return null;
    }

    QFilter filter = new QFilter("sourcebill", "=", formId);
    filter = filter.and(new QFilter("targetobj", "=", targetFormId));
    filter.and("isenable", "=", Boolean.TRUE);

    // Loads the single sbs_billfieldmapping record through the platform cache rather than with a
    // direct query.
    DynamicObject obj = BusinessDataServiceHelper
            .loadSingleFromCache("sbs_billfieldmapping", filter.toArray());
    if (obj == null) {
      return null;
    }
    return new ColsMap(obj);
  }

}
