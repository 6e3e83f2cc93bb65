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
     * Runs after the save transaction. Only the first entity is read, so the group, bill and
     * operations of one saved config drive the rule set update.
     */
    @Override
    public void afterExecuteOperationTransaction(final AfterOperationArgs e) {
        final DynamicObject[] dataEntities = e.getDataEntities();
        final DynamicObject serveceGroup = dataEntities[0].getDynamicObject("group");
        final String serviceNumber = serveceGroup.getString("number");
        final DynamicObject dynamicObject = dataEntities[0].getDynamicObject("billobject");
        final String billNo = dynamicObject.getString("number");
        final String billOp = dataEntities[0].getString("billoperation");
        // Empty pieces from leading, trailing or doubled commas are skipped.
        final String[] opValues = billOp.split(",");
        final Set<String> opValSet = new HashSet<>(8);
        for (String value : opValues) {
            if (StringUtils.isNotEmpty(value)) {
                opValSet.add(value);
            }
        }

        final List<Long> serviceIdList = new ArrayList<>(8);
        // A missing id leaves the id list empty instead of adding null.
        if (dataEntities[0].get("id") != null) {
            serviceIdList.add(dataEntities[0].getLong("id"));
        }
        IsccServiceCfgHelper.updateOpBizInfo(serviceIdList, serviceNumber, billNo, opValSet);
    }
}
