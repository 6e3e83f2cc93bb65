// Stand-in of the host platform: other apps' services (sm SalOrderDefaultValueService, im CalCostService); each call is recorded and hands back what it got.
package kd.bos.standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BizServices {
    /** The calls made, in order: {appId, serviceName, methodName, Object[] params}. Emptied by Host.boot. */
    public static final List<Object[]> CALLS = new CopyOnWriteArrayList<>();

    private BizServices() {
    }

    /** Records the call and answers its first argument (the bills, or the parameter map, it was given). */
    public static Object invoke(String appId, String serviceName, String methodName, Object[] params) {
        CALLS.add(new Object[]{appId, serviceName, methodName, params});
        return params == null || params.length == 0 ? null : params[0];
    }
}
