// Stand-in of the host platform: direct SQL on a route and global id generation.
package kd.bos.db;

import java.util.List;

public class DB {

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static long[] genGlobalLongIds(int count) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
