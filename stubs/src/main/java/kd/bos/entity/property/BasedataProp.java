// Stand-in of the host platform: a basedata field; it holds the referenced object, and "<key>_id" its id.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;

public class BasedataProp extends DynamicComplexProperty implements DynamicObject.ValueConverter {
    private String baseEntityId;
    /** How an id becomes the referenced object; set by the host's store. */
    public static java.util.function.BiFunction<String, Object, DynamicObject> resolver;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    @Override
    public Object convertValue(Object value) {
        if (value == null || value instanceof DynamicObject) {
            return value;
        }
        if ("".equals(value) || (value instanceof Number && ((Number) value).longValue() == 0L)) {
            return null;
        }
        return resolver.apply(baseEntityId, value);
    }
}
