/*
 * Creates and updates a person's education-experience records together with their certificate
 * rows, which are keyed by certificate type. It also keeps two string flags, iscadrehighestdegree
 * and ishighestdegree, consistent across the person's other records, using "1" for yes and "0" for
 * no. An insert or update first works out which other records need a flag changed. It then puts
 * those rows and the submitted record into one map keyed by form key and writes them in a single
 * invokeSaveOrUpdate call; certificate deletions go through a separate invokeDel. After a
 * successful write, change messages for the person are built and sent through
 * HpfsChgexternalrecordQueueHelper.
 */
package kd.sihc.soebs.business.domain.service.impl.infoclassify;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hspm.business.helper.BasedataHelper;
import kd.sdk.hr.hspm.business.helper.HpfsChgexternalrecordQueueHelper;
import kd.sdk.hr.hspm.business.service.AttacheHandlerService;
import kd.sdk.hr.hspm.common.dto.HpfsChgexternalrecordQueueDto;
import kd.sdk.hr.hspm.common.dto.InfoClassifyEntityKeyDTO;
import kd.sdk.hr.hspm.common.enums.PereduexpinfoFieldEnum;
import kd.sdk.hr.hspm.common.result.HrpiServiceOperateResult;
import kd.sdk.hr.hspm.common.utils.PropertyHelper;
import kd.sihc.soebs.business.domain.repository.infoclassify.PereduexpinfoRepository;
import kd.sihc.soebs.business.domain.service.infoclassify.IPereduexpinfoService;

public class PereduexpinfoServiceImpl implements IPereduexpinfoService {
    private static final Log LOGGER = LogFactory.getLog(PereduexpinfoServiceImpl.class);
    /**
     * Shared repository instance used for every query and for building the save and update
     * collections passed to attacheHandlerService.
     */
    private final PereduexpinfoRepository pereduexpinfoRepository = PereduexpinfoRepository.getInstance();
    /**
     * Performs the actual writes: invokeSaveOrUpdate takes a map from form key to a collection of
     * rows, and invokeDel takes a list of ids.
     */
    private final AttacheHandlerService attacheHandlerService = new AttacheHandlerService();

    /**
     * Its form key names the main education-experience entity, both as a key in the save map and
     * as the key in checkChangedMap.
     */
    private final PereduexpinfoFieldEnum hrpiPereduexpEnum = PereduexpinfoFieldEnum.HRPI_PEREDUEXP;

    /**
     * Its form key names the certificate entity; in checkChangedMap it is joined with a
     * certificate type id.
     */
    private final PereduexpinfoFieldEnum hrpiPereduexpcertEnum = PereduexpinfoFieldEnum.HRPI_PEREDUEXPCERT;


    @Override
    public DynamicObject getPereduexpinfo(Long pereduexpinfoId) {
        return this.pereduexpinfoRepository.getPereduexp(pereduexpinfoId, "");
    }

    @Override
    public Map<Long, DynamicObject> queryMapPereduexpcert(Long pereduexpId) {
        DynamicObject[] pereduexpcertDyArr = this.pereduexpinfoRepository.queryPereduexpcertByPereduexpId(pereduexpId);
        // With no certificate rows, an empty mutable map is returned instead of running the
        // stream.
        if(pereduexpcertDyArr.length == 0){
            return new HashMap<>(16);
        }
        // Keyed by certificate type id; if two rows share a type, the merge function keeps the one
        // that comes first in the array, so rows 7 and 9 both of type 3 give {3 -> row 7}.
        return Arrays.stream(pereduexpcertDyArr).collect(Collectors.toMap(pereduexpcertDy -> pereduexpcertDy.getLong("certtype.id"), pereduexpcertDy -> pereduexpcertDy, (k1, k2) -> k1));
    }

    @Override
    public List<Long> queryCerttype() {
        return this.pereduexpinfoRepository.queryCerttype();
    }

    @Override
    public DynamicObject[] queryAllCerttype() {
        return this.pereduexpinfoRepository.queryAllCerttype();
    }

    @Override
    public DynamicObject coverPereduexpinfoToPereduexpcert(DynamicObject dataEntity, Long certtypeId) {
        return this.pereduexpinfoRepository.coverPereduexpinfoToPereduexpcert(dataEntity, certtypeId);
    }

    /**
     * Returns the row object itself, not a number, fetched with "id" as the repository's field
     * argument; the result may be empty when no row exists.
     */
    @Override
    public DynamicObject getPereduexpcertIdByPereduexpIdAndCerttypeId(Long pkId, long certtypeId) {
        return this.pereduexpinfoRepository.getPereduexpcertByPereduexpIdAndCerttypeId(pkId, certtypeId, "id");
    }

    @Override
    public HrpiServiceOperateResult insertPereduexpinfo(DynamicObject dataEntity) {
        Map<String, DynamicObjectCollection> paramMap = new HashMap<>(16);
        // A new id is set before the flag pass and the save collections are built from dataEntity.
        // After a successful save it is replaced with the id the save returns.
        dataEntity.set("id", ORM.create().genLongId(hrpiPereduexpEnum.getFormKey()));
        //保存更新待处理处理数据
        List<DynamicObject> updateDyList = insertPereduexpIshighestdegree(dataEntity);
        // The flag pass must run first because it can set flags on dataEntity itself. The
        // main-form collection then holds the submitted record plus every existing record whose
        // flag was reset to "0".
        paramMap.put(hrpiPereduexpEnum.getFormKey(), this.pereduexpinfoRepository.getBatchInvokeUpdateByPereduexp(updateDyList, this.pereduexpinfoRepository.getInvokeSaveByPereduexp(dataEntity)));

        DynamicObjectCollection pereduexpcertDyCollection = this.pereduexpinfoRepository.getInvokeSaveByPereduexpcert(dataEntity);
        //如果有资格证数据
        if(!pereduexpcertDyCollection.isEmpty()) {
            // The certificate form key is added only when there are certificate rows, so a record
            // without certificates writes just the main form.
            paramMap.put(hrpiPereduexpcertEnum.getFormKey(), this.pereduexpinfoRepository.getInvokeSaveByPereduexpcert(dataEntity));
        }
        Map<String, Object> resultMap = this.attacheHandlerService.invokeSaveOrUpdate(paramMap);
        HrpiServiceOperateResult operateResult = HrpiServiceOperateResult.build(resultMap);
        if(operateResult.isSuccess()) {
            // The new record's id is taken as the first id in the result's id list.
            Long pkId = (Long) operateResult.getDataMapForIds().get(0);
            dataEntity.set("id", pkId);
            LOGGER.info(String.format(Locale.ROOT, "insertPereduexpinfo the id is %s.", pkId));
            long personId = dataEntity.getLong("person.id");
            // The change message for the person is sent only after a successful save; on failure
            // the result is returned and nothing is sent.
            HpfsChgexternalrecordQueueHelper.sendCustomerHisNonLineMsgBySavePereduexpinfo(personId, paramMap, pereduexpcertDyCollection, operateResult);
        }
        return operateResult;
    }

    /**
     * Runs two passes over the person's stored records before an insert and returns the stored
     * rows that must be updated alongside it. The first pass handles iscadrehighestdegree among
     * records of the same edunature. The second handles ishighestdegree across all of the person's
     * records. Example: if pass one returns rows 10 and 11 and pass two returns rows 11 and 12, a
     * new record with both flags "1" ends with the list 10, 11, 12, holding one object per id.
     */
    private List<DynamicObject> insertPereduexpIshighestdegree(DynamicObject dataEntity) {
        List<DynamicObject> updateDyList = new ArrayList<>();
        long personId = dataEntity.getLong("person.id");
        long edunature = dataEntity.getLong("edunature.id");
        //查询用户所有的数据
        DynamicObject[] mainPereduexpDyArr = this.pereduexpinfoRepository.queryMainPereduexpByPersonId(personId, edunature);
        //用户没有主学历信息时，当前数据主学历设为“是”
        if(mainPereduexpDyArr.length == 0){
            LOGGER.info("insertPereduexpIshighestdegree. the mainPereduexpDy is null");
            if(PropertyHelper.existProperty(dataEntity, "iscadrehighestdegree")) {
                // Only records whose edunature id is 1010 or 1020 are made the cadre highest
                // degree automatically; for other values the flag is left as submitted.
                if(edunature == 1010L || edunature == 1020L){
                    dataEntity.set("iscadrehighestdegree", "1");
                }
            }
        //判断当前提交的学历信息主学历是否等于“是”。如果等于“是”，设置其他原有主数据的主学历为“否”。
        }else {
            if(PropertyHelper.existProperty(dataEntity, "iscadrehighestdegree")) {
                String isCadreHighestDegree = dataEntity.getString("iscadrehighestdegree");
                if(HRStringUtils.equals(isCadreHighestDegree, "1")) {
                    // Each returned row is reinitialised with BasedataHelper.setInitData before
                    // being reset to "0" and queued, so the new record stays the only one flagged.
                    Arrays.stream(mainPereduexpDyArr).forEach(mainPereduexpDy -> {
                        BasedataHelper.setInitData(mainPereduexpDy);
                        mainPereduexpDy.set("iscadrehighestdegree", "0");
                    });
                    updateDyList.addAll(Arrays.asList(mainPereduexpDyArr));
                }
            }
        }

        DynamicObject[] mainPereduexpDyArrPer = this.pereduexpinfoRepository.queryMainPereduexpByPersonId(personId);
        //用户没有主学历信息时，当前数据主学历设为“是”
        if(mainPereduexpDyArrPer.length == 0){
            LOGGER.info("insertPereduexpIshighestdegree. the mainPereduexpDy is null");
            // If the form has no ishighestdegree field, the second pass is skipped, but rows
            // queued by the first pass are still returned.
            if(!PropertyHelper.existProperty(dataEntity, "ishighestdegree")) {
                return updateDyList;
            }
            dataEntity.set("ishighestdegree", "1");
        //判断当前提交的学历信息主学历是否等于“是”。如果等于“是”，设置其他原有主数据的主学历为“否”。
        }else {
            if(!PropertyHelper.existProperty(dataEntity, "ishighestdegree")) {
                return updateDyList;
            }
            String ishighestdegree = dataEntity.getString("ishighestdegree");
            if(HRStringUtils.equals(ishighestdegree, "1")) {
                // Rows already queued by the first pass are indexed by id, so a row found by both
                // queries is changed through the object already in the list. Collectors.toMap
                // would throw if the list held two rows with the same id.
                Map<Long, DynamicObject> updateDyMap = updateDyList.stream().collect(Collectors.toMap(obj -> obj.getLong("id"), Function.identity()));

                Arrays.stream(mainPereduexpDyArrPer).forEach(mainPereduexpDy -> {
                    long updateId = mainPereduexpDy.getLong("id");
                    DynamicObject updateObj = updateDyMap.get(updateId);
                    if(updateObj != null) {
                        BasedataHelper.setInitData(updateObj);
                        updateObj.set("ishighestdegree", "0");
                    }else {
                        BasedataHelper.setInitData(mainPereduexpDy);
                        mainPereduexpDy.set("ishighestdegree", "0");
                    }
                });
                // Only rows not queued by the first pass are appended, so no id appears twice in
                // the update collection.
                Set<Long> idSet = updateDyList.stream().map(obj -> obj.getLong("id")).collect(Collectors.toSet());
                for (DynamicObject object : mainPereduexpDyArrPer) {
                    if(idSet.contains(object.getLong("id"))) {
                        continue;
                    }
                    updateDyList.add(object);
                }
            }
        }
        return updateDyList;
    }

    /**
     * The changes are written in two steps: new and updated rows in one invokeSaveOrUpdate call,
     * then deleted certificates through deletePereduexpcert. When nothing needs saving, the result
     * defaults to a success with an empty message, so a delete-only update returns the delete
     * result.
     */
    @Override
    public HrpiServiceOperateResult updatePereduexpinfo(Long pkId, DynamicObject dataEntity, Map<String, Boolean> checkChangedMap) {

        InfoClassifyEntityKeyDTO infoClassifyEntityKeyDTO = InfoClassifyEntityKeyDTO.getEntityKeyEnumByFormKey("hspm_pereduexpinfo");
        List<Long> removePereduexpcertIdList = new ArrayList<>();
        // Fills removePereduexpcertIdList as a side effect while it builds the save map.
        Map<String, DynamicObjectCollection> paramMap = getInvokeSaveOrUpdateParamMap(pkId, dataEntity, checkChangedMap, removePereduexpcertIdList);
        Map<Long, HpfsChgexternalrecordQueueDto> hpfsChgexternalrecordQueueDtoMap = new HashMap<>(16);
        HrpiServiceOperateResult operateResult = HrpiServiceOperateResult.build(true, "");
        if(!paramMap.isEmpty()) {
            Map<String, Object> resultMap = this.attacheHandlerService.invokeSaveOrUpdate(paramMap);
            operateResult = HrpiServiceOperateResult.build(resultMap);
            if(operateResult.isSuccess()) {
                LOGGER.info(String.format(Locale.ROOT, "updatePereduexpinfo the id is %s.", pkId));
                long personId = dataEntity.getLong("person.id");
                // At most one save message is built, and it is keyed by the person id so it can be
                // merged with the delete messages later.
                HpfsChgexternalrecordQueueDto hpfsChgexternalrecordQueueDto = HpfsChgexternalrecordQueueHelper.createBatchHisNonLineInsertOrUpdateMsg(personId, paramMap, operateResult, infoClassifyEntityKeyDTO.getFormKey());
                hpfsChgexternalrecordQueueDtoMap.put(personId, hpfsChgexternalrecordQueueDto);
            }
        }
        if(!removePereduexpcertIdList.isEmpty()) {
            // When certificates are deleted, the delete result replaces a successful save result as
            // the returned value; a failed save stays the result.
            HrpiServiceOperateResult deleteResult = deletePereduexpcert(removePereduexpcertIdList, hpfsChgexternalrecordQueueDtoMap);
            operateResult = operateResult.isSuccess() ? deleteResult : operateResult;
        }else {
            // With no deletions, the pending save message is sent alone, merged with an empty
            // delete map; if the map is empty nothing was saved.
            HpfsChgexternalrecordQueueHelper.mergeRecordAndSend(hpfsChgexternalrecordQueueDtoMap, new HashMap<>(1));
        }
        return operateResult;
    }

    /**
     * checkChangedMap must hold a Boolean for the main form key, because the unboxing at the first
     * check fails on a missing entry. For each certificate type, the key is the certificate form
     * key, an underscore and the type id, and the operation comes from dataEntity's field
     * "operatetype_" plus that id. For type 3 that means the key "<certFormKey>_3" and the field
     * "operatetype_3". A missing or false flag skips the type.
     */
    private Map<String, DynamicObjectCollection> getInvokeSaveOrUpdateParamMap(Long pkId, DynamicObject dataEntity, Map<String, Boolean> checkChangedMap, List<Long> removePereduexpcertIdList) {
        Map<String, DynamicObjectCollection> paramMap = new HashMap<>(16);
        //表单是否有改变
        if(checkChangedMap.get(hrpiPereduexpEnum.getFormKey())) {
            //待更新主数据
            List<DynamicObject> updateDyList = updatePereduexpIshighestdegree(pkId, dataEntity);
            // The submitted record's update entry is combined with the other records whose flags
            // the flag pass changed, so they are all written in one call.
            paramMap.put(hrpiPereduexpEnum.getFormKey(), this.pereduexpinfoRepository.getBatchInvokeUpdateByPereduexp(updateDyList, this.pereduexpinfoRepository.getInvokeUpdateByPereduexp(pkId, dataEntity)));
        }

        DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
        // Only the ids from queryCerttype are checked, so change flags for other types are
        // ignored.
        List<Long> certtypeIdList = this.queryCerttype();
        for (Long certtypeId : certtypeIdList) {
            String checkChangeKey = String.join("_", hrpiPereduexpcertEnum.getFormKey(), String.valueOf(certtypeId));
            Boolean checkChangeFlag = checkChangedMap.get(checkChangeKey);
            if(checkChangeFlag != null && checkChangeFlag) {
                //0:删除
                String operateType = dataEntity.getString("operatetype_" + certtypeId);
                if(!HRStringUtils.isEmpty(operateType) && HRStringUtils.equals(operateType, "0")) {
                    // With no stored row for this record and certificate type there is nothing to
                    // delete.
                    DynamicObject pereduexpcertDy = this.pereduexpinfoRepository.getPereduexpcertByPereduexpIdAndCerttypeId(pkId, certtypeId, "id");
                    if(HRObjectUtils.isEmpty(pereduexpcertDy)) {
                        continue;
                    }
                    long pereduexpcertId = pereduexpcertDy.getLong("id");
                    removePereduexpcertIdList.add(pereduexpcertId);
                    continue;
                }
                // Any operation other than "0" becomes an insert when no stored row exists for
                // this record and type, and an update of the stored row otherwise. Both add to the
                // same shared collection.
                DynamicObject pereduexpcertDbDy = this.pereduexpinfoRepository.getPereduexpcertByPereduexpIdAndCerttypeId(pkId, certtypeId, "");
                if(HRObjectUtils.isEmpty(pereduexpcertDbDy)) {
                    this.pereduexpinfoRepository.getInvokeSaveByPereduexpCert(dataEntity, certtypeId, dynamicObjectCollection);
                    continue;
                }
                this.pereduexpinfoRepository.getInvokeUpdateByPereduexpCert(pereduexpcertDbDy, dataEntity, certtypeId, dynamicObjectCollection);
            }
        }
        // The certificate form key is added only when at least one certificate row is to be saved,
        // so deletions alone leave paramMap without it.
        if(!dynamicObjectCollection.isEmpty()) {
            paramMap.put(hrpiPereduexpcertEnum.getFormKey(), dynamicObjectCollection);
        }
        return paramMap;
    }

    /**
     * Works out iscadrehighestdegree among the person's records of the same edunature, leaving out
     * the record being edited, and then hands the same list to updatePereduexpIshighestdegreePer
     * for ishighestdegree. The returned list holds every other row whose flag changed. Setting the
     * edited record to "1" clears the flag on the others. Clearing it promotes the newest-created
     * other record flagged "0", but only when no other record is "1".
     */
    private List<DynamicObject> updatePereduexpIshighestdegree(Long pkId, DynamicObject dataEntity) {
        List<DynamicObject> updateDyList = new ArrayList<>();
        long personId = dataEntity.getLong("person.id");
        long edunature = dataEntity.getLong("edunature.id");
        //查询用户所有的数据
        DynamicObject[] pereduexpDyArr = this.pereduexpinfoRepository.queryHrpiPereduexpByPersonId(personId, edunature);
        // partitioningBy always produces both the true and false keys, so get(false) gives an
        // empty list rather than null when the edited record is the only one.
        Map<Boolean, List<DynamicObject>> pereduexpDyListMap = Arrays.stream(pereduexpDyArr).collect(Collectors.partitioningBy(dy -> pkId == dy.getLong("id")));
        List<DynamicObject> pereduexpDyList = pereduexpDyListMap.get(false);

        if(PropertyHelper.existProperty(dataEntity, "iscadrehighestdegree")) {
            String isCadreHighestDegree = dataEntity.getString("iscadrehighestdegree");
            //如果接口信息是主学历数据，则修改其他主学历数据为否
            if( HRStringUtils.equals(isCadreHighestDegree, "1")) {
                //找出其他的学历信息中主学历数据
                List<DynamicObject> mainPereduexpDyList = pereduexpDyList.stream().filter(mainpereduexpDy -> HRStringUtils.equals(mainpereduexpDy.getString("iscadrehighestdegree"), "1")).collect(Collectors.toList());
                //如果主数据有数据，则修改为否
                if(!CollectionUtils.isEmpty(mainPereduexpDyList)) {
                    mainPereduexpDyList.forEach(mainPereduexpDy -> {
                        BasedataHelper.setInitData(mainPereduexpDy);
                        mainPereduexpDy.set("iscadrehighestdegree", "0");
                    });
                    updateDyList.addAll(mainPereduexpDyList);
                }
            }else {
                //如果数据库只有修改的一条数据，直接设置主数据信息为是
                if(pereduexpDyList.isEmpty()) {
                    // The same 1010 and 1020 edunature rule used on insert applies here, when the
                    // edited record is the person's only one of its kind.
                    if(edunature == 1010L || edunature == 1020L){
                        dataEntity.set("iscadrehighestdegree", "1");
                    }
                    LOGGER.info("updatepereduexp. the mainpereduexpDy equals now dy and the pereduexp is only one");
                }else {
                    //如果接口中的主学历数据小于1时，如果没有其他数据设置为主数据信息，则找出时间最新的一条数据为主学历信息
                    Optional<DynamicObject> highestDegree = pereduexpDyList.stream().filter(mainpereduexpDy -> HRStringUtils.equals(mainpereduexpDy.getString("iscadrehighestdegree"), "1")).findFirst();
                    if(!highestDegree.isPresent()) {
                        //判断人员的数据中是否有其他主数据信息，有其他主数据信息则不处理，
                        Optional<DynamicObject> first = pereduexpDyList.stream().filter(mainpereduexpDy -> HRStringUtils.equals(mainpereduexpDy.getString("iscadrehighestdegree"), "0"))
                                .sorted(Comparator.comparing(dynamicObject -> dynamicObject.getDate("createtime"), Comparator.reverseOrder())).findFirst();
                        if(first.isPresent()) {
                            DynamicObject object = first.get();
                            object.set("iscadrehighestdegree", "1");
                            updateDyList.add(object);
                        }
                    }
                }
            }
        }
        // The return value is not used because this call adds to updateDyList in place.
        updatePereduexpIshighestdegreePer(pkId, dataEntity, updateDyList);
        return updateDyList;
    }

    /**
     * Applies the ishighestdegree rules across all of the person's records, leaving out the record
     * being edited. Rows already in updateDyList are changed through the list's own object, and
     * other rows are appended, so each id appears once. Example: if row 21 was queued by the cadre
     * pass and also holds ishighestdegree "1", the queued object for 21 is reset to "0" and
     * nothing new is added.
     */
    private List<DynamicObject> updatePereduexpIshighestdegreePer(Long pkId, DynamicObject dataEntity, List<DynamicObject> updateDyList) {
        long personId = dataEntity.getLong("person.id");
        //查询用户所有的数据
        DynamicObject[] pereduexpDyArr = this.pereduexpinfoRepository.queryMainPereduexpByPersonId(personId);
        Map<Boolean, List<DynamicObject>> pereduexpDyListMap = Arrays.stream(pereduexpDyArr).collect(Collectors.partitioningBy(dy -> pkId == dy.getLong("id")));
        List<DynamicObject> pereduexpDyList = pereduexpDyListMap.get(false);

        Map<Long, DynamicObject> updateDyMap = updateDyList.stream().collect(Collectors.toMap(obj -> obj.getLong("id"), Function.identity()));
        // Both the map and this set come from the list as it was on entry; rows appended below are
        // not added to them.
        Set<Long> idSet = updateDyList.stream().map(obj -> obj.getLong("id")).collect(Collectors.toSet());


        if(PropertyHelper.existProperty(dataEntity, "ishighestdegree")) {
            String ishighestdegree = dataEntity.getString("ishighestdegree");
            //如果接口信息是主学历数据，则修改其他主学历数据为否
            if( HRStringUtils.equals(ishighestdegree, "1")) {
                //找出其他的学历信息中主学历数据
                List<DynamicObject> mainPereduexpDyList = pereduexpDyList.stream().filter(mainpereduexpDy -> HRStringUtils.equals(mainpereduexpDy.getString("ishighestdegree"), "1")).collect(Collectors.toList());
                //如果主数据有数据，则修改为否
                if(!CollectionUtils.isEmpty(mainPereduexpDyList)) {
                    mainPereduexpDyList.forEach(mainPereduexpDy -> {
                        long updateId = mainPereduexpDy.getLong("id");
                        DynamicObject updateObj = updateDyMap.get(updateId);
                        if(updateObj != null) {
                            BasedataHelper.setInitData(updateObj);
                            updateObj.set("ishighestdegree", "0");

                        }else {
                            BasedataHelper.setInitData(mainPereduexpDy);
                            mainPereduexpDy.set("ishighestdegree", "0");
                            updateDyList.add(mainPereduexpDy);
                        }
                    });
                }
            }else {
                //如果数据库只有修改的一条数据，直接设置主数据信息为是
                if(pereduexpDyList.isEmpty()) {
                    dataEntity.set("ishighestdegree", "1");
                    LOGGER.info("updatepereduexp. the mainpereduexpDy equals now dy and the pereduexp is only one");
                    return updateDyList;
                }
                //如果接口中的主学历数据小于1时，如果没有其他数据设置为主数据信息，则找出时间最新的一条数据为主学历信息
                Optional<DynamicObject> highestDegree = pereduexpDyList.stream().filter(mainpereduexpDy -> HRStringUtils.equals(mainpereduexpDy.getString("ishighestdegree"), "1")).findFirst();
                if(!highestDegree.isPresent()) {
                    //判断人员的数据中是否有其他主数据信息，有其他主数据信息则不处理，
                    Optional<DynamicObject> first = pereduexpDyList.stream().filter(mainpereduexpDy -> HRStringUtils.equals(mainpereduexpDy.getString("ishighestdegree"), "0"))
                            .sorted(Comparator.comparing(dynamicObject -> dynamicObject.getDate("createtime"), Comparator.reverseOrder())).findFirst();
                    if(first.isPresent()) {
                        DynamicObject object = first.get();
                        long updateId = object.getLong("id");
                        // If the promoted row is already queued, only the queued object is
                        // changed, so the update does not carry two copies of one id.
                        if(null != updateDyMap.get(updateId)){
                            updateDyMap.get(updateId).set("ishighestdegree", "1");
                        }else{
                            object.set("ishighestdegree", "1");
                            updateDyList.add(object);
                        }
                    }
                }
            }
        }
        return updateDyList;
    }

    /**
     * Stored certificate rows are read before invokeDel, so the delete messages are built from
     * their state before deletion. On success, the delete messages are merged with the pending
     * save messages keyed by person id and sent together. On failure nothing is sent, including
     * any save message passed in.
     */
    private HrpiServiceOperateResult deletePereduexpcert(List<Long> pkIdList, Map<Long, HpfsChgexternalrecordQueueDto> pereduexpHpfsChgexternalrecordQueueDtoMap) {
        InfoClassifyEntityKeyDTO infoClassifyEntityKeyDTO = InfoClassifyEntityKeyDTO.getEntityKeyEnumByFormKey("hspm_pereduexpinfo");
        DynamicObject[] dbDyArr = this.pereduexpinfoRepository.queryHrpiPereduexpcertForPerChg(pkIdList);
        Map<String, Object> resultMap = this.attacheHandlerService.invokeDel(pkIdList, hrpiPereduexpcertEnum.getFormKey(), true);
        HrpiServiceOperateResult operateResult = HrpiServiceOperateResult.build(resultMap);
        if(operateResult.isSuccess()) {
            LOGGER.info(String.format(Locale.ROOT, "deletePereduexpcert the id is %s.", pkIdList));
            Map<Long, HpfsChgexternalrecordQueueDto> pereduexpcertBatchHisNonLineDeleteMsg = HpfsChgexternalrecordQueueHelper.createBatchHisNonLineDeleteMsg(dbDyArr, hrpiPereduexpcertEnum.getFormKey(), infoClassifyEntityKeyDTO.getFormKey());
            HpfsChgexternalrecordQueueHelper.mergeRecordAndSend(pereduexpHpfsChgexternalrecordQueueDtoMap, pereduexpcertBatchHisNonLineDeleteMsg);
        }
        return operateResult;
    }

    @Override
    public int queryExistsByPersonId(long personId) {
        // Passes the repository's count-style int result through unchanged.
        return this.pereduexpinfoRepository.queryExistsByPersonId(personId);
    }
}
