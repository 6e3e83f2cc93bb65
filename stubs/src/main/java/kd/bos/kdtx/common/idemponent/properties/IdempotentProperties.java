// Stand-in of the host platform: idempotency settings of a service call (key, lifetime, storage, policy).
package kd.bos.kdtx.common.idemponent.properties;

import kd.bos.db.DBRoute;

public class IdempotentProperties {

    private String idempotentKey;
    private long alivedTime;
    private DBRoute dbRoute;
    private StorageStrategyEnum storageStrategy;
    private ConcurrentPolicyEnum concurrentPolicy;

    public String getIdempotentKey() {
        return idempotentKey;
    }

    public void setIdempotentKey(String idempotentKey) {
        this.idempotentKey = idempotentKey;
    }

    public long getAlivedTime() {
        return alivedTime;
    }

    public void setAlivedTime(long alivedTime) {
        this.alivedTime = alivedTime;
    }

    public void setDbRoute(DBRoute dbRoute) {
        this.dbRoute = dbRoute;
    }

    public void setStorageStrategy(StorageStrategyEnum storageStrategy) {
        this.storageStrategy = storageStrategy;
    }

    public void setConcurrentPolicy(ConcurrentPolicyEnum concurrentPolicy) {
        this.concurrentPolicy = concurrentPolicy;
    }
}
