// Stand-in of the host platform: the arguments of a cross-tenant push.
package kd.bos.entity.ctbotp.runtime;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.ListSelectedRow;

public class CtPushArgs {
    private String ruleId;
    private String sourceEntityNumber;
    private String targetEntityNumber;
    private boolean checkPushAgain = true;
    private String sourceOperate;
    private List<ListSelectedRow> selectedRows;
    private String syncType;
    private Map<String, String> customParams = new HashMap<>();

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public void setSourceEntityNumber(String sourceEntityNumber) {
        this.sourceEntityNumber = sourceEntityNumber;
    }

    public void setTargetEntityNumber(String targetEntityNumber) {
        this.targetEntityNumber = targetEntityNumber;
    }

    public void setCheckPushAgain(boolean checkPushAgain) {
        this.checkPushAgain = checkPushAgain;
    }

    public void setSourceOperate(String sourceOperate) {
        this.sourceOperate = sourceOperate;
    }

    public List<ListSelectedRow> getSelectedRows() {
        return selectedRows;
    }

    public void setSelectedRows(List<ListSelectedRow> selectedRows) {
        this.selectedRows = selectedRows;
    }

    public void setSyncType(String syncType) {
        this.syncType = syncType;
    }

    public Map<String, String> getCustomParams() {
        return customParams;
    }
}
