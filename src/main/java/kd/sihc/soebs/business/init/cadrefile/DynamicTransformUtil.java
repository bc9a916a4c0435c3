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
     * Puts the reference's id under "key_id" (for example "depemp_id"); a null reference puts
     * nothing.
     */
    public static void setBaseData(String key, DynamicObject baseData, Map<String, Object> map) {
        if (baseData == null) {
            return;
        }
        map.put(key + "_id", baseData.getPkValue());
    }
}
