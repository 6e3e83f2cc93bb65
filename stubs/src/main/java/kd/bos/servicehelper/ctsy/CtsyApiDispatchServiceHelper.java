// Stand-in of the host platform: calls an open API of another tenant; answers the API's JSON text.
package kd.bos.servicehelper.ctsy;

import java.util.Map;

public class CtsyApiDispatchServiceHelper {

    public static String get(String tenantCode, String accountId, String apiUrl, Map<String, Object> body,
            int connectionTimeout, int readTimeout) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static String post(String tenantCode, String accountId, String apiUrl, String body,
            int connectionTimeout, int readTimeout) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
