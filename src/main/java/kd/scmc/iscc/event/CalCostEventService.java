/*
 * Handles a business event whose JSON source is a list of parameter maps. For each map that has a
 * non-empty "bizBillId" list and names "im_materialreqoutbill" in "bizObject", it calls the
 * inventory CalCostService.setCalCost with those bill ids, that entity name and the "setprice"
 * operation key. It returns the event id.
 */
package kd.scmc.iscc.event;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * 核算成本事件订阅处理类
 */
public class CalCostEventService implements IEventServicePlugin {

  private final static Log logger = LogFactory.getLog(CalCostEventService.class);

  @Override
  public Object handleEvent(KDBizEvent e) {

    String source = e.getSource();
    String eventNumber = e.getEventNumber();
    logger.info("获取核算成本事件订阅触发：事件编码==>{}，事件参数==>{}", eventNumber, source);
    // 订阅事件参数序列化 Map
    List<Map<String, Object>> params = SerializationUtils.fromJsonStringToList(
        e.getSource(), Map.class);
    for (Map<String, Object> param : params) {
      List<Long> bizBillIds = (List<Long>) param.get("bizBillId");
      // Maps without bill ids are skipped before the form list is read.
      if (ObjectUtils.isEmpty(bizBillIds)) {
        continue;
      }
      List<String> formIds = (List<String>) param.get("bizObject");
      // This is only a membership test: when other forms are listed too, the whole id list is
      // still sent as material requisition bills.
      if (formIds == null || !new HashSet<>(formIds).contains("im_materialreqoutbill")) {
        continue;
      }
      Map<String, Object> billParams = new HashMap<>(3);
      // The HashSet drops duplicate ids before the call.
      billParams.put("billIds", new HashSet<>(bizBillIds));
      billParams.put("entityName", "im_materialreqoutbill");
      billParams.put("operationKey", "setprice");
      // 调用库存的核算成本服务，回填领料出库单的成本
      DispatchServiceHelper.invokeBizService("scmc", "im", "CalCostService", "setCalCost",
          new Object[]{billParams});
      logger.info("调用获取成本回填库存的服务结束。");
    }
    // The event id is returned however many maps matched, including none.
    return e.getEventId();
  }
}
