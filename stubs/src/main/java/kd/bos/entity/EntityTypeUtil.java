// Stand-in of the host platform: filter columns of an entity type for a filter grid.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.PKFieldProp;

/** A column: {"fieldName": the key a FilterCondition row names ("billno", "billentry.qty"), "fieldCaption"}. */
public class EntityTypeUtil {

    public List<Map<String, Object>> getFilterColumns(MainEntityType entityType, boolean onlyMainEntityField) {
        GetFilterFieldsParameter parameter = new GetFilterFieldsParameter(entityType);
        parameter.setOnlyMainEntityField(onlyMainEntityField);
        return createFilterColumns(parameter);
    }

    public static List<Map<String, Object>> createFilterColumns(GetFilterFieldsParameter parameter) {
        List<Map<String, Object>> columns = new ArrayList<>();
        for (EntityType type : parameter.getEntityType().getAllEntities().values()) {
            boolean head = type instanceof MainEntityType;
            if (type instanceof LinkEntryType || (!head && parameter.isOnlyMainEntityField())) {
                continue;
            }
            for (IDataEntityProperty p : type.getProperties()) {
                if (p instanceof DynamicCollectionProperty || p instanceof PKFieldProp
                        || (p instanceof FlexProp && !parameter.isNeedFlexField()) || (!head && "seq".equals(p.getName()))) {
                    continue;
                }
                Map<String, Object> column = new LinkedHashMap<>();
                column.put("fieldName", head ? p.getName() : type.getName() + "." + p.getName());
                column.put("fieldCaption", p.getDisplayName().getLocaleValue());
                columns.add(column);
            }
        }
        return columns;
    }
}
