/*
 * Stand-in for the personnel SDK's base-data helper: stamps the creator and creation time where
 * missing, and the modifier and modification time, from the current user and clock.
 */
package kd.sdk.hr.hspm.business.helper;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;

public final class BasedataHelper {

    private BasedataHelper() {
    }

    public static void setInitData(DynamicObject object) {
        long user = RequestContext.get().getCurrUserId();
        Date now = new Date();
        if (object.get("createtime") == null) {
            object.set("creator", user);
            object.set("createtime", now);
        }
        object.set("modifier", user);
        object.set("modifytime", now);
    }
}
