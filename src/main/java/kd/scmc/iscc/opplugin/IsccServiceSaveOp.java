/*
 * After the save transaction, refreshes the operation rule set of each saved service configuration
 * by passing its group number, bill number, operation keys and id to
 * IsccServiceCfgHelper.updateOpBizInfo, one call per record.
 */
package kd.scmc.iscc.opplugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.util.StringUtils;
import kd.scmc.iscc.business.IsccServiceCfgHelper;

/**
 * 服务配置保存OP
 */
public class IsccServiceSaveOp extends AbstractOperationServicePlugIn {

    /**
     * Runs after the save transaction. Each saved config's group, bill and operations drive the
     * update of its rule set.
     */
    @Override
    public void afterExecuteOperationTransaction(final AfterOperationArgs e) {
        final DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            final DynamicObject serveceGroup = dataEntity.getDynamicObject("group");
            final String serviceNumber = serveceGroup.getString("number");
            final DynamicObject dynamicObject = dataEntity.getDynamicObject("billobject");
            final String billNo = dynamicObject.getString("number");
            final String billOp = dataEntity.getString("billoperation");
            // Splits the comma-separated operations and keeps the non-empty distinct keys, so
            // "audit,,save,audit" becomes {audit, save}.
            final String[] opValues = billOp.split(",");
            final Set<String> opValSet = new HashSet<>(8);
            for (String value : opValues) {
                if (StringUtils.isNotEmpty(value)) {
                    opValSet.add(value);
                }
            }

            final List<Long> serviceIdList = new ArrayList<>(8);
            // The id is added only when present; otherwise the helper receives an empty id list.
            if (dataEntity.get("id") != null) {
                serviceIdList.add(dataEntity.getLong("id"));
            }
            IsccServiceCfgHelper.updateOpBizInfo(serviceIdList, serviceNumber, billNo, opValSet);
        }
    }
}
