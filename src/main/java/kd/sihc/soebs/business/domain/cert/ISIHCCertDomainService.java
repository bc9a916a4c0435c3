/*
 * Declares the calls that check, occupy and release licence quota for a business app and object,
 * and that update a group's certificate detail digest.
 */
package kd.sihc.soebs.business.domain.cert;

import java.util.List;
import java.util.Map;

/**
 * 证书（许可）管理 领域服务：向许可服务校验、占用和释放许可名额。
 * 答复的键：message、certDetailMessage、infoType，按人员校验时另有 notValidatePid。
 */
public interface ISIHCCertDomainService {

    Map<String, String> verifyCertCount(String bizAppID, String bizObjID);

    Map<String, String> verifyCertCount(String bizAppID, String bizObjID, int num);

    Map<String, String> verifyCertCount(String bizAppID, String bizObjID, List<Long> pIdList);

    /**
     * Unlike the count checks, this one returns Object values so the answer can carry
     * notValidatePid as a list beside the texts.
     */
    Map<String, Object> verifyCertByPid(String bizAppID, String bizObjID, List<Long> pIdList, String operateName);

    Map<String, String> updateUsedCertCount(String bizAppID, String bizObjID, List<Long> pIdList);

    void releaseCertByPid(String bizAppID, String bizObjID, List<Long> pIdList);

    void updateCertDetailShaStr(String groupId);
}
