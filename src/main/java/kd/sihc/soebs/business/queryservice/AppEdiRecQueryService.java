/*
 * Reads soebs_appediform records and looks up admin orgs and several basic-data entities (family
 * member relation, political status, sex, flok, diploma) through static HRBaseServiceHelper
 * instances. Every method builds its conditions by calling and() on a QFilter without reassigning
 * the result, so each call extends that filter in place. It then passes filter.toArray() or a
 * QFilter array to the matching helper. The methods share no state beyond the helpers and can be
 * called in any order. Several of them limit results to datavertype "1".
 */
package kd.sihc.soebs.business.queryservice;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.common.constants.approvalform.AppEdiFormConstants;

public class AppEdiRecQueryService implements AppEdiFormConstants {
    private static final HRBaseServiceHelper HELPER = HRBaseServiceHelper.create("soebs_appediform");
    private static final HRBaseServiceHelper ADMORG_HELPER = new HRBaseServiceHelper("haos_adminorghr");
    private static final HRBaseServiceHelper FAMILYMEMBERREL_HELPER = new HRBaseServiceHelper("hbss_familymemberrel");
    private static final HRBaseServiceHelper POLITICALSTATUS_HELPER = new HRBaseServiceHelper("hbss_politicalstatus");
    private static final HRBaseServiceHelper HBSS_SEX_HELPER = new HRBaseServiceHelper("hbss_sex");
    private static final HRBaseServiceHelper HBSS_FLOK_HELPER = new HRBaseServiceHelper("hbss_flok");
    private static final HRBaseServiceHelper HBSS_DIPLOMA_HELPER = new HRBaseServiceHelper("hbss_diploma");


    /**
     * All four fields must match exactly; every matching record is returned fully loaded, so an
     * empty array means no match.
     */
    public DynamicObject[] queryAppEdiRec(String name, String number, String dataVerType, String resource) {
        QFilter filter = new QFilter("personnum", QCP.equals, number);
        filter.and(new QFilter("username", QCP.equals, name));
        filter.and(new QFilter("datavertype", QCP.equals, dataVerType));
        filter.and(new QFilter("resource", QCP.equals, resource));
        return HELPER.loadDynamicObjectArray(filter.toArray());
    }

    public DynamicObject queryAppEdiRec(Object id) {
        QFilter filter = new QFilter("id", QCP.equals, id);
        return HELPER.loadDynamicObject(filter.toArray());
    }
    public DynamicObject[] queryAppEdiRecArr(List<Long> ids) {
        QFilter qFilter = new QFilter("id", QCP.in, ids);
        return HELPER.loadDynamicObjectArray(qFilter.toArray());
    }

    /**
     * Selects only the id field, so the returned objects carry ids but none of the form's other
     * values.
     */
    public DynamicObject[] queryAppEdiRecArrByCadre(List<Long> cadreIds) {
        QFilter qFilter = new QFilter("cadrefileid", QCP.in, cadreIds);
        return HELPER.query("id", new QFilter[]{qFilter});
    }


    public DynamicObject generateEmptyDynamicObject() {
        return HELPER.generateEmptyDynamicObject();
    }

    /**
     * Matches any of the given cadre file ids, then narrows to the given resource and datavertype
     * "1".
     */
    public DynamicObject[] queryAppEdiRecByCadId(List<Long> cadId, String resource) {
        QFilter filter = new QFilter("cadrefileid", QCP.in, cadId);
        filter.and(new QFilter("resource", QCP.equals, resource));
        filter.and(new QFilter("datavertype", QCP.equals, "1"));
        return HELPER.loadDynamicObjectArray(filter.toArray());
    }

    /**
     * Returns current-version admin orgs with datastatus "1", ordered by the length of
     * structlongnumber ascending, so an org whose long number has 4 characters comes before one
     * with 9; equal lengths keep the order the query returned them in, since the stream sort is
     * stable.
     */
    public List<DynamicObject> queryAdminOrgByIds(List<Long> ids) {
        QFilter qFilter = new QFilter("iscurrentversion", QCP.equals, "1");
        qFilter.and(new QFilter("id", QCP.in, ids));
        qFilter.and(new QFilter("datastatus", QCP.equals, "1"));
        DynamicObject[] longNumberDys = ADMORG_HELPER.queryOriginalArray("structlongnumber,id", qFilter.toArray());
        if (longNumberDys != null) {
            return Arrays.stream(longNumberDys).sorted(Comparator.comparing(dynamicObject -> dynamicObject.getString("structlongnumber").length(), Comparator.naturalOrder())).collect(Collectors.toList());
        }
        return null;
    }

    /**
     * The caller's filter object is changed: the datavertype condition is appended to it and stays
     * there if the caller reuses it.
     */
    public DynamicObject[] queryAppEdiIsNotEdit(QFilter filter) {
        filter.and(new QFilter("datavertype", QCP.equals, "1"));
        return HELPER.loadDynamicObjectArray(filter.toArray());
    }

    public DynamicObject queryAppSPB(Long personId, String resource, Long appRemId) {
        QFilter qFilter = new QFilter("resource", QCP.equals, resource);
        qFilter.and(new QFilter("datavertype", QCP.equals, "1"));
        qFilter.and(new QFilter("personid", QCP.equals, personId));
        // The billid condition applies only when resource is "1"; for any other resource the match
        // is by resource, datavertype and person alone. resource must not be null because equals
        // is called on it.
        if (resource.equals("1")) {
            qFilter.and(new QFilter("billid", QCP.equals, appRemId));
        }
        return HELPER.loadDynamicObject(qFilter.toArray());
    }

    /**
     * Finds the person's other records: curDataId is excluded, and of the rest only those with
     * datavertype and datastatus "1" whose resource is "0", or is "1" with appremstatus A or B,
     * are returned; a resource "1" record with appremstatus C is left out.
     */
    public DynamicObject[] queryAppEdiCurPerInfo(long personId, long curDataId) {
        QFilter filter = new QFilter("personid", QCP.equals, personId);
        filter.and(new QFilter("id", QCP.not_equals, curDataId));
        filter.and(new QFilter("datavertype", QCP.equals, "1"));
        filter.and(new QFilter("datastatus", QCP.equals, "1"));

        QFilter resourceCadre = new QFilter("resource", QCP.equals, "0");
        QFilter resourceAppRem = new QFilter("resource", QCP.equals, "1");
        filter.and(resourceCadre.or(resourceAppRem.and(new QFilter("appremstatus", QCP.in, Lists.newArrayList("A", "B")))));
        return HELPER.loadDynamicObjectArray(filter.toArray());
    }

    public DynamicObject[] queryRelByName(List<String> nameList) {
        QFilter qFilter = new QFilter("name", QCP.in, nameList);
        return FAMILYMEMBERREL_HELPER.loadDynamicObjectArray(qFilter.toArray());
    }

    public DynamicObject[] queryPolStsByName(List<String> nameList) {
        QFilter qFilter = new QFilter("name", QCP.in, nameList);
        return POLITICALSTATUS_HELPER.loadDynamicObjectArray(qFilter.toArray());
    }



    public DynamicObject queryGenderByName(String genderStr) {
        QFilter qFilter = new QFilter("name", QCP.equals, genderStr);
        return HBSS_SEX_HELPER.loadDynamicObject(qFilter.toArray());
    }

    public DynamicObject queryNationByName(String nationStr) {
        QFilter qFilter = new QFilter("name", QCP.equals, nationStr);
        return HBSS_FLOK_HELPER.loadDynamicObject(qFilter.toArray());
    }

    public DynamicObject queryHighEduByName(String highEduStr) {
        QFilter qFilter = new QFilter("name", QCP.equals, highEduStr);
        return HBSS_DIPLOMA_HELPER.loadDynamicObject(qFilter.toArray());
    }
}
