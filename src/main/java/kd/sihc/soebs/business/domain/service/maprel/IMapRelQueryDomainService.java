/*
 * Declares the lookups a mapping run needs: a rule by number, its target rows by rule id, the
 * field rows for a list of targets, the targets grouped by form id, and the source bill found by
 * id or by bill number within a named form.
 */
package kd.sihc.soebs.business.domain.service.maprel;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 映射规则查询：规则、目标单据、映射字段及源单据
 */
public interface IMapRelQueryDomainService {

    DynamicObject queryRelMapByNumber(String number);

    List<DynamicObject> queryRelMapTgtByMapRelId(long mapRelId);

    DynamicObject querySrcObjBySrcBillIdAndForm(Long billId, String srcForm);

    DynamicObject querySrcObjBySrcBillNoAndForm(String billNo, String srcForm);

    List<DynamicObject> queryRelMapFldByMapRelTgtIdList(List<DynamicObject> mapRelTgtList);

    Map<String, List<DynamicObject>> groupByTgtFormId(List<DynamicObject> mapRelTgtList);
}
