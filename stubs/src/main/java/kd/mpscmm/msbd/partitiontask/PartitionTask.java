// Stand-in of the host platform: a built partition task (scheme, app, request params) ready to run.
package kd.mpscmm.msbd.partitiontask;

import java.util.Map;

public class PartitionTask {

    private final String schemeNumber;
    private final String appId;
    private final Map<String, Object> param;

    public PartitionTask(String schemeNumber, String appId, Map<String, Object> param) {
        this.schemeNumber = schemeNumber;
        this.appId = appId;
        this.param = param;
    }

    public String getSchemeNumber() {
        return schemeNumber;
    }

    public String getAppId() {
        return appId;
    }

    public Map<String, Object> getParam() {
        return param;
    }

    public void execute() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
