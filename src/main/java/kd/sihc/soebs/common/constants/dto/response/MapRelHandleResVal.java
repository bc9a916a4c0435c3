/*
 * Wraps a mapping result as a map from target form key to the unsaved target objects built for it.
 * The reference is final but is neither copied nor wrapped, so callers can still change its
 * contents.
 */
package kd.sihc.soebs.common.constants.dto.response;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 映射结果：目标单据标识 -> 映射生成的目标单据对象（未保存）
 */
public class MapRelHandleResVal {

    private final Map<String, List<DynamicObject>> tgtObjMap;

    public MapRelHandleResVal(Map<String, List<DynamicObject>> tgtObjMap) {
        this.tgtObjMap = tgtObjMap;
    }

    public Map<String, List<DynamicObject>> getTgtObjMap() {
        return tgtObjMap;
    }
}
