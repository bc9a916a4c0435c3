/*
 * Checks that the certificate quota service, run with an empty data set, refuses every quota check
 * and seat-count update, and that seat release and hash updates are passed on as remote calls to
 * hbss/ICertQuotaService. call builds each run from a method name and a JSON-like argument list.
 * refused asserts the false success flag and the "forbidden" result, then returns the inner result
 * map so a test can look at further fields such as pidList.
 */
package kd.sihc.soebs.business.application.impl.cert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.sihc.soebs.business.RunSupport;

class SIHCCertApplicationServiceImplTest {

    /**
     * Runs the named method on SIHCCertApplicationServiceImpl with no stored rows, so every answer
     * comes from the service logic or its remote calls.
     */
    static Map<String, Object> call(String method, String args) {
        return RunSupport.call("{}", SIHCCertApplicationServiceImpl.class.getName(), method, args);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> refused(Map<String, Object> out) {
        Map<String, Object> dto = (Map<String, Object>) out.get("result");
        assertEquals(false, dto.get("success"));
        assertEquals("forbidden", dto.get("result"));
        return dto;
    }

    @Test
    void quotaVerificationIsRefusedAsTheLicenceServiceAnswers() {
        refused(call("verifyCertCount", "['358CTM781OMD','soebs_cadrefile']"));
        Map<String, Object> byPid = refused(call("verifyCertByPid", "['358CTM781OMD','soebs_cadrefile',[11,12],'op']"));
        // The person ids go in as the integers 11 and 12 and come back as Long values, so integer
        // arguments arrive as longs.
        assertEquals(Arrays.asList(11L, 12L), byPid.get("pidList"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void seatBookkeepingAsksTheLicenceService() {
        // A refused seat update carries no pidList, unlike the refused verifyCertByPid above.
        assertNull(refused(call("updateUsedCertCount", "['358CTM781OMD','soebs_cadrefile',[11]]")).get("pidList"));
        List<Map<String, Object>> remote = (List<Map<String, Object>>) call("releaseCertByPid",
                "['358CTM781OMD','soebs_cadrefile',[11]]").get("remote");
        // Only the first recorded remote call is checked; its "call" entry names the service and
        // method that were invoked.
        assertEquals("hbss/ICertQuotaService.releaseCertByPid", remote.get(0).get("call"));
        remote = (List<Map<String, Object>>) call("updateCertDetailShaStr", "['11']").get("remote");
        assertEquals("hbss/ICertQuotaService.updateCertDetailShaStr", remote.get(0).get("call"));
    }
}
