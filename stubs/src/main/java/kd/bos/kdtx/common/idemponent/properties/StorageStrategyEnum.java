// Stand-in of the host platform: where idempotency keys are stored.
package kd.bos.kdtx.common.idemponent.properties;

public enum StorageStrategyEnum {
    DB
}
