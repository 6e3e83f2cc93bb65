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
    /** Writes made inside TX.requiresNew/notSupported scopes: {tenant, entity, key, object (null: deleted), depth}. */
    private static final List<Object[]> KEPT = new ArrayList<>();
    /** How many TX.requiresNew/notSupported scopes are open. */
    private static int depth;

    static {
        BasedataProp.resolver = Store::reference;
    }

    private Store() {
    }

    /** Empties every tenant's store. */
    public static void reset() {
        TENANTS.clear();
        KEPT.clear();
        depth = 0;
    }

    /** A TX.requiresNew/notSupported scope opens: what is written in it outlives a rollback of the operation around it. */
    public static void beginScope() {
        depth++;
    }

    public static void endScope() {
        depth--;
    }

    /** The current tenant's tables as a snapshot held them, with the scope depth and writes kept so far. */
    public static final class Snapshot extends LinkedHashMap<String, Map<Object, DynamicObject>> {
        private static final long serialVersionUID = 1L;
        private final int kept = KEPT.size();
        private final int scopeDepth = depth;
    }

    /** The current tenant's tables as they are now; stored objects are replaced, never changed, so this is cheap. */
    public static Snapshot snapshot() {
        Snapshot snap = new Snapshot();
        for (Map.Entry<String, Map<Object, DynamicObject>> t : TENANTS.computeIfAbsent(tenant(), k -> new ConcurrentHashMap<>()).entrySet()) {
            synchronized (t.getValue()) {
                snap.put(t.getKey(), new LinkedHashMap<>(t.getValue()));
            }
        }
        return snap;
    }

    /**
     * Puts the current tenant's tables back as a snapshot held them, then writes again what was written since in
     * scopes opened inside the snapshot's own; the writes of the snapshot's own scope are undone for good.
     */
    public static void restore(Snapshot snap) {
        Map<String, Map<Object, DynamicObject>> tables = TENANTS.computeIfAbsent(tenant(), k -> new ConcurrentHashMap<>());
        tables.clear();
        for (Map.Entry<String, Map<Object, DynamicObject>> t : snap.entrySet()) {
            tables.put(t.getKey(), java.util.Collections.synchronizedMap(new LinkedHashMap<>(t.getValue())));
        }
        for (java.util.Iterator<Object[]> it = KEPT.subList(snap.kept, KEPT.size()).iterator(); it.hasNext();) {
            Object[] w = it.next();
            if (!tenant().equals(w[0])) {
                continue;
            }
            if ((int) w[4] <= snap.scopeDepth) {
                it.remove();
            } else {
                write((String) w[1], w[2], (DynamicObject) w[3]);
            }
        }
    }

    /** Stores (or, for null, removes) an object; inside a TX.requiresNew/notSupported scope the write is kept. */
    private static void write(String entity, Object key, DynamicObject obj) {
        if (obj == null) {
            table(entity).remove(key);
        } else {
            table(entity).put(key, obj);
        }
        if (depth > 0) {
            KEPT.add(new Object[] {tenant(), entity, key, obj, depth});
        }
    }

    /** Replaces a stored object as it is, without copying (for in-place updates that made a copy first). */
    static void put(String entity, DynamicObject obj) {
        write(entity, key(obj.getPkValue()), obj);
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
            write(obj.getDataEntityType().getName(), key(obj.getPkValue()), copy(obj, null));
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

    /** Removes the object; the cross-tenant links whose target it was go with it. */
    public static void delete(String entity, Object pk) {
        write(entity, key(pk), null);
        RequestContext ctx = RequestContext.get();
        if (pk instanceof Number && ctx != null) {
            CtLinks.dropTarget(tenant(), ctx.getAccountId(), entity, ((Number) pk).longValue());
        }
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
