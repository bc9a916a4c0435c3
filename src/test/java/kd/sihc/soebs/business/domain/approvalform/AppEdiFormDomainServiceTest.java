/*
 * Runs AppEdiFormDomainService methods through RunSupport.call against the single DATA fixture and
 * checks the rows the service stores or returns. The areas covered are batch and full creation of
 * cadre forms, forms following cadre-file changes, copying current data to other forms, filling a
 * form from an lrmx person, age limits, resume rows, date cleanup and archiving. Each test names a
 * method and passes a JSON argument array. The returned map is read by key: "store" for written
 * tables, "result" or the first entry of "args" for the produced object, and "files" for
 * attachments. A null "store" is read as nothing having been written.
 */
package kd.sihc.soebs.business.domain.approvalform;

import static java.util.Arrays.asList;
import static kd.sihc.soebs.business.RunSupport.row;
import static kd.sihc.soebs.business.RunSupport.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import kd.sihc.soebs.business.RunSupport;

class AppEdiFormDomainServiceTest {

    /**
     * "@entity:id" is a reference, 'cur' marks a current version, 'his' its history row in effect, 'form' a current, valid form. Person 1 (cadre file 5, batch 77) with HR data; cadre files 6 (person 2, no form) and
     * 7 (person 3, left). Forms: 90 person 1's cadre form; 91 and older 97 in-process; 92, 93, 96 outsiders; 94 person 3's
     * cadre form; 95 an application in approval.
     */
    static final String DATA = ("{'hrpi_person':[{'id':1,'name':'张伟','number':'E001'},{'id':2,'name':'王芳'},{'id':3}],"
            + "'hrpi_employee':[{'id':21}],'hrpi_pernontsprop':[{'cur','id':2,'person':1,'gender':'男','birthday':'1975-03-15'}],"
            + "'hrpi_percre':[{'cur','id':3,'person':@hrpi_person:1,'credentialstype':1010,'number':'ID1'}],"
            + "'hrpi_percontact':[{'id':4,'person':@hrpi_person:1,'phone':'138'}],"
            + "'hrpi_familymemb':[{'cur','id':8,'person':1,'familymembship':@hbss_familymemberrel:1020,'name':'李娜','datastatus':'1'}],"
            + "'hbss_familymemberrel':[{'id':1010,'name':'父亲'},{'id':1020,'name':'妻子'},{'id':1050,'name':'儿子'}],"
            + "'soecs_cafilenontsprop':[{'cur','id':10,'person':1,'birthday':'1975-03-15'}],"
            + "'soebs_cadrefile':[{'cur','id':5,'boid':5,'person':@hrpi_person:1,'employee':@hrpi_employee:21,'initbatch':77,"
            + "'businessstatus':'1','org':@bos_org:300,'company':@bos_org:301},{'his','id':15,'boid':5,'person':@hrpi_person:1},"
            + "{'cur','id':6,'boid':6,'person':@hrpi_person:2,'businessstatus':'1'},{'his','id':16,'boid':6,'person':@hrpi_person:2},"
            + "{'cur','id':7,'boid':7,'person':@hrpi_person:3,'businessstatus':'0'},{'his','id':17,'boid':7,'person':@hrpi_person:3}],"
            + "'soebs_coderule':[{'id':99,'entity':'soebs_appfileversion','prefix':'BB','seriallength':4,'lastserial':7}],"
            + "'soebs_appediform':[{'id':90,'datavertype':'1','datastatus':'0','cadrefileid':5,'personid':1,'resource':'0','username':'张伟',"
            + "'personnum':'E001','telephone':'138','idcard':'ID1'},"
            + "{'form','id':91,'resource':'1','appremstatus':'C','username':'张伟','telephone':'138','picturefield':'new.jpg',"
            + "'heacondition':'良好','joinpartydate':'200107','agelimittype':'0','modifytime':'2024-05-01',"
            + "'entryentity':[{'id':911,'memtitle':'儿子','menname':'张明','memberrel':@hbss_familymemberrel:1050}]},"
            + "{'form','id':97,'resource':'1','appremstatus':'C','username':'张伟','telephone':'138','picturefield':'old.jpg',"
            + "'modifytime':'2023-05-01'},{'form','id':92,'resource':'2','username':'张伟','telephone':'','idcard':'ID1'},"
            + "{'form','id':93,'resource':'2','username':'张伟','telephone':'139','idcard':'X'},"
            + "{'form','id':96,'resource':'2','username':'张伟','telephone':'138','idcard':'X'},"
            + "{'form','id':94,'cadrefileid':7,'personid':3,'resource':'0','username':'赵强'},{'form','id':95,'resource':'1','appremstatus':'B',"
            + "'billno':'AR-1','personid':1,'username':'张伟','curposition':'拟任处长','authorityentry':[{'id':951,'authorg':500}]}]}")
            .replaceAll("@(\\w+):(\\d+)", "{'\\$ref':'$1','id':$2}").replace("'cur'", "'iscurrentversion':'1'")
            .replace("'form'", "'datavertype':'1','datastatus':'1'").replace("'his'", "'iscurrentversion':'0','datastatus':'1'");

    /** An lrmx person: work date 199713 and the father's birth 194813 are no real months. */
    static final String PERSON = "{'xingMing':'张伟','gongHao':'E001','xingBie':'男','chuShengNianYue':'197601',"
            + "'canJiaGongZuoShiJian':'199713','xianRenZhiWu':'审计部主任','gaiGeQianRenZhiNianLingJieXian':'改革前任职年龄界限为60岁',"
            + "'daoLingNianYue':'203503','touXiangUrl':'aGVs\\nbG8=','jiaTingChengYuan':[{'chengWei':'妻子','xingMing':'李娜',"
            + "'chuShengRiQi':'197705'},{'chengWei':'父亲','xingMing':'张山','chuShengRiQi':'194813'}]}";

    /**
     * The args string is a JSON array whose items are bound to the method's parameters in order,
     * and every call sees the same DATA.
     */
    static Map<String, Object> call(String method, String args) {
        return RunSupport.call(DATA, AppEdiFormDomainService.class.getName(), method, args);
    }

    static Map<String, Object> form(Map<String, Object> out, long id) {
        return row(out, "soebs_appediform", id);
    }

    static List<Object> fields(Map<String, Object> row, String keys) {
        return Stream.of(keys.split(",")).map(row::get).collect(Collectors.toList());
    }

    /**
     * Returns each form's datastatus in the order the ids were given, so a list such as
     * ["0","1","0"] can be compared against ids 92, 93 and 96.
     */
    static List<Object> statuses(Map<String, Object> out, long... ids) {
        return java.util.Arrays.stream(ids).mapToObj(id -> form(out, id).get("datastatus")).collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    static List<Object> entry(Object row, String entry, String field) {
        // Assumes the entry is a list of maps; an entry missing from the row makes the stream call
        // throw NullPointerException.
        return ((List<Map<String, Object>>) ((Map<String, Object>) row).get(entry)).stream().map(r -> r.get(field))
                .collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> result(Map<String, Object> out) {
        // Methods that fill a passed-in object are read from the first echoed argument, and all
        // others from "result". When both keys are present, "args" wins.
        return (Map<String, Object>) (out.containsKey("args") ? ((List<?>) out.get("args")).get(0) : out.get("result"));
    }

    static List<Map<String, Object>> created(Map<String, Object> out) {
        // Fixture ids stay below 1000, so rows at or above 1000000 are treated as new. The filter
        // keeps stored order, which is why callers take index 0 as the current form and index 1 as
        // its version.
        return stored(out, "soebs_appediform").stream().filter(f -> ((Number) f.get("id")).longValue() >= 1000000)
                .collect(Collectors.toList());
    }

    @Test
    void batchGivesEachCadreAFormAndANumberedVersionMergedWithTheLatestInProcessForm() {
        // Batch 77 holds only cadre file 5 of person 1.
        Map<String, Object> out = call("initCreateAppEdiForm", "[77]");
        assertEquals(9, stored(out, "soebs_appediform").size());
        Map<String, Object> current = created(out).get(0);
        Map<String, Object> version = created(out).get(1);
        // The value new.jpg rather than old.jpg shows that form 91 (modified 2024-05-01) is
        // preferred over form 97 (2023-05-01). Only joinpartydate is listed in modfieldjson.
        assertEquals(asList("1", "0", 5L, 300L, "new.jpg", "200107", "joinpartydate", "0"),
                fields(current, "datavertype,resource,cadrefileid,org,picturefield,joinpartydate,modfieldjson,agelimittype"));
        // The HR family member comes first and the son from form 91 second. The third row is
        // expected to carry no name.
        assertEquals(asList("李娜", "张明", null), entry(current, "entryentity", "menname").subList(0, 3));
        // Number BB0008 follows code rule 99: prefix BB, then lastserial 7 plus one, padded to
        // seriallength 4. The birthdate 197503 is 1975-03-15 cut to year and month.
        assertEquals(asList("2", "建档同步版本", "BB0008", "138", "ID1", "良好", "197503"),
                fields(version, "datavertype,versionname,number,telephone,idcard,heacondition,birthdate"));
        // outsider forms close on name with phone (96) or ID card (92)
        assertEquals(asList("0", "1", "0"), statuses(out, 92, 93, 96));
        // Batch 78 matches no cadre file, so nothing is written.
        assertNull(call("initCreateAppEdiForm", "[78]").get("store"));
    }

    @Test
    void fullSyncSkipsPersonsWithACadreFormAndRefreshesFormStatus() {
        Map<String, Object> out = call("initCreateAppEdiForm", "[]");
        // Only person 2 lacks a cadre form, since person 1 has form 90 and person 3 has form 94.
        // Both new rows therefore carry person 2's name.
        assertEquals(asList("王芳", "王芳"), created(out).stream().map(f -> f.get("username")).collect(Collectors.toList()));
        // Form 90 turns valid because file 5 has businessstatus 1. Form 94 ends invalid because
        // file 7 has businessstatus 0.
        assertEquals(asList("1", "0"), statuses(out, 90, 94));
    }

    @Test
    void formsFollowTheirCadreFiles() {
        Map<String, Object> out = call("updateAppEdiFormByCadre", "[[{'$ref':'soebs_cadrefile','id':5}]]");
        // Company 301 and org 300 are copied from file 5; job comes back as 0 because the file has
        // none.
        assertEquals(asList(5L, 301L, 300L, 0L), fields(form(out, 90), "cadrefileid,company,org,job"));
        out = call("refAppEdiFormStatus", "[[{'$ref':'soebs_appediform','id':90},{'$ref':'soebs_appediform','id':94}]]");
        assertEquals(asList("1", "0"), statuses(out, 90, 94));
        out = call("quitCadreFileSetEdiFormStatus", "[[{'$ref':'soebs_cadrefile','id':7}]]");
        // Quitting file 7 invalidates its form 94 and stamps modifier 1001.
        assertEquals(asList("0", 1001L), fields(form(out, 94), "datastatus,modifier"));
        out = call("deleteAppEdiForm", "[77]");
        // Deleting batch 77 leaves one fewer form than the eight in the fixture.
        assertEquals(7, stored(out, "soebs_appediform").size());
        // Form 94, whose cadre file 7 is outside batch 77, survives the deletion.
        assertEquals(asList(94L), entry(call("getAppEdiFormByCadreFileId", "[[7]]"), "result", "id"));
    }

    @Test
    void copyToOtherFormsKeepsBillPositionAndPermissionOrgRows() {
        // Form 90's current data is copied to person 1's other forms. The blank billno and the new
        // authorityentry in the source are there to show what the target keeps.
        Map<String, Object> out = call("updateAppEdiFormCurData", "[{'$entity':'soebs_appediform','id':90,'personid':1,"
                + "'telephone':'139','curposition':'经理','billno':'','authorityentry':[{'authorg':700}]}]");
        // Form 95 takes the new phone but keeps its own position and bill number.
        assertEquals(asList("139", "拟任处长", "AR-1"), fields(form(out, 95), "telephone,curposition,billno"));
        assertEquals(asList(500L), entry(form(out, 95), "authorityentry", "authorg"));
        // An empty list writes nothing.
        assertNull(call("updateBatchAppEdiFormCurData", "[[]]").get("store"));
    }

    @Test
    void lrmxPersonUpdatesTheCadreFormOfItsNameAndNumber() {
        // The name argument together with the lrmx number E001 selects form 90.
        Map<String, Object> out = call("buildDynObj", "[" + PERSON + ",'张伟']");
        Map<String, Object> f = form(out, 90);
        // workdate is cleared because 199713 has month 13. org 300 stays from the stored form.
        assertEquals(asList("男", null, "审计部主任", 300L, "1", "0", "（62岁7个月）"),
                fields(f, "gender,workdate,curposition,org,isedit,agelimittype,agetimedesc"));
        assertEquals(asList("父亲", "妻子"), entry(f, "entryentity", "memtitle").subList(0, 2));
        // The father's birth 194813 is cleared for month 13, while the wife's 197705 is kept.
        assertEquals(asList(null, "197705"), entry(f, "entryentity", "membirth").subList(0, 2));
        // The lrmx avatar is stored as a file keyed by the new picturefield value.
        assertTrue(((Map<?, ?>) out.get("files")).containsKey(f.get("picturefield")));
    }

    @Test
    void processFormKeepsPositionsItsEditListNames() {
        Map<String, Object> f = result(call("buildProcessAppEdiFormDyn", "[" + PERSON
                + ",{'$entity':'soebs_appediform','modfieldjson':'curposition','curposition':'经理'}]"));
        // curposition keeps the form's value because modfieldjson names it, and the lrmx position
        // goes to oldcurposition. birthdate takes 197601, and workdate 199713 is dropped.
        assertEquals(asList("经理", "审计部主任", "197601", null), fields(f, "curposition,oldcurposition,birthdate,workdate"));
        // The family entry is expected to hold ten rows although the lrmx lists two members.
        assertEquals(10, entry(f, "entryentity", "seq").size());
    }

    @Test
    void ageLimitComesFromTheLrmxTypeOrMonth() {
        // The argument array is left open so that each call can append its type argument and the
        // closing bracket.
        String args = "[{'$entity':'soebs_appediform'}," + PERSON;
        Map<String, Object> f = result(call("setDaoLingInfoFromLrmx", args + ",'0']"));
        assertEquals(asList("0", "（62岁10个月）"), fields(f, "agelimittype,agetimedesc"));
        args = args.replace("改革前任职年龄界限为60岁", "");
        // With type '2' and no reform text, 59 years 2 months is the span from birth 197601 to the
        // retirement month 203503. agelimittype becomes a single space.
        assertEquals(asList(" ", "（59岁2个月）"), fields(result(call("setDaoLingInfoFromLrmx", args + ",'2']")),
                "agelimittype,agetimedesc"));
        // Without a retirement month, agetime is null and the description keeps blank spaces for
        // the numbers.
        f = result(call("setDaoLingInfoFromLrmx", args.replace("203503", "") + ",'0']"));
        assertEquals(asList(" ", null, "（ 岁 个月）"), fields(f, "agelimittype,agetime,agetimedesc"));
    }

    @Test
    void resumeLinesBecomeRowsReadByFixedPositions() {
        String text = String.join("", Collections.nCopies(2001, "x"));
        // The lines are: a finished job; an open job with padding; an empty line after \r\n; a
        // bare date with no dash; and a job whose text is 2001 characters long.
        Map<String, Object> f = result(call("setEditRes", "[{'$entity':'soebs_appediform'},'1997.07--2003.12  会计\\r\\n\\n"
                + "2004.01--         主任\\n2010.07\\n2020.01--2021.01  " + text + "']"));
        List<Object> texts = entry(f, "conentryentity", "concontent");
        // The empty line yields no row, the bare 2010.07 line yields a row with no content, and
        // the long text is cut to 2000 characters.
        assertEquals(asList("会计", "主任", null, 2000), asList(texts.get(0), texts.get(1), texts.get(2),
                ((String) texts.get(3)).length()));
        // End dates become the first day of the end month. Open or missing ends stay null.
        assertEquals(asList("2003-12-01 00:00:00", null, null, "2021-01-01 00:00:00"), entry(f, "conentryentity", "conenddate"));
    }

    @Test
    void impossibleMonthsAndDaysAreCleared() {
        Map<String, Object> f = result(call("setDate", "[{'$entity':'soebs_appediform','birthdate':'198713','workdate':'198702',"
                + "'writedate':'20240229','calagetime':'2024','entryentity':[{'membirth':'199913'},{'membirth':'19990101'}]}]"));
        // Month 13 in 198713 and the four-digit calagetime are cleared. 20240229 is kept as a real
        // leap day.
        assertEquals(asList(null, "198702", "20240229", null), fields(f, "birthdate,workdate,writedate,calagetime"));
        assertEquals(asList(null, "19990101"), entry(f, "entryentity", "membirth"));
    }

    @Test
    void archiveIsANewNumberedVersionRow() {
        Map<String, Object> out = call("saveAppEdiPalFileVerForm", "[{'$ref':'soebs_appediform','id':90},'手工版本','BB0001','存档']");
        // The version row takes the given name, number and description, plus the form's username
        // and status C.
        assertEquals(asList("2", "手工版本", "BB0001", "存档", "张伟", "C"), fields(stored(out, "soebs_appfileversion").get(0),
                "datavertype,versionname,number,description,username,status"));
        // Archiving writes no soebs_appediform rows.
        assertNull(stored(out, "soebs_appediform"));
    }
}
