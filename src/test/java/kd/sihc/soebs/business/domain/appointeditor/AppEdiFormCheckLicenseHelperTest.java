/*
 * Checks doCheckLicenseForAppRemReg, the licence check run before an appointment registration is
 * submitted from an appediform view. DATA gives person 1 a current cadre file with businessstatus
 * '1' and person 2 one with '-1'. Registration 71 points at person 1 and 72 at person 2. check
 * passes the view description, a one-element list of registration references and the 'submit'
 * operation, and returns the runner's whole output map so tests can read the result and any forms
 * shown.
 */
package kd.sihc.soebs.business.domain.appointeditor;

import static kd.sihc.soebs.business.RunSupport.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class AppEdiFormCheckLicenseHelperTest {

    static final String DATA = "{'hrpi_person':[{'id':1,'name':'Li Lei','personindexid':11,'iscurrentversion':'1'},"
            + "{'id':2,'name':'Han Mei','personindexid':12,'iscurrentversion':'1'}],"
            + "'soebs_cadrefile':[{'id':5,'boid':5,'person':{'$ref':'hrpi_person','id':1},'businessstatus':'1','iscurrentversion':'1'},"
            + "{'id':6,'boid':6,'person':{'$ref':'hrpi_person','id':2},'businessstatus':'-1','iscurrentversion':'1'}],"
            + "'soecadm_appremreg':[{'id':71,'hrperson':{'$ref':'hrpi_person','id':1}},{'id':72,'hrperson':{'$ref':'hrpi_person','id':2}}]}";

    /** The check before submitting appointment registration {@code id} from a form view. */
    static Map<String, Object> check(long id) {
        return call(DATA, AppEdiFormCheckLicenseHelper.class.getName(), "doCheckLicenseForAppRemReg",
                "[{'$view':{'entity':'soebs_appediform','data':{'id':9}}},[{'$ref':'soecadm_appremreg','id':" + id + "}],'submit']");
    }

    @Test
    @SuppressWarnings("unchecked")
    void personsWithAnInBusinessCadreFileAreRefusedWithTheNotice() {
        Map<String, Object> out = check(71);
        // A person with an in-business cadre file makes the check return false and open the
        // soebs_licnotice form. Its certMsgTop parameter is an HTML paragraph that starts with the
        // person's name.
        assertEquals(false, out.get("result"));
        Map<String, Object> shown = ((List<Map<String, Object>>) out.get("shown")).get(0);
        assertEquals("soebs_licnotice", shown.get("formId"));
        assertTrue(((Map<String, Object>) shown.get("params")).get("certMsgTop").toString().startsWith("<p>Li Lei"));
    }

    @Test
    void personsWithoutAnInBusinessCadreFilePassWithoutAForm() {
        Map<String, Object> out = check(72);
        // When no cadre file is in business, the check passes without showing a form or making any
        // remote call.
        assertEquals(true, out.get("result"));
        assertNull(out.get("shown"));
        assertNull(out.get("remote"));
    }
}
