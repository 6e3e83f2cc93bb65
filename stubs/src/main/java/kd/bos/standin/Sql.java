// Stand-in of the host platform: applies the plug-ins' UPDATE statements to the store (t_<form> is the form, f<field> the field, fid the id).
package kd.bos.standin;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;

public final class Sql {
    private static final Pattern UPDATE = Pattern.compile("(?is)\\s*update\\s+t_(\\w+)\\s+set\\s+(.*?)\\s+where\\s+fid\\s*=\\s*\\?\\s*");
    private static final Pattern ADD = Pattern.compile("(?i)f(\\w+)\\s*\\+\\s*(\\d+)");

    private Sql() {
    }

    /** Runs one "update t_x set fa = ?, fb = fb + 1 where fid = ?"; returns the number of rows changed. */
    public static int update(String sql, Object[] params) {
        Matcher m = UPDATE.matcher(sql);
        if (!m.matches()) {
            throw new IllegalArgumentException("The stand-in runs no such SQL: " + sql);
        }
        String entity = m.group(1);
        Object id = params[params.length - 1];
        DynamicObject obj = Store.load(entity, id);
        if (obj == null) {
            return 0;
        }
        int p = 0;
        for (String assign : m.group(2).split(",")) {
            String[] sides = assign.split("=", 2);
            String field = sides[0].trim().substring(1);
            String rhs = sides[1].trim();
            Matcher add = ADD.matcher(rhs);
            if ("?".equals(rhs)) {
                obj.set(field, params[p++]);
            } else if (add.matches()) {
                BigDecimal now = obj.getBigDecimal(add.group(1)).add(new BigDecimal(add.group(2)));
                Object old = obj.get(field);
                obj.set(field, old instanceof Integer ? (Object) now.intValue() : old instanceof Long ? (Object) now.longValue() : now);
            } else {
                throw new IllegalArgumentException("The stand-in runs no such assignment: " + assign);
            }
        }
        Store.put(entity, obj);
        return 1;
    }
}
