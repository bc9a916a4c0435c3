/*
 * Turns one value of a result map into text.
 */
package kd.sihc.soebs.business.domain.cadrecv.impl;

import java.util.Map;

/**
 * 干部履历字段取值服务。
 */
public final class CadreFieldService {

    private CadreFieldService() {
    }

    /**
     * 取结果中字段的文本值，没有或为空时返回空串。
     */
    public static String getValue(Map<String, Object> resultMap, String key) {
        Object value = resultMap.get(key);
        // Both a missing key and a null value give "". Any other value uses toString; for example,
        // an Integer 3 gives "3".
        return value == null ? "" : value.toString();
    }
}
