/*
 * Stand-in for the platform's app metadata cache: an app's id by its number, from the store
 * entity standin_app (number, id); an app with no row there has its number as its id.
 */
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public final class AppMetadataCache {

    private AppMetadataCache() {
    }

    public static AppInfo getAppInfo(String number) {
        for (DynamicObject app : Store.rows("standin_app")) {
            if (QFilter.same(app.get("number"), number)) {
                return new AppInfo(String.valueOf(app.getPkValue()));
            }
        }
        return new AppInfo(number);
    }

    /** The app's metadata: its id. */
    public static final class AppInfo {
        private final String id;

        AppInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
