// Stand-in of the host platform: a data entity whose values are kept by property name, typed by metadata.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DynamicObject extends DataEntityBase {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private Object parent;
    private final DataEntityState state = new DataEntityState();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof DynamicCollectionProperty) {
                values.put(p.getName(), new DynamicObjectCollection(((DynamicCollectionProperty) p).getItemType(), this));
            } else {
                values.put(p.getName(), ((DynamicProperty) p).getDefaultValue());
            }
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    @Override
    public Object getPkValue() {
        return values.get(type.getPrimaryKeyName());
    }

    public void setPkValue(Object pk) {
        values.put(type.getPrimaryKeyName(), pk);
    }

    public boolean containsProperty(String name) {
        return type.getProperty(name) != null || refProperty(name) != null;
    }

    /** For "x_id", the reference property x, else null. */
    private DynamicComplexProperty refProperty(String name) {
        if (name.endsWith("_id")) {
            DynamicProperty p = type.getProperty(name.substring(0, name.length() - 3));
            if (p instanceof DynamicComplexProperty) {
                return (DynamicComplexProperty) p;
            }
        }
        return null;
    }

    public Object get(String name) {
        if (type.getProperty(name) != null) {
            return values.get(name);
        }
        DynamicComplexProperty ref = refProperty(name);
        if (ref != null) {
            Object obj = values.get(ref.getName());
            return obj instanceof DynamicObject ? ((DynamicObject) obj).getPkValue() : defaultId(ref);
        }
        throw new IllegalArgumentException("Property " + name + " is not in " + type.getName());
    }

    private static Object defaultId(DynamicComplexProperty ref) {
        return ref.getDefaultValue() instanceof String ? "" : 0L;
    }

    public void set(String name, Object value) {
        DynamicProperty p = type.getProperty(name);
        DynamicComplexProperty ref = refProperty(name);
        if (p == null && ref == null) {
            throw new IllegalArgumentException("Property " + name + " is not in " + type.getName());
        }
        if (p == null) {
            p = ref;
        }
        values.put(p.getName(), convert(p, value));
    }

    /** Hook of the property types: a reference property turns an id into the referenced object. */
    protected Object convert(DynamicProperty p, Object value) {
        if (p instanceof ValueConverter) {
            return ((ValueConverter) p).convertValue(value);
        }
        return value;
    }

    /** Implemented by property types that convert what is set into what is kept. */
    public interface ValueConverter {
        Object convertValue(Object value);
    }

    public String getString(String name) {
        Object v = get(name);
        if (v == null) {
            return null;
        }
        if (v instanceof LocaleString) {
            return ((LocaleString) v).getLocaleValue();
        }
        return v instanceof String ? (String) v : v.toString();
    }

    public long getLong(String name) {
        return toNumber(get(name)).longValue();
    }

    public int getInt(String name) {
        return toNumber(get(name)).intValue();
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        if (v == null) {
            return BigDecimal.ZERO;
        }
        return v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    private static Number toNumber(Object v) {
        if (v == null || "".equals(v)) {
            return 0L;
        }
        if (v instanceof Number) {
            return (Number) v;
        }
        if (v instanceof DynamicObject) {
            return toNumber(((DynamicObject) v).getPkValue());
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1 : 0;
        }
        return new BigDecimal(v.toString().trim());
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
