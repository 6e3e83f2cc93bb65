// Stand-in of the host platform: a branch-service parameter holding named values.
package kd.bos.kdtx.common;

import java.util.HashMap;
import java.util.Map;

public class CommonParam implements Param {

    private static final long serialVersionUID = 1L;

    /** Public, so that the parameter's JSON (e.g. an idempotent key) holds the values. */
    public final Map<String, Object> values = new HashMap<>();

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }
}
