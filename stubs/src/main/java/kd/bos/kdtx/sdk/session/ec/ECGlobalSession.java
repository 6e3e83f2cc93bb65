// Stand-in of the host platform: an eventually-consistent distributed-transaction session of the current thread.
package kd.bos.kdtx.sdk.session.ec;

import java.util.List;

import kd.bos.db.DBRoute;
import kd.bos.kdtx.common.Param;
import kd.bos.kdtx.sdk.constant.Propagation;

public class ECGlobalSession {

    private static final ThreadLocal<ECGlobalSession> CURRENT = new ThreadLocal<>();

    private final String scenesCode;
    private final DBRoute dbRoute;
    private final Propagation propagation;
    private String businessType;
    private List<String> businessInfo;

    private ECGlobalSession(String scenesCode, DBRoute dbRoute, Propagation propagation) {
        this.scenesCode = scenesCode;
        this.dbRoute = dbRoute;
        this.propagation = propagation;
    }

    public static void begin(String scenesCode, DBRoute dbRoute, Propagation propagation) {
        CURRENT.set(new ECGlobalSession(scenesCode, dbRoute, propagation));
    }

    public static void register(String cloudId, String appId, String serviceName, Param param,
            String branchScenesCode, String bizId) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static void setBusinessType(String businessType) {
        CURRENT.get().businessType = businessType;
    }

    public static void setBusinessInfo(List<String> businessInfo) {
        CURRENT.get().businessInfo = businessInfo;
    }
}
