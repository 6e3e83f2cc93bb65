// Stand-in of the host platform: calls a service of another app by cloud, app, service and method name.
package kd.bos.servicehelper;

import kd.bos.standin.BizServices;

public class DispatchServiceHelper {
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... params) {
        return BizServices.invoke(appId, serviceName, methodName, params);
    }
}
