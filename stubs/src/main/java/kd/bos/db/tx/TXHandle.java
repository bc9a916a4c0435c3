/*
 * Stand-in for the platform's transaction handle: after markRollback, closing the outermost handle
 * restores the store as it was when that handle opened.
 */
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    private final Object snapshot;
    private boolean rollback;

    TXHandle(Object snapshot) {
        this.snapshot = snapshot;
    }

    public void markRollback() {
        rollback = true;
        TX.markRollback();
    }

    @Override
    public void close() {
        TX.close(this, snapshot, rollback);
    }
}
