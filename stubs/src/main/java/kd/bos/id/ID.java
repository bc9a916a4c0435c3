/*
 * Stand-in for the platform's id generator: new ids from the store's counter.
 */
package kd.bos.id;

import java.util.UUID;

import standin.Store;

public final class ID {

    private ID() {
    }

    public static long genLongId() {
        return Store.newId();
    }

    public static UUID randomUUID() {
        return UUID.randomUUID();
    }
}
