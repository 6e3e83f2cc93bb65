// Stand-in of the host platform: calls an open API of another tenant; answers the API's JSON text.
package kd.bos.servicehelper.ctsy;

import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.standin.Apis;

public class CtsyApiDispatchServiceHelper {
    public static String get(String tenantCode, String accountId, String apiUrl, Map<String, Object> body,
            int connectionTimeout, int readTimeout) {
        return Apis.call(tenantCode, accountId, apiUrl, body);
    }

    @SuppressWarnings("unchecked")
    public static String post(String tenantCode, String accountId, String apiUrl, String body,
            int connectionTimeout, int readTimeout) {
        return Apis.call(tenantCode, accountId, apiUrl, body == null ? null : JSON.parseObject(body, Map.class));
    }
}
