// Stand-in of the host platform: an in-memory DataSet (rows read once, in order; derived sets read the remaining rows).
package kd.bos.standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

/**
 * Keeps every row in one list behind a read position: next, and each derived set (select, orderBy,
 * union, leftJoin, groupBy), reads from that position and moves it to the end, while copy clones
 * the unread rows and leaves the position as it is. Columns are found by exact name, and an
 * unknown name throws. Joins and unions cast the other set to MemDataSet. Group keys and join keys
 * compare numbers by value and dates by time. Each sum comes out as a BigDecimal.
 */
public class MemDataSet implements DataSet {

    private final String[] fieldNames;
    private final Map<String, Integer> index = new HashMap<>();
    private final List<Object[]> rows;
    private int pos;

    public MemDataSet(String[] fieldNames, List<Object[]> rows) {
        this.fieldNames = fieldNames.clone();
        for (int i = 0; i < fieldNames.length; i++) {
            if (index.put(fieldNames[i], i) != null) {
                throw new IllegalArgumentException("Duplicate column " + fieldNames[i]);
            }
        }
        this.rows = new ArrayList<>(rows);
        for (Object[] row : rows) {
            if (row.length != fieldNames.length) {
                throw new IllegalArgumentException("Row of " + row.length + " values for " + fieldNames.length + " columns");
            }
        }
    }

    @Override
    public boolean hasNext() {
        return pos < rows.size();
    }

    @Override
    public Row next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return new MemRow(rows.get(pos++));
    }

    @Override
    public Iterator<Row> iterator() {
        return new Iterator<Row>() {
            @Override
            public boolean hasNext() {
                return MemDataSet.this.hasNext();
            }

            @Override
            public Row next() {
                return MemDataSet.this.next();
            }
        };
    }

    @Override
    public void close() {
        pos = rows.size();
    }

    @Override
    public RowMeta getRowMeta() {
        return new RowMeta() {
            @Override
            public String[] getFieldNames() {
                return fieldNames.clone();
            }

            @Override
            public Field getField(String name) {
                return index.containsKey(name) ? new MemField(name) : null;
            }
        };
    }

    @Override
    public DataSet copy() {
        List<Object[]> copied = new ArrayList<>();
        for (int i = pos; i < rows.size(); i++) {
            copied.add(rows.get(i).clone());
        }
        return new MemDataSet(fieldNames, copied);
    }

    /** Reads (and so uses up) the remaining rows. */
    private List<Object[]> take() {
        List<Object[]> rest = new ArrayList<>(rows.subList(pos, rows.size()));
        pos = rows.size();
        return rest;
    }

    private int col(String name) {
        Integer i = index.get(name);
        if (i == null) {
            throw new IllegalArgumentException("No column " + name + " in " + Arrays.toString(fieldNames));
        }
        return i;
    }

    @Override
    public DataSet select(String[] exprs) {
        String[] names = new String[exprs.length];
        int[] cols = new int[exprs.length];
        for (int i = 0; i < exprs.length; i++) {
            String[] sa = sourceAndAlias(exprs[i]);
            cols[i] = col(sa[0]);
            names[i] = sa[1];
        }
        List<Object[]> out = new ArrayList<>();
        for (Object[] row : take()) {
            Object[] r = new Object[cols.length];
            for (int i = 0; i < cols.length; i++) {
                r[i] = row[cols[i]];
            }
            out.add(r);
        }
        return new MemDataSet(names, out);
    }

    /** "a" gives {a, a}; "a as b" gives {a, b}. */
    private static String[] sourceAndAlias(String expr) {
        String[] parts = expr.trim().split("(?i)\\s+as\\s+");
        if (parts.length == 2) {
            return new String[] {parts[0].trim(), parts[1].trim()};
        }
        return new String[] {parts[0], parts[0]};
    }

    @Override
    public DataSet orderBy(String[] fields) {
        final int[] cols = new int[fields.length];
        final boolean[] desc = new boolean[fields.length];
        for (int i = 0; i < fields.length; i++) {
            String[] parts = fields[i].trim().split("\\s+");
            if (parts.length > 2 || (parts.length == 2 && !parts[1].equalsIgnoreCase("asc") && !parts[1].equalsIgnoreCase("desc"))) {
                throw new IllegalArgumentException("Bad order " + fields[i]);
            }
            cols[i] = col(parts[0]);
            desc[i] = parts.length == 2 && parts[1].equalsIgnoreCase("desc");
        }
        List<Object[]> out = take();
        Collections.sort(out, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] a, Object[] b) {
                for (int i = 0; i < cols.length; i++) {
                    int c = compareValues(a[cols[i]], b[cols[i]]);
                    if (c != 0) {
                        return desc[i] ? -c : c;
                    }
                }
                return 0;
            }
        });
        return new MemDataSet(fieldNames, out);
    }

    /** Nulls first, numbers by value, dates by time, else natural order. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return decimal(a).compareTo(decimal(b));
        }
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    private static BigDecimal decimal(Object n) {
        return n instanceof BigDecimal ? (BigDecimal) n : new BigDecimal(n.toString());
    }

    /** A value as a map key: numbers by value whatever their boxed type. */
    private static Object keyOf(Object v) {
        if (v instanceof Number) {
            BigDecimal d = decimal(v);
            return d.signum() == 0 ? BigDecimal.ZERO : d.stripTrailingZeros();
        }
        if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        return v;
    }

    @Override
    public JoinDataSet leftJoin(DataSet other) {
        return new Join(this, (MemDataSet) other);
    }

    @Override
    public GroupbyDataSet groupBy(String[] groupFields) {
        return new GroupBy(this, groupFields);
    }

    @Override
    public DataSet union(DataSet other) {
        MemDataSet o = (MemDataSet) other;
        if (o.fieldNames.length != fieldNames.length) {
            throw new IllegalArgumentException("Union of " + Arrays.toString(fieldNames) + " and " + Arrays.toString(o.fieldNames));
        }
        int[] cols = new int[fieldNames.length];
        for (int i = 0; i < fieldNames.length; i++) {
            cols[i] = o.col(fieldNames[i]);
        }
        List<Object[]> out = take();
        for (Object[] row : o.take()) {
            Object[] r = new Object[cols.length];
            for (int i = 0; i < cols.length; i++) {
                r[i] = row[cols[i]];
            }
            out.add(r);
        }
        return new MemDataSet(fieldNames, out);
    }

    private final class MemRow implements Row {
        private final Object[] values;

        MemRow(Object[] values) {
            this.values = values;
        }

        @Override
        public Object get(String field) {
            return values[col(field)];
        }

        @Override
        public Long getLong(String field) {
            Object v = get(field);
            if (v == null || v instanceof Long) {
                return (Long) v;
            }
            return v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString().trim());
        }

        @Override
        public String getString(String field) {
            Object v = get(field);
            return v == null ? null : v.toString();
        }
    }

    private static final class MemField implements Field {
        private final String name;

        MemField(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private static final class Join implements JoinDataSet {
        private final MemDataSet left;
        private final MemDataSet right;
        private final List<String> leftKeys = new ArrayList<>();
        private final List<String> rightKeys = new ArrayList<>();
        private String[] leftFields;
        private String[] rightFields;

        Join(MemDataSet left, MemDataSet right) {
            this.left = left;
            this.right = right;
        }

        @Override
        public JoinDataSet on(String leftField, String rightField) {
            left.col(leftField);
            right.col(rightField);
            leftKeys.add(leftField);
            rightKeys.add(rightField);
            return this;
        }

        @Override
        public JoinDataSet select(String[] leftFields, String[] rightFields) {
            this.leftFields = leftFields.clone();
            this.rightFields = rightFields.clone();
            return this;
        }

        @Override
        public DataSet finish() {
            if (leftKeys.isEmpty()) {
                throw new IllegalStateException("Join without on");
            }
            String[] lf = leftFields == null ? left.fieldNames : leftFields;
            String[] rf = rightFields == null ? right.fieldNames : rightFields;
            int[] lcols = new int[lf.length];
            int[] rcols = new int[rf.length];
            String[] names = new String[lf.length + rf.length];
            for (int i = 0; i < lf.length; i++) {
                String[] sa = sourceAndAlias(lf[i]);
                lcols[i] = left.col(sa[0]);
                names[i] = sa[1];
            }
            for (int i = 0; i < rf.length; i++) {
                String[] sa = sourceAndAlias(rf[i]);
                rcols[i] = right.col(sa[0]);
                names[lf.length + i] = sa[1];
            }
            int[] lk = cols(left, leftKeys);
            int[] rk = cols(right, rightKeys);
            Map<List<Object>, List<Object[]>> byKey = new HashMap<>();
            for (Object[] row : right.take()) {
                List<Object> key = key(row, rk);
                if (key != null) {
                    List<Object[]> list = byKey.get(key);
                    if (list == null) {
                        list = new ArrayList<>();
                        byKey.put(key, list);
                    }
                    list.add(row);
                }
            }
            List<Object[]> out = new ArrayList<>();
            for (Object[] row : left.take()) {
                List<Object> key = key(row, lk);
                List<Object[]> matches = key == null ? null : byKey.get(key);
                if (matches == null) {
                    matches = Collections.singletonList(null);
                }
                for (Object[] match : matches) {
                    Object[] r = new Object[names.length];
                    for (int i = 0; i < lcols.length; i++) {
                        r[i] = row[lcols[i]];
                    }
                    for (int i = 0; i < rcols.length; i++) {
                        r[lcols.length + i] = match == null ? null : match[rcols[i]];
                    }
                    out.add(r);
                }
            }
            return new MemDataSet(names, out);
        }

        private static int[] cols(MemDataSet ds, List<String> names) {
            int[] cols = new int[names.size()];
            for (int i = 0; i < cols.length; i++) {
                cols[i] = ds.col(names.get(i));
            }
            return cols;
        }

        /** The join key of a row, or null when a key value is null (null never matches). */
        private static List<Object> key(Object[] row, int[] cols) {
            List<Object> key = new ArrayList<>(cols.length);
            for (int c : cols) {
                if (row[c] == null) {
                    return null;
                }
                key.add(keyOf(row[c]));
            }
            return key;
        }
    }

    private static final class GroupBy implements GroupbyDataSet {
        private final MemDataSet source;
        private final String[] groupFields;
        private final List<String> sums = new ArrayList<>();

        GroupBy(MemDataSet source, String[] groupFields) {
            this.source = source;
            this.groupFields = groupFields.clone();
            for (String f : groupFields) {
                source.col(f);
            }
        }

        @Override
        public GroupbyDataSet sum(String field) {
            source.col(field);
            sums.add(field);
            return this;
        }

        @Override
        public DataSet finish() {
            int g = groupFields.length;
            int[] gcols = new int[g];
            int[] scols = new int[sums.size()];
            String[] names = new String[g + sums.size()];
            for (int i = 0; i < g; i++) {
                gcols[i] = source.col(groupFields[i]);
                names[i] = groupFields[i];
            }
            for (int i = 0; i < scols.length; i++) {
                scols[i] = source.col(sums.get(i));
                names[g + i] = sums.get(i);
            }
            Map<List<Object>, Object[]> groups = new LinkedHashMap<>();
            for (Object[] row : source.take()) {
                List<Object> key = new ArrayList<>(g);
                for (int c : gcols) {
                    key.add(keyOf(row[c]));
                }
                Object[] out = groups.get(key);
                if (out == null) {
                    out = new Object[names.length];
                    for (int i = 0; i < g; i++) {
                        out[i] = row[gcols[i]];
                    }
                    groups.put(key, out);
                }
                for (int i = 0; i < scols.length; i++) {
                    Object v = row[scols[i]];
                    if (v != null) {
                        BigDecimal d = v instanceof Number ? decimal(v) : new BigDecimal(v.toString().trim());
                        out[g + i] = out[g + i] == null ? d : ((BigDecimal) out[g + i]).add(d);
                    }
                }
            }
            return new MemDataSet(names, new ArrayList<>(groups.values()));
        }
    }
}
