/*
 * Static helper with no state; setBaseData writes at most one entry per call and overwrites any
 * existing value under the same key.
 */
package kd.sihc.soebs.business.init.cadrefile;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 将基础数据（引用）平铺到map
 */
public final class DynamicTransformUtil {

    private DynamicTransformUtil() {
    }

    /**
     * 把引用的id放在“key_id”下（例如“depemp_id”）；引用为空时不放
     */
    public static void setBaseData(String key, DynamicObject baseData, Map<String, Object> map) {
        if (baseData == null) {
            return;
        }
        map.put(key + "_id", baseData.getPkValue());
    }
}
