/*
 * Passes every licence check, occupation and release to the hbss ICertQuotaService through
 * HRMServiceHelper, with one remote call per method and the caller's arguments unchanged. Every
 * call goes through ask, so an answer that is not a Map surfaces as an IllegalStateException and
 * never as an empty result. The check and occupy methods keep only the three text keys, turned
 * into strings, and the per-person check also converts notValidatePid into Long ids. Release and
 * digest update return nothing and only log the answer.
 */
package kd.sihc.soebs.business.domain.cert.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.sihc.soebs.business.domain.cert.ISIHCCertDomainService;

/**
 * 证书（许可）管理 领域服务：每次校验、占用、释放都问许可服务（hbss 的许可名额服务），
 * 把它的答复整理成应用服务读取的 Map。
 */
public class SIHCCertDomainServiceImpl implements ISIHCCertDomainService {

    private static final Log LOG = LogFactory.getLog(SIHCCertDomainServiceImpl.class);

    private static final String CERT_APP = "hbss";

    private static final String CERT_SERVICE = "ICertQuotaService";

    /**
     * texts copies only these keys, so any other key in the answer is dropped; notValidatePid is
     * read separately in verifyCertByPid.
     */
    private static final String[] TEXT_KEYS = {"message", "certDetailMessage", "infoType"};

    @Override
    public Map<String, String> verifyCertCount(String bizAppID, String bizObjID) {
        return texts(ask("verifyCertCount", bizAppID, bizObjID));
    }

    @Override
    public Map<String, String> verifyCertCount(String bizAppID, String bizObjID, int num) {
        return texts(ask("verifyCertCount", bizAppID, bizObjID, num));
    }

    @Override
    public Map<String, String> verifyCertCount(String bizAppID, String bizObjID, List<Long> pIdList) {
        return texts(ask("verifyCertCount", bizAppID, bizObjID, pIdList));
    }

    @Override
    public Map<String, Object> verifyCertByPid(String bizAppID, String bizObjID, List<Long> pIdList, String operateName) {
        Map<String, Object> answer = ask("verifyCertByPid", bizAppID, bizObjID, pIdList, operateName);
        // Starts from the text keys, widened to Object values so that the id list can sit beside
        // them.
        Map<String, Object> result = new HashMap<>(texts(answer));
        Object notValidatePid = answer.get("notValidatePid");
        // Only a List is converted; when the key is missing or holds anything else, the result has
        // no notValidatePid entry at all.
        if (notValidatePid instanceof List) {
            List<Long> pids = new ArrayList<>();
            for (Object pid : (List<?>) notValidatePid) {
                // Each element passes through its text form, so an Integer 42 and the string "42"
                // both become 42L; an element that is not a number throws NumberFormatException.
                pids.add(Long.valueOf(String.valueOf(pid)));
            }
            result.put("notValidatePid", pids);
        }
        return result;
    }

    @Override
    public Map<String, String> updateUsedCertCount(String bizAppID, String bizObjID, List<Long> pIdList) {
        return texts(ask("updateUsedCertCount", bizAppID, bizObjID, pIdList));
    }

    @Override
    public void releaseCertByPid(String bizAppID, String bizObjID, List<Long> pIdList) {
        Map<String, Object> answer = ask("releaseCertByPid", bizAppID, bizObjID, pIdList);
        // The answer is only logged and not returned, so only a non-Map answer, through ask,
        // reaches the caller, as an exception.
        LOG.info("SIHCCertDomainServiceImpl.releaseCertByPid pIdList -> {}, answer -> {}", pIdList, answer);
    }

    @Override
    public void updateCertDetailShaStr(String groupId) {
        Map<String, Object> answer = ask("updateCertDetailShaStr", groupId);
        LOG.info("SIHCCertDomainServiceImpl.updateCertDetailShaStr groupId -> {}, answer -> {}", groupId, answer);
    }

    /** The licence service's answer; without one the check fails instead of passing. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> ask(String method, Object... args) {
        // args goes on as the remote method's argument list, in the order the caller gave.
        Object answer = HRMServiceHelper.invokeHRMPService(CERT_APP, CERT_SERVICE, method, args);
        if (!(answer instanceof Map)) {
            throw new IllegalStateException("licence service gave no answer to " + method);
        }
        return (Map<String, Object>) answer;
    }

    /** message, certDetailMessage and infoType as text; a key the answer lacks stays out. */
    private static Map<String, String> texts(Map<String, Object> answer) {
        Map<String, String> result = new HashMap<>();
        for (String key : TEXT_KEYS) {
            Object value = answer.get(key);
            // A null value counts as a missing key, so callers must allow for any of the three
            // keys being absent.
            if (value != null) {
                result.put(key, String.valueOf(value));
            }
        }
        return result;
    }
}
