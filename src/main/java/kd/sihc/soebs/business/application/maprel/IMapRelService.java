/*
 * Declares mapping by rule number, with three ways to name the source: a bill id, a loaded object,
 * or a bill number. extendHandle takes and returns a free-form map.
 */
package kd.sihc.soebs.business.application.maprel;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.common.constants.dto.response.MapRelHandleResVal;
import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;

/**
 * 单据映射服务：按映射规则编码把源单据转换为目标单据对象
 */
public interface IMapRelService {

    ResponseDTO<MapRelHandleResVal> getMappingObjList(String number, Long billId);

    ResponseDTO<MapRelHandleResVal> getMappingObjList(String number, DynamicObject srcFormObj);

    ResponseDTO<MapRelHandleResVal> getMappingObjList(String number, String billNo);

    Map<String, Object> extendHandle(Map<String, Object> extendMap);
}
