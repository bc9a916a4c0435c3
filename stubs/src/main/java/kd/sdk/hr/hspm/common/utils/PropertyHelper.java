/*
 * Stand-in for the personnel SDK's property helper: whether the object's entity has the property.
 */
package kd.sdk.hr.hspm.common.utils;

import kd.bos.dataentity.entity.DynamicObject;

public final class PropertyHelper {

    private PropertyHelper() {
    }

    public static boolean existProperty(DynamicObject object, String name) {
        return object != null && object.getDynamicObjectType().getProperty(name) != null;
    }
}
