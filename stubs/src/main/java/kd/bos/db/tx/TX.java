/*
 * Stand-in for the platform's transactions over the in-memory store.
 */
package kd.bos.db.tx;

import standin.Store;

public final class TX {

    private static int depth;
    private static boolean rollback;

    private TX() {
    }

    public static synchronized TXHandle required() {
        return required("standin");
    }

    public static synchronized TXHandle required(String name) {
        Object snapshot = depth == 0 ? Store.snapshot() : null;
        if (depth == 0) {
            rollback = false;
        }
        depth++;
        return new TXHandle(snapshot);
    }

    static synchronized void markRollback() {
        rollback = true;
    }

    /**
     * Handle and marked are ignored: any markRollback since the outermost open restores that
     * open's snapshot.
     */
    static synchronized void close(TXHandle handle, Object snapshot, boolean marked) {
        depth--;
        if (depth == 0 && rollback && snapshot != null) {
            Store.restore(snapshot);
        }
    }
}
