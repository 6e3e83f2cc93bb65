// Stand-in of the host platform: how a distributed-transaction session joins an enclosing one.
package kd.bos.kdtx.sdk.constant;

public enum Propagation {
    REQUIRES_NEW
}
