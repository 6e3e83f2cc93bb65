// Stand-in of the host platform: the other tenants' API servers; runs a called API as that tenant and answers its JSON.
package kd.bos.standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;

public final class Apis {
    /** The API handlers by url: each takes the request body and gives the answer's data, or throws. */
    private static final Map<String, Function<Map<String, Object>, Object>> HANDLERS = new ConcurrentHashMap<>();
    /** Finds a handler for a url no handler is registered for (standard entity APIs, the project's APIs); may give null. */
    private static final java.util.List<Function<String, Function<Map<String, Object>, Object>>> ROUTERS =
            new java.util.concurrent.CopyOnWriteArrayList<>();

    static {
        EntityApis.install();
        CtApis.install();
    }

    private Apis() {
    }

    public static void register(String url, Function<Map<String, Object>, Object> handler) {
        HANDLERS.put(url, handler);
    }

    public static void addRouter(Function<String, Function<Map<String, Object>, Object>> router) {
        ROUTERS.add(router);
    }

    /**
     * Runs the API in the tenant named by tenantCode and accountId, the context switched to it, and answers
     * {status, message, errorCode, data} as JSON text. A handler's exception gives status false with its message.
     */
    public static String call(String tenantCode, String accountId, String url, Map<String, Object> body) {
        Function<Map<String, Object>, Object> handler = HANDLERS.get(url);
        for (int i = 0; handler == null && i < ROUTERS.size(); i++) {
            handler = ROUTERS.get(i).apply(url);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        if (handler == null) {
            answer.put("status", false);
            answer.put("errorCode", "404");
            answer.put("message", "No API " + url);
            return JSON.toJSONString(answer);
        }
        RequestContext caller = RequestContext.get();
        Host.login(tenantCode, accountId, caller == null ? 0L : caller.getCurrUserId(), 0L);
        try {
            Object data = handler.apply(body);
            if (data instanceof String && ((String) data).startsWith("{\"status\"")) {
                return (String) data;
            }
            answer.put("status", true);
            answer.put("errorCode", "0");
            answer.put("message", "");
            answer.put("data", data);
        } catch (RuntimeException e) {
            answer.put("status", false);
            answer.put("errorCode", "500");
            answer.put("message", e.getMessage());
        } finally {
            RequestContext.set(caller);
        }
        return JSON.toJSONString(answer);
    }
}
