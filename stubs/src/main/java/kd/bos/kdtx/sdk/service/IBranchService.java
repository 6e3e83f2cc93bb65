// Stand-in of the host platform: a branch service of a distributed transaction, run with the param it was registered with.
package kd.bos.kdtx.sdk.service;

import kd.bos.kdtx.common.Param;

public interface IBranchService {
    void execute(Param param);
}
