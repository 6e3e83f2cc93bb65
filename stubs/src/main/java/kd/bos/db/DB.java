// Stand-in of the host platform: direct SQL on a route (the UPDATE statements the plug-ins run) and global ids.
package kd.bos.db;

import java.util.List;

import kd.bos.id.ID;
import kd.bos.standin.Sql;

public class DB {
    public static boolean execute(DBRoute route, String sql, Object[] params) {
        return Sql.update(sql, params) > 0;
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        int[] counts = new int[paramsList.size()];
        for (int i = 0; i < counts.length; i++) {
            counts[i] = Sql.update(sql, paramsList.get(i));
        }
        return counts;
    }

    public static long[] genGlobalLongIds(int count) {
        return ID.genLongIds(count);
    }
}
