/*
 * Exposes the certificate checks and updates of the cert domain service as an application API.
 * Each check or update calls the domain service, reads the keys "infoType", "message" and
 * "certDetailMessage" from the map it returns, and wraps them in a CertResDTO. The success flag is
 * false only when infoType equals the FORBIDDEN prompt type's name. Release and the checksum-field
 * update just delegate and return nothing.
 */
package kd.sihc.soebs.business.application.impl.cert;

import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sihc.soebs.business.application.cert.ISIHCCertApplicationService;
import kd.sihc.soebs.business.domain.cert.ISIHCCertDomainService;
import kd.sihc.soebs.business.domain.cert.impl.SIHCCertDomainServiceImpl;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;
import kd.sihc.soebs.common.enums.cert.HRCertPromptInfoTypeEnum;

/**
 * @Description 组织发展－证书管理 外部服务API实现
 */
public class SIHCCertApplicationServiceImpl implements ISIHCCertApplicationService {

    /**
     * Shared logger; each method logs its inputs, the raw domain map and the built DTO.
     */
    private static final Log log = LogFactory.getLog(SIHCCertApplicationServiceImpl.class);

    /**
     * One domain service instance is created with the class and shared by every instance and call.
     */
    private static final ISIHCCertDomainService service = new SIHCCertDomainServiceImpl();

    /**
     * 证书数量校验－时点(当前最新人员信息生效日期为基准)
     *
     * @param bizAppID 业务应用ID
     * @param bizObjID 业务对象ID
     * @return 校验结果
     */
    @Override
    public CertResDTO<String> verifyCertCount(String bizAppID, String bizObjID) {
        // Count check with no count or person list, delegated as is.
        log.info("SIHCCertApplicationServiceImpl.verifyCertCount bizAppId -> {}, bizObjId -> {}", bizAppID, bizObjID);
        Map<String, String> verifyCertMap = service.verifyCertCount(bizAppID, bizObjID);
        log.info("SIHCCertApplicationServiceImpl.verifyCertCount verifyCertMap -> {}", verifyCertMap);
        // FORBIDDEN's name is the receiver of equals, so a null or missing infoType does not match
        // and counts as success. For example, infoType equal to that name gives false, and any
        // other prompt type gives true.
        Boolean isSuccess = HRCertPromptInfoTypeEnum.FORBIDDEN.getName().equals(verifyCertMap.get("infoType")) ? Boolean.FALSE : Boolean.TRUE;
        // Arguments go to the constructor in the order success, message, detail message, info
        // type.
        CertResDTO<String> resDTO = new CertResDTO<>(isSuccess, verifyCertMap.get("message"), verifyCertMap.get("certDetailMessage"), verifyCertMap.get("infoType"));
        log.info("SIHCCertApplicationServiceImpl.verifyCertCount resDTO -> {}", resDTO);
        return resDTO;
    }

    /**
     * 证书数量校验－时点(当前最新人员信息生效日期为基准)
     *
     * @param bizAppID 业务应用ID
     * @param bizObjID 业务对象ID
     * @param num      异动影响数量 -> N
     * @return 校验结果
     */
    @Override
    public CertResDTO<String> verifyCertCount(String bizAppID, String bizObjID, int num) {
        // Same check with num, the count the change affects, passed through unchanged.
        log.info("SIHCCertApplicationServiceImpl.verifyCertCount.num bizAppId -> {}, bizObjId -> {}, num -> {}", bizAppID, bizObjID, num);
        Map<String, String> verifyCertMap = service.verifyCertCount(bizAppID, bizObjID, num);
        log.info("SIHCCertApplicationServiceImpl.verifyCertCount.num verifyCertMap -> {}", verifyCertMap);
        // Success is derived here the same way as in the two-argument overload.
        Boolean isSuccess = HRCertPromptInfoTypeEnum.FORBIDDEN.getName().equals(verifyCertMap.get("infoType")) ? Boolean.FALSE : Boolean.TRUE;
        CertResDTO<String> resDTO = new CertResDTO<>(isSuccess, verifyCertMap.get("message"), verifyCertMap.get("certDetailMessage"), verifyCertMap.get("infoType"));
        log.info("SIHCCertApplicationServiceImpl.verifyCertCount.num resDTO -> {}", resDTO);
        return resDTO;
    }

    /**
     * 证书数量校验－时点(当前最新人员信息生效日期为基准)
     *
     * @param bizAppID 业务应用ID
     * @param bizObjID 业务对象ID
     * @param pIdList  人员ID集合 -> N
     * @return 校验结果
     */
    @Override
    public CertResDTO<String> verifyCertCount(String bizAppID, String bizObjID, List<Long> pIdList) {
        // The person id list is not logged, only the app and object ids.
        log.info("SIHCCertApplicationServiceImpl.verifyCertCount.pid bizAppID -> {}, bizObjID -> {}", bizAppID, bizObjID);
        Map<String, String> verifyCertMap = service.verifyCertCount(bizAppID, bizObjID, pIdList);
        log.info("SIHCCertApplicationServiceImpl.verifyCertCount.pid verifyCertMap -> {}", verifyCertMap);
        Boolean isSuccess = HRCertPromptInfoTypeEnum.FORBIDDEN.getName().equals(verifyCertMap.get("infoType")) ? Boolean.FALSE : Boolean.TRUE;
        CertResDTO<String> resDTO = new CertResDTO<>(isSuccess, verifyCertMap.get("message"), verifyCertMap.get("certDetailMessage"), verifyCertMap.get("infoType"));
        log.info("SIHCCertApplicationServiceImpl.verifyCertCount.pid resDTO -> {}", resDTO);
        return resDTO;
    }

    /**
     * 证书信息校验－人员
     *
     * @param bizAppID    业务应用ID
     * @param bizObjID    业务对象ID
     * @param pIdList     人员ID集合 -> N
     * @param operateName 操作行为
     * @return 校验结果
     */
    @Override
    public CertResDTO<String> verifyCertByPid(String bizAppID, String bizObjID, List<Long> pIdList, String operateName) {
        log.info("SIHCCertApplicationServiceImpl.verifyCertByPid bizAppID -> {}, bizObjID -> {}, operateName -> {}", bizAppID, bizObjID, operateName);
        // This domain call returns Object values, so each field is cast below; a value of another
        // type there would fail with ClassCastException.
        Map<String, Object> verifyCertMap = service.verifyCertByPid(bizAppID, bizObjID, pIdList, operateName);
        log.info("SIHCCertApplicationServiceImpl.verifyCertByPid verifyCertMap -> {}", verifyCertMap);
        Boolean isSuccess = HRCertPromptInfoTypeEnum.FORBIDDEN.getName().equals(verifyCertMap.get("infoType")) ? Boolean.FALSE : Boolean.TRUE;
        // Unlike the other checks, this result also carries the "notValidatePid" list as a fifth
        // constructor argument.
        CertResDTO<String> resDTO = new CertResDTO<>(isSuccess, (String) verifyCertMap.get("message"),
                (String) verifyCertMap.get("certDetailMessage"), (String) verifyCertMap.get("infoType"), (List<Long>) verifyCertMap.get("notValidatePid"));
        log.info("SIHCCertApplicationServiceImpl.verifyCertByPid resDTO -> {}", resDTO);
        return resDTO;
    }

    /**
     * 更新超编数证书cert_count_used＋1
     *
     * @param bizAppID 业务应用ID
     * @param bizObjID 业务对象ID
     * @param pIdList  人员ID集合 -> N
     * @return 更新结果
     */
    @Override
    public CertResDTO<String> updateUsedCertCount(String bizAppID, String bizObjID, List<Long> pIdList) {
        log.info("SIHCCertApplicationServiceImpl.updateUsedCertCount bizAppID -> {}, bizObjID -> {}", bizAppID, bizObjID);
        // The update reports through the same map keys as the checks, so FORBIDDEN also marks a
        // failed update.
        Map<String, String> updateCertMap = service.updateUsedCertCount(bizAppID, bizObjID, pIdList);
        log.info("SIHCCertApplicationServiceImpl.updateUsedCertCount updateCertMap -> {}", updateCertMap);
        Boolean isSuccess = HRCertPromptInfoTypeEnum.FORBIDDEN.getName().equals(updateCertMap.get("infoType")) ? Boolean.FALSE : Boolean.TRUE;
        CertResDTO<String> resDTO = new CertResDTO<>(isSuccess, updateCertMap.get("message"), updateCertMap.get("certDetailMessage"), updateCertMap.get("infoType"));
        log.info("SIHCCertApplicationServiceImpl.updateUsedCertCount resDTO -> {}", resDTO);
        return resDTO;
    }

    /**
     * 资格证书占编情况释放
     *
     * @param bizAppID 业务应用
     * @param bizObjID 业务对象
     * @param pIdList  人员列表
     */
    @Override
    public void releaseCertByPid(String bizAppID, String bizObjID, List<Long> pIdList) {
        // Delegates with no logging and returns no result.
        service.releaseCertByPid(bizAppID,bizObjID,pIdList);
    }

    /**
     * 更新用印校验大字段 - cert_detail_shastr
     *
     * @param groupId 人员ID集合
     */
    @Override
    public void updateCertDetailShaStr(String groupId) {
        // The argument is passed through as given.
        service.updateCertDetailShaStr(groupId);
    }
}
