/*
 * Loads and builds an education record and its certificate rows for an edit form whose single data
 * entity carries both. Properties whose names end in an underscore and digits belong to a
 * certificate type and are routed by getCertFields; every other property is copied onto the record
 * by copyMainFields. The save and update builders return new or loaded objects in
 * DynamicObjectCollections for a caller to persist, and none of them saves anything itself. The
 * query methods read the record, certificate and type tables through static helpers behind one
 * shared instance.
 */
package kd.sihc.soebs.business.domain.repository.infoclassify;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hspm.business.helper.BasedataHelper;

/**
 * 学历信息仓储：学历记录（hrpi_pereduexp）、其资格证书（hrpi_pereduexpcert）和证书类型。
 * 编辑表单以字段名本身携带学历记录的字段，按证书类型以“字段名_证书类型id”携带证书的字段
 * （operatetype_证书类型id 表示对该证书的操作）。
 */
public class PereduexpinfoRepository {

    /**
     * Holds no state of its own beyond the static helpers, so one instance serves every caller.
     */
    private static final PereduexpinfoRepository INSTANCE = new PereduexpinfoRepository();
    private static final HRBaseServiceHelper PEREDUEXP_HELPER = new HRBaseServiceHelper("hrpi_pereduexp");
    private static final HRBaseServiceHelper PEREDUEXPCERT_HELPER = new HRBaseServiceHelper("hrpi_pereduexpcert");
    private static final HRBaseServiceHelper CERTTYPE_HELPER = new HRBaseServiceHelper("hbss_certtype");
    /**
     * The first group is greedy, so the split falls at the last underscore: "cert_no_12" gives
     * field "cert_no" and type "12". Any property named this way is treated as a certificate field
     * and is never copied to the record.
     */
    private static final Pattern CERT_FIELD = Pattern.compile("(.+)_(\\d+)");
    /**
     * Marks the form's operation on a certificate; getCertFields leaves it out, so it is never
     * written onto a certificate row.
     */
    private static final String OPERATETYPE = "operatetype";

    private PereduexpinfoRepository() {
    }

    public static PereduexpinfoRepository getInstance() {
        return INSTANCE;
    }

    public DynamicObject getPereduexp(Long pereduexpId, String fields) {
        // Null or empty fields loads the whole record; otherwise only the named fields are
        // queried.
        return HRStringUtils.isEmpty(fields) ? PEREDUEXP_HELPER.loadSingle(pereduexpId) : PEREDUEXP_HELPER.queryOne(fields, pereduexpId);
    }

    public DynamicObject[] queryPereduexpcertByPereduexpId(Long pereduexpId) {
        // Loads full rows: every certificate of the record, whatever its type.
        return PEREDUEXPCERT_HELPER.loadDynamicObjectArray(new QFilter("pereduexp", QCP.equals, pereduexpId).toArray());
    }

    /** 启用的证书类型id */
    public List<Long> queryCerttype() {
        // Ordered by id, so certificate rows built from this list follow type id order, and
        // disabled types' form fields are ignored.
        DynamicObject[] certtypes = CERTTYPE_HELPER.query("id", new QFilter("enable", QCP.equals, "1").toArray(), "id");
        return Arrays.stream(certtypes).map(certtype -> certtype.getLong("id")).collect(Collectors.toList());
    }

    public DynamicObject[] queryAllCerttype() {
        // Every type regardless of enable, also ordered by id.
        return CERTTYPE_HELPER.query("id,number,name,enable", new QFilter[0], "id");
    }

    /** A new certificate row of the record for the type, with the form's fields of that type. */
    public DynamicObject coverPereduexpinfoToPereduexpcert(DynamicObject dataEntity, Long certtypeId) {
        // pereduexp takes the data entity's id, so the entity must already carry the record's id
        // when certificate rows are built.
        DynamicObject pereduexpcertDy = PEREDUEXPCERT_HELPER.generateEmptyDynamicObject();
        pereduexpcertDy.set("pereduexp", dataEntity.getLong("id"));
        pereduexpcertDy.set("person", dataEntity.get("person"));
        pereduexpcertDy.set("certtype", certtypeId);
        // Only this type's fields are set, under their names without the suffix; for example
        // "certno_7" on the form becomes "certno" for type 7.
        getCertFields(dataEntity, certtypeId).forEach(pereduexpcertDy::set);
        BasedataHelper.setInitData(pereduexpcertDy);
        return pereduexpcertDy;
    }

    public DynamicObject getPereduexpcertByPereduexpIdAndCerttypeId(Long pereduexpId, long certtypeId, String fields) {
        QFilter[] filters = new QFilter("pereduexp", QCP.equals, pereduexpId).and("certtype", QCP.equals, certtypeId).toArray();
        // Both record and type must match; empty fields loads the full row, otherwise only the
        // named fields are queried.
        return HRStringUtils.isEmpty(fields) ? PEREDUEXPCERT_HELPER.loadDynamicObject(filters) : PEREDUEXPCERT_HELPER.queryOne(fields, filters);
    }

    /** The new record, with the id the form carries. */
    public DynamicObjectCollection getInvokeSaveByPereduexp(DynamicObject dataEntity) {
        // Starts from an empty record, so any field the form does not carry keeps its default.
        DynamicObject pereduexpDy = PEREDUEXP_HELPER.generateEmptyDynamicObject();
        copyMainFields(dataEntity, pereduexpDy);
        BasedataHelper.setInitData(pereduexpDy);
        DynamicObjectCollection pereduexpDyCollection = new DynamicObjectCollection();
        pereduexpDyCollection.add(pereduexpDy);
        return pereduexpDyCollection;
    }

    /** The stored record with the form's fields. */
    public DynamicObjectCollection getInvokeUpdateByPereduexp(Long pkId, DynamicObject dataEntity) {
        // Loads the whole stored record, so fields the form does not carry keep their stored
        // values.
        DynamicObject pereduexpDy = getPereduexp(pkId, "");
        copyMainFields(dataEntity, pereduexpDy);
        // Set again after copying, because the form's own id property would otherwise replace the
        // stored record's id.
        pereduexpDy.set("id", pkId);
        BasedataHelper.setInitData(pereduexpDy);
        DynamicObjectCollection pereduexpDyCollection = new DynamicObjectCollection();
        pereduexpDyCollection.add(pereduexpDy);
        return pereduexpDyCollection;
    }

    /** The edited record first, then the other records whose flags changed. */
    public DynamicObjectCollection getBatchInvokeUpdateByPereduexp(List<DynamicObject> updateDyList, DynamicObjectCollection pereduexpDyCollection) {
        // Changes and returns the collection passed in, so callers must pass the one that already
        // holds the edited record.
        pereduexpDyCollection.addAll(updateDyList);
        return pereduexpDyCollection;
    }

    /** New certificate rows for every enabled type the form has filled in. */
    public DynamicObjectCollection getInvokeSaveByPereduexpcert(DynamicObject dataEntity) {
        DynamicObjectCollection pereduexpcertDyCollection = new DynamicObjectCollection();
        for (Long certtypeId : queryCerttype()) {
            // A type gets a row only if one of its form fields is non-empty by
            // HRObjectUtils.isEmpty; because operatetype is left out, an operation value alone
            // does not count.
            if (getCertFields(dataEntity, certtypeId).values().stream().anyMatch(value -> !HRObjectUtils.isEmpty(value))) {
                pereduexpcertDyCollection.add(coverPereduexpinfoToPereduexpcert(dataEntity, certtypeId));
            }
        }
        return pereduexpcertDyCollection;
    }

    /**
     * Builds a row for the given type even when its fields are empty, and adds it to the caller's
     * collection.
     */
    public void getInvokeSaveByPereduexpCert(DynamicObject dataEntity, Long certtypeId, DynamicObjectCollection pereduexpcertDyCollection) {
        pereduexpcertDyCollection.add(coverPereduexpinfoToPereduexpcert(dataEntity, certtypeId));
    }

    public void getInvokeUpdateByPereduexpCert(DynamicObject pereduexpcertDbDy, DynamicObject dataEntity, Long certtypeId,
            DynamicObjectCollection pereduexpcertDyCollection) {
        // Only this type's form fields are written onto the stored row, so pereduexp, person,
        // certtype and any field the form lacks keep their stored values.
        getCertFields(dataEntity, certtypeId).forEach(pereduexpcertDbDy::set);
        BasedataHelper.setInitData(pereduexpcertDbDy);
        pereduexpcertDyCollection.add(pereduexpcertDbDy);
    }

    /** 人员某学历性质下的干部主学历记录 */
    public DynamicObject[] queryMainPereduexpByPersonId(long personId, long edunature) {
        // Returns every matching record, so callers must handle zero or several rows.
        return PEREDUEXP_HELPER.query("id,person,edunature,iscadrehighestdegree,ishighestdegree,createtime", new QFilter[]{
                new QFilter("person", QCP.equals, personId), new QFilter("edunature", QCP.equals, edunature),
                new QFilter("iscadrehighestdegree", QCP.equals, "1")});
    }

    /** 人员的最高学历记录 */
    public DynamicObject[] queryMainPereduexpByPersonId(long personId) {
        return PEREDUEXP_HELPER.query("id,person,edunature,iscadrehighestdegree,ishighestdegree,createtime", new QFilter[]{
                new QFilter("person", QCP.equals, personId), new QFilter("ishighestdegree", QCP.equals, "1")});
    }

    /** 人员某学历性质下的全部学历记录 */
    public DynamicObject[] queryHrpiPereduexpByPersonId(long personId, long edunature) {
        return PEREDUEXP_HELPER.query("id,person,edunature,iscadrehighestdegree,ishighestdegree,createtime", new QFilter[]{
                new QFilter("person", QCP.equals, personId), new QFilter("edunature", QCP.equals, edunature)});
    }

    public DynamicObject[] queryHrpiPereduexpcertForPerChg(List<Long> pereduexpcertIds) {
        // Reads only the keys and links; an id that is not found is simply absent from the result.
        return PEREDUEXPCERT_HELPER.query("id,person,pereduexp,certtype", new QFilter("id", QCP.in, pereduexpcertIds).toArray());
    }

    /** 1 when the person has an education record, else 0. */
    public int queryExistsByPersonId(long personId) {
        // Uses isExists, so no rows are loaded.
        return PEREDUEXP_HELPER.isExists(new QFilter("person", QCP.equals, personId).toArray()) ? 1 : 0;
    }

    private static void copyMainFields(DynamicObject dataEntity, DynamicObject pereduexpDy) {
        // Walks the form entity's own properties, so only fields the form defines are copied, and
        // certificate-suffixed names are skipped.
        for (IDataEntityProperty property : dataEntity.getDynamicObjectType().getProperties()) {
            String name = property.getName();
            if (!CERT_FIELD.matcher(name).matches()) {
                pereduexpDy.set(name, dataEntity.get(name));
            }
        }
    }

    /** The form's fields of the certificate type, by the certificate's field names. */
    private static Map<String, Object> getCertFields(DynamicObject dataEntity, Long certtypeId) {
        // LinkedHashMap keeps property order, so fields are set in the order the form declares
        // them.
        Map<String, Object> certFields = new LinkedHashMap<>(16);
        for (IDataEntityProperty property : dataEntity.getDynamicObjectType().getProperties()) {
            Matcher matcher = CERT_FIELD.matcher(property.getName());
            // The type is compared as decimal text, so type 7 matches "field_7" but not
            // "field_07".
            if (matcher.matches() && matcher.group(2).equals(String.valueOf(certtypeId)) && !OPERATETYPE.equals(matcher.group(1))) {
                certFields.put(matcher.group(1), dataEntity.get(property.getName()));
            }
        }
        return certFields;
    }
}
