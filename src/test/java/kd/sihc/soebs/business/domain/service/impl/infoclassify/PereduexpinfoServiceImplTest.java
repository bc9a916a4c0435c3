/*
 * Runs methods of PereduexpinfoServiceImpl through RunSupport.call against an in-memory data set.
 * The returned map holds the method's "result", the rows it stored, its "remote" saves and its
 * "mq" change message. Each test builds person 1's education records with rec and wraps them, in
 * call, with the fixed certificate rows. It passes a form built by form as the argument. The
 * assertions pin down three rules across a person's records: one highest degree overall, one cadre
 * highest degree per education nature, and certificates added, changed or deleted per certificate
 * type in the same save as the record.
 */
package kd.sihc.soebs.business.domain.service.impl.infoclassify;

import static kd.sihc.soebs.business.RunSupport.row;
import static kd.sihc.soebs.business.RunSupport.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.sihc.soebs.business.RunSupport;

class PereduexpinfoServiceImplTest {

    /**
     * There are four certificate types, and 504 is the only disabled one. Record 11 has three
     * certificates, and rows 22 and 23 share type 503, so the tests can see which of two same-type
     * rows the service works on.
     */
    private static final String CERTS = "'hbss_certtype':[{'id':501,'enable':'1'},{'id':502,'enable':'1'},{'id':503,'enable':'1'},{'id':504,'enable':'0'}],"
            + "'hrpi_pereduexpcert':[{'id':21,'pereduexp':11,'person':{'$ref':'hrpi_person','id':1},'certtype':502,'certnumber':'B-1'},"
            + " {'id':22,'pereduexp':11,'person':{'$ref':'hrpi_person','id':1},'certtype':503},"
            + " {'id':23,'pereduexp':11,'person':{'$ref':'hrpi_person','id':1},'certtype':503}]";

    /** An education record of person 1: id, edunature, ishighestdegree, iscadrehighestdegree, createtime. */
    private static String rec(int id, int edunature, String highest, String cadre, String createtime) {
        // Flags are the strings "1" and "0". createtime decides which record is newest when a
        // cadre flag has to move to another record.
        return "{'id':" + id + ",'person':{'$ref':'hrpi_person','id':1},'edunature':{'$ref':'hbss_edunature','id':" + edunature
                + "},'ishighestdegree':'" + highest + "','iscadrehighestdegree':'" + cadre + "','createtime':'" + createtime + "'}";
    }

    /**
     * Every call starts from person 1, the given records and the same certificate data, so
     * certificate counts in the assertions include the three rows of CERTS.
     */
    private static Map<String, Object> call(String records, String method, String args) {
        return RunSupport.call("{'hrpi_person':[{'id':1}],'hrpi_pereduexp':[" + records + "]," + CERTS + "}",
                PereduexpinfoServiceImpl.class.getName(), method, args);
    }

    /** A form of person 1 with the given edunature, flags and further fields. */
    private static String form(String id, int edunature, String highest, String cadre, String more) {
        // id is either empty for a new record or "'id':N," with its trailing comma, and more must
        // start with a comma, because both are spliced between other keys. Per-type fields such as
        // certnumber_501 or operatetype_503 are passed in more.
        return "{'$entity':'hspm_pereduexpinfo'," + id + "'person':{'$ref':'hrpi_person','id':1},'edunature':{'$ref':'hbss_edunature','id':"
                + edunature + "},'ishighestdegree':'" + highest + "','iscadrehighestdegree':'" + cadre + "'" + more + "}";
    }

    /**
     * Insert reports the new record's id as the first entry of result.dataMapForIds, and the tests
     * use it to look up the inserted row.
     */
    private static Object insertedId(Map<String, Object> out) {
        return ((List<?>) ((Map<?, ?>) out.get("result")).get("dataMapForIds")).get(0);
    }

    @Test
    void readsRecordsCertificatesAndTypes() {
        // Record 11 holds both the highest-degree flag and the cadre flag.
        String old = rec(11, 1010, "1", "1", "2020-01-01");
        assertEquals("1", ((Map<?, ?>) call(old, "getPereduexpinfo", "[11]").get("result")).get("ishighestdegree"));
        Map<?, ?> byType = (Map<?, ?>) call(old, "queryMapPereduexpcert", "[11]").get("result");
        // Certificates come back keyed by their type as a string, once per type. Of the two
        // type-503 rows, the map keeps row 22.
        assertEquals(Arrays.asList("502", "503"), Arrays.asList(byType.keySet().toArray()));
        assertEquals(22L, ((Map<?, ?>) byType.get("503")).get("id"));
        // Only enabled types are returned here, so 504 is missing, while queryAllCerttype counts
        // all four.
        assertEquals(Arrays.asList(501L, 502L, 503L), call(old, "queryCerttype", "[]").get("result"));
        assertEquals(4, ((List<?>) call(old, "queryAllCerttype", "[]").get("result")).size());
        assertEquals(21L, ((Map<?, ?>) call(old, "getPereduexpcertIdByPereduexpIdAndCerttypeId", "[11,502]").get("result")).get("id"));
        // The check returns the number 1 for a person with a record and 0 for one without, not a
        // boolean.
        assertEquals(1, call(old, "queryExistsByPersonId", "[1]").get("result"));
        assertEquals(0, call(old, "queryExistsByPersonId", "[2]").get("result"));
        // Only the fields suffixed with the requested type 501 are copied, without the suffix, so
        // certnumber_502 is ignored. The form's id becomes pereduexp, and operatetype is left out.
        Map<?, ?> cert = (Map<?, ?>) call(old, "coverPereduexpinfoToPereduexpcert",
                "[" + form("'id':11,", 1010, "1", "1", ",'certnumber_501':'A-1','certnumber_502':'B-9','operatetype_501':'1'") + ",501]").get("result");
        assertEquals(11L, cert.get("pereduexp"));
        assertEquals(501L, cert.get("certtype"));
        assertEquals("A-1", cert.get("certnumber"));
        assertFalse(cert.containsKey("operatetype"));
    }

    @Test
    void insertSavesTheRecordWithItsCertificatesAndResetsTheOlderFlagsInOneSave() {
        // Record 11 holds the cadre flag of nature 1010 but not the highest degree. The new form
        // claims both flags, and its blank certnumber_502 must not produce a certificate.
        Map<String, Object> out = call(rec(11, 1010, "0", "1", "2020-01-01"), "insertPereduexpinfo",
                "[" + form("", 1010, "1", "1", ",'school':'New U','certnumber_501':'A-9','certnumber_502':''") + "]");
        Object id = insertedId(out);
        assertEquals("New U", row(out, "hrpi_pereduexp", ((Number) id).longValue()).get("school"));
        // The new record takes the cadre flag of nature 1010, so record 11 loses it and is stamped
        // with modifier 1001.
        assertEquals("0", row(out, "hrpi_pereduexp", 11).get("iscadrehighestdegree"));
        assertEquals(1001L, row(out, "hrpi_pereduexp", 11).get("modifier"));
        List<Map<String, Object>> certs = stored(out, "hrpi_pereduexpcert");
        // The total is three existing certificates plus the new one of type 501; the blank 502
        // number adds none.
        assertEquals(4, certs.size());
        assertEquals(id, certs.get(3).get("pereduexp"));
        assertEquals(501L, certs.get(3).get("certtype"));
        // A single remote save carries both the new record and the changed record 11, which is why
        // the change message lists both ids together.
        assertEquals(1, ((List<?>) out.get("remote")).size());
        assertTrue(String.valueOf(out.get("mq")).contains("\"hrpi_pereduexp\":[" + id + ",11]"));
    }

    @Test
    void updateSavesTheRecordAndAddsChangesAndRemovesCertificates() {
        // The third argument marks what changed: hrpi_pereduexp for the record and
        // hrpi_pereduexpcert_<type> for each certificate type. Here type 501 is new, type 502 is
        // edited, and operatetype_503 '0' asks for type 503 to be deleted.
        Map<String, Object> out = call(rec(11, 1010, "1", "1", "2020-01-01"), "updatePereduexpinfo", "[11,"
                + form("'id':11,", 1010, "1", "1", ",'school':'Renamed','certnumber_501':'A-2','certnumber_502':'B-2','operatetype_503':'0'")
                + ",{'hrpi_pereduexp':true,'hrpi_pereduexpcert_501':true,'hrpi_pereduexpcert_502':true,'hrpi_pereduexpcert_503':true}]");
        assertEquals("Renamed", row(out, "hrpi_pereduexp", 11).get("school"));
        // Certificate 21 keeps its id and only takes the new number.
        assertEquals("B-2", row(out, "hrpi_pereduexpcert", 21).get("certnumber"));
        List<Map<String, Object>> certs = stored(out, "hrpi_pereduexpcert");
        // Of the two type-503 rows, only 22 (the one the per-type map holds) is deleted and 23
        // stays. The new 501 certificate receives the next generated id.
        assertEquals(Arrays.asList(21L, 23L, 1000000L), Arrays.asList(certs.stream().map(c -> c.get("id")).toArray()));
        assertEquals("A-2", certs.get(2).get("certnumber"));
        // the delete's answer is the result; one change message holds the save and the delete
        assertEquals(Arrays.asList(22L), ((Map<?, ?>) out.get("result")).get("dataMapForIds"));
        assertTrue(String.valueOf(out.get("mq")).contains("\"deleted\":{\"hrpi_pereduexpcert\":[22]}"));

        // deleting a certificate type the record has no row of leaves nothing to delete; the rest is saved
        out = call(rec(11, 1010, "1", "1", "2020-01-01"), "updatePereduexpinfo", "[11," + form("'id':11,", 1010, "1", "1",
                ",'school':'Renamed','operatetype_501':'0'") + ",{'hrpi_pereduexp':true,'hrpi_pereduexpcert_501':true}]");
        // Even with operatetype_501 '0' and no 501 certificate to delete, the update succeeds and
        // the record is saved.
        assertEquals("Renamed", row(out, "hrpi_pereduexp", 11).get("school"));
        assertEquals(true, ((Map<?, ?>) out.get("result")).get("success"));
    }

    @Test
    void updateWithNothingChangedSucceedsWithoutSaving() {
        // The flags in the form differ from the stored ones, but because every change marker is
        // false, nothing is written and no message is sent.
        Map<String, Object> out = call(rec(11, 1010, "1", "1", "2020-01-01"), "updatePereduexpinfo",
                "[11," + form("'id':11,", 1010, "0", "0", ",'certnumber_501':'A-3'") + ",{'hrpi_pereduexp':false,'hrpi_pereduexpcert_501':false}]");
        assertEquals(true, ((Map<?, ?>) out.get("result")).get("success"));
        assertNull(out.get("remote"));
        assertNull(out.get("store"));
        assertNull(out.get("mq"));
    }

    @Test
    void cadreFlagIsKeptPerEducationNature() {
        // a flagged record of another nature stays; the first record of 1020 is flagged
        Map<String, Object> out = call(rec(11, 1010, "1", "1", "2020-01-01"), "insertPereduexpinfo", "[" + form("", 1020, "0", "0", "") + "]");
        // No record of nature 1020 held the cadre flag, so the new one takes it even though its
        // form says "0".
        assertEquals("1", row(out, "hrpi_pereduexp", ((Number) insertedId(out)).longValue()).get("iscadrehighestdegree"));
        assertEquals("1", row(out, "hrpi_pereduexp", 11).get("iscadrehighestdegree"));
        // natures other than 1010 and 1020 are not flagged on their own
        out = call(rec(11, 1010, "1", "1", "2020-01-01"), "insertPereduexpinfo", "[" + form("", 1030, "0", "0", "") + "]");
        // Nature 1030 gets no cadre flag, even for the first record of that nature.
        assertEquals("0", row(out, "hrpi_pereduexp", ((Number) insertedId(out)).longValue()).get("iscadrehighestdegree"));
    }

    @Test
    void highestDegreeIsUniqueAcrossAllRecords() {
        // a new highest degree of another nature clears the older one, whose cadre flag stays
        Map<String, Object> out = call(rec(11, 1010, "1", "1", "2020-01-01"), "insertPereduexpinfo", "[" + form("", 1030, "1", "0", "") + "]");
        // The highest-degree flag moves to the new record regardless of nature. Record 11 keeps
        // its cadre flag of nature 1010 and is still stamped as modified.
        assertEquals("0", row(out, "hrpi_pereduexp", 11).get("ishighestdegree"));
        assertEquals("1", row(out, "hrpi_pereduexp", 11).get("iscadrehighestdegree"));
        assertEquals(1001L, row(out, "hrpi_pereduexp", 11).get("modifier"));
        // with no record flagged, the new one becomes the highest degree
        out = call(rec(11, 1010, "0", "1", "2020-01-01"), "insertPereduexpinfo", "[" + form("", 1030, "0", "0", "") + "]");
        // No existing record holds the highest degree, so the new record receives it even though
        // its form says "0".
        assertEquals("1", row(out, "hrpi_pereduexp", ((Number) insertedId(out)).longValue()).get("ishighestdegree"));
    }

    @Test
    void updateUnflaggingTheCadreDegreePromotesTheNewestOtherRecord() {
        // Record 11 gives up the cadre flag of nature 1010. Between records 12 and 13, record 12
        // has the later createtime, so it is the one promoted.
        Map<String, Object> out = call(rec(11, 1010, "1", "1", "2020-01-01") + "," + rec(12, 1010, "0", "0", "2022-01-01") + ","
                + rec(13, 1010, "0", "0", "2021-01-01"), "updatePereduexpinfo",
                "[11," + form("'id':11,", 1010, "0", "0", "") + ",{'hrpi_pereduexp':true}]");
        assertEquals("1", row(out, "hrpi_pereduexp", 12).get("iscadrehighestdegree"));
        assertEquals("0", row(out, "hrpi_pereduexp", 11).get("iscadrehighestdegree"));
        // Exactly one record keeps the flag, because records 11 and 13 both hold "0".
        assertEquals(2, stored(out, "hrpi_pereduexp").stream().filter(r -> "0".equals(r.get("iscadrehighestdegree"))).count());
        // no other record is the highest degree, so the edited one stays it
        assertEquals("1", row(out, "hrpi_pereduexp", 11).get("ishighestdegree"));
    }
}
