// Stand-in of the host platform: reads a bill's values from one entry row by (entry-prefixed) property keys.
package kd.bos.entity.formula;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;

/**
 * Keys: "qty" (a field of any level), "billentry.qty" (entry-prefixed), "material.number" (a field of the
 * referenced basedata). The row context is a row of the model's entry; a key of that row or of a level above
 * it gives one value, a key of an entry below gives the values of all its rows (an Object[]).
 */
public class RowDataModel {
    private final String entryKey;
    private final MainEntityType mainEntityType;
    private DynamicObject rowContext;

    public RowDataModel(String entryKey, MainEntityType mainEntityType) {
        this.entryKey = entryKey;
        this.mainEntityType = mainEntityType;
    }

    public MainEntityType getMainEntityType() {
        return mainEntityType;
    }

    public void setRowContext(DynamicObject rowContext) {
        this.rowContext = rowContext;
    }

    public Object getValue(String key) {
        String[] segs = key.split("\\.");
        int[] at = new int[1];
        IDataEntityProperty field = resolve(mainEntityType, segs, at);
        if (field == null || rowContext == null) {
            return null;
        }
        List<Object> values = new ArrayList<>();
        collect(owners(field.getParent()), segs, at[0], values);
        if (values.isEmpty()) {
            return null;
        }
        return values.size() == 1 && ownerAbove(field.getParent()) ? values.get(0) : values.toArray();
    }

    /** Whether the type is the row's own entity or one of its parents. */
    private boolean ownerAbove(IDataEntityType type) {
        for (Object o = rowContext; o instanceof DynamicObject; o = ((DynamicObject) o).getParent()) {
            if (((DynamicObject) o).getDataEntityType().getName().equals(type.getName())) {
                return true;
            }
        }
        return false;
    }

    /** The objects of the given type reachable from the row: itself or a parent, else the rows below it. */
    private List<DynamicObject> owners(IDataEntityType type) {
        List<DynamicObject> out = new ArrayList<>();
        for (Object o = rowContext; o instanceof DynamicObject; o = ((DynamicObject) o).getParent()) {
            if (((DynamicObject) o).getDataEntityType().getName().equals(type.getName())) {
                out.add((DynamicObject) o);
                return out;
            }
        }
        below(rowContext, type.getName(), out);
        return out;
    }

    private static void below(DynamicObject obj, String typeName, List<DynamicObject> out) {
        for (IDataEntityProperty p : obj.getDataEntityType().getProperties()) {
            if (p instanceof DynamicCollectionProperty) {
                for (DynamicObject row : (DynamicObjectCollection) obj.get(p.getName())) {
                    if (row.getDataEntityType().getName().equals(typeName)) {
                        out.add(row);
                    } else {
                        below(row, typeName, out);
                    }
                }
            }
        }
    }

    private static void collect(List<DynamicObject> owners, String[] segs, int i, List<Object> out) {
        for (DynamicObject owner : owners) {
            Object v = owner.get(segs[i]);
            for (int j = i + 1; j < segs.length && v instanceof DynamicObject; j++) {
                v = ((DynamicObject) v).get(segs[j]);
            }
            out.add(v);
        }
    }

    /** The property a key names, or null; for "material.number", the basedata's own "number". */
    public static IDataEntityProperty findProperty(MainEntityType mainEntityType, String key) {
        if (mainEntityType == null || key == null || key.isEmpty()) {
            return null;
        }
        String[] segs = key.split("\\.");
        int[] at = new int[1];
        IDataEntityProperty p = resolve(mainEntityType, segs, at);
        for (int i = at[0] + 1; p != null && i < segs.length; i++) {
            p = p instanceof BasedataProp
                    ? find(EntityMetadataCache.getDataEntityType(((BasedataProp) p).getBaseEntityId()), segs[i]) : null;
        }
        return p;
    }

    /** The field (or, for a key of entries only, the last entry) after the entry prefix; at[0] its index. */
    private static IDataEntityProperty resolve(DynamicObjectType scope, String[] segs, int[] at) {
        for (int i = 0; i < segs.length; i++) {
            IDataEntityProperty p = find(scope, segs[i]);
            if (!(p instanceof DynamicCollectionProperty) || i + 1 == segs.length) {
                at[0] = i;
                return p;
            }
            scope = ((DynamicCollectionProperty) p).getItemType();
        }
        return null;
    }

    /** The property of this level or of an entry below it. */
    private static IDataEntityProperty find(DynamicObjectType scope, String name) {
        IDataEntityProperty p = scope.getProperty(name);
        if (p != null) {
            return p;
        }
        for (IDataEntityProperty c : scope.getProperties()) {
            if (c instanceof DynamicCollectionProperty) {
                p = find(((DynamicCollectionProperty) c).getItemType(), name);
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }
}
