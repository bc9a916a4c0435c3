/*
 * Declares the mapping step that builds target bill objects from a source bill, in three variants
 * that take the same inputs and return a MapRelHandleResVal.
 */
package kd.sihc.soebs.business.domain.service.maprel;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.common.constants.dto.response.MapRelHandleResVal;

/**
 * 映射处理：按映射字段由源单据生成目标单据对象
 */
public interface IMapRelHandleDomainService {

    /**
     * mapRelTgtMap has the same Map<String, List<DynamicObject>> shape that
     * IMapRelQueryDomainService.groupByTgtFormId returns.
     */
    MapRelHandleResVal mapRelHandle(DynamicObject srcFormObj, List<DynamicObject> mapRelFldList,
                                    Map<String, List<DynamicObject>> mapRelTgtMap);

    MapRelHandleResVal batchAppRemMapRelHandle(DynamicObject srcFormObj, List<DynamicObject> mapRelFldList,
                                               Map<String, List<DynamicObject>> mapRelTgtMap);

    /**
     * Takes the same inputs as mapRelHandle plus the isAppoint flag.
     */
    MapRelHandleResVal preActivityMapRelHandle(DynamicObject srcFormObj, List<DynamicObject> mapRelFldList,
                                               Map<String, List<DynamicObject>> mapRelTgtMap, Boolean isAppoint);
}
