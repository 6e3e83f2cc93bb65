// Stand-in of the host platform: calls a service of another app by cloud, app, service and method name.
package kd.bos.servicehelper;

public class DispatchServiceHelper {

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... params) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
