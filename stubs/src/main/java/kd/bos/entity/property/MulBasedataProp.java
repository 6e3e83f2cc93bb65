// Stand-in of the host platform: a multi-basedata field; its rows hold fbasedataid (the object) and fbasedataid_id.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;

public class MulBasedataProp extends DynamicCollectionProperty implements DynamicObject.ValueConverter {
    private String baseEntityId;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    /** Setting ids (an array or a collection; null for none) gives new rows, one per id. */
    @Override
    public Object convertValue(Object value) {
        if (value instanceof DynamicObjectCollection) {
            return value;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(getItemType(), null);
        Object[] ids = value == null ? new Object[0] : value instanceof java.util.Collection
                ? ((java.util.Collection<?>) value).toArray() : (Object[]) value;
        for (Object id : ids) {
            rows.addNew().set("fbasedataid", id);
        }
        return rows;
    }
}
