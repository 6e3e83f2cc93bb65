/*
 * Re-runs a collaboration that a log record describes, when the list's "tryexecute" operation is
 * triggered with exactly one row selected. executeService reads the log row only if its status is
 * "B" and decodes its parameters in two JSON steps. It then hands bill ids to IsccServiceHelper to
 * add or delete records according to the logged service name, and refreshes the list. Any
 * exception on that path is rethrown as a KDBizException that carries only the original message.
 */
package kd.scmc.iscc.formplugin;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scmc.iscc.business.IsccServiceHelper;

/**
 * 协同日志列表
 *
 */
public class IsccLogListPlugin extends AbstractListPlugin {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate source = (AbstractOperate) args.getSource();
        String key = source.getOperateKey();
        // Every other operation passes through unchanged.
        if (!"tryexecute".equals(key)) {
            return;
        }
        ListSelectedRowCollection selData = args.getListSelectedData();
        // Exactly one row must be chosen. With none or more than one, a tip is shown and nothing is
        // re-run.
        if (selData.size() != 1) {
            getView().showTipNotification(
                    ResManager.loadKDString("只能选择一条数据执行。", "IsccLogListPlugin_0", "scmc-iscc-form"));
            return;
        }
        // The selected row's primary key is cast straight to Long and used as the log id.
        Long logId = (Long) selData.get(0).getPrimaryKeyValue();
        try {
            executeService(logId);
        } catch (Exception e) {
            throw new KDBizException(e.getMessage());
        }
    }

    /**
     * 对失败的协同日志，执行协同操作
     * 
     * @param logId 当前日志id
     */
    private void executeService(Long logId) {
        QFilter logF = new QFilter("id", "=", logId);
        // With the status filter, any record whose status is not "B" returns no row and gets the
        // "only failed records" tip below.
        logF.and("status", "=", "B");
        DynamicObject logObj =
            QueryServiceHelper.queryOne("iscc_collaborarelog", "params_tag,service,billentity", logF.toArray());
        if (logObj == null) {
            getView().showTipNotification(
                ResManager.loadKDString("只能重新执行失败的记录。", "IsccLogListPlugin_1", "scmc-iscc-form"));
            return;
        }
        // params_tag holds JSON whose "paramsTag" entry is itself a JSON string, so it is decoded
        // a second time below.
        Map<String, Object> params = (Map<String, Object>)SerializationUtils.fromJsonString(logObj.getString("params_tag"), Map.class);
        String formId = logObj.getString("billentity");
        String serviceId = logObj.getString("service");
        // Missing parameters, form or service end the call quietly, with no tip and no refresh.
        if (params == null || StringUtils.isBlank(formId) || StringUtils.isBlank(serviceId)) {
            return;
        }
        Map<String, Object> paramsTag = (Map<String, Object>)SerializationUtils.fromJsonString((String)params.get("paramsTag"), Map.class);
        if (paramsTag == null) {
            return;
        }
        // An unknown service name does nothing, but the list is still refreshed.
        switch (serviceId) {
            case "IsccRecord":
                // The "billIds" list and "tarColMap" map are passed as raw types straight from the
                // decoded JSON, along with the log id.
                IsccServiceHelper.addIsccRecords(formId, logId, (List)paramsTag.get("billIds"),
                    (Map)paramsTag.get("tarColMap"));
                break;
            case "IsccDelRecord":
                // Deletion reads the bill number column key from "billNoCol" and passes the log id
                // last.
                IsccServiceHelper.delIsccRecords(formId, (String)paramsTag.get("billNoCol"),
                    (List)paramsTag.get("billIds"), logId);
                break;
            default:
                break;
        }
        // Reached after either known service or an unknown one; not reached on the early returns
        // above.
        getView().invokeOperation("refresh");
    }
}
