// Stand-in of the host platform: handle of a transaction scope; marks rollback and closes.
package kd.bos.db.tx;

import kd.bos.standin.Store;

public class TXHandle implements AutoCloseable {

    private boolean rollback;

    TXHandle() {
        Store.beginScope();
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        Store.endScope();
    }
}
