// Stand-in of the host platform: flat queries; a select list such as "id, group.number, entry.qty as q" gives one row per entry row.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntryType;
import kd.bos.orm.query.QFilter;

public final class Query {
    private final String entity;
    private final List<String> paths = new ArrayList<>();
    private final List<String> names = new ArrayList<>();

    public Query(String entity, String select) {
        this.entity = entity;
        for (String item : select.split(",")) {
            String[] parts = item.trim().split("(?i)\\s+as\\s+");
            if (!parts[0].isEmpty()) {
                paths.add(parts[0].trim());
                names.add(parts.length > 1 ? parts[1].trim() : parts[0].trim());
            }
        }
    }

    public String[] names() {
        return names.toArray(new String[0]);
    }

    /** The rows that pass the filters, each holding the selected values in order. */
    public List<Object[]> rows(QFilter[] filters, String orderBys) {
        DynamicObjectType main = Meta.type(entity);
        List<String> chain = new ArrayList<>();
        for (String p : paths) {
            longer(chain, entryChain(main, p));
        }
        for (String p : filterPaths(filters)) {
            longer(chain, entryChain(main, p));
        }
        List<Object[]> keyed = new ArrayList<>();
        String[] orders = orderBys == null || orderBys.trim().isEmpty() ? new String[0] : orderBys.split(",");
        for (DynamicObject obj : Store.stored(entity)) {
            for (Map<String, DynamicObject> ctx : contexts(obj, chain)) {
                if (!Filters.match(obj, ctx, filters)) {
                    continue;
                }
                Object[] row = new Object[paths.size() + orders.length];
                for (int i = 0; i < paths.size(); i++) {
                    row[i] = value(obj, paths.get(i), ctx);
                }
                for (int i = 0; i < orders.length; i++) {
                    row[paths.size() + i] = value(obj, orders[i].trim().split("\\s+")[0], ctx);
                }
                keyed.add(row);
            }
        }
        for (int i = orders.length - 1; i >= 0; i--) {
            final int at = paths.size() + i;
            Comparator<Object[]> cmp = (a, b) -> Filters.order(a[at], b[at]);
            keyed.sort(orders[i].trim().toLowerCase().endsWith(" desc") ? cmp.reversed() : cmp);
        }
        List<Object[]> rows = new ArrayList<>();
        for (Object[] r : keyed) {
            Object[] row = new Object[paths.size()];
            System.arraycopy(r, 0, row, 0, row.length);
            rows.add(row);
        }
        return rows;
    }

    /** The rows as DynamicObjects whose properties are the selected names. */
    public DynamicObjectCollection collection(QFilter[] filters, String orderBys) {
        DynamicObjectType type = new DynamicObjectType();
        type.setName(entity);
        for (String n : names) {
            DynamicProperty p = new DynamicProperty();
            p.setName(n);
            type.registerProperty(p);
        }
        DynamicObjectCollection result = new DynamicObjectCollection(type, null);
        for (Object[] row : rows(filters, orderBys)) {
            DynamicObject obj = new DynamicObject(type);
            for (int i = 0; i < row.length; i++) {
                obj.set(names.get(i), row[i]);
            }
            result.add(obj);
        }
        return result;
    }

    private static Object value(DynamicObject obj, String path, Map<String, DynamicObject> ctx) {
        List<Object> vs = Filters.values(obj, path, ctx);
        Object v = vs.isEmpty() ? null : vs.get(0);
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        return v instanceof kd.bos.dataentity.entity.LocaleString ? ((kd.bos.dataentity.entity.LocaleString) v).getLocaleValue() : v;
    }

    private static void longer(List<String> chain, List<String> other) {
        if (other.size() > chain.size()) {
            chain.clear();
            chain.addAll(other);
        }
    }

    private static List<String> filterPaths(QFilter[] filters) {
        List<String> out = new ArrayList<>();
        if (filters != null) {
            for (QFilter f : filters) {
                collect(f, out);
            }
        }
        return out;
    }

    private static void collect(QFilter f, List<String> out) {
        if (f == null) {
            return;
        }
        if (!f.getProperty().trim().matches("-?\\d+")) {
            out.add(f.getProperty().trim());
        }
        for (Object[] nest : f.getNests()) {
            collect((QFilter) nest[1], out);
        }
    }

    /** The entries a path goes through, from the main entity down. */
    private static List<String> entryChain(DynamicObjectType main, String path) {
        List<String> chain = new ArrayList<>();
        DynamicObjectType cur = main;
        for (String seg : path.split("\\.")) {
            DynamicProperty p = cur.getProperty(seg);
            while (p == null) {
                String e = Filters.entryHolding(cur, seg);
                if (e == null) {
                    return chain;
                }
                chain.add(e);
                cur = ((DynamicCollectionProperty) cur.getProperty(e)).getItemType();
                p = cur.getProperty(seg);
            }
            if (!(p instanceof DynamicCollectionProperty) || !(((DynamicCollectionProperty) p).getItemType() instanceof EntryType)) {
                return chain;
            }
            chain.add(seg);
            cur = ((DynamicCollectionProperty) p).getItemType();
        }
        return chain;
    }

    /** One context a row of the deepest entry in the chain (an empty entry gives one context with no row). */
    private static List<Map<String, DynamicObject>> contexts(DynamicObject obj, List<String> chain) {
        List<Map<String, DynamicObject>> out = new ArrayList<>();
        expand(obj, chain, 0, new HashMap<>(), out);
        return out;
    }

    private static void expand(DynamicObject cur, List<String> chain, int i, Map<String, DynamicObject> ctx,
            List<Map<String, DynamicObject>> out) {
        if (i == chain.size()) {
            out.add(new HashMap<>(ctx));
            return;
        }
        DynamicObjectCollection rows = cur == null ? null : cur.getDynamicObjectCollection(chain.get(i));
        if (rows == null || rows.isEmpty()) {
            ctx.put(chain.get(i), null);
            expand(null, chain, i + 1, ctx, out);
        } else {
            for (DynamicObject row : rows) {
                ctx.put(chain.get(i), row);
                expand(row, chain, i + 1, ctx, out);
            }
        }
        ctx.remove(chain.get(i));
    }
}
