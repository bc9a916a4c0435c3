/*
 * Declares the cert operations, each keyed by a business app id and an object id. They cover count
 * checks (by default, by a number or by person ids), person checks, and occupying and releasing
 * certs by person ids.
 */
package kd.sihc.soebs.business.application.cert;

import java.util.List;

import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;

/**
 * 证书（许可）管理 应用服务：数量与人员校验、占用、释放
 */
public interface ISIHCCertApplicationService {

    CertResDTO<String> verifyCertCount(String bizAppID, String bizObjID);

    CertResDTO<String> verifyCertCount(String bizAppID, String bizObjID, int num);

    CertResDTO<String> verifyCertCount(String bizAppID, String bizObjID, List<Long> pIdList);

    CertResDTO<String> verifyCertByPid(String bizAppID, String bizObjID, List<Long> pIdList, String operateName);

    CertResDTO<String> updateUsedCertCount(String bizAppID, String bizObjID, List<Long> pIdList);

    void releaseCertByPid(String bizAppID, String bizObjID, List<Long> pIdList);

    /**
     * Takes only a group id, unlike the other methods.
     */
    void updateCertDetailShaStr(String groupId);
}
