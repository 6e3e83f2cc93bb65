// Stand-in of the host platform: handle of a transaction scope; marks rollback and closes.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    private final String name;
    private final boolean requiresNew;
    private boolean rollback;
    private boolean closed;

    TXHandle(String name, boolean requiresNew) {
        this.name = name;
        this.requiresNew = requiresNew;
    }

    public String getName() {
        return name;
    }

    public boolean isRequiresNew() {
        return requiresNew;
    }

    public void markRollback() {
        rollback = true;
    }

    public boolean isRollback() {
        return rollback;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        if (!closed) {
            closed = true;
            TX.closed(this);
        }
    }
}
