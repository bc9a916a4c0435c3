/*
 * Supplies what the mapping handler works on: the rule, its targets, their field mappings and the
 * source bill, each by a single query through a helper on the named entity. Targets and mappings
 * come back ordered by id in changeable lists. groupByTgtFormId keeps targets of one form together
 * in first-seen order, so iterating its result follows target id order within each form.
 */
package kd.sihc.soebs.business.domain.service.impl.maprel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.domain.service.maprel.IMapRelQueryDomainService;

/**
 * Reads the mapping rules: the rule (soebs_maprel: number, srcform), its targets (soebs_mapreltgt:
 * maprel, tgtform) and each target's field mappings (soebs_maprelfld: mapreltgt, srcfield, tgtfield).
 * A field written "entry.field" lies in an entry of its bill; source paths may go through nested
 * entries ("card.subentry.field").
 */
public class MapRelQueryDomainServiceImpl implements IMapRelQueryDomainService {

    private static final HRBaseServiceHelper MAP_REL_HELPER = new HRBaseServiceHelper("soebs_maprel");

    private static final HRBaseServiceHelper MAP_REL_TGT_HELPER = new HRBaseServiceHelper("soebs_mapreltgt");

    private static final HRBaseServiceHelper MAP_REL_FLD_HELPER = new HRBaseServiceHelper("soebs_maprelfld");

    @Override
    public DynamicObject queryRelMapByNumber(String number) {
        // Reads only id, number and srcform of the rule with that number.
        return MAP_REL_HELPER.queryOne("id,number,srcform", new QFilter("number", QCP.equals, number).toArray());
    }

    @Override
    public List<DynamicObject> queryRelMapTgtByMapRelId(long mapRelId) {
        QFilter filter = new QFilter("maprel", QCP.equals, mapRelId);
        // Wrapped in an ArrayList so callers get a list they can change.
        return new ArrayList<>(Arrays.asList(MAP_REL_TGT_HELPER.query("id,maprel,tgtform", filter.toArray(), "id")));
    }

    @Override
    public DynamicObject querySrcObjBySrcBillIdAndForm(Long billId, String srcForm) {
        // loadSingle brings the bill with its entries
        return new HRBaseServiceHelper(srcForm).loadSingle(billId);
    }

    @Override
    public DynamicObject querySrcObjBySrcBillNoAndForm(String billNo, String srcForm) {
        // Unlike the id lookup, this matches billno with a filter on the bill's own form.
        return new HRBaseServiceHelper(srcForm).loadDynamicObject(new QFilter("billno", QCP.equals, billNo));
    }

    @Override
    public List<DynamicObject> queryRelMapFldByMapRelTgtIdList(List<DynamicObject> mapRelTgtList) {
        // Every mapping of all the given targets comes back in one query, ordered by id; handle
        // then sorts them to their target by mapreltgt.
        List<Long> tgtIds = mapRelTgtList.stream().map(tgt -> tgt.getLong("id")).collect(Collectors.toList());
        QFilter filter = new QFilter("mapreltgt", QCP.in, tgtIds);
        return new ArrayList<>(Arrays.asList(MAP_REL_FLD_HELPER.query("id,mapreltgt,srcfield,tgtfield", filter.toArray(), "id")));
    }

    @Override
    public Map<String, List<DynamicObject>> groupByTgtFormId(List<DynamicObject> mapRelTgtList) {
        // LinkedHashMap keeps forms in first-seen order, and each list keeps the targets' incoming
        // order.
        return mapRelTgtList.stream().collect(Collectors.groupingBy(tgt -> tgt.getString("tgtform"), LinkedHashMap::new, Collectors.toList()));
    }
}
