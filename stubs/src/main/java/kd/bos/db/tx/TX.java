// Stand-in of the host platform: opens transaction scopes; the open handles of a thread nest.
package kd.bos.db.tx;

import java.util.ArrayDeque;
import java.util.Deque;

public class TX {

    private static final ThreadLocal<Deque<TXHandle>> OPEN = ThreadLocal.withInitial(ArrayDeque::new);

    public static TXHandle requiresNew() {
        return open(null, true);
    }

    public static TXHandle requiresNew(String name) {
        return open(name, true);
    }

    public static TXHandle notSupported() {
        return open(null, false);
    }

    public static TXHandle current() {
        return OPEN.get().peek();
    }

    private static TXHandle open(String name, boolean requiresNew) {
        TXHandle handle = new TXHandle(name, requiresNew);
        OPEN.get().push(handle);
        return handle;
    }

    static void closed(TXHandle handle) {
        OPEN.get().remove(handle);
    }
}
