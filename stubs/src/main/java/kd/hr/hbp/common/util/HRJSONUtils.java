/*
 * Stand-in for the HR platform's JSON helpers (hands on to fastjson).
 */
package kd.hr.hbp.common.util;

import java.util.Map;

import com.alibaba.fastjson.JSON;

public final class HRJSONUtils {

    private HRJSONUtils() {
    }

    @SuppressWarnings("rawtypes")
    public static Map convertJSONObjectToMap(Object json) {
        return json instanceof Map ? (Map) json : JSON.parseObject(String.valueOf(json));
    }

    /** The value as a Long; null when absent or blank. */
    public static Long getLongValOfCustomParam(Object value) {
        if (value == null || String.valueOf(value).trim().isEmpty()) {
            return null;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(String.valueOf(value).trim());
    }
}
