/*
 * Tests CertPromptUtil's license-check prompts: the notice form and prompt text built for persons
 * given by their person index ids, and the count form chosen for each notice type. The two text
 * tests run the util through RunSupport with PERSONS as the input's hrpi_person rows. Each passes
 * its args as a JSON-like text and reads only the call's "result", so forms and message pairs come
 * back as maps. The count-form test calls the util directly and checks the form ids it returns.
 */
package kd.sihc.soebs.business.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.sihc.soebs.business.RunSupport;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;

class CertPromptUtilTest {

    /**
     * Three current-version persons reached by personindexid 11, 12 and 13; the first two share a
     * name, so the notice has to tell them apart by number, while Han Mei's name is unique.
     */
    static final String PERSONS = "{'hrpi_person':[{'id':1,'name':'Li Lei','number':'E001','personindexid':11,'iscurrentversion':'1'},"
            + "{'id':2,'name':'Li Lei','number':'E002','personindexid':12,'iscurrentversion':'1'},"
            + "{'id':3,'name':'Han Mei','number':'E003','personindexid':13,'iscurrentversion':'1'}]}";

    /**
     * Runs the named CertPromptUtil method with PERSONS as input data and returns just the result
     * entry of the runner's output.
     */
    static Object call(String method, String args) {
        return RunSupport.call(PERSONS, CertPromptUtil.class.getName(), method, args).get("result");
    }

    @Test
    @SuppressWarnings("unchecked")
    void noticeFormNamesThePersonsWithNumbersForRepeatedNames() {
        // The args are the list of person index ids and the operation name.
        Map<String, Object> form = (Map<String, Object>) call("getCertVerifyFormShowParameter", "[[11,12,13],'approve']");
        assertEquals("soebs_licnotice", form.get("formId"));
        Map<String, Object> params = (Map<String, Object>) form.get("customParams");
        String persons = (String) params.get("certMsgPersons");
        // Each Li Lei is followed by a number in full-width brackets, and the two are joined by
        // the ideographic comma; Han Mei appears with no number, so E003 must not show.
        assertTrue(persons.contains("Li Lei（E001）、Li Lei（E002）") && persons.contains("Han Mei") && !persons.contains("E003"));
        assertTrue(((String) params.get("certMsgTop")).contains("许可校验异常"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void promptMessageForOnePersonAndMistakes() {
        Map<String, Object> pair = (Map<String, Object>) call("getCertPromptMessage", "[[13],'approve']");
        // The one person's name opens the paragraph before the styled text, and the operation name
        // sits in curly quotes; here the right part stays empty.
        assertTrue(((String) pair.get("left")).startsWith("<p>Han Mei<font") && pair.get("left").toString().contains("“approve”"));
        assertEquals("", pair.get("right"));
        // Both an id with no person row and an empty id list give no message at all.
        assertNull(call("getCertPromptMessage", "[[99],'approve']"));
        assertNull(call("getCertPromptMessage", "[[],'approve']"));
    }

    @Test
    void eachNoticeTypeOpensItsCountForm() {
        assertEquals("hbss_licover90", CertPromptUtil.getCertCountFormShowParameter("warning").getFormId());
        assertEquals("hbss_licover100", CertPromptUtil.getCertCountFormShowParameter("exceed").getFormId());
        assertEquals("hbss_licover110", CertPromptUtil.getCertCountFormShowParameter("forbidden").getFormId());
        // A type with no count form still gives a parameter, only without a form id.
        assertNull(CertPromptUtil.getCertCountFormShowParameter("normal").getFormId());
        // With no result there is no parameter.
        assertNull(CertPromptUtil.getCertVerifyFSParameterWithRes(null, "approve"));
        CertResDTO<String> noPersons = new CertResDTO<>(false, "m", "d", "exceed", Collections.emptyList());
        // With no persons to list, the verify parameter falls back to the count form for the
        // result's type, here exceed's hbss_licover100.
        assertEquals("hbss_licover100", CertPromptUtil.getCertVerifyFSParameterWithRes(noPersons, "approve").getFormId());
    }
}
