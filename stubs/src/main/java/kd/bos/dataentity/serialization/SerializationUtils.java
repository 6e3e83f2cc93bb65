// Stand-in of the host platform: JSON (and Base64 JSON) serialization, handed on to fastjson.
package kd.bos.dataentity.serialization;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {

    public static String toJsonString(Object obj) {
        return JSON.toJSONString(obj);
    }

    public static <T> T fromJsonString(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    // The element type is given by the caller's target type; clazz is how each element is read.
    @SuppressWarnings("unchecked")
    public static <T> List<T> fromJsonStringToList(String json, Class<?> clazz) {
        return (List<T>) JSON.parseArray(json, clazz);
    }

    public static String serializeToBase64(Object obj) {
        return Base64.getEncoder().encodeToString(toJsonString(obj).getBytes(StandardCharsets.UTF_8));
    }
}
