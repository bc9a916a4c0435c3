/*
 * Stand-in for the platform's permission-item cache: an item's name by its id, from the store
 * entity standin_permitem (id, name); an item with no row there has its id as its name.
 */
package kd.bos.permission.cache.helper;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public final class PermItemHelper {

    private PermItemHelper() {
    }

    public static String getPermItemNameById(String permItemId) {
        DynamicObject item = Store.get("standin_permitem", permItemId);
        return item == null ? permItemId : item.getString("name");
    }
}
