/*
 * Maintains cadre file records and their version history. New files are built from parameter maps,
 * and changes go out as freshly cloned records with new ids. Both pass through
 * invokeHisModelService, which returns only the rows flagged as the current version. Writes that
 * consume or free a file quota call the certificate service with a fixed code and the repository's
 * entity name, and run inside a required transaction that is marked for rollback and rethrown on
 * any failure. Appointment and removal messages decide whether to add or cancel to-do items or to
 * update the file. Other methods sync personal fields, check validity, and return status and
 * permission results.
 */
package kd.sihc.soebs.business.domain.cadrefile.impl;

import com.google.common.collect.Lists;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.domain.service.impl.newhismodel.NoLineTimeHisVersionChangeService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.EnumResponseCode;
import kd.hr.hbp.common.constants.newhismodel.EnumHisOperateType;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.application.cert.ISIHCCertApplicationService;
import kd.sihc.soebs.business.application.external.SihcHRCSDataPermissionService;
import kd.sihc.soebs.business.application.impl.cert.SIHCCertApplicationServiceImpl;
import kd.sihc.soebs.business.application.service.cadre.CadreFileApplicationService;
import kd.sihc.soebs.business.domain.approvalform.AppEdiFormDomainService;
import kd.sihc.soebs.business.domain.cadrefile.CadreFileDomainService;
import kd.sihc.soebs.business.domain.cadrefile.CadreFileSnapBO;
import kd.sihc.soebs.business.message.apiconsumer.helper.CadreInfoConsumerHelper;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.cadre.CadreFileAuthStatusDto;
import kd.sihc.soebs.common.constants.dto.request.CadreInfoPreDTO;
import kd.sihc.soebs.common.constants.dto.request.CadreMsgRes;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;
import kd.sihc.soebs.common.util.PropUtils;

import org.apache.commons.lang3.tuple.Pair;

/**
 * description: 干部档案领域服务实现
 *
 */
public class CadreFileDomainServiceImpl implements CadreFileDomainService {

    /**
     * Bound to soebs_cadrefile. getEntityName() from this helper is also the entity passed to the
     * cert service and the history model, so every quota and version call below refers to the same
     * entity.
     */
    private static final HRBaseServiceHelper REPOSITORY = HRBaseServiceHelper.create("soebs_cadrefile");
    private static final Log LOG = LogFactory.getLog(CadreFileDomainServiceImpl.class);

    /**
     * Used to verify, occupy and release file quotas. Every call passes the same fixed code string
     * plus the repository's entity name.
     */
    private static final ISIHCCertApplicationService CERT_SERVICE =
            ServiceFactory.getService(SIHCCertApplicationServiceImpl.class);

    /**
     * Updates approval forms from cadre data. It is only called after a modify transaction has
     * closed, and a failure there is logged, not rethrown.
     */
    private static final AppEdiFormDomainService APP_EDI_FORM_DOMAIN_SERVICE =
            ServiceFactory.getService(AppEdiFormDomainService.class);

    /**
     * 根据参数新增干部信息
     *
     * @param param 参数
     * @return 干部档案DO
     */
    @Override
    public List<DynamicObject> createCadreFile(List<Map<String, Object>> param) {
        // 数据准备
        List<Long> pIdList = param.stream()
                .map(this::getPersonIndexIdFromParam)
                .filter(Objects::nonNull)
                .map(pidObj -> Long.parseLong(String.valueOf(pidObj)))
                .collect(Collectors.toList());
        // 校验档案证书名额
        CertResDTO<String> certResDTO = CERT_SERVICE.verifyCertCount("358CTM781OMD",
                REPOSITORY.getEntityName(),
                pIdList);
        // A null response is treated as success. Only a non-null response whose getSuccess() is
        // false stops the creation.
        LOG.info("CadreFileDomainServiceImpl.verifyCertCount param:{}, result:{}", pIdList, certResDTO);
        if (certResDTO != null && !certResDTO.getSuccess()) {
            // Thrown before anything is written, so a failed quota check leaves no partial data.
            throw new KDBizException(certResDTO.getMessage());
        }
        // 查出当前干部
        DynamicObject[] cadreFileDOArr =
                REPOSITORY.queryOriginalArray("id,person.personindexid", new QFilter[] {
                        new QFilter("person.personindexid", "in", pIdList),
                        new QFilter("iscurrentversion", "=", '1')});
        // The lambda below cannot reassign a local variable, so the result goes through this
        // holder. It stays an empty list when every entry already has a current file, because only
        // the new-record branch sets it.
        AtomicReference<List<DynamicObject>> createCadreFileDOList = new AtomicReference<>(Collections.emptyList());
        // 根据干部档案是否已存在分组成 修改和新增
        param.stream()
                .filter(map -> getPersonIndexIdFromParam(map) != 0)
                .collect(Collectors.groupingBy(map -> Arrays.stream(cadreFileDOArr)
                        .anyMatch(dy -> Objects.equals(getPersonIndexIdFromParam(map),
                                dy.getLong("person.personindexid")))))
                .forEach((alreadyExist, groupParams) -> {
                    // groupingBy yields at most two groups, true for people who already have a
                    // current-version file and false for the rest. Entries whose person index id
                    // is 0 were filtered out and are not processed at all.
                    if (alreadyExist) {
                        // The re-employment update and the quota occupation share one transaction.
                        // If occupying fails, the version already saved is rolled back too.
                        try (TXHandle txHandle = TX.required()) {
                            try {
                                // 如果存在 业务状态为重新任用 走修改接口
                                modifyCadreFileReEmployment(groupParams);
                                // The quota is occupied only after the files were saved
                                // successfully, because modifyCadreFileReEmployment throws on
                                // failure.
                                occupancyCertCount(groupParams);
                            } catch (Exception e) {
                                txHandle.markRollback();
                                throw e;
                            }
                        }
                    } else {
                        // 如果不存在 走新增接口
                        long[] ids = ORM.create()
                                .genLongIds(REPOSITORY.getEntityName(), groupParams.size());
                        // The same user and timestamp are stamped on every record in this batch.
                        long currUserId = RequestContext.get().getCurrUserId();
                        Date now = new Date();
                        List<DynamicObject> dynamicObjects
                                = new ArrayList<>(param.size());
                        for (int i = 0; i < groupParams.size(); i++) {
                            DynamicObject dynamicObject = REPOSITORY.generateEmptyDynamicObject();
                            dynamicObjects.add(dynamicObject);
                            // Copies each non-null map value onto the record whose entity has a
                            // property with that key. Keys that are not properties are dropped
                            // silently.
                            groupParams.get(i).forEach((key, value) ->
                                    updateFromMap(dynamicObject, key, value));
                            Object person = groupParams.get(i).get("person");
                            // When the map carries the person object, its name and number override
                            // any name or number copied from the map.
                            if (person instanceof DynamicObject) {
                                dynamicObject.set("name", ((DynamicObject) person).get("name"));
                                dynamicObject.set("number", ((DynamicObject) person).get("number"));
                            }

                            // Runs after the map copy, so a pid given in the parameters is never
                            // stored on the new record; pid is only used to match people.
                            dynamicObject.set("pid", null);
                            // Defaults apply only when the map has no value for the key. For
                            // example, a map without businessstatus gets 1, while one that carries
                            // -1 keeps -1.
                            setDefaultValue(dynamicObject, groupParams.get(i), "businessstatus", "1");
                            setDefaultValue(dynamicObject, groupParams.get(i), "cadrestatus", "1");
                            setDefaultValue(dynamicObject, groupParams.get(i), "validdate", now);
                            // New files start their version range at a fixed first day of 1900,
                            // whereas the modify paths set bsed to the moment of the change.
                            dynamicObject.set("bsed", HRDateTimeUtils.localDate2Date(LocalDate.of(1900, 1, 1)));
                            dynamicObject.set("creator", currUserId);
                            dynamicObject.set("createtime", now);
                            dynamicObject.set("modifier", currUserId);
                            dynamicObject.set("modifytime", now);
                            if (groupParams.get(i).get("id") == null) {
                                // id 取值要和entity保持一致，否则底层会报错
                                dynamicObject.set("id", ids[i]);
                            } else {
                                dynamicObject.set("id", groupParams.get(i).get("id"));
                            }
                            // Fixed marker values written on every record this method creates.
                            // initstatus 2 is also set on rows built by cadreDataAddHandling.
                            dynamicObject.set("initstatus", "2");
                            dynamicObject.set("initdatasource", "0");
                        }
                        // Saving the versions and occupying the quota share one transaction. If
                        // the history service returns no current rows, no quota is taken.
                        try (TXHandle txHandle = TX.required()) {
                            try {
                                List<DynamicObject> dynamicObjectList = invokeHisModelService(dynamicObjects);
                                createCadreFileDOList.set(dynamicObjectList);
                                if (!CollectionUtils.isEmpty(dynamicObjectList)) {
                                    occupancyCertCount(groupParams);
                                }
                            } catch (Exception e) {
                                txHandle.markRollback();
                                throw e;
                            }
                        }
                    }
                });

        // Holds the current-version rows of newly created files only. Updated files are not part
        // of the returned list.
        return createCadreFileDOList.get();
    }

    /**
     * 占用档案证书名额
     *
     * @param param 参数
     */
    private void occupancyCertCount(List<Map<String, Object>> param) {
        // getPersonIndexIdFromParam never returns null, so nonNull keeps every entry. One without
        // a pid or person contributes 0 to the list.
        List<Long> pidList = param.stream()
                .map(this::getPersonIndexIdFromParam)
                .filter(Objects::nonNull)
                .map(pidObj -> Long.parseLong(String.valueOf(pidObj)))
                .collect(Collectors.toList());
        // Same code and entity as the verification in createCadreFile. This call records the quota
        // as used rather than only checking it.
        CertResDTO<String> certResDTO =
                CERT_SERVICE.updateUsedCertCount("358CTM781OMD",
                REPOSITORY.getEntityName(),
                pidList);
        LOG.info("CadreFileDomainServiceImpl.occupancyCertCount param:{}, result:{}", pidList, certResDTO);
        // Throwing here inside the caller's transaction rolls back the files just saved.
        if (certResDTO != null && !certResDTO.getSuccess()) {
            throw new KDBizException(certResDTO.getMessage());
        }
    }

    /**
     * Passes the records straight to the history service. Any usersortnum they carry is reset to 0
     * there.
     */
    @Override
    public List<DynamicObject> createCadreFileInit(List<DynamicObject> cadreFileList) {
        return invokeHisModelService(cadreFileList);
    }

    /**
     * Skipping nulls keeps an existing field value when the map holds the key with no value.
     */
    private void updateFromMap(DynamicObject dynamicObject, String key, Object value) {
        if (Objects.isNull(value)) {
            return;
        }
        setValue(dynamicObject, key, value);
    }

    /**
     * param.get returns null both for a missing key and for a key mapped to null. In both cases
     * the default is written, through setValue, so it is ignored when the entity lacks the
     * property.
     */
    private void setDefaultValue(DynamicObject dynamicObject,
                                 Map<String, Object> param, String key, Object defVal) {
        if (param.get(key) == null) {
            setValue(dynamicObject, key, defVal);
        }
    }

    /**
     * 根据参数修改干部信息
     *
     * @param param 参数
     */
    @Override
    public void modifyCadreFile(List<Map<String, Object>> param) {
        // Files are matched by person index id. The in filter also receives 0 for maps that have
        // neither a pid nor a person.
        LOG.info("CadreFile_modify param:{}", param);
        DynamicObject[] alreadyExistFileDOArr =
                REPOSITORY
                        .loadDynamicObjectArray(new QFilter[] {
                                new QFilter("person.personindexid", "in", param.stream()
                                        .map(this::getPersonIndexIdFromParam).collect(Collectors.toList())),
                                new QFilter("iscurrentversion", "=", '1')
                        });
        // The timestamp is shared by bsed, modifytime and every record in the batch.
        long currUserId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        List<DynamicObject> dynamicObjects
                = new ArrayList<>(alreadyExistFileDOArr.length);
        // Only loaded current-version files are changed. When several maps share one person,
        // findFirst applies only the first of them.
        for (DynamicObject dynamicObject : alreadyExistFileDOArr) {
            Optional<Map<String, Object>> paramOp = param.stream()
                    .filter(map -> dynamicObject.getLong("person.personindexid") == getPersonIndexIdFromParam(map))
                    .findFirst();
            if (paramOp.isPresent()) {
                Map<String, Object> singleParam = paramOp.get();
                singleParam.forEach((key, value) ->
                        updateFromMap(dynamicObject, key, value));
                // Cleared after the map copy so that a pid used for matching is not written to the
                // record.
                dynamicObject.set("pid", null);
                // String.valueOf turns a missing status into the text null, which is non-empty but
                // not 1, so invaliddate is cleared only when the map explicitly sets
                // businessstatus to 1.
                String cadreFileStatus =
                        String.valueOf(singleParam.get("businessstatus"));
                if (HRStringUtils.isNotEmpty(cadreFileStatus) && HRStringUtils.equals(cadreFileStatus, "1")) {
                    dynamicObject.set("invaliddate", null);
                }
                // Each change starts its new version at the current moment.
                dynamicObject.set("bsed", now);
                dynamicObject.set("modifier", currUserId);
                dynamicObject.set("modifytime", now);
                // 克隆一个新id的对象用于保存历史版本
                dynamicObjects.add(getCloneDataForHisModel(dynamicObject));
            }
        }
        // The version save, the snapshot update and the re-sort must all succeed together. Both
        // follow-up calls receive the current rows returned by the history service, not the
        // clones.
        try (TXHandle txHandle = TX.required("modifyCadreFile")) {
            try {
                List<DynamicObject> dynamicObjectList = invokeHisModelService(dynamicObjects);
                ServiceFactory
                        .getService(CadreFileApplicationService.class)
                        .updateCadreFileSnapLatestVerByNewFiles(dynamicObjectList);

                // Runs after the snapshot update on the same new current rows.
                ServiceFactory.getService(CadreFileApplicationService.class).sortCadreFile(dynamicObjectList);
            } catch (Exception e) {
                txHandle.markRollback();
                LOG.error("CadreFile_modifyCadreFile error: ", e);
                throw e;
            }
        }
        // 更新审批表中的干部信息，失败不影响正常流程
        try {
            // Called outside the transaction with the cloned records that were sent to the history
            // service. An exception here is only logged, so the saved versions stand.
            APP_EDI_FORM_DOMAIN_SERVICE.updateAppEdiFormByCadre(dynamicObjects);
        } catch (Exception e) {
            LOG.error("CadreFile.modifyCadreFile.updateAppEdiFormByCadre error: ", e);
        }
    }

    /**
     * 根据参数修改干部信息 (重新任用)
     *
     * @param param 参数
     */
    @Override
    public void modifyCadreFileReEmployment(List<Map<String, Object>> param) {
        // Follows modifyCadreFile except for how validdate and bsed are chosen. It also runs from
        // createCadreFile for people who already have a file, inside that method's transaction.
        LOG.info("modifyCadreFileReEmployment param:{}", param);
        DynamicObject[] alreadyExistFileDOArr =
                REPOSITORY
                        .loadDynamicObjectArray(new QFilter[] {
                                new QFilter("person.personindexid", "in", param.stream()
                                        .map(this::getPersonIndexIdFromParam).collect(Collectors.toList())),
                                new QFilter("iscurrentversion", "=", '1')
                        });
        long currUserId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        List<DynamicObject> dynamicObjects
                = new ArrayList<>(alreadyExistFileDOArr.length);
        for (DynamicObject dynamicObject : alreadyExistFileDOArr) {
            Optional<Map<String, Object>> paramOp = param.stream()
                    .filter(map -> dynamicObject.getLong("person.personindexid") == getPersonIndexIdFromParam(map))
                    .findFirst();
            if (paramOp.isPresent()) {
                // The stored status is read before the map is applied, because the map may
                // overwrite businessstatus and the bsed choice below depends on the old value.
                String businessStatus = dynamicObject.getString("businessstatus");
                Map<String, Object> singleParam = paramOp.get();
                singleParam.forEach((key, value) ->
                        updateFromMap(dynamicObject, key, value));
                dynamicObject.set("pid", null);
                // validdate defaults to now here, while modifyCadreFile leaves it as stored when
                // the map has none.
                setDefaultValue(dynamicObject, singleParam, "validdate", now);
                String cadreFileStatus =
                        String.valueOf(singleParam.get("businessstatus"));
                if (HRStringUtils.isNotEmpty(cadreFileStatus) && HRStringUtils.equals(cadreFileStatus, "1")) {
                    dynamicObject.set("invaliddate", null);
                }
                Object employee = singleParam.get("employee");
                LOG.info("modifyCadreFileReEmployment businessStatus:{}, businessStatus: {}", businessStatus, employee);
                // A file whose stored status was -1, the value doQuitCadreFile writes, and whose
                // map supplies an employee starts its new version at that employee's start date.
                // For example, a quit file re-hired with an employee whose startdate is set gets
                // bsed equal to that startdate. In any other case bsed is now.
                if (employee != null && HRStringUtils.equals("-1", businessStatus)) {
                    Date startDate = getEmployeeStartDate(employee);
                    LOG.info("modifyCadreFileReEmployment startDate:{}", startDate);
                    // A null start date, or an employee value that is not a DynamicObject, falls
                    // back to now.
                    if (startDate != null) {
                        dynamicObject.set("bsed", startDate);
                    } else {
                        dynamicObject.set("bsed", now);
                    }
                } else {
                    dynamicObject.set("bsed", now);
                }

                dynamicObject.set("modifier", currUserId);
                dynamicObject.set("modifytime", now);
                // 克隆一个新id的对象用于保存历史版本
                dynamicObjects.add(getCloneDataForHisModel(dynamicObject));

            }
        }
        // The transaction uses the same name as in modifyCadreFile. The save, snapshot update and
        // sort are rolled back together on failure.
        try (TXHandle txHandle = TX.required("modifyCadreFile")) {
            try {
                List<DynamicObject> dynamicObjectList = invokeHisModelService(dynamicObjects);
                ServiceFactory
                        .getService(CadreFileApplicationService.class)
                        .updateCadreFileSnapLatestVerByNewFiles(dynamicObjectList);

                ServiceFactory.getService(CadreFileApplicationService.class).sortCadreFile(dynamicObjectList);
            } catch (Exception e) {
                txHandle.markRollback();
                LOG.error("CadreFile_modifyCadreFile error: ", e);
                throw e;
            }
        }
        // 更新审批表中的干部信息，失败不影响正常流程
        try {
            // Best effort, as in modifyCadreFile. A failure is logged under this method's name and
            // does not undo the saved files.
            APP_EDI_FORM_DOMAIN_SERVICE.updateAppEdiFormByCadre(dynamicObjects);
        } catch (Exception e) {
            LOG.error("CadreFile.modifyCadreFileReEmployment.updateAppEdiFormByCadre error: ", e);
        }
    }

    /**
     * Returns null, never an exception, when the value is not a DynamicObject: the
     * ClassCastException is caught and logged.
     */
    private Date getEmployeeStartDate(Object employee) {
        try {
            DynamicObject employeeDy = (DynamicObject) employee;
            if (employeeDy == null) {
                return null;
            }
            return employeeDy.getDate("startdate");
        } catch (Exception e) {
            LOG.error("getEmployeeStartDate error: ", e);
            return null;
        }
    }

    /**
     * Resolves the person index id used everywhere for matching. A pid entry takes precedence;
     * otherwise the person object's personindexid is used. A null or empty map, or one with
     * neither entry, or with a person that is not a DynamicObject, yields 0 and never null. A pid
     * that is not numeric raises NumberFormatException.
     */
    private Long getPersonIndexIdFromParam(Map<String, Object> param) {
        if (CollectionUtils.isEmpty(param)) {
            return 0L;
        }
        // 优先使用pid
        Object pidObj = param.get("pid");
        if (Objects.nonNull(pidObj)) {
            return Long.parseLong(String.valueOf(pidObj));
        }
        Object personObj = param.get("person");
        if (Objects.isNull(personObj)) {
            return 0L;
        }
        if (personObj instanceof DynamicObject) {
            return ((DynamicObject) personObj).getLong("personindexid");
        }
        return 0L;
    }

    /**
     * 转交操作
     * @param cadreFileDOArr        干部档案DOArr
     * @param targetManageOrg       目标管理组织Id<人员id,组织id>
     */
    @Override
    public void transmitCadreFile(DynamicObject[] cadreFileDOArr, Map<Long, Long> targetManageOrg) {
        // A null or empty array returns before any quota check or write.
        if (cadreFileDOArr == null || cadreFileDOArr.length == 0) {
            return;
        }
        List<Long> pidList = Arrays.stream(cadreFileDOArr)
                .map(dy -> dy.getLong("person.personindexid"))
                .collect(Collectors.toList());
        // Quota verification by person index id with a localized operation label. A failure stops
        // the transfer before the transaction starts.
        CertResDTO<String> certResDTO = CERT_SERVICE.verifyCertByPid("358CTM781OMD",
                REPOSITORY.getEntityName(), pidList,
                ResManager.loadKDString("转交档案", "CadreFileDomainServiceImpl_0", "sihc-soebs-business",
                        new Object[0]));
        LOG.info("CadreFileDomainServiceImpl transmitCadreFile verifyCert param:{} ,result:{}", pidList, certResDTO);
        if (certResDTO != null && !certResDTO.getSuccess()) {
            throw new KDBizException(certResDTO.getMessage());
        }
        LOG.info("CadreFile_transmit param targetManageOrg:{}", targetManageOrg);
        // The snapshot, the manage-org update and the to-do changes succeed or roll back together.
        try (TXHandle txHandle = TX.required("transmitCadreFile")) {
            try {
                CadreFileApplicationService service = ServiceFactory.getService(CadreFileApplicationService.class);
                // 生成转交快照
                service.createCadreFileSnap(Arrays.asList(cadreFileDOArr), Arrays.stream(cadreFileDOArr).collect(
                        Collectors.toMap(dy -> dy.getLong("id"), dy -> {
                            CadreFileSnapBO cadreFileSnapBO = new CadreFileSnapBO();
                            cadreFileSnapBO.setCreateSource("1");
                            cadreFileSnapBO.setNewManagerOrgId(Long.parseLong(String.valueOf(targetManageOrg.get(dy.getLong("person.personindexid")))));
                            return cadreFileSnapBO;
                        }, (v1, v2) -> v1)));
                Map<Long, Long> emp2ManageOrg = new HashMap<>(cadreFileDOArr.length);
                for (DynamicObject cadreFileDO : cadreFileDOArr) {
                    // May be null when the map has no entry for this person, and is then stored as
                    // such in emp2ManageOrg.
                    Long targetManageOrgId = targetManageOrg.get(cadreFileDO.getLong("person.personindexid"));
                    // The employeequjo property is looked up on the runtime type because not every
                    // entity type has it. When it exists and holds a value, that value, either an
                    // object or a raw id, replaces employee.id as the key.
                    DynamicProperty employeequjoProp = cadreFileDO.getDynamicObjectType().getProperty("employeequjo");
                    // 默认使用 employee，若有employeequjo则替换
                    long employeeId = cadreFileDO.getLong(PropUtils.getIdDot("employee"));
                    if (employeequjoProp != null) {
                        Object employeequjoValue = employeequjoProp.getValue(cadreFileDO);
                        if (Objects.nonNull(employeequjoValue)) {
                            if (employeequjoValue instanceof DynamicObject) {
                                employeeId = ((DynamicObject)employeequjoValue).getLong("id");
                            } else {
                                employeeId = Long.parseLong(String.valueOf(employeequjoValue));
                            }
                        }
                    }
                    // Keyed by employee id, so two files resolving to the same employee leave only
                    // the last target organization.
                    emp2ManageOrg.put(employeeId, targetManageOrgId);
                }
                // 更新干部档案的管理组织
                CadreInfoConsumerHelper.updateCadreFileByEmployeeId(emp2ManageOrg);
                CadreTodoListDomainServiceImpl cadreTodoListService = new CadreTodoListDomainServiceImpl();
                // 完成转交的待办事项
                cadreTodoListService.finishTransmitTodo(targetManageOrg);
                // 作废待处理的待办事项
                DynamicObject[] dynamicObjects = HRBaseServiceHelper
                        .create("soebs_cadretodolist")
                        .loadDynamicObjectArray(new QFilter[] {
                                new QFilter("person.personindexid", "in", pidList),
                                new QFilter("todotype", "=", "3"),
                                new QFilter("operatestatus", "=", "1"),
                        });
                cadreTodoListService.invalidTodo(dynamicObjects);
            } catch (Exception e) {
                txHandle.markRollback();
                LOG.error("CadreFile_transmitCadreFile error: ", e);
                throw e;
            }
        }
    }

    /**
     * 更新干部档案
     *
     * @param objs DO数组
     */
    @Override
    public void update(DynamicObject[] objs) {
        // Writes the records directly through the repository, with no history version and no
        // clone.
        REPOSITORY.update(objs);
    }

    /**
     * Keys of the map are cadre file ids, not person ids. Records whose rule and user sort numbers
     * both equal the stored values are dropped before a version is saved. A file with no entry in
     * the map gets a null usersortnum set.
     */
    @Override
    public void updateUserSortNum(Map<Long, Integer> userRuleSortNumMap) {
        // 查询干部档案 更新用户排序号 插入历史版本
        DynamicObject[] cadreFileObjs = REPOSITORY.loadDynamicObjectArray(new QFilter("id", "in", userRuleSortNumMap.keySet()).toArray());
        for (DynamicObject cadreFile : cadreFileObjs) {
            long id = cadreFile.getLong("id");
            cadreFile.set("usersortnum", userRuleSortNumMap.get(id));
        }
        // 删除未修改的数据
        List<DynamicObject> changedCadreFiles = removeNoChangeData(Lists.newArrayList(cadreFileObjs));
        // This path does not reset usersortnum to 0, unlike invokeHisModelService, so the new user
        // sort number reaches the saved version.
        updateCadreFileSortNumByHisService(changedCadreFiles);
    }

    @Override
    public List<Long> getUsedManageOrgIdList() {
        // No filter is applied, so every row, historical versions included, is read. distinct then
        // removes repeats. For example, stored orgs 5, 5, 7 give the list 5, 7.
        DynamicObject[] dynamicObjects = REPOSITORY.queryOriginalArray(
                "manageorg", new QFilter[] {}
        );
        return Arrays.stream(dynamicObjects)
                .map(dy -> dy.getLong("manageorg"))
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * 人员离职处理,批量处理
     * @param dataEntities 人员离职的干部档案信息
     */
    @Override
    public void doQuitCadreFile(DynamicObject[] dataEntities) {
        // A null or empty array returns without releasing any quota.
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        // The passed objects are changed in place: status -1 and a single-space cadrestatus. The
        // caller's instances therefore reflect the quit state even if the save later fails.
        for (DynamicObject dataEntity : dataEntities) {
            dataEntity.set("businessstatus", "-1");
            dataEntity.set("cadrestatus", " ");
        }
        Date now = new Date();
        List<DynamicObject> dynamicObjectList = Arrays.stream(dataEntities)
                .map(dy -> {
                    // invaliddate and the new version start both use the same moment, and clones
                    // with fresh ids are what get saved.
                    dy.set("invaliddate", now);
                    dy.set("bsed", now);
                    // 克隆一个类型相同的对象
                    return getCloneDataForHisModel(dy);
                }).collect(Collectors.toList());
        try (TXHandle txHandle = TX.required("doQuitCadreFile")) {
            try {
                invokeHisModelService(dynamicObjectList);
                List<Long> pidList = Arrays.stream(dataEntities).map(dynamicObject ->
                        dynamicObject.getLong("person.personindexid")).collect(Collectors.toList());
                // 释放证书
                CERT_SERVICE.releaseCertByPid("358CTM781OMD",
                        REPOSITORY.getEntityName(),
                        pidList);
                LOG.info("CadreFileDomainServiceImpl.releaseCertByPid param:{}", pidList);
            } catch (Exception e) {
                txHandle.markRollback();
                LOG.error("CadreFile_doQuitCadreFile error: ", e);
                throw e;
            }
        }
    }

    /**
     * 干部档案调用历史框架
     *
     * @param dynamicObjectList 干部档案DO列表
     * @return 新干部档案主表数据
     */
    private List<DynamicObject> invokeHisModelService(List<DynamicObject> dynamicObjectList) {
        // An empty or null list returns an immutable empty list without opening a transaction or
        // calling the history model.
        if (CollectionUtils.isEmpty(dynamicObjectList)) {
            LOG.warn("invokeHisModelService param:{}", dynamicObjectList);
            return Collections.emptyList();
        }
        // Every record saved through this path gets usersortnum 0. Callers that need to keep a
        // user sort number use updateCadreFileSortNumByHisService instead.
        for (DynamicObject dynamicObject : dynamicObjectList) {
            // 初始化用户自定义排序号为0
            setValue(dynamicObject, "usersortnum", 0);
        }
        LOG.info("invokeHisModelService param:{}", dynamicObjectList.stream()
                .map(dy -> dy.getLong("id"))
                .collect(Collectors.toList()));
        // The same settings are used in updateCadreFileSortNumByHisService: effective immediately,
        // atomic, saved as a new version of the repository entity, with no event id.
        HisVersionParamBo hisVersionParamBo = new HisVersionParamBo();
        hisVersionParamBo.setHisDyns(dynamicObjectList.toArray(new DynamicObject[0]));
        hisVersionParamBo.setEffImmediately(true);
        hisVersionParamBo.setAtomicTrans(true);
        hisVersionParamBo.setEntityNumber(REPOSITORY.getEntityName());
        hisVersionParamBo.setOperateType(EnumHisOperateType.SAVE_VERSION.getType());
        hisVersionParamBo.setEventId(null);

        try (TXHandle txHandle = TX.required("invokeHisModelService")) {
            try {
                HisResponse<VersionChangeRespData> response = HisModelController.getInstance().hisVersionChange(hisVersionParamBo);
                // A null response throws NullPointerException inside the try, which marks the
                // transaction for rollback.
                LOG.info("invokeHisModelService result:{},msg:{}", Objects.requireNonNull(response).getCode(), response.getErrorMessage());
                // Any code other than the success code becomes a KDBizException carrying the
                // service's error message.
                if (!HRStringUtils.equals(response.getCode(), EnumResponseCode.SUCCESS.getCode())) {
                    throw new KDBizException(String.format(Locale.ROOT, "invoke hisChangeService error：%s", response.getErrorMessage()));
                }
                // The response can contain historical rows as well. Only rows whose
                // iscurrentversion is true are returned, and callers pass these to the snapshot
                // and sort steps.
                return Arrays.stream(response.getData().getNewDynamicObjects())
                        .filter(dy -> dy.getBoolean("iscurrentversion"))
                        .collect(Collectors.toList());
            } catch (Exception e) {
                txHandle.markRollback();
                throw e;
            }
        }
    }

    /**
     * Same history call as invokeHisModelService, but it clones the input with new ids and leaves
     * usersortnum untouched. Empty or null input returns an empty list.
     */
    @Override
    public List<DynamicObject> updateCadreFileSortNumByHisService(List<DynamicObject> cadreFileObjsListParam) {
        if (CollectionUtils.isEmpty(cadreFileObjsListParam)) {
            LOG.warn("updateCadreFileSortNumByHisService param null");
            return Collections.emptyList();
        }
        // 克隆一个类型相同的对象
        List<DynamicObject> cadreFileObjsList = cadreFileObjsListParam.stream()
                .map(this::getCloneDataForHisModel).collect(Collectors.toList());
        LOG.info("updateCadreFileSortNumByHisService param:{}", cadreFileObjsList.stream()
                .map(dy -> dy.getLong("id"))
                .collect(Collectors.toList()));
        HisVersionParamBo hisVersionParamBo = new HisVersionParamBo();
        hisVersionParamBo.setHisDyns(cadreFileObjsList.toArray(new DynamicObject[0]));
        hisVersionParamBo.setEffImmediately(true);
        hisVersionParamBo.setAtomicTrans(true);
        hisVersionParamBo.setEntityNumber(REPOSITORY.getEntityName());
        hisVersionParamBo.setOperateType(EnumHisOperateType.SAVE_VERSION.getType());
        hisVersionParamBo.setEventId(null);

        try (TXHandle txHandle = TX.required("updateCadreFileSortNumByHisService")) {
            try {
                // The response is handled exactly as in invokeHisModelService: a null response or
                // a non-success code rolls back and throws.
                HisResponse<VersionChangeRespData> response = HisModelController.getInstance().hisVersionChange(hisVersionParamBo);
                LOG.info("updateCadreFileSortNumByHisService result:{},msg:{}", Objects.requireNonNull(response).getCode(), response.getErrorMessage());
                if (!HRStringUtils.equals(response.getCode(), EnumResponseCode.SUCCESS.getCode())) {
                    throw new KDBizException(String.format(Locale.ROOT, "invoke hisChangeService error：%s", response.getErrorMessage()));
                }
                return Arrays.stream(response.getData().getNewDynamicObjects())
                        .filter(dy -> dy.getBoolean("iscurrentversion"))
                        .collect(Collectors.toList());
            } catch (Exception e) {
                txHandle.markRollback();
                throw e;
            }
        }
    }

    @Override
    public List<DynamicObject> removeNoChangeData(List<DynamicObject> setRuleSortNumObjs) {
        List<Long> ids = setRuleSortNumObjs.stream()
                .map(obj -> obj.getLong("id"))
                .collect(Collectors.toList());
        DynamicObject[] dbNoUpdateObjArr = REPOSITORY
                .queryOriginalArray("id,rulesortnum,usersortnum",
                        new QFilter("id", "in", ids).toArray());
        Map<Long, Pair<Integer, Integer>> dbSortNumMap = Arrays.stream(dbNoUpdateObjArr)
                .collect(Collectors.toMap(obj -> obj.getLong("id"),
                        obj -> Pair.of(obj.getInt("rulesortnum"), obj.getInt("usersortnum"))));
        setRuleSortNumObjs.removeIf((setSortNumObj) -> {
            long id = setSortNumObj.getLong("id");
            int newRuleSortNum = setSortNumObj.getInt("rulesortnum");
            int newUserSortNum = setSortNumObj.getInt("usersortnum");
            Pair<Integer, Integer> dbSortNumPair = dbSortNumMap.get(id);
            // Integer on the left compared with int on the right unboxes, so this is a numeric
            // comparison, not a reference check.
            return dbSortNumPair.getLeft() == newRuleSortNum && dbSortNumPair.getRight() == newUserSortNum;
        });
        return setRuleSortNumObjs;
    }

    /**
     * Builds a new empty object of the same entity, copies all values from the source, clears
     * sourcevid and assigns a freshly generated id. The history model therefore receives a record
     * it has not seen, and the source object's own id is left unchanged.
     */
    private DynamicObject getCloneDataForHisModel(DynamicObject dynamicObject) {
        String entityName = dynamicObject.getDataEntityType().getName();
        DynamicObject clone = new HRBaseServiceHelper(entityName).generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(dynamicObject, clone, true);
        clone.set("sourcevid", null);
        clone.set("id", ORM.create().genLongId(entityName));
        return clone;
    }

    /**
     * Writes only when the entity type declares the property, so keys from arbitrary parameter
     * maps cannot fail on unknown fields.
     */
    private void setValue(DynamicObject dynamicObject, String key, Object value) {
        if (dynamicObject.getDynamicObjectType().getProperty(key) != null) {
            dynamicObject.set(key, value);
        }
    }

    /**
     * 任免消息处理干部档案及待办
     *
     * @param eventSource 事件来源
     */
    @Override
    public CadreMsgRes cadmAppRemCadreConsumerApi(String eventSource, boolean isChangeCadreInfo, Map<String, Long> perInfo) {
        LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi start");
        CadreMsgRes msgRes = new CadreMsgRes();
        // When no cadre change is flagged, the message is acknowledged as successful without
        // reading any data.
        if (!isChangeCadreInfo) {
            LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi isChangeCadreInfo is false");
            msgRes.setBoolenRes(true);
            return msgRes;
        }
        CadreInfoPreDTO cadrePreInfo = CadreInfoConsumerHelper.getCadrePreInfoDTOForCADMApi(perInfo);
        DynamicObject cadreFile = CadreInfoConsumerHelper.getCadreByPersonPid(cadrePreInfo.getPersonPid());
        boolean isHaveCadreFileEffect = CadreInfoConsumerHelper.isHaveCadreFileInEffect(cadreFile);
        // Without an effective file, existing to-dos for the person are voided at once. They are
        // voided again later only on the branch where a file exists.
        if (!isHaveCadreFileEffect) {
            CadreInfoConsumerHelper.invalidCadreToDo(cadrePreInfo.getPersonPid());
        }
        LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi-getCadrePreInfoDTO depempId:{};employeeId:{},PersonName:{}", cadrePreInfo.getDepempId(), cadrePreInfo.getEmployeeId(), cadrePreInfo.getPersonName());
        // 获取当前员工最高职务的身份
        Map<String, Object> maxGradeEmpposorgrelInfo = CadreInfoConsumerHelper.getMaxGradeEmppByEmployeeId(cadrePreInfo.getEmployeeId());
        // No highest-grade position means the person holds none. A type 3 to-do is raised only
        // when the person is no longer a cadre yet still has an effective file, and it carries the
        // file's own manage organization.
        if (maxGradeEmpposorgrelInfo == null) {
            boolean isCadreOrNot = CadreInfoConsumerHelper.isCadreOrNot(cadrePreInfo.getEmployeeId());
            if (!isCadreOrNot && isHaveCadreFileEffect) {
                LOG.info("cadmAppRemCadreConsumerApi-cadreTodo isCadreOrNot is false and isHaveCadreFileEffect is true CadreOut start");
                Map<String, Object> cadreTodoParam = CadreInfoConsumerHelper.getCadreTodoParamByCardreFile(cadreFile);
                cadreTodoParam.put("eventsource", eventSource);
                cadreTodoParam.put("todotype", "3");
                Long manageOrgCadreFile = cadreFile.getDynamicObject("manageorg").getLong("id");
                cadreTodoParam.put("manageorg", manageOrgCadreFile);
                CadreInfoConsumerHelper.createCadreToDo(cadreTodoParam);
                LOG.info("cadmAppRemCadreConsumerApi-cadreTodo CadreOut end");
            }
            msgRes.setBoolenRes(true);
            LOG.info("CadreInfoCadmAppRemConsumer-consumer-msg:getMaxGradeEmppByEmployeeId=null");
            return msgRes;
        }
        // Map values are parsed through toString, so a missing id, adminorg_id or cadretypeId key
        // throws NullPointerException.
        Long maxGradeEmpposorgrelInfoId = Long.parseLong(maxGradeEmpposorgrelInfo.get("id").toString());
        Long admOrgIdMax = Long.parseLong(maxGradeEmpposorgrelInfo.get("adminorg_id").toString());
        Long cadretypeIdMaxGrade = Long.parseLong(maxGradeEmpposorgrelInfo.get("cadretypeId").toString());
        Long manageOrgMaxGrade = CadreInfoConsumerHelper.getManageOrg(admOrgIdMax, cadretypeIdMaxGrade, cadrePreInfo.getEmployeeId());

        LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi :getMaxGradeEmppByEmployeeId is not noll id={},admOrgIdMaxGrade={},cadretypeIdMaxGrade={}", maxGradeEmpposorgrelInfoId, admOrgIdMax, cadretypeIdMaxGrade);
        // The only failure result of this method: success is false and a localized error tells the
        // caller to check the cadre management range configuration.
        if (manageOrgMaxGrade == null) {
            msgRes.setBoolenRes(false);
            String errInfo = ResManager.loadKDString("未匹配到对应干部管理权组织，请检查干部管理范围配置。", "MsgConsumerInfo_0", "sihc-soebs-business", new Object[0]);
            LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi :manageOrgMaxGrade=null");
            msgRes.setErrInfo(errInfo);
            return msgRes;
        }
        // 判断是否配置了建立干部待办
        boolean isCadreTodoConfig = CadreInfoConsumerHelper.isCadreToDoOrNot();
        // 判断是否有干部档案数据
        DynamicObject cadreFileDO = CadreInfoConsumerHelper.getCadreByPersonPid(cadrePreInfo.getPersonPid());
        boolean isHaveCadreFileInEffect = CadreInfoConsumerHelper.isHaveCadreFileInEffect(cadreFileDO);
        // 根据最高职务身份构造干部信息
        CadreInfoPreDTO cadreOrTodoInfo = CadreInfoConsumerHelper.getCadrePreInfoDTOByEmpp(maxGradeEmpposorgrelInfo);
        //没有干部档案数据
        if (!isHaveCadreFileInEffect) {
            LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi :isHaveCadreFileInEffect=false");
            if (isCadreTodoConfig) {
                LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi : createCadreToDo TODO_TYPE is createcader start");
                // 建立干部信息待办
                LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi : isHaveCadreFileInEffect=false,isCadreTodoConfig=true createCadreToDo start");
                Map<String, Object> cadreTodoParam = CadreInfoConsumerHelper.getCadreTodoParam(cadreOrTodoInfo);
                cadreTodoParam.put("manageorg", manageOrgMaxGrade);
                cadreTodoParam.put("cadrecategory", cadretypeIdMaxGrade);
                cadreTodoParam.put("eventsource", eventSource);
                cadreTodoParam.put("todotype", "1");
                cadreTodoParam.put("appremoverel", cadrePreInfo.getAppRemoverelId());
                CadreInfoConsumerHelper.createCadreToDo(cadreTodoParam);
                LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi : createCadreToDo TODO_TYPE is createcader end");
                LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi : isHaveCadreFile=false,isCadreTodoConfig=true createCadreToDo end");
            }
            else {
                LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi : isHaveCadreFile=false,isCadreTodoConfig=false createCadreFile start");
                // 对此模块不进行处理
            }
            msgRes.setBoolenRes(true);
            return msgRes;
        }
        // 有干部档案
        // 获取干部档案的管理组织
        Long manageOrgCadreFile = cadreFileDO.getDynamicObject("manageorg").getLong("id");
        LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi :manageOrgMaxGrade={},manageOrgCadreFile={}}", manageOrgMaxGrade, manageOrgCadreFile);
        // 判断干部管理权组织是否变更
        boolean isManageOrgChange = CadreInfoConsumerHelper.isManageOrgChange(manageOrgMaxGrade, manageOrgCadreFile);
        LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi :isManageOrgChange={};isUpdateCadreFile={};isCadreTodoConfig={}", isManageOrgChange, isChangeCadreInfo, isCadreTodoConfig);
        // 先作废已有待办
        CadreInfoConsumerHelper.invalidCadreToDo(cadreOrTodoInfo.getPersonPid());
        // 管理组织变更
        if (isManageOrgChange && isCadreTodoConfig) {
            LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi : isManageOrgChange=true,isCadreTodoConfig=true createCadreToDo start");
            //建立干部信息变更待办
            Map<String, Object> cadreTodoParam = CadreInfoConsumerHelper.getCadreTodoParamByCardreFile(cadreFileDO);
            cadreTodoParam.put("eventsource", eventSource);
            cadreTodoParam.put("targetmanageorg", manageOrgMaxGrade);
            cadreTodoParam.put("todotype", "2");
            cadreTodoParam.put("appremoverel", cadrePreInfo.getAppRemoverelId());
            CadreInfoConsumerHelper.createCadreToDo(cadreTodoParam);
            LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi : isManageOrgChange=true,isCadreTodoConfig=true createCadreToDo end");
        }
        //未调任 干部信息修改
        else if (!isManageOrgChange && isChangeCadreInfo) {
            LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi : isUpdateCadreFile=true,isCadreTodoConfig=true updateCadreFile start");
            cadreOrTodoInfo.setCadrecategory(cadretypeIdMaxGrade);     // 干部身份
            cadreOrTodoInfo.setManageOrg(manageOrgCadreFile);    // 管理组织
            Map<String, Object> cadreFileParam = CadreInfoConsumerHelper.getCadreFileParam(cadreOrTodoInfo);
            cadreFileParam.put("eventsource", eventSource);
            cadreFileParam.put("appremoverel", cadrePreInfo.getAppRemoverelId());
            CadreInfoConsumerHelper.updateCadreFile(cadreFileParam);
            LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi : isUpdateCadreFile=true,isCadreTodoConfig=true updateCadreFile end");
        }
        msgRes.setBoolenRes(true);
        LOG.info("CadreFileDomainServiceImpl cadmAppRemCadreConsumerApi :over");
        return msgRes;
    }

    @Override
    public void updateCadreAloneField(List<Long> personIds) {
        // Syncs birthday, age and beginservicedate from the personal table into the cadre overview
        // table, then recomputes the cadre highest-degree flag on education rows. personIds must
        // not be null because size() is read first.
        LOG.info("CadreFileDomainServiceImpl updateCadreAloneField :start personIds length = {}", personIds.size());
        // 获取干部概况子表人员数据
        HRBaseServiceHelper helperCadre = new HRBaseServiceHelper("soecs_cafilenontsprop");
        // Both reads take current-version rows only, and the personal table also requires
        // datastatus 1.
        DynamicObject[] perCadres = helperCadre.query("person,birthday,age,beginservicedate",
                new QFilter[] { new QFilter("person", "in", personIds), new QFilter("iscurrentversion", "=", "1") });
        HRBaseServiceHelper helperPer = new HRBaseServiceHelper("hrpi_pernontsprop");
        DynamicObject[] perNonTsProps = helperPer.query("person,birthday,age,beginservicedate",
                new QFilter[] { new QFilter("person", "in", personIds), new QFilter("iscurrentversion", "=", "1"),
                        new QFilter("datastatus", "=", "1") });

        LOG.info("CadreFileDomainServiceImpl updateCadreAloneField :perCadres length = {};perNonpSrops length = {}",
                perCadres.length, perNonTsProps.length);
        List<Long> personIdsAdd = new ArrayList<>(1);
        List<Long> personIdsUpdate = new ArrayList<>(1);
        // A person present in both tables is updated, and one present only in the personal table
        // is added. A person missing from the personal table is skipped, even if a cadre row
        // exists.
        for (Long personId : personIds) {
            if (checkIsHavePerson(perCadres, personId) && checkIsHavePerson(perNonTsProps, personId)) { //表里有就更新
                personIdsUpdate.add(personId);
            } else {
                if (!checkIsHavePerson(perCadres, personId) && checkIsHavePerson(perNonTsProps, personId)) { //表里没有就插入
                    personIdsAdd.add(personId);
                }
            }
        }
        List<String> fields = new ArrayList<>(2);
        fields.add("birthday"); // 出生日期
        fields.add("age"); // 年龄
        fields.add("beginservicedate"); // 参加工作时间
        // Copies the three fields onto the matching cadre rows in place. The whole array is then
        // saved, including rows of people not in the update list, which are left unchanged.
        perCadres = cadreDataUpdateHandling(perNonTsProps, perCadres, fields, "person.id", personIdsUpdate);
        helperCadre.save(perCadres);
        DynamicObject[] addDOs =
                cadreDataAddHandling(perNonTsProps, "soecs_cafilenontsprop", fields, "person.id", personIdsAdd);
        // New rows are saved one at a time as versions without a time line and take effect
        // immediately.
        noLineTimeHisSave(addDOs, true);
        //根据是否最高学历更新干部最高学历标识
        HRBaseServiceHelper helperPereduexp = new HRBaseServiceHelper("hrpi_pereduexp");
        // All education rows of the given people are read, with no current-version filter.
        DynamicObject[] pereduexpDOs = helperPereduexp.query("person,iscadrehighestdegree,ishighestdegree,edunature",
                new QFilter[] { new QFilter("person", "in", personIds)});
        for (DynamicObject pereduexpDO: pereduexpDOs){
            long edunatureId = pereduexpDO.getLong("edunature.id");
            // Only rows whose edunature id is 1010 or 1020 copy ishighestdegree into
            // iscadrehighestdegree. Every other row, including one with no edunature, which reads
            // as 0, is set to 0.
            if(edunatureId == 1010L || edunatureId == 1020L){
                pereduexpDO.set("iscadrehighestdegree",pereduexpDO.get("ishighestdegree"));
            }else{
                pereduexpDO.set("iscadrehighestdegree","0");
            }
        }
        helperPereduexp.save(pereduexpDOs);
        LOG.info("CadreFileDomainServiceImpl updateCadreAloneField :end");
    }
    /**
     * 校验当前人员在总表中是否有数据
     */
    public Boolean checkIsHavePerson(DynamicObject[] dataDos, Long personId) {
        Boolean ishavePerson = false;
        // 校验当前人员在总表中是否有数据
        for (DynamicObject dataDo : dataDos) {
            Long dataDoPersonId = dataDo.getLong("person.id");
            if (personId.equals(dataDoPersonId)) {
                ishavePerson = true;
            }
        }
        return ishavePerson;
    }

    /**
     * 干部数据更新处理
     */
    public DynamicObject[] cadreDataUpdateHandling(DynamicObject[] fromDOs, DynamicObject[] toDos, List<String> fields,
                                                   String sameKey, List<Long> sameKeyList) {
        for (DynamicObject fromDo : fromDOs) {
            Long sameKeyValueFrom = fromDo.getLong(sameKey);
            if (sameKeyList.contains(sameKeyValueFrom)) {
                for (DynamicObject toDo : toDos) {
                    Long sameKeyValueTo = toDo.getLong(sameKey);
                    if (sameKeyValueFrom.equals(sameKeyValueTo)) {
                        for (String field : fields) {
                            toDo.set(field, fromDo.get(field));
                        }
                    }
                }
            }
        }
        return toDos;
    }

    /**
     * 干部数据添加处理
     */
    public DynamicObject[] cadreDataAddHandling(DynamicObject[] fromDOs, String entityName, List<String> fields,
                                              String sameKey, List<Long> sameKeyList) {
        List<DynamicObject> addDos = Lists.newArrayListWithCapacity(fromDOs.length);
        for (DynamicObject fromDo : fromDOs) {
            Long sameKeyValueFrom = fromDo.getLong(sameKey);
            if (sameKeyList.contains(sameKeyValueFrom)) {
                DynamicObject entityDO = HRBaseServiceHelper.create(entityName).generateEmptyDynamicObject();
                entityDO.set("age", fromDo.get("age"));
                entityDO.set("birthday", fromDo.get("birthday"));
                entityDO.set("person", fromDo.get("person.id"));
                entityDO.set("beginservicedate", fromDo.get("beginservicedate"));
                entityDO.set("initstatus", "2");
                addDos.add(entityDO);
            }
        }
        return addDos.toArray(new DynamicObject[0]);
    }

    /**
     * Saves each object in a separate no-time-line version call, with mainBoId taken from its
     * boid. Unlike getCloneDataForHisModel, the clone keeps the source id and only sourcevid is
     * cleared.
     */
    public void noLineTimeHisSave(DynamicObject[] dynamicObjects, boolean isEffect) {
        Arrays.stream(dynamicObjects).forEach(dy -> {
            String entityNumber = dy.getDynamicObjectType().getName();
            HisVersionParamBo paramBo = new HisVersionParamBo();
            paramBo.setEntityNumber(entityNumber);
            paramBo.setEffImmediately(isEffect);
            paramBo.setOperateType(EnumHisOperateType.NO_TIME_SAVE_VERSION.getType());
            paramBo.setMainBoId(dy.getLong("boid"));
            DynamicObject clone = new HRBaseServiceHelper(entityNumber).generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(dy, clone, true);
            clone.set("sourcevid", null);
            paramBo.setHisDyns(new DynamicObject[]{clone});
            NoLineTimeHisVersionChangeService.getInstance().noLineTimeHisVersionChange(paramBo);
        });
    }


    /**
     * queryCadreStatusByPersonIds.
     *
     * @param personIds personIds
     * @return data
     */
    @Override
    public DynamicObject[] queryCadreStatusByPersonIds(List<Long> personIds) {
        // The fields read here are those used by the authorization status methods below. Only
        // current, non-disabled rows are returned.
        return REPOSITORY.query("id,businessstatus,employee,depemp,person,name,number", new QFilter[] {
                getCurVersionFilter(), new QFilter("person.id", "in", personIds)});
    }

    /**
     * queryCadreStatusByEmployeeIds.
     *
     * @param employeeIds employeeIds
     * @return data
     */
    @Override
    public DynamicObject[] queryCadreStatusByEmployeeIds(List<Long> employeeIds) {
        return REPOSITORY.query("id,businessstatus,employee,depemp,person,name,number", new QFilter[] {
                getCurVersionFilter(), new QFilter("employee.id", "in", employeeIds)});
    }

    /**
     * 只查询当前版本
     * @return 当前版本过滤条件
     */
    private QFilter getCurVersionFilter() {
        // 不查询已停用的数据
        return new QFilter("iscurrentversion", "=", "1").and(new QFilter("datastatus", "!=", "-1"));
    }

    /**
     * queryAuthCadreStatusByPersonIds.
     *
     * @param personIds personIds
     * @return data
     */
    @Override
    public List<CadreFileAuthStatusDto> queryAuthCadreStatusByPersonIds(List<Long> personIds) {
        List<CadreFileAuthStatusDto> cadreFileAuthStatus = new ArrayList<>(16);
        DynamicObject[] cadreStatusInfos = queryCadreStatusByPersonIds(personIds);
        List<DynamicObject> cadreStatusInfoArr = Arrays.asList(cadreStatusInfos.clone());
        List<Long> cadreFileIds = cadreStatusInfoArr.stream().map(dyn -> dyn.getLong("id")).collect(Collectors.toList());
        // 根据登陆人 检查当前人员是否有权限情况
        SihcHRCSDataPermissionService dataPermissionService = new SihcHRCSDataPermissionService();
        Map<Long, Boolean> cadreFileAuthInfo = dataPermissionService.getDataPermResult(cadreFileIds, "3CUZVOXOG9E8", "soebs_cadrefile");
        LOG.info("CadreFileDomainServiceImpl queryAuthCadreStatusByPersonIds cadreFileAuthInfocadm = {};",
                cadreFileAuthInfo);

        for (Long personId : personIds) {
            CadreFileAuthStatusDto cadFileAuthStatusBO = new CadreFileAuthStatusDto();
            // When several rows match a person, the last row wins, and getCadreFileId picks the
            // same last row.
            authCadreStatusSetCadreFileInfo(personId, cadreStatusInfos, cadFileAuthStatusBO);
            Long cadreFileId = getCadreFileId(personId, "person.id", cadreStatusInfos);
            authCadreStatusSetAuthInfo(cadreFileId, cadreFileAuthInfo, cadFileAuthStatusBO);
            cadreFileAuthStatus.add(cadFileAuthStatusBO);
        }
        return cadreFileAuthStatus;
    }

    /**
     * long compared with Long unboxes, so the match is by value. A person with no row keeps only
     * the person id.
     */
    private void authCadreStatusSetCadreFileInfo(Long personId, DynamicObject[] cadreStatusInfos, CadreFileAuthStatusDto cadFileAuthStatusBO) {
        cadFileAuthStatusBO.setPersonId(personId);
        for (DynamicObject cadreInfo : cadreStatusInfos) {
            // 根据查询干部档案数据 设置干部状态和干部档案主键
            if (cadreInfo.getLong("person.id") == personId) {
                cadFileAuthStatusBO.setCadreFielId(cadreInfo.getLong("id"));
                cadFileAuthStatusBO.setEmployeeId(cadreInfo.getLong("employee.id"));
                cadFileAuthStatusBO.setDepempId(cadreInfo.getLong("depemp.id"));
                cadFileAuthStatusBO.setBusinesssSatus(cadreInfo.getString("businessstatus"));
            }
        }
    }

    /**
     * A file id of 0 marks a person without a file and gives FALSE. Otherwise the value comes from
     * the permission map and is null when the map has no entry for that id.
     */
    private void authCadreStatusSetAuthInfo(Long cadreFileId, Map<Long, Boolean> cadreFileAuthInfo, CadreFileAuthStatusDto cadFileAuthStatusBO) {
        if (cadreFileId.equals(0L)) { //当前查询人员在干部表中无数据，所以干部主键没有对应值
            cadFileAuthStatusBO.setHaveAuth(Boolean.FALSE);
        } else {
            cadFileAuthStatusBO.setHaveAuth(cadreFileAuthInfo.get(cadreFileId));
        }
    }

    /**
     * queryAuthCadreStatusByEmployeeIds.
     *
     * @param employeeIds employeeIds
     * @return data
     */
    @Override
    public List<CadreFileAuthStatusDto> queryAuthCadreStatusByEmployeeIds(List<Long> employeeIds) {
        List<CadreFileAuthStatusDto> cadreFileAuthStatus = new ArrayList<>(16);
        DynamicObject[] cadreStatusInfos = queryCadreStatusByEmployeeIds(employeeIds);
        List<DynamicObject> cadreStatusInfoArr = Arrays.asList(cadreStatusInfos.clone());
        List<Long> cadreFileIds = cadreStatusInfoArr.stream().map(dyn -> dyn.getLong("id")).collect(Collectors.toList());
        // 根据登陆人 检查当前人员是否有权限情况
        SihcHRCSDataPermissionService dataPermissionService = new SihcHRCSDataPermissionService();
        Map<Long, Boolean> cadreFileAuthInfo = dataPermissionService.getDataPermResult(cadreFileIds, "3CUZVOXOG9E8", "soebs_cadrefile");
        LOG.info("CadreFileDomainServiceImpl queryAuthCadreStatusByEmployeeIds cadreFileAuthInfocadm = {};",
                cadreFileAuthInfo);

        for (Long employeeId : employeeIds) {
            CadreFileAuthStatusDto cadFileAuthStatusBO = new CadreFileAuthStatusDto();
            authCadreStatusSetCadreFileInfoEm(employeeId, cadreStatusInfos, cadFileAuthStatusBO);
            Long cadreFileId = getCadreFileId(employeeId, "employee.id", cadreStatusInfos);
            authCadreStatusSetAuthInfoEm(cadreFileId, cadreFileAuthInfo, cadFileAuthStatusBO);
            cadreFileAuthStatus.add(cadFileAuthStatusBO);
        }
        return cadreFileAuthStatus;
    }

    /**
     * Matches employee.id by value, and the last matching row sets the person, file and status
     * fields.
     */
    private void authCadreStatusSetCadreFileInfoEm(Long employeeId, DynamicObject[] cadreStatusInfos, CadreFileAuthStatusDto cadFileAuthStatusBO) {
        cadFileAuthStatusBO.setEmployeeId(employeeId);
        for (DynamicObject cadreInfo : cadreStatusInfos) {
            if (cadreInfo.getLong("employee.id") == employeeId) {
                cadFileAuthStatusBO.setCadreFielId(cadreInfo.getLong("id"));
                cadFileAuthStatusBO.setPersonId(cadreInfo.getLong("person.id"));
                cadFileAuthStatusBO.setDepempId(cadreInfo.getLong("depemp.id"));
                cadFileAuthStatusBO.setBusinesssSatus(cadreInfo.getString("businessstatus"));
            }
        }
    }

    /**
     * Same rule as authCadreStatusSetAuthInfo: id 0 gives FALSE, otherwise the permission map
     * value, which may be null.
     */
    private void authCadreStatusSetAuthInfoEm(Long cadreFileId, Map<Long, Boolean> cadreFileAuthInfo, CadreFileAuthStatusDto cadFileAuthStatusBO) {
        if (cadreFileId.equals(0L)) { //当前查询人员在干部表中无数据，所以干部主键没有对应值
            cadFileAuthStatusBO.setHaveAuth(Boolean.FALSE);
        } else {
            cadFileAuthStatusBO.setHaveAuth(cadreFileAuthInfo.get(cadreFileId));
        }
    }


    /**
     * Returns the id of the last row whose field equals the given id, or 0 when none match. For
     * example, rows for ids 7, 9 and 7 queried with 7 return the third row's file id.
     */
    private Long getCadreFileId(Long serchQueryId, String searchFiledStr, DynamicObject[] cadreStatusInfos) {
        Long res = 0L;
        for (DynamicObject cadreInfo : cadreStatusInfos) {
            if (cadreInfo.getLong(searchFiledStr) == serchQueryId) {
                res = cadreInfo.getLong("id"); //对应干部档案的主键
            }
        }
        return res;
    }

    @Override
    public DynamicObject[] queryByPk(List<Long> pkIdList) {
        // Loads full records by primary key. Ids with no row are not represented in the result.
        return REPOSITORY.loadDynamicObjectArray(pkIdList.toArray());
    }

    /**
     * 是否合法干部 返回map
     * @param personIdList 人员id列表
     * @return person-isCadre map
     */
    @Override
    public Map<Long, Boolean> isValidCadre(List<Long> personIdList) {
        // Empty or null input returns an immutable empty map.
        if (CollectionUtils.isEmpty(personIdList)) {
            return Collections.emptyMap();
        }
        // A person counts as a valid cadre only with a current-version row whose businessstatus is
        // 1.
        DynamicObject[] cadreFileDOArr = REPOSITORY.query("person",
                new QFilter[] {
                        new QFilter("person", "in", personIdList),
                        new QFilter("iscurrentversion", "=", '1'),
                        new QFilter("businessstatus", "=", "1")
                });
        // Every input person gets an entry, false when no row matched. Duplicate ids collapse into
        // one key.
        Map<Long, Boolean> map = new HashMap<>(personIdList.size());
        for (Long personId : personIdList) {
            map.put(personId, Arrays.stream(cadreFileDOArr)
                    .anyMatch(cadreFileDO -> Objects.equals(cadreFileDO.getLong("person.id"), personId)));
        }
        return map;
    }

    /**
     * 当前快照日期是否为合法干部
     * @param personId 人员id
     * @param snapDate 快照日期
     * @return 是否合法干部
     */
    @Override
    public boolean isValidCadreForSnap(Long personId, Date snapDate) {
        // A null date returns false without querying.
        if (snapDate == null) {
            return false;
        }
        // The snapshot instant is cut to a local date in the system default zone, so the same Date
        // can land on a different day elsewhere.
        LocalDate localDate = snapDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        QFilter bSedQFilter = new QFilter("bsed", "<=", localDate)
                .and(new QFilter("bsled", ">=", localDate));
        // Only non-current history rows are searched, requiring bsed on or before and bsled on or
        // after the date, and datastatus 1 or 2. A matching current-version row alone does not
        // make this true.
        QFilter isCurrentVerQFilter = new QFilter("iscurrentversion", "=", '0');
        QFilter dataStatusQFilter = new QFilter(
                "datastatus",
                "in",
                Lists.newArrayList("1", "2")
        );
        QFilter personIdQFilter =
                new QFilter("person", "=", personId);
        DynamicObject cadreFileDO = REPOSITORY.queryOne(new QFilter[] {personIdQFilter, bSedQFilter, isCurrentVerQFilter,
                dataStatusQFilter});
        return Objects.nonNull(cadreFileDO);
    }

}
