/*
 * Builds business-bill objects from a source bill using mapping rules configured under a number.
 * Each of the three getMappingObjList overloads reads the rule by number, then its target list and
 * the source bill. The first finds the source bill by id, the second takes it as passed, and the
 * third finds it by bill number. Each overload then loads the field mappings, groups the targets
 * by form and hands all three to the handle domain service. Any missing rule, target or source
 * returns a failed response with no value. Only the bill-number overload first runs a per-number
 * pre-handler from the shared PRE_HANDLE_MAP. That handler prunes entry rows of the source object
 * in place before mapping.
 */
package kd.sihc.soebs.business.application.impl.maprel;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.application.maprel.IMapRelService;
import kd.sihc.soebs.business.domain.service.impl.maprel.MapRelHandleDomainServiceImpl;
import kd.sihc.soebs.business.domain.service.impl.maprel.MapRelQueryDomainServiceImpl;
import kd.sihc.soebs.business.domain.service.maprel.IMapRelHandleDomainService;
import kd.sihc.soebs.business.domain.service.maprel.IMapRelQueryDomainService;
import kd.sihc.soebs.common.constants.dto.response.MapRelHandleResVal;
import kd.sihc.soebs.common.constants.dto.response.ResponseDTO;
import kd.sihc.soebs.common.enums.maprel.MapNumEnum;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Both overloads and the pre-handlers use the two domain services below: one reads the rules and
 * the other performs the mapping.
 */
public class MapRelServiceImpl implements IMapRelService {

    /**
     * Mapping domain service; it builds the returned MapRelHandleResVal.
     */
    private final IMapRelHandleDomainService mapRelHandleDomainService = new MapRelHandleDomainServiceImpl();

    /**
     * Query domain service for rules, targets, fields and source bills.
     */
    private final IMapRelQueryDomainService mapRelQueryDomainService = new MapRelQueryDomainServiceImpl();

    /**
     * Static and shared, but filled by the instance initializer below. Every new MapRelServiceImpl
     * re-puts the same keys, replacing the handlers with ones bound to the newest instance; a
     * concurrent map, so an instance built on one thread does not race a lookup on another.
     */
    private static final Map<String, Consumer<DynamicObject>> PRE_HANDLE_MAP = new ConcurrentHashMap<>();

    {
        // 任免 - 流程批准后
        PRE_HANDLE_MAP.put(MapNumEnum.APP_MOT_DEM_MAP.getCode(), this::appMotion2DemRecHandle);
        // Motion to appointment/removal: keeps only sub-entries concluded "1".
        PRE_HANDLE_MAP.put(MapNumEnum.APP_MOT_APPREM_MAP.getCode(), this::appMotion2AppRemHandle);
        // Removal motion to appointment/removal: drops rows concluded "0" or with misremjob "0".
        PRE_HANDLE_MAP.put(MapNumEnum.REM_MOT_APPREM_MAP.getCode(), this::remMotion2AppRemHandle);
        // Appointment recommendation to appointment/removal prunes sub-entries concluded "0".
        PRE_HANDLE_MAP.put(MapNumEnum.APP_DEM_APPREM_MAP.getCode(), this::appDemRec2AppRemHandle);
        // This number reuses the removal-motion pruning of the line above.
        PRE_HANDLE_MAP.put(MapNumEnum.APP_DEM_APPREM_ANU_MAP.getCode(), this::remMotion2AppRemHandle);
    }

    /**
     * @param number  单据编码
     * @param billId  单据主键ID
     * @return 返回映射后的其他业务单据对象集合
     */
    @Override
    public ResponseDTO<MapRelHandleResVal> getMappingObjList(String number, Long billId) {
        // 1.查询映射规则基础数据 - 映射关系 -> 映射单据标识
        DynamicObject mapRel = mapRelQueryDomainService.queryRelMapByNumber(number);
        // Unknown number: failed response and nothing else is queried.
        if (Objects.isNull(mapRel)) {
            return new ResponseDTO<>(Boolean.FALSE);
        }
        // 2.查询 - 映射目标对象 -> 目标单据标识
        List<DynamicObject> mapRelTgtList = mapRelQueryDomainService.queryRelMapTgtByMapRelId(mapRel.getLong("id"));
        // A rule with no targets yields a failed response before the source bill is read.
        if (CollectionUtils.isEmpty(mapRelTgtList)) {
            return new ResponseDTO<>(Boolean.FALSE);
        }
        // 3.查询 - 源单据对象
        DynamicObject srcFormObj = mapRelQueryDomainService.querySrcObjBySrcBillIdAndForm(billId, mapRel.getString("srcform"));
        // The source is looked up by id within the rule's "srcform" form; no match gives a failed
        // response.
        if (Objects.isNull(srcFormObj)) {
            return new ResponseDTO<>(Boolean.FALSE);
        }
        // 4.查询 - 映射字段集合
        List<DynamicObject> mapRelFldList = mapRelQueryDomainService.queryRelMapFldByMapRelTgtIdList(mapRelTgtList);
        // 5.分组单据
        Map<String, List<DynamicObject>> mapRelTgtMap = mapRelQueryDomainService.groupByTgtFormId(mapRelTgtList);
        // 6.映射处理 - 处理映射字段值 -> 并处理子单据分录集合
        MapRelHandleResVal val = mapRelHandleDomainService.mapRelHandle(srcFormObj, mapRelFldList, mapRelTgtMap);
        // No pre-handler runs in this overload, even for numbers that have one.
        return new ResponseDTO<>(Boolean.TRUE, val);
    }

    /**
     * @param number  单据编码
     * @param srcFormObj  源业务对象
     * @return 返回映射后的其他业务单据对象集合
     */
    @Override
    public ResponseDTO<MapRelHandleResVal> getMappingObjList(String number, DynamicObject srcFormObj) {
        // 1.查询映射规则基础数据 - 映射关系 -> 映射单据标识
        DynamicObject mapRel = mapRelQueryDomainService.queryRelMapByNumber(number);
        // The source object is checked only after two queries; this order keeps the same failure
        // result for an unknown number as the other overloads.
        if (Objects.isNull(mapRel)) {
            return new ResponseDTO<>(Boolean.FALSE);
        }
        // 2.查询 - 映射目标对象 -> 目标单据标识
        List<DynamicObject> mapRelTgtList = mapRelQueryDomainService.queryRelMapTgtByMapRelId(mapRel.getLong("id"));
        // Same target-list guard as the id overload.
        if (CollectionUtils.isEmpty(mapRelTgtList)) {
            return new ResponseDTO<>(Boolean.FALSE);
        }
        // 3.校验 - 源单据对象
        if (Objects.isNull(srcFormObj)) {
            return new ResponseDTO<>(Boolean.FALSE);
        }
        // 4.查询 - 映射字段集合
        List<DynamicObject> mapRelFldList = mapRelQueryDomainService.queryRelMapFldByMapRelTgtIdList(mapRelTgtList);
        // 5.分组单据
        Map<String, List<DynamicObject>> mapRelTgtMap = mapRelQueryDomainService.groupByTgtFormId(mapRelTgtList);
        // 6.映射处理 - 处理映射字段值 -> 并处理子单据分录集合
        MapRelHandleResVal val;
        // 特殊处理 - 通过岗位任职资格集合获取拟任免职务信息
        if (MapNumEnum.BATCHAPPREM_APPREM_MAP.getCode().equals(number)) {
            // Only the batch appointment/removal number takes the special handler; every other
            // number uses generic mapping.
            val = mapRelHandleDomainService.batchAppRemMapRelHandle(srcFormObj, mapRelFldList, mapRelTgtMap);
        } else {
            val = mapRelHandleDomainService.mapRelHandle(srcFormObj, mapRelFldList, mapRelTgtMap);
        }
        return new ResponseDTO<>(Boolean.TRUE, val);
    }

    /**
     * @param number  单据编码
     * @param billNo  单据编号
     * @return 返回映射后的其他业务单据对象集合
     */
    @Override
    public ResponseDTO<MapRelHandleResVal> getMappingObjList(String number, String billNo) {
        // 1.查询映射规则基础数据 - 映射关系 -> 映射单据标识
        DynamicObject mapRel = mapRelQueryDomainService.queryRelMapByNumber(number);
        // Same rule lookup and failure as the other overloads.
        if (Objects.isNull(mapRel)) {
            return new ResponseDTO<>(Boolean.FALSE);
        }
        // 2.查询 - 映射目标对象 -> 目标单据标识
        List<DynamicObject> mapRelTgtList = mapRelQueryDomainService.queryRelMapTgtByMapRelId(mapRel.getLong("id"));
        if (CollectionUtils.isEmpty(mapRelTgtList)) {
            return new ResponseDTO<>(Boolean.FALSE);
        }
        // 3.查询 - 源单据对象
        DynamicObject srcFormObj = mapRelQueryDomainService.querySrcObjBySrcBillNoAndForm(billNo, mapRel.getString("srcform"));
        if (Objects.isNull(srcFormObj)) {
            return new ResponseDTO<>(Boolean.FALSE);
        }
        // 前置处理
        if (PRE_HANDLE_MAP.containsKey(number)) {
            // The handler removes entry rows from srcFormObj in place, so it must run before
            // mapping for the pruned rows to stay out of the result. A key, once put, is only ever
            // replaced, so get after containsKey is never null.
            PRE_HANDLE_MAP.get(number).accept(srcFormObj);
        }
        // 4.查询 - 映射字段集合
        List<DynamicObject> mapRelFldList = mapRelQueryDomainService.queryRelMapFldByMapRelTgtIdList(mapRelTgtList);
        // 5.分组单据
        Map<String, List<DynamicObject>> mapRelTgtMap = mapRelQueryDomainService.groupByTgtFormId(mapRelTgtList);
        // 6.映射处理 - 处理映射字段值 -> 分录映射
        MapRelHandleResVal val;
        // Removal numbers pass FALSE and appointment numbers pass TRUE to the same pre-activity
        // handler; any other number falls through to generic mapping.
        if (MapNumEnum.REM_MOT_APPREM_MAP.getCode().equals(number) || MapNumEnum.APP_DEM_APPREM_ANU_MAP.getCode().equals(number)) {
            // 任免 - 免去职务呈报生成
            val = mapRelHandleDomainService.preActivityMapRelHandle(srcFormObj, mapRelFldList, mapRelTgtMap, Boolean.FALSE);
        } else if (MapNumEnum.APP_MOT_APPREM_MAP.getCode().equals(number) || MapNumEnum.APP_DEM_APPREM_MAP.getCode().equals(number)) {
            // 任免 - 任命职务呈报生成
            val = mapRelHandleDomainService.preActivityMapRelHandle(srcFormObj, mapRelFldList, mapRelTgtMap, Boolean.TRUE);
        } else {
            // 通用映射
            val = mapRelHandleDomainService.mapRelHandle(srcFormObj, mapRelFldList, mapRelTgtMap);
        }
        // Success here means only that a rule, targets and source were found.
        return new ResponseDTO<>(Boolean.TRUE, val);
    }

    @Override
    public Map<String, Object> extendHandle(Map<String, Object> extendMap) {
        // Ignores its argument and always returns an immutable empty map.
        return Collections.emptyMap();
    }

    /**
     * Prunes the "soecadm_recrescard" rows in place. In each row it drops sub-entries whose
     * conclusion is "0", then removes the row if no sub-entry remains. For example, a row with
     * conclusions "0" and "1" keeps the "1" sub-entry, and a row with only "0" is removed.
     */
    private void appDemRec2AppRemHandle(DynamicObject demRecPre) {
        demRecPre.getDynamicObjectCollection("soecadm_recrescard").removeIf(recResEntry -> {
            recResEntry.getDynamicObjectCollection("rrecsubentry").removeIf(recResSubEntry -> "0".equals(recResSubEntry.getString("conclusion")));
            return CollectionUtils.isEmpty(recResEntry.getDynamicObjectCollection("rrecsubentry"));
        });
    }

    private void remMotion2AppRemHandle(DynamicObject motionPre) {
        // Flat filter: a row goes if either field is exactly "0"; a null or blank value keeps the
        // row.
        motionPre.getDynamicObjectCollection("mmotionrentry").removeIf(meetEntry -> "0".equals(meetEntry.getString("rmotionconclusion")) || "0".equals(meetEntry.getString("misremjob")));
    }

    private void appMotion2AppRemHandle(DynamicObject motionPre) {
        // Unlike the demotion filter, this keeps a sub-entry only when motionconclusion is exactly
        // "1", so null, blank and any other value are removed. A meeting row left with no
        // sub-entries is removed too.
        motionPre.getDynamicObjectCollection("soecadm_motmeetpjcard").removeIf(meetEntry -> {
            meetEntry.getDynamicObjectCollection("mmeetpsubentry").removeIf(meetSubEntry -> !"1".equals(meetSubEntry.getString("motionconclusion")));
            return CollectionUtils.isEmpty(meetEntry.getDynamicObjectCollection("mmeetpsubentry"));
        });
    }

    private void appMotion2DemRecHandle(DynamicObject motionPre) {
        // Removes "0"-concluded sub-entries but never removes the parent rows, even ones left with
        // no sub-entries.
        motionPre.getDynamicObjectCollection("soecadm_motmeetpjcard")
                .forEach(meetEntry -> meetEntry.getDynamicObjectCollection("mmeetpsubentry").removeIf(meetSubEntry -> "0".equals(meetSubEntry.getString("motionconclusion"))));
    }
}
