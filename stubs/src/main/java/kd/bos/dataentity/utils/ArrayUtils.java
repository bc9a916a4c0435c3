/*
 * Stand-in for the platform's array helper.
 */
package kd.bos.dataentity.utils;

public final class ArrayUtils {

    private ArrayUtils() {
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean contains(Object[] array, Object value) {
        return org.apache.commons.lang3.ArrayUtils.contains(array, value);
    }
}
