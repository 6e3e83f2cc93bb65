// Stand-in of the host platform: evaluates QFilters on objects; dotted paths go through references and entries.
package kd.bos.standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

/**
 * Evaluates QFilter trees against in-memory DynamicObjects: a filter's own condition is computed
 * first, then its nests are folded in left to right with and/or and no precedence. A dotted path
 * collects every value it reaches. It goes through references, and through each entry row unless
 * that entry is fixed in rows. A name missing on an object gets the key of the entry holding it
 * put in front. The condition holds when any collected value passes.
 */
public final class Filters {
    private Filters() {
    }

    /** Whether the object passes every filter; an entry condition holds when a row meets it. */
    public static boolean match(DynamicObject obj, QFilter... filters) {
        return match(obj, Collections.emptyMap(), filters);
    }

    /** As match, with rows fixed for some entries (a flat query row); conditions on those entries read those rows. */
    public static boolean match(DynamicObject obj, Map<String, DynamicObject> rows, QFilter... filters) {
        if (filters == null) {
            return true;
        }
        for (QFilter f : filters) {
            if (f != null && !eval(obj, rows, f)) {
                return false;
            }
        }
        return true;
    }

    private static boolean eval(DynamicObject obj, Map<String, DynamicObject> rows, QFilter f) {
        boolean result = simple(obj, rows, f);
        for (Object[] nest : f.getNests()) {
            boolean other = eval(obj, rows, (QFilter) nest[1]);
            result = "and".equals(nest[0]) ? result && other : result || other;
        }
        return result;
    }

    private static boolean simple(DynamicObject obj, Map<String, DynamicObject> rows, QFilter f) {
        String prop = f.getProperty().trim();
        if (prop.matches("-?\\d+")) {
            return compare(Long.valueOf(prop), f.getCP(), f.getValue());
        }
        for (Object v : values(obj, prop, rows)) {
            if (compare(v, f.getCP(), f.getValue())) {
                return true;
            }
        }
        return false;
    }

    /** The values a path reaches from the object: several where it goes through an entry not fixed in rows. */
    public static List<Object> values(DynamicObject obj, String path, Map<String, DynamicObject> rows) {
        List<Object> out = new ArrayList<>();
        walk(obj, path.split("\\."), 0, rows, out);
        return out;
    }

    private static void walk(Object cur, String[] segs, int i, Map<String, DynamicObject> rows, List<Object> out) {
        if (i == segs.length) {
            out.add(cur);
            return;
        }
        if (!(cur instanceof DynamicObject)) {
            out.add(null);
            return;
        }
        DynamicObject obj = (DynamicObject) cur;
        String name = segs[i];
        if (!obj.containsProperty(name)) {
            String entry = entryHolding(obj.getDataEntityType(), name);
            if (entry == null) {
                throw new IllegalArgumentException("Property " + name + " is not in " + obj.getDataEntityType().getName());
            }
            String[] longer = new String[segs.length + 1];
            System.arraycopy(segs, 0, longer, 0, i);
            longer[i] = entry;
            System.arraycopy(segs, i, longer, i + 1, segs.length - i);
            walk(obj, longer, i, rows, out);
            return;
        }
        Object v = obj.get(name);
        if (v instanceof DynamicObjectCollection) {
            DynamicObject fixed = rows.get(name);
            if (rows.containsKey(name)) {
                walk(fixed, segs, i + 1, rows, out);
            } else {
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    walk(row, segs, i + 1, rows, out);
                }
            }
            return;
        }
        walk(v, segs, i + 1, rows, out);
    }

    /** The key of the entry (at any depth) under this type that has the property, or null. */
    static String entryHolding(DynamicObjectType type, String name) {
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof DynamicCollectionProperty) {
                DynamicObjectType item = ((DynamicCollectionProperty) p).getItemType();
                if (item.getProperty(name) != null || entryHolding(item, name) != null) {
                    return p.getName();
                }
            }
        }
        return null;
    }

    /** Compares a value with an operand as the field's type: numbers by value, booleans against "1"/"0". */
    public static boolean compare(Object v, String cp, Object operand) {
        v = plain(v);
        switch (cp) {
            case "=":
                return same(v, operand);
            case "<>":
            case "!=":
                return !same(v, operand);
            case ">":
                return order(v, operand) > 0;
            case ">=":
                return order(v, operand) >= 0;
            case "<":
                return order(v, operand) < 0;
            case "<=":
                return order(v, operand) <= 0;
            case "in":
                return anySame(v, operand);
            case "not in":
                return !anySame(v, operand);
            case "like":
                return v != null && like(v.toString(), String.valueOf(operand));
            case "not like":
                return v == null || !like(v.toString(), String.valueOf(operand));
            case "is null":
                return v == null || "".equals(v);
            case "is not null":
                return v != null && !"".equals(v);
            default:
                throw new IllegalArgumentException("Unknown compare operator " + cp);
        }
    }

    private static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof LocaleString) {
            return ((LocaleString) v).getLocaleValue();
        }
        return v;
    }

    private static boolean anySame(Object v, Object operand) {
        Collection<?> items = operand instanceof Collection ? (Collection<?>) operand
                : operand instanceof Object[] ? Arrays.asList((Object[]) operand) : operand instanceof long[]
                        ? longs((long[]) operand) : Collections.singletonList(operand);
        for (Object item : items) {
            if (same(v, item)) {
                return true;
            }
        }
        return false;
    }

    private static List<Long> longs(long[] arr) {
        List<Long> list = new ArrayList<>();
        for (long l : arr) {
            list.add(l);
        }
        return list;
    }

    public static boolean same(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            // an empty reference is id 0 in the host's store
            Object other = a == null ? b : a;
            return other == null || "".equals(other) || other instanceof Number && number(other).signum() == 0;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return truth(a) == truth(b);
        }
        BigDecimal na = number(a);
        BigDecimal nb = number(b);
        if (na != null && nb != null && (a instanceof Number || b instanceof Number)) {
            return na.compareTo(nb) == 0;
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).getTime() == ((Date) b).getTime();
        }
        return a.toString().equals(b.toString());
    }

    private static boolean truth(Object o) {
        return o instanceof Boolean ? (Boolean) o : "1".equals(o.toString()) || "true".equalsIgnoreCase(o.toString());
    }

    private static BigDecimal number(Object o) {
        if (o instanceof BigDecimal) {
            return (BigDecimal) o;
        }
        if (o instanceof Number) {
            return new BigDecimal(o.toString());
        }
        if (o instanceof String && ((String) o).trim().matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal(((String) o).trim());
        }
        return null;
    }

    /** Orders two values: nulls first, numbers by value, dates by time, else as text. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int order(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        BigDecimal na = number(a);
        BigDecimal nb = number(b);
        if (na != null && nb != null) {
            return na.compareTo(nb);
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    private static boolean like(String text, String pattern) {
        StringBuilder re = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            re.append(c == '%' ? ".*" : c == '_' ? "." : java.util.regex.Pattern.quote(String.valueOf(c)));
        }
        return text.matches(re.toString());
    }
}
