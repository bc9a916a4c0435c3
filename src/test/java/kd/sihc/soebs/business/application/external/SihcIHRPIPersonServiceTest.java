/*
 * Exercises the person service wrapper on inline rows through RunSupport.call, checking both
 * results and whether a remote call was made. PERSONS is the shared base data: two current
 * persons, their employments and their labour-status rows. Tests append further entities to it or
 * use their own data, and the local call and result helpers add the braces and the class name.
 */
package kd.sihc.soebs.business.application.external;

import static kd.sihc.soebs.business.application.external.ExternalServicesTest.ids;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.sihc.soebs.business.RunSupport;

class SihcIHRPIPersonServiceTest {

    /**
     * Employment 11 points to a status row with labrelstatusprd 1010 and employment 12 to one with
     * 1040; the tests that tell the two persons apart rely on this difference.
     */
    private static final String PERSONS = "'hrpi_person':[{'id':1,'name':'Li Lei','number':'P1','personindexid':901,'iscurrentversion':'1'},"
            + "{'id':2,'name':'Han Mei','number':'P2','personindexid':902,'iscurrentversion':'1'}],"
            + "'hrpi_employee':[{'id':11,'person':1,'empnumber':'E1','iscurrentversion':'1','datastatus':'1','businessstatus':'1',"
            + "'laborrelstatus':{'$ref':'hbss_laborrelstatus','id':5}},{'id':12,'person':2,'empnumber':'E2','iscurrentversion':'1',"
            + "'datastatus':'1','businessstatus':'1','laborrelstatus':{'$ref':'hbss_laborrelstatus','id':6}}],"
            + "'hbss_laborrelstatus':[{'id':5,'labrelstatusprd':1010},{'id':6,'labrelstatusprd':1040}]";

    private static Map<String, Object> call(String data, String method, String args) {
        return RunSupport.call("{" + data + "}", SihcIHRPIPersonService.class.getName(), method, args);
    }

    private static Object result(String data, String method, String args) {
        return call(data, method, args).get("result");
    }

    @Test
    void personsByNameAndNumberAndByIndexIdAndBack() {
        // Result keys are the name followed by the number with no separator; a TreeSet sorts them
        // so the check does not depend on map order, and an empty input map gives an empty map.
        assertEquals("[Han MeiP2, Li LeiP1]", new java.util.TreeSet<>(((Map<?, ?>) result(PERSONS,
                "listPersonByNameAndNumber", "[{'P1':'Li Lei','P2':'Han Mei'}]")).keySet()).toString());
        assertEquals("{}", result(PERSONS, "listPersonByNameAndNumber", "[{}]").toString());
        // Each given person id maps to its personindexid.
        assertEquals("{1=901, 2=902}", result(PERSONS, "insertPersonIndexId", "[[{'$entity':'person','id':1},{'$entity':'person','id':2}]]")
                .toString());
        assertEquals(Arrays.asList(2L), ids(result(PERSONS, "getPersonsWithPid", "[902]")));
        // Depemp 29 has no row, so only 21 appears in the result map.
        assertEquals("{21=11}", result(PERSONS + ",'hrpi_depemp':[{'id':21,'employee':{'$ref':'hrpi_employee','id':11}}]",
                "getEmployeeIdsByDepempIds", "[[21,29]]").toString());
        // E1 belongs to employment 11, whose status row is 1010, and is returned; E2's employment
        // points to 1040 and is not.
        assertEquals(Arrays.asList(11L), ids(result(PERSONS, "getEmployeesForAddOuterByEmpNum", "['E1']")));
        assertEquals(Arrays.asList(), ids(result(PERSONS, "getEmployeesForAddOuterByEmpNum", "['E2']")));
    }

    @Test
    void primaryPostingIsTheLatestStartedPrimaryOneAndNoneWithoutPrimary() {
        String rels = "'hrpi_empposorgrel':[{'id':31,'person':1,'isprimary':'1','startdate':'2019-01-01','iscurrentversion':'1'},"
                + "{'id':32,'person':1,'isprimary':'1','startdate':'2022-05-01','iscurrentversion':'1'},"
                + "{'id':33,'person':1,'isprimary':'0','startdate':'2023-01-01','iscurrentversion':'1'},"
                + "{'id':34,'person':2,'isprimary':'0','iscurrentversion':'1'}]";
        // Of person 1's primary postings, 32 has the later start and wins over 31, while 33 starts
        // later still but is not primary; person 2 has no primary posting, so the result is null.
        assertEquals(32L, ((Map<?, ?>) result(rels, "getPrimaryEmpposorgrel", "[1]")).get("id"));
        assertNull(result(rels, "getPrimaryEmpposorgrel", "[2]"));
    }

    @Test
    void primaryEmploymentFileAndJobRelationsAreCurrentAndInEffect() {
        String data = "'hspm_ermanfile':[{'id':41,'employee':11,'empposrel':{'$ref':'hrpi_empposorgrel','id':32},'datastatus':'1','iscurrentversion':'1'},"
                + "{'id':42,'employee':11,'empposrel':{'$ref':'hrpi_empposorgrel','id':33},'datastatus':'1','iscurrentversion':'1'}],"
                + "'hrpi_empposorgrel':[{'id':32,'isprimary':'1'},{'id':33,'isprimary':'0'}],"
                + "'hrpi_empjobrel':[{'id':51,'employee':11,'iscurrentversion':'1','datastatus':'1','businessstatus':'1'},"
                + "{'id':52,'employee':12,'iscurrentversion':'1','datastatus':'1','businessstatus':'2'}]";
        // Both files are current with data status 1 for employment 11; 41 is chosen because its
        // posting 32 is the primary one.
        assertEquals(41L, ((Map<?, ?>) result(data, "getPrimaryErmanFileWithOutEnable", "[11]")).get("id"));
        // Job relation 52 is left out because its businessstatus is 2.
        assertEquals(Arrays.asList(51L), ids(result(data, "getEmpjobrelByEmployeeIds", "[[11,12],'employee']")));
    }

    @Test
    void effectiveCadreRecordsEndOn29991231AndNotValidOnesEarlier() {
        String cadres = "'hrpi_empcadre':[{'id':61,'person':1,'employee':11,'iscurrentversion':'1','businessstatus':'1','enddate':'2999-12-31'},"
                + "{'id':62,'person':1,'employee':11,'iscurrentversion':'1','businessstatus':'1','enddate':'2021-06-30'},"
                + "{'id':63,'person':1,'employee':11,'iscurrentversion':'0','businessstatus':'1','enddate':'2999-12-31'}]";
        // Row 63 is not a current version, so getEmpCadre returns 61 and 62 regardless of end
        // date; the person-id query keeps only 61, with its far-future end, and the not-valid
        // query keeps only 62, with its earlier end.
        assertEquals(Arrays.asList(61L, 62L), ids(result(cadres, "getEmpCadre", "[1]")));
        assertEquals(Arrays.asList(61L), ids(result(cadres, "getEmpCadreWithPersonIds", "[[1]]")));
        assertEquals(Arrays.asList(62L), ids(result(cadres, "getNotValidEmpCadreWithEmployeeId", "[11]")));
    }

    @Test
    void duplicatePersonOnlyWhenTheCardOrNameAndPhoneBelongToAnOnDutyEmployee() {
        String data = PERSONS + ",'hrpi_percre':[{'id':91,'person':1,'number':'C1','credentialstype':1010},{'id':92,'person':2,'number':'C2','credentialstype':1010}],"
                + "'hrpi_percontact':[{'id':95,'person':1,'phone':'138'}]";
        // Card C1 belongs to person 1, whose employment status row is 1010, so it counts as a
        // duplicate; C2 belongs to person 2, with 1040, so it does not.
        assertEquals(true, result(data, "checkPersonInfo", "['C1','','']"));
        assertEquals(false, result(data, "checkPersonInfo", "['C2','','']"));
        // Name and phone must match the same person: phone 138 is on person 1 only, so it matches
        // together with person 1's name but not with person 2's, and all-empty input gives false.
        assertEquals(true, result(data, "checkPersonInfo", "['','Li Lei','138']"));
        assertEquals(false, result(data, "checkPersonInfo", "['','Han Mei','138']"));
        assertEquals(false, result(data, "checkPersonInfo", "['','','']"));
        // With an empty card and phone, no remote call is recorded.
        assertNull(call(data, "checkPersonWithIdCardAndPhone", "['','']").get("remote"));
    }

    @Test
    void contactsAndGenericSaveOfNewVersionsSkippingAnEmptyCollection() {
        String data = "'hrpi_percontact':[{'id':95,'boid':95,'person':1,'phone':'138','iscurrentversion':'1'},{'id':96,'person':2}]";
        // Row 96 has no iscurrentversion field yet is still returned, so this list does not filter
        // on version.
        assertEquals(Arrays.asList(96L), ids(result(data, "listPercontactInfo", "[[2]]")));
        Map<String, Object> out = call(data, "beginPersonGenericSaveBatch", "[[{'$entity':'hrpi_percontact','boid':95,'phone':'139'}],5001]");
        // The new version is sent inside hisDyns with id 0, under the given event id, with
        // mustAllSuccess false.
        assertEquals("[{call=hrpi/IHRPIPersonGenericService.saveBatch, args=[{eventId=5001, data=[{hisDyns=[{boid=95, phone=139, id=0}]}], "
                + "mustAllSuccess=false}]}]", String.valueOf(out.get("remote")));
        // An empty list sends nothing, so the output has no remote key at all.
        assertFalse(call(data, "beginPersonGenericSaveBatch", "[[],5001]").containsKey("remote"));
    }
}
