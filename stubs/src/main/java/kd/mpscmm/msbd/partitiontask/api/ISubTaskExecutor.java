// Stand-in of the host platform: sub task of a partition-task scheme; runs one partition's params.
package kd.mpscmm.msbd.partitiontask.api;

import java.util.Map;

public interface ISubTaskExecutor {

    void execute(Map<String, Object> paramMap) throws Exception;
}
