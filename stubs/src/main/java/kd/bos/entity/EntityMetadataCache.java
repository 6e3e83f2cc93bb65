// Stand-in of the host platform: entity types and operations of forms, read from metadata.
package kd.bos.entity;

import java.util.List;
import java.util.Map;

import kd.bos.standin.Meta;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String entityNumber) {
        return Meta.type(entityNumber);
    }

    public static List<Map<String, Object>> getDataEntityOperate(String entityNumber) {
        return Meta.operations(entityNumber);
    }
}
