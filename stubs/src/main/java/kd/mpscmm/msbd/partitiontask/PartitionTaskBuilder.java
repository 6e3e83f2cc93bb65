// Stand-in of the host platform: builds a partition task from a scheme number, app and request params.
package kd.mpscmm.msbd.partitiontask;

import java.util.Map;

public class PartitionTaskBuilder {

    private String schemeNumber;
    private String appId;
    private Map<String, Object> param;

    public PartitionTaskBuilder setSchemeNumber(String schemeNumber) {
        this.schemeNumber = schemeNumber;
        return this;
    }

    public PartitionTaskBuilder setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public PartitionTaskBuilder setParam(Map<String, Object> param) {
        this.param = param;
        return this;
    }

    public PartitionTask build() {
        return new PartitionTask(schemeNumber, appId, param);
    }
}
