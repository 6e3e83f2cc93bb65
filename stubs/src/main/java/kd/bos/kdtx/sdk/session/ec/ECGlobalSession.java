// Stand-in of the host platform: an eventually-consistent distributed-transaction session of the current thread.
package kd.bos.kdtx.sdk.session.ec;

import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.kdtx.common.Param;
import kd.bos.kdtx.sdk.constant.Propagation;
import kd.bos.kdtx.sdk.service.IBranchService;
import kd.bos.standin.Meta;
import kd.bos.standin.Operations;

public class ECGlobalSession {

    private static final String SERVICES = "ecservices.json";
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

    /**
     * Runs the branch service at once. It is found in the project's registration ecservices.json,
     * {"cloud.app.service": "class"}, and must implement IBranchService.
     */
    public static void register(String cloudId, String appId, String serviceName, Param param,
            String branchScenesCode, String bizId) {
        JSONObject registry = Meta.readJson(SERVICES);
        String cls = registry == null ? null : registry.getString(cloudId + "." + appId + "." + serviceName);
        if (cls == null) {
            throw new KDBizException("No branch service registered as " + cloudId + "." + appId + "." + serviceName);
        }
        IBranchService service = Operations.create(cls);
        // Unlike the platform's session, which records a registered branch and runs it only after
        // the global transaction commits, this stub runs it here at once, and branchScenesCode and
        // bizId go unused.
        service.execute(param);
    }

    public static void setBusinessType(String businessType) {
        CURRENT.get().businessType = businessType;
    }

    public static void setBusinessInfo(List<String> businessInfo) {
        CURRENT.get().businessInfo = businessInfo;
    }
}
