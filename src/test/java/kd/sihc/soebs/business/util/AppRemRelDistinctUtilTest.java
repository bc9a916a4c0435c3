/*
 * Checks AppRemRelDistinctUtil's lookup of appointment records for a posting and its dropping of
 * postings already covered by an appointment line. find() sends a posting that refers to orgs,
 * position and company by boid, and returns the matched record's id or null. The four records
 * differ only in status, batch number, position and appointment date, so each expected id shows
 * which of these decided the match.
 */
package kd.sihc.soebs.business.util;

import static kd.sihc.soebs.business.RunSupport.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class AppRemRelDistinctUtilTest {

    /**
     * Each record's id differs from its boid: admin org 501 has boid 50, company 701 boid 70, and
     * positions 601 and 602 boids 60 and 61. 901 and 904 have status '1' (effective), and 902 and
     * 903 status '2'.
     */
    private static final String DATA = "{'hrpi_person':[{'id':1,'name':'Li Lei'}],"
            + "'haos_adminorghr':[{'id':501,'boid':50}],'bos_org':[{'id':701,'boid':70}],"
            + "'hbpm_positionhr':[{'id':601,'boid':60},{'id':602,'boid':61}],"
            + "'hrpi_appointremoverel':[" + rel(901, "1", "D1", 601, "2020-07-01") + "," + rel(902, "2", "D2", 601, "2015-03-01")
            + "," + rel(903, "2", "D3", 601, "2017-09-01") + "," + rel(904, "1", "D4", 602, "2021-01-01") + "]}";

    private static String rel(long id, String status, String batch, long position, String date) {
        // All records share person 1, current version, data status '1', org 501, company 701,
        // position type '1' and postype 1010. The field name appointdispatchnymber is used as it
        // stands.
        return "{'id':" + id + ",'person':{'$ref':'hrpi_person','id':1},'businessstatus':'" + status
                + "','iscurrentversion':'1','datastatus':'1','appointdispatchnymber':'" + batch
                + "','adminorgvid':{'$ref':'haos_adminorghr','id':501},'apositiontype':'1',"
                + "'positionvid':{'$ref':'hbpm_positionhr','id':" + position + "},"
                + "'company':{'$ref':'bos_org','id':701},'postype':1010,'appointdate':'" + date + "'}";
    }

    /** The id of the record found for a posting of Li Lei (type, position boid) and a batch number, or null. */
    @SuppressWarnings("unchecked")
    private static Long find(String method, String type, long position, String batch) {
        // The posting uses boids 50, 70 and the given position boid, not record ids. The batch
        // number is the second argument.
        String posting = "{'id':1000000000011,'person':'Li Lei','adminorg_id':50,'apositiontype':'" + type
                + "','position_id':" + position + ",'company_id':70,'postype_id':1010}";
        Map<String, Object> result = (Map<String, Object>) call(DATA, AppRemRelDistinctUtil.class.getName(), method,
                "[" + posting + ",'" + batch + "']").get("result");
        // An empty result map means no record was taken. Otherwise the id is read from its
        // appremrel entry.
        return result.isEmpty() ? null : ((Number) ((Map<String, Object>) result.get("appremrel")).get("id")).longValue();
    }

    @Test
    void effectiveRecordOfAPostingIsFoundByItsBatchNumber() {
        assertEquals(901L, find("findAppRemRelByEmpposorgrel", "1", 60, "D1"));
    }

    @Test
    void batchNumberComesFirstThenOrgPositionAndCompany() {
        // No record has batch D9, so the match falls back to org, position and company: position
        // boid 61 leads to 904, and 62 to nothing.
        assertEquals(904L, find("findAppRemRelByEmpposorgrel", "1", 61, "D9"));
        assertNull(find("findAppRemRelByEmpposorgrel", "1", 62, "D9"));
        // without a position type both effective records match: none is taken
        assertNull(find("findAppRemRelByEmpposorgrel", "", 60, ""));
        // lapsed records: the batch number's one, else the latest appointed of several
        assertEquals(902L, find("findInvalidAppRemRelByEmpposorgrel", "1", 60, "D2"));
        // Without a batch number, lapsed 902 and 903 both fit, and 903 wins for having the later
        // appointdate.
        assertEquals(903L, find("findInvalidAppRemRelByEmpposorgrel", "1", 60, ""));
    }

    @Test
    void postingsCoveredByAnAppointmentLineAreDropped() {
        // Postings p11 and p12 come first, then appointment lines a21 (empposrel_id 11) and a22
        // (empty). p11 is dropped because a21 points at posting 11, an empty empposrel_id covers
        // nothing, and the lines come before the remaining posting.
        Object result = call("{}", AppRemRelDistinctUtil.class.getName(), "distinctExperience", "[[{'sinExperience':'p11','appEmpMap':"
                + "{'id':'11'}},{'sinExperience':'p12','appEmpMap':{'id':'12'}}],[{'sinExperience':'a21','appEmpMap':{'id':'21','empposrel_id':'11'}},"
                + "{'sinExperience':'a22','appEmpMap':{'id':'22','empposrel_id':''}}]]").get("result");
        assertEquals("[a21, a22, p12]", String.valueOf(((List<?>) result).stream()
                .map(e -> ((Map<?, ?>) e).get("sinExperience")).collect(Collectors.toList())));
    }
}
