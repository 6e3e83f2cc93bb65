// Stand-in of the host platform: the parameter handed to a distributed-transaction branch service.
package kd.bos.kdtx.common;

import java.io.Serializable;

public interface Param extends Serializable {
}
