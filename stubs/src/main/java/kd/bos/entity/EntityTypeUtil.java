// Stand-in of the host platform: filter columns of an entity type for a filter grid.
package kd.bos.entity;

import java.util.List;
import java.util.Map;

public class EntityTypeUtil {

    public List<Map<String, Object>> getFilterColumns(MainEntityType entityType, boolean onlyMainEntityField) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static List<Map<String, Object>> createFilterColumns(GetFilterFieldsParameter parameter) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
