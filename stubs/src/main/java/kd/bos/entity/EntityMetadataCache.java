// Stand-in of the host platform: entity types and operations of forms, read from metadata.
package kd.bos.entity;

import java.util.List;
import java.util.Map;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String entityNumber) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static List<Map<String, Object>> getDataEntityOperate(String entityNumber) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
