// Stand-in of the host platform: main task of a partition-task scheme; splits the request into sub-task params.
package kd.mpscmm.msbd.partitiontask.api;

import java.util.List;
import java.util.Map;

public interface IPartitionTaskExecutor {

    List<Map<String, Object>> analyseAndPartitionParams(Map<String, Object> schemeParams,
            Map<String, Object> requestParams) throws Exception;
}
