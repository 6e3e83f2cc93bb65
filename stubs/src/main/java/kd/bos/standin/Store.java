// Stand-in of the host platform: one in-memory store per tenant; loads hand out copies, saves store copies.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;

public final class Store {
    /** The form of the entity objects: its rows come from the metadata, the id of each is its number. */
    public static final String ENTITY_OBJECT = "bos_entityobject";
    private static final Map<String, Map<String, Map<Object, DynamicObject>>> TENANTS = new ConcurrentHashMap<>();

    static {
        BasedataProp.resolver = Store::reference;
    }

    private Store() {
    }

    /** Empties every tenant's store. */
    public static void reset() {
        TENANTS.clear();
    }

    /** The current tenant's tables as they are now; stored objects are replaced, never changed, so this is cheap. */
    public static Map<String, Map<Object, DynamicObject>> snapshot() {
        Map<String, Map<Object, DynamicObject>> snap = new LinkedHashMap<>();
        for (Map.Entry<String, Map<Object, DynamicObject>> t : TENANTS.computeIfAbsent(tenant(), k -> new ConcurrentHashMap<>()).entrySet()) {
            synchronized (t.getValue()) {
                snap.put(t.getKey(), new LinkedHashMap<>(t.getValue()));
            }
        }
        return snap;
    }

    /** Puts the current tenant's tables back as a snapshot held them. */
    public static void restore(Map<String, Map<Object, DynamicObject>> snap) {
        Map<String, Map<Object, DynamicObject>> tables = TENANTS.computeIfAbsent(tenant(), k -> new ConcurrentHashMap<>());
        tables.clear();
        for (Map.Entry<String, Map<Object, DynamicObject>> t : snap.entrySet()) {
            tables.put(t.getKey(), java.util.Collections.synchronizedMap(new LinkedHashMap<>(t.getValue())));
        }
    }

    /** Replaces a stored object as it is, without copying (for in-place updates that made a copy first). */
    static void put(String entity, DynamicObject obj) {
        table(entity).put(key(obj.getPkValue()), obj);
    }

    public static String tenant() {
        RequestContext ctx = RequestContext.get();
        return ctx == null || ctx.getTenantId() == null ? "" : ctx.getTenantId();
    }

    private static Map<Object, DynamicObject> table(String entity) {
        return TENANTS.computeIfAbsent(tenant(), t -> new ConcurrentHashMap<>())
                .computeIfAbsent(entity, e -> java.util.Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    public static DynamicObject newObject(String entity) {
        return new DynamicObject(Meta.type(entity));
    }

    /** Stores a copy of each object, giving ids to the object and its rows where they have none. */
    public static void save(DynamicObject... objects) {
        for (DynamicObject obj : objects) {
            assignIds(obj);
            obj.getDataEntityState().setFromDatabase(true);
            table(obj.getDataEntityType().getName()).put(key(obj.getPkValue()), copy(obj, null));
        }
    }

    private static void assignIds(DynamicObject obj) {
        if (isEmptyId(obj.getPkValue())) {
            obj.setPkValue(ID.genLongId());
        }
        for (IDataEntityProperty p : obj.getDataEntityType().getProperties()) {
            if (p instanceof DynamicCollectionProperty) {
                for (DynamicObject row : (DynamicObjectCollection) obj.get(p.getName())) {
                    assignIds(row);
                }
            }
        }
    }

    public static boolean isEmptyId(Object id) {
        return id == null || "".equals(id) || (id instanceof Number && ((Number) id).longValue() == 0L);
    }

    /** Numbers are kept under their long value, whatever their boxed type. */
    static Object key(Object pk) {
        return pk instanceof Number ? (Object) ((Number) pk).longValue() : pk;
    }

    public static void delete(String entity, Object pk) {
        table(entity).remove(key(pk));
    }

    /** A copy of the stored object, or null. */
    public static DynamicObject load(String entity, Object pk) {
        if (ENTITY_OBJECT.equals(entity)) {
            return entityObject(pk);
        }
        DynamicObject obj = table(entity).get(key(pk));
        return obj == null ? null : copy(obj, null);
    }

    /** Copies of the stored objects of the entity that pass all the filters, in the order stored. */
    public static List<DynamicObject> find(String entity, QFilter... filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject obj : stored(entity)) {
            if (Filters.match(obj, filters)) {
                found.add(copy(obj, null));
            }
        }
        return found;
    }

    /** The stored objects themselves (not copies); callers must not change them. */
    static Collection<DynamicObject> stored(String entity) {
        if (ENTITY_OBJECT.equals(entity)) {
            List<DynamicObject> all = new ArrayList<>();
            for (String number : Meta.numbers()) {
                all.add(entityObject(number));
            }
            return all;
        }
        Map<Object, DynamicObject> table = table(entity);
        synchronized (table) {
            return new ArrayList<>(table.values());
        }
    }

    private static DynamicObject entityObject(Object number) {
        if (!(number instanceof String) || !Meta.exists((String) number)) {
            return null;
        }
        DynamicObject obj = newObject(ENTITY_OBJECT);
        obj.set("id", number);
        obj.set("number", number);
        obj.set("name", Meta.form((String) number).getString("name"));
        return obj;
    }

    /** What a basedata field holds for an id: the referenced object as stored now, or null. */
    public static DynamicObject reference(String entity, Object id) {
        if (id instanceof DynamicObject) {
            id = ((DynamicObject) id).getPkValue();
        }
        if (ENTITY_OBJECT.equals(entity)) {
            return entityObject(id);
        }
        Object pk = id instanceof String && ((String) id).matches("-?\\d+") ? Long.valueOf((String) id) : id;
        DynamicObject obj = table(entity).get(key(pk));
        return obj == null ? null : copy(obj, null);
    }

    /** A deep copy; references are read again from the store, so they show the referenced object as it is now. */
    public static DynamicObject copy(DynamicObject src, Object parent) {
        DynamicObjectType type = src.getDataEntityType();
        DynamicObject dst = new DynamicObject(type);
        dst.setParent(parent);
        dst.getDataEntityState().setFromDatabase(src.getDataEntityState().getFromDatabase());
        for (IDataEntityProperty p : type.getProperties()) {
            Object v = src.get(p.getName());
            if (p instanceof DynamicCollectionProperty) {
                DynamicObjectCollection rows = (DynamicObjectCollection) dst.get(p.getName());
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    DynamicObject r = copy(row, dst);
                    Object seq = row.getDataEntityType().getProperty("seq") == null ? null : row.get("seq");
                    rows.add(r);
                    if (seq != null) {
                        r.set("seq", seq);
                    }
                }
            } else if (v instanceof DynamicObject && p instanceof BasedataProp) {
                DynamicObject now = reference(((BasedataProp) p).getBaseEntityId(), ((DynamicObject) v).getPkValue());
                dst.set(p.getName(), now != null ? now : copy((DynamicObject) v, null));
            } else {
                dst.set(p.getName(), v);
            }
        }
        return dst;
    }
}
