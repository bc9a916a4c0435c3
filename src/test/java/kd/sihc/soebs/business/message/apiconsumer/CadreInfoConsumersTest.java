/*
 * Checks the cadre-info message consumers, the manual to-do builder and the consumer helper by
 * giving RunSupport a JSON data set and reading back the returned result and the stored rows.
 * Every call starts from DATA, which holds person 1, employee 21, posting 31, appointment record
 * 81, the org rule to manage org 200, the open to-do 700 and the to-do switch. cadre() and file()
 * add the hrpi_empcadre and soebs_cadrefile tables that vary between cases. call() wraps all of
 * this in one object with a schema entry. Tests that need a different table append a second entry
 * with the same key after DATA.
 */
package kd.sihc.soebs.business.message.apiconsumer;

import static kd.sihc.soebs.business.RunSupport.row;
import static kd.sihc.soebs.business.RunSupport.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.sihc.soebs.business.RunSupport;

/** Appointment/removal consumers, the manual cadre to-do and the helper's reads. */
class CadreInfoConsumersTest {

    /**
     * Builds the reference object a data row uses to point at another row; r("hrpi_person", 1)
     * gives {'$ref':'hrpi_person','id':1}.
     */
    static String r(String entity, long id) {
        return "{'$ref':'" + entity + "','id':" + id + "}";
    }

    /** Person 1 (pid 11), employee 21 on depemp 41 in admin org 10, a cadre (type 71) whose org rule gives manage org 200. */
    static final String DATA = "'hrpi_person':[{'id':1,'name':'Li Lei','personindexid':11}],'hrpi_employee':[{'id':21,'person':"
            + r("hrpi_person", 1) + ",'laborreltype':"
            + r("hbss_laborreltype", 91) + ",'laborrelstatus':" + r("hbss_laborrelstatus", 92) + ",'iscurrentversion':'1','datastatus':'1','initstatus':'2'}],'hrpi_empposorgrel':[{'id':31,'person':"
            + r("hrpi_person", 1) + ",'depemp':" + r("hrpi_depemp", 41) + ",'employee':" + r("hrpi_employee", 21) + ",'cmpemp':51,'cmpemp_id':51,"
            + "'adminorg':" + r("haos_adminorghr", 10) + ",'company_id':9,'position_id':33,'stdposition_id':34,'job_id':35,'iscurrentversion':'1'}],"
            + "'hspm_ermanfile':[{'id':45,'depemp':" + r("hrpi_depemp", 41) + ",'person':" + r("hrpi_person", 1) + ",'employee':"
            + r("hrpi_employee", 21) + ",'org':100,'iscurrentversion':'1'}],'haos_adminorghr':[{'id':10,'structlongnumber':'01!10'},"
            + "{'id':200}],'standin_hrbu':[{'id':1,'adminorg':10,'hrbu':100}],'soebs_manageorgrule':[{'id':1,'enable':'1',"
            + "'adminorg':" + r("haos_adminorghr", 10) + ",'manageorg':" + r("haos_adminorghr", 200) + "}],"
            + "'hrpi_appointremoverel':[{'id':81,'employee':" + r("hrpi_employee", 21) + ",'adminorgvid':" + r("haos_adminorghr", 10)
            + ",'cadrecat':" + r("hbss_cadrecategory", 71) + ",'company':" + r("haos_adminorghr", 9) + "}],"
            + "'soebs_cadretodolist':[{'id':700,'person':" + r("hrpi_person", 1) + ",'todotype':'1','operatestatus':'1'}],"
            + "'soebs_cadreinfoparamconfig':[{'id':1,'createcadretodo':true}],";

    /**
     * Builds an hrpi_empcadre table with one row, id 61, that ties person 1, employee 21, depemp
     * 41, cadre type 71 and appointment record 81 together. Only the business status and the end
     * date vary, and each fragment ends with a comma so that it can be concatenated after DATA.
     */
    static String cadre(String status, String enddate) {
        return "'hrpi_empcadre':[{'id':61,'person':" + r("hrpi_person", 1) + ",'employee':" + r("hrpi_employee", 21) + ",'depemp':"
                + r("hrpi_depemp", 41) + ",'cadretype':" + r("hbss_cadrecategory", 71) + ",'appremoverel':" + r("hrpi_appointremoverel", 81)
                + ",'businessstatus':'" + status + "','enddate':'" + enddate + "','iscurrentversion':'1'}],";
    }

    /**
     * Status '1' with a far-off end date is the still-valid cadre record most cases use.
     */
    static final String CADRE = cadre("1", "2999-12-31");

    static final String NO_LONGER_CADRE = cadre("2", "2024-06-30");

    /** An effective cadre file of person 1 under manage org {@code org}, on depemp {@code depemp}, and its history row. */
    static String file(long org, long depemp) {
        // Row 500 is the effective version and row 501 shares its boid as a non-current history
        // row. Admin org 12 differs from the posting's admin org 10, so the effect-consumer case
        // can see it replaced by 10. A manage org of 200 matches the org rule, while 201 does not.
        return "'soebs_cadrefile':[{'id':500,'boid':500,'person':" + r("hrpi_person", 1) + ",'employee':" + r("hrpi_employee", 21)
                + ",'depemp':" + r("hrpi_depemp", depemp) + ",'manageorg':" + r("haos_adminorghr", org) + ",'adminorg':" + r("haos_adminorghr", 12)
                + ",'org':" + r("bos_org", 100) + ","
                + "'businessstatus':'1','datastatus':'1','iscurrentversion':'1','bsed':'2020-01-01'},{'id':501,'boid':500,'person':"
                + r("hrpi_person", 1) + ",'datastatus':'1','iscurrentversion':'0','bsed':'2020-01-01','bsled':'2999-12-31'}],";
    }

    static Map<String, Object> call(String data, String cls, String method, String args) {
        // Closes the object opened with DATA and adds a schema that declares employeequjo and
        // appremoverel on soebs_cadrefile, the two fields later read from row 500. The class name
        // is resolved under kd.sihc.soebs.business.
        return RunSupport.call("{" + DATA + data + "},'schema':{'soebs_cadrefile':['employeequjo','appremoverel']}",
                "kd.sihc.soebs.business." + cls, method, args);
    }

    /**
     * Consumer arguments: a leading flag, then a message body naming person 1, depemp 41, employee
     * 21 and cmpemp 51. Replacing true with false gives the call that stores nothing.
     */
    static final String MSG = "[true,{'person_id':1,'depemp_id':41,'employee_id':21,'cmpemp_id':51}]";

    static Map<String, Object> consume(String data, String consumer, String method) {
        return call(data, "message.apiconsumer." + consumer, method, MSG);
    }

    static Map<String, Object> newTodo(Map<String, Object> out) {
        // The consumer's new to-do is the last stored row, after fixture row 700. An empty list
        // would make get(-1) throw.
        List<Map<String, Object>> todos = stored(out, "soebs_cadretodolist");
        return todos.get(todos.size() - 1);
    }

    static Object result(Map<String, Object> out, String key) {
        // Casts the result to a Map, so it is only used on methods that return a map.
        return ((Map<?, ?>) out.get("result")).get(key);
    }

    /**
     * Without a cadre file, the appointment consumer closes to-do 700 (status '3') and adds a
     * create to-do (type '1') for manage org 200, which the rule derives from admin org 10. With a
     * file under 201, it adds an org-change to-do (type '2') from 201 to 200 and writes employee
     * 21 into employeequjo. With the flag false, it reports success but the output has neither a
     * remote nor a store key.
     */
    @Test
    void appointmentGivesCreateToDoWithoutFileAndOrgChangeToDoWithFileElsewhere() {
        Map<String, Object> create = consume(CADRE, "CadreInfoCadmAppConsumer", "cadmAppConsumer");
        assertEquals(true, result(create, "boolenRes"));
        assertEquals("3", row(create, "soebs_cadretodolist", 700).get("operatestatus"));
        assertEquals("1", newTodo(create).get("todotype"));
        assertEquals(200L, newTodo(create).get("manageorg"));
        assertEquals(81L, newTodo(create).get("appremoverel"));

        Map<String, Object> change = consume(CADRE + file(201, 41), "CadreInfoCadmAppConsumer", "cadmAppConsumer");
        assertEquals("2", newTodo(change).get("todotype"));
        assertEquals(201L, newTodo(change).get("manageorg"));
        assertEquals(200L, newTodo(change).get("targetmanageorg"));
        assertEquals(21L, row(change, "soebs_cadrefile", 500).get("employeequjo"));

        Map<String, Object> unchanged = call(CADRE, "message.apiconsumer.CadreInfoCadmAppConsumer", "cadmAppConsumer",
                MSG.replace("true", "false"));
        assertEquals(true, result(unchanged, "boolenRes"));
        assertFalse(unchanged.containsKey("remote") || unchanged.containsKey("store"));
    }

    @Test
    void sameOrgUpdatesTheFileAndWithoutToDoSwitchTheFileIsCreatedBehindTheLicence() {
        // The file already sits under 200 but on depemp 42, so the consumer only moves it to
        // depemp 41, closes 700 and adds no to-do: the list still holds one row.
        Map<String, Object> same = consume(CADRE + file(200, 42), "CadreInfoCadmAppConsumer", "cadmAppConsumer");
        Map<String, Object> version = row(same, "soebs_cadrefile", 500);
        assertEquals(41L, version.get("depemp"));
        assertEquals(200L, version.get("manageorg"));
        assertEquals("3", row(same, "soebs_cadretodolist", 700).get("operatestatus"));
        assertEquals(1, stored(same, "soebs_cadretodolist").size());

        // Appending the config table again with createcadretodo false, and with no file present,
        // makes the consumer end in an error containing the licence refusal text.
        String off = CADRE + "'soebs_cadreinfoparamconfig':[{'id':1,'createcadretodo':false}],";
        assertTrue(String.valueOf(consume(off, "CadreInfoCadmAppConsumer", "cadmAppConsumer").get("error")).contains("Licence refused"));
    }

    @Test
    void withoutToDoSwitchAFileUnderAnotherOrgMovesToTheMatchedOrg() {
        // With the to-do switch off, both the removal and the appointment consumer move the file
        // from 201 directly to the rule's org 200, and leave the to-do list at its single fixture
        // row.
        String off = CADRE + file(201, 41) + "'soebs_cadreinfoparamconfig':[{'id':1,'createcadretodo':false}],";
        for (String[] c : new String[][]{{"CadreInfoCadmRemConsumer", "cadmRemConsumer"}, {"CadreInfoCadmAppConsumer", "cadmAppConsumer"}}) {
            Map<String, Object> out = consume(off, c[0], c[1]);
            assertEquals(true, result(out, "boolenRes"));
            assertEquals(200L, row(out, "soebs_cadrefile", 500).get("manageorg"));
            assertEquals(1, stored(out, "soebs_cadretodolist").size());
        }
    }

    @Test
    void aPersonNoLongerCadreGetsALeavesToDoFromEachRemovalConsumer() {
        // Each of the three removal-side consumers gets a status '2' cadre record and a file under
        // 201. Each must add a leaves to-do (type '3') for org 201.
        String[][] consumers = {{"CadreInfoCadmRemConsumer", "cadmRemConsumer"}, {"CadreInfoCadmAppRemConsumer", "cadmAppRemConsumer"},
            {"CadreInfoCadmAppRemEffectConsumer", "cadmAppRemEffectConsumer"}};
        for (String[] c : consumers) {
            Map<String, Object> out = consume(NO_LONGER_CADRE + file(201, 41), c[0], c[1]);
            assertEquals(true, result(out, "boolenRes"));
            assertEquals("3", newTodo(out).get("todotype"));
            assertEquals(201L, newTodo(out).get("manageorg"));
        }
        // The domain service API takes an event source ahead of the flag, and '7' comes back as
        // the to-do's eventsource.
        Map<String, Object> api = call(NO_LONGER_CADRE + file(201, 41), "domain.cadrefile.impl.CadreFileDomainServiceImpl",
                "cadmAppRemCadreConsumerApi", "['7',true,{'person_id':1,'employee_id':21}]");
        assertEquals("3", newTodo(api).get("todotype"));
        assertEquals("7", newTodo(api).get("eventsource"));

        // A still-valid cadre with no effective file makes the removal consumer report this
        // errInfo, yet to-do 700 is still closed.
        Map<String, Object> noFile = consume(CADRE, "CadreInfoCadmRemConsumer", "cadmRemConsumer");
        assertEquals("is not HaveCadreFileInEffect", result(noFile, "errInfo"));
        assertEquals("3", row(noFile, "soebs_cadretodolist", 700).get("operatestatus"));
    }

    @Test
    void takingEffectReadsTheAppointmentRecordAndTheApiNeedsAManageOrg() {
        // The effect consumer builds the create to-do from two sources: org 100 comes from erman
        // file 45 and company 9 from appointment record 81.
        Map<String, Object> todo = consume(CADRE, "CadreInfoCadmAppRemEffectConsumer", "cadmAppRemEffectConsumer");
        assertEquals("1", newTodo(todo).get("todotype"));
        assertEquals(100L, newTodo(todo).get("org"));
        assertEquals(9L, newTodo(todo).get("company"));

        // With a file already under 200, the consumer writes appointment record 81 and admin org
        // 10 into row 500 instead of adding a to-do.
        Map<String, Object> update = consume(CADRE + file(200, 42), "CadreInfoCadmAppRemEffectConsumer", "cadmAppRemEffectConsumer");
        assertEquals(81L, row(update, "soebs_cadrefile", 500).get("appremoverel"));
        assertEquals(10L, row(update, "soebs_cadrefile", 500).get("adminorg"));

        // An empty org-rule table leaves the API with no manage org, so it returns false together
        // with an errInfo that starts with the checked prefix.
        Map<String, Object> noOrg = call(CADRE + "'soebs_manageorgrule':[],", "domain.cadrefile.impl.CadreFileDomainServiceImpl",
                "cadmAppRemCadreConsumerApi", "['3',true,{'person_id':1,'employee_id':21}]");
        assertEquals(false, result(noOrg, "boolenRes"));
        assertTrue(String.valueOf(result(noOrg, "errInfo")).startsWith("未匹配到对应干部管理权组织"));
    }

    @Test
    void manualToDosOnlyForEmployeesWithoutFileAndWithAValidCadreRecord() {
        // The only '}],' in CADRE closes the hrpi_empcadre list, so the replace appends row 62 for
        // employee 22 with a past end date.
        String data = CADRE.replace("}],", "},{'id':62,'employee':" + r("hrpi_employee", 22) + ",'cadretype':71,'depemp':41,"
                + "'businessstatus':'1','enddate':'2024-06-30','iscurrentversion':'1'}],");
        // The %d slot takes the employee id. Both objects share employee 21's reference,
        // appointment record 81 and manage org 200.
        String bo = "{'employeeId':%d,'employeeDO':" + r("hrpi_employee", 21) + ",'appRemRelDO':"
                + r("hrpi_appointremoverel", 81) + ",'manageOrgDO':" + r("haos_adminorghr", 200) + "}";
        // The third, empty object yields no check, which is why two checks come back. Employee 21
        // succeeds with person index id 11, and employee 22 fails because its cadre record has
        // ended.
        Map<String, Object> out = call(data, "message.apiconsumer.CadreInfoHandCreateCadreTodo", "creatHandCreateCadreTodo",
                "[[" + String.format(bo, 21) + "," + String.format(bo, 22) + ",{}]]");
        List<Map<String, Object>> checks = (List<Map<String, Object>>) out.get("result");
        assertEquals(2, checks.size());
        assertEquals(true, checks.get(0).get("createCadreTodoSuccess"));
        assertEquals(11L, checks.get(0).get("personIndexId"));
        assertEquals(false, checks.get(1).get("haveEmpcadreEffect"));
        assertEquals(false, checks.get(1).get("createCadreTodoSuccess"));
        assertEquals("10", newTodo(out).get("eventsource"));
        assertEquals(200L, newTodo(out).get("manageorg"));
        assertEquals("3", row(out, "soebs_cadretodolist", 700).get("operatestatus"));

        // the second eligible employee's to-do cannot be built (no records given): none is created, none reports success
        Map<String, Object> failed = call(data.replace("2024-06-30", "2999-12-31"), "message.apiconsumer.CadreInfoHandCreateCadreTodo",
                "creatHandCreateCadreTodo", "[[" + String.format(bo, 21) + ",{'employeeId':22}]]");
        // No store key means not even employee 21's to-do was saved once employee 22's could not
        // be built.
        assertFalse(failed.containsKey("store"));
        for (Map<String, Object> check : (List<Map<String, Object>>) failed.get("result")) {
            assertEquals(false, check.get("createCadreTodoSuccess"));
        }
    }

    @Test
    void aBatchUpdateSkipsAnEmployeeWithoutAnAppointmentRecord() {
        // This table replaces DATA's appointment record with one that is also bound to posting 31
        // and carries status and version. The argument map sends employees 21 and 22 to org 200,
        // and 22, which has no record, is skipped while file 500 moves from 201 to 200.
        String rel = "'hrpi_appointremoverel':[{'id':81,'employee':" + r("hrpi_employee", 21) + ",'person':" + r("hrpi_person", 1)
                + ",'empposrel':" + r("hrpi_empposorgrel", 31) + ",'adminorgvid':" + r("haos_adminorghr", 10) + ",'cadrecat':"
                + r("hbss_cadrecategory", 71) + ",'company':" + r("haos_adminorghr", 9) + ",'businessstatus':'1','iscurrentversion':'1'}],";
        Map<String, Object> out = call(CADRE + file(201, 41) + rel, "message.apiconsumer.helper.CadreInfoConsumerHelper",
                "updateCadreFileByEmployeeId", "[{21:200,22:200}]");
        assertEquals(200L, row(out, "soebs_cadrefile", 500).get("manageorg"));
    }

    @Test
    void helperReadsErmanFilesPostingsAndHrBu() {
        String h = "message.apiconsumer.helper.CadreInfoConsumerHelper";
        // a change record's boid is a Long: large ids stay Long through the runner's conversion
        String depemp = "{'hrpi_depemp':{'boid':4100000041}}";
        // The replace turns each depemp 41 reference in DATA into the large id, so erman file 45
        // still matches the change record.
        Map<String, Object> erman = call(DATA.replace(":41}", ":4100000041}"), h, "getErmanFiles", "[" + depemp + "]");
        assertEquals(45L, result(erman, "id"));
        // getPersonInfoId returns the boid held under the entity key that the second argument
        // names. When that key is absent, as in the depemp record, the result is 0.
        assertEquals(5100000001L, call("", h, "getPersonInfoId", "[{'hrpi_person':{'boid':5100000001}},'hrpi_person']").get("result"));
        assertEquals(0L, call("", h, "getPersonInfoId", "[" + depemp + ",'hrpi_person']").get("result"));
        // Cadre record 61 yields cadretypeId 71 only while it is valid. With status '2' the output
        // has no result at all.
        assertEquals(71L, result(call(CADRE, h, "getMaxGradeEmppByEmployeeId", "[21]"), "cadretypeId"));
        assertFalse(call(NO_LONGER_CADRE, h, "getMaxGradeEmppByEmployeeId", "[21]").containsKey("result"));
        // standin_hrbu maps admin org 10 to HR BU 100. Org 12 has no row and gives no result.
        assertEquals(100L, call("", h, "getHrBuByAdminOrgId", "[10]").get("result"));
        assertFalse(call("", h, "getHrBuByAdminOrgId", "[12]").containsKey("result"));
    }
}
