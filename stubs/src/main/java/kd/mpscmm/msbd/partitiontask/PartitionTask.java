// Stand-in of the host platform: a built partition task (scheme, app, request params) ready to run.
package kd.mpscmm.msbd.partitiontask;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.exception.KDBizException;
import kd.bos.standin.Meta;
import kd.bos.standin.Operations;
import kd.mpscmm.msbd.partitiontask.api.IPartitionTaskExecutor;
import kd.mpscmm.msbd.partitiontask.api.ISubTaskExecutor;

public class PartitionTask {

    private final String schemeNumber;
    private final String appId;
    private final Map<String, Object> param;

    public PartitionTask(String schemeNumber, String appId, Map<String, Object> param) {
        this.schemeNumber = schemeNumber;
        this.appId = appId;
        this.param = param;
    }

    /** The project's partition-task schemes: number to {maintask, subtask, params}. */
    private static final String SCHEMES = "partitiontasks.json";

    /**
     * Runs the scheme at once in this thread: the main task splits the request params, then the sub task runs
     * each part in turn. A failing part stops the run and its exception goes to the caller.
     */
    public void execute() {
        JSONObject all = Meta.readJson(SCHEMES);
        JSONObject scheme = all == null ? null : all.getJSONObject(schemeNumber);
        if (scheme == null) {
            throw new KDBizException("No partition-task scheme " + schemeNumber);
        }
        JSONObject params = scheme.getJSONObject("params");
        Map<String, Object> schemeParams = params == null ? new HashMap<>() : new HashMap<>(params);
        try {
            IPartitionTaskExecutor main = Operations.create(scheme.getString("maintask"));
            for (Map<String, Object> part : main.analyseAndPartitionParams(schemeParams, param)) {
                ISubTaskExecutor sub = Operations.create(scheme.getString("subtask"));
                sub.execute(part);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new KDBizException(e.getMessage());
        }
    }
}
