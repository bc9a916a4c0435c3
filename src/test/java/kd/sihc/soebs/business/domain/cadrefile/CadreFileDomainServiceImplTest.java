/*
 * Runs CadreFileDomainServiceImpl methods through RunSupport.call on the P and F fixtures, reading
 * back stored rows, results, errors and remote calls. A cadre file's current row has id equal to
 * boid. History rows share that boid with iscurrentversion 0 and their own bsed to bsled span.
 * Modifying a file closes its history row in effect and adds a new one, so row counts show how
 * many versions a call made. Arguments carrying pid match a person's personindexid.
 */
package kd.sihc.soebs.business.domain.cadrefile;

import static kd.sihc.soebs.business.RunSupport.current;
import static kd.sihc.soebs.business.RunSupport.row;
import static kd.sihc.soebs.business.RunSupport.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.sihc.soebs.business.RunSupport;
import kd.sihc.soebs.business.domain.cadrefile.impl.CadreFileDomainServiceImpl;

/** Cadre files: creating, versioning, quitting, sort numbers, status queries and the cadre side table. */
class CadreFileDomainServiceImplTest {

    /**
     * pid 11, 12 and 13 select persons 1, 2 and 3. Employee 21 starts 2020-03-01, the date that
     * re-employment uses.
     */
    private static final String P = "'hrpi_person':[{'id':1,'name':'Li Lei','number':'E001','personindexid':11},"
            + "{'id':2,'name':'Han Mei','number':'E002','personindexid':12},{'id':3,'personindexid':13}],"
            + "'hrpi_employee':[{'id':21,'person':{'$ref':'hrpi_person','id':1},'startdate':'2020-03-01'}]";

    /**
     * File 5 of person 1 (history rows 8, closed, and 50, in effect), file 6 of person 2 (status -1, history row 60),
     * file 9 of person 3 disabled (history row 90).
     */
    private static final String F = P + ",'soebs_cadrefile':[{'id':5,'boid':5,'person':{'$ref':'hrpi_person','id':1},"
            + "'employee':{'$ref':'hrpi_employee','id':21},'manageorg':31,'org':41,'businessstatus':'1','cadrestatus':'1',"
            + "'iscurrentversion':'1','datastatus':'1','bsed':'2021-01-01','bsled':'2999-12-31','rulesortnum':1,'usersortnum':3,'invaliddate':null},"
            + "{'id':8,'boid':5,'person':{'$ref':'hrpi_person','id':1},'manageorg':33,'iscurrentversion':'0','datastatus':'2',"
            + "'bsed':'2018-01-01','bsled':'2020-12-31'},{'id':50,'boid':5,'person':{'$ref':'hrpi_person','id':1},'manageorg':31,"
            + "'iscurrentversion':'0','datastatus':'1','bsed':'2021-01-01','bsled':'2999-12-31'},{'id':6,'boid':6,'person':{'$ref':'hrpi_person','id':2},"
            + "'employee':22,'manageorg':32,'org':42,'businessstatus':'-1','iscurrentversion':'1','datastatus':'1',"
            + "'rulesortnum':1,'usersortnum':0},{'id':60,'boid':6,'person':{'$ref':'hrpi_person','id':2},'manageorg':32,"
            + "'iscurrentversion':'0','datastatus':'1'},{'id':9,'boid':9,'person':{'$ref':'hrpi_person','id':3},'manageorg':32,"
            + "'businessstatus':'1','iscurrentversion':'1','datastatus':'-1'},{'id':90,'boid':9,'person':{'$ref':'hrpi_person','id':3},"
            + "'manageorg':32,'iscurrentversion':'0','datastatus':'-1'}]";

    private static Map<String, Object> call(String data, String method, String args) {
        return RunSupport.call("{" + data + "}", CadreFileDomainServiceImpl.class.getName(), method, args);
    }

    private static Map<String, Object> file(Map<String, Object> out, long id) {
        return row(out, "soebs_cadrefile", id);
    }

    private static String col(List<?> maps, String key) {
        return String.valueOf(maps.stream().map(m -> ((Map<?, ?>) m).get(key)).collect(Collectors.toList()));
    }

    /**
     * Keeps the yyyy-MM-dd prefix, so both date-only and date-time values compare by day.
     */
    private static String day(Object date) {
        return String.valueOf(date).substring(0, 10);
    }

    @Test
    void creatingAndTransferringFilesAreRefusedByTheLicenceBeforeAnyWrite() {
        // A null store shows that the licence check fails before anything is written.
        for (Map<String, Object> out : Arrays.asList(
                call(F, "createCadreFile", "[[{'pid':12,'person':{'$ref':'hrpi_person','id':2}}]]"),
                call(F, "transmitCadreFile", "[[{'$ref':'soebs_cadrefile','id':5}],{11:32}]"))) {
            assertTrue(String.valueOf(out.get("error")).contains("KDBizException: Licence refused"));
            assertNull(out.get("store"));
        }
    }

    @Test
    void reEmployingAQuitFileStartsOnTheEmployeeStartDateAndInitSavesFirstVersions() {
        // Marks file 5 as quit by setting businessstatus -1 and an invaliddate in place of its
        // status fields.
        String quit = F.replace("'businessstatus':'1','cadrestatus':'1'", "'businessstatus':'-1','invaliddate':'2019-12-31'");
        Map<String, Object> out = call(quit, "modifyCadreFileReEmployment",
                "[[{'pid':11,'employee':{'$ref':'hrpi_employee','id':21},'businessstatus':'1','manageorg':32}]]");
        Map<String, Object> now = file(out, 5);
        assertEquals("1", now.get("iscurrentversion"));
        // A quit file is re-employed from employee 21's start date 2020-03-01, is active again and
        // takes the new manage org.
        assertEquals("2020-03-01", day(now.get("bsed")));
        assertEquals("1", now.get("businessstatus"));
        assertEquals("32", String.valueOf(now.get("manageorg")));
        assertNull(now.get("invaliddate"));
        // a file in effect re-employed starts today
        assertEquals(LocalDate.now().toString(), day(file(call(F, "modifyCadreFileReEmployment",
                "[[{'pid':11,'employee':{'$ref':'hrpi_employee','id':21}}]]"), 5).get("bsed")));

        out = call(F, "createCadreFileInit", "[[{'$entity':'soebs_cadrefile','person':2,'businessstatus':'1','usersortnum':4}]]");
        Map<?, ?> first = (Map<?, ?>) ((List<?>) out.get("result")).get(0);
        // The first version's id doubles as its boid.
        assertEquals(first.get("id"), first.get("boid"));
        assertEquals("1", first.get("iscurrentversion"));
        assertEquals("1", first.get("datastatus"));
        // The given sort number 4 comes back as 0.
        assertEquals("0", String.valueOf(first.get("usersortnum")));
        assertEquals("[]", String.valueOf(call(F, "createCadreFileInit", "[[]]").get("result")));
    }

    @Test
    void modifyingClosesTheCurrentVersionAndQuittingMakesAClosedOne() {
        // pid 99 matches no person and adds no version, as the count below shows.
        Map<String, Object> out = call(F, "modifyCadreFile", "[[{'pid':11,'manageorg':32,'cadrestatus':'2','number':'X'},{'pid':99}]]");
        // the file keeps its id; the version in effect before (row 50) is closed and the new one added
        Map<String, Object> closed = row(out, "soebs_cadrefile", 50);
        // History row 50 is closed with datastatus 2 and bsled set to yesterday, keeping its old
        // org 31.
        assertEquals("[2, " + LocalDate.now().minusDays(1) + ", 31]", "[" + closed.get("datastatus") + ", " + day(closed.get("bsled"))
                + ", " + closed.get("manageorg") + "]");
        Map<String, Object> now = file(out, 5);
        assertEquals("1", now.get("iscurrentversion"));
        assertEquals("2", now.get("cadrestatus"));
        // The number passed in is not copied onto the file.
        assertNull(now.get("number"));
        assertEquals("32", String.valueOf(now.get("manageorg")));
        assertEquals(LocalDate.now().toString(), day(now.get("bsed")));
        assertEquals("0", String.valueOf(now.get("usersortnum")));
        // Seven fixture rows plus one new history row make eight.
        assertEquals(8, stored(out, "soebs_cadrefile").size());
        // Only one in-effect history row for boid 5 remains, and it carries the new org 32.
        assertEquals("[32]", col(stored(out, "soebs_cadrefile").stream().filter(r -> Long.valueOf(5).equals(r.get("boid"))
                && "0".equals(r.get("iscurrentversion")) && "1".equals(r.get("datastatus"))).collect(Collectors.toList()), "manageorg"));

        out = call(F, "doQuitCadreFile", "[[{'$ref':'soebs_cadrefile','id':5}]]");
        now = file(out, 5);
        assertEquals("-1", now.get("businessstatus"));
        assertEquals(" ", now.get("cadrestatus"));
        assertEquals(LocalDate.now().toString(), day(now.get("invaliddate")));
        // Quitting releases the certificate quota of pid 11 through a remote call.
        assertEquals("[{call=hbss/ICertQuotaService.releaseCertByPid, args=[358CTM781OMD, soebs_cadrefile, [11]]}]",
                String.valueOf(out.get("remote")));
    }

    @Test
    void sortNumbersMakeVersionsOnlyWhereChangedRawUpdateAndOrgsInUse() {
        // File 5's sort number changes from 3 to 7. File 6's stays at 0, so only one version row
        // is added.
        Map<String, Object> out = call(F, "updateUserSortNum", "[{5:7,6:0}]");
        assertEquals("7", String.valueOf(file(out, 5).get("usersortnum")));
        assertEquals("2021-01-01", day(file(out, 5).get("bsed")));
        assertEquals("1", file(out, 6).get("iscurrentversion"));
        assertEquals(8, stored(out, "soebs_cadrefile").size());
        // File 5's numbers equal the stored 1 and 3 and are dropped. File 6's usersortnum 5
        // differs from the stored 0 and is kept.
        assertEquals("[{id=6, rulesortnum=1, usersortnum=5}]", String.valueOf(call(F, "removeNoChangeData",
                "[[{'$entity':'soebs_cadrefile','id':5,'rulesortnum':1,'usersortnum':3},"
                        + "{'$entity':'soebs_cadrefile','id':6,'rulesortnum':1,'usersortnum':5}]]").get("result")));
        assertEquals("[]", String.valueOf(call(F, "updateCadreFileSortNumByHisService", "[[]]").get("result")));
        // A direct update changes rulesortnum without touching file 5.
        out = call(F, "update", "[[{'$entity':'soebs_cadrefile','id':6,'rulesortnum':2}]]");
        assertEquals("2", String.valueOf(file(out, 6).get("rulesortnum")));
        assertEquals("1", file(out, 5).get("iscurrentversion"));
        assertEquals("[31, 33, 32]", String.valueOf(call(F, "getUsedManageOrgIdList", "[]").get("result")));
    }

    @Test
    void statusQueriesSeeCurrentFilesAndTheUsersDataPermission() {
        // Three persons give two rows.
        assertEquals(2, ((List<?>) call(F, "queryCadreStatusByPersonIds", "[[1,2,3]]").get("result")).size());
        assertEquals(1, ((List<?>) call(F, "queryCadreStatusByEmployeeIds", "[[21]]").get("result")).size());
        // Grants user 1001 permission on org 41, the org of file 5 only.
        String perm = F + ",'standin_perm':[{'id':1,'user':1001,'app':'3CUZVOXOG9E8','entity':'soebs_cadrefile',"
                + "'permitem':'47150e89000000ac','org':41}]";
        List<?> dtos = (List<?>) call(perm, "queryAuthCadreStatusByPersonIds", "[[1,2,3]]").get("result");
        // The keys are spelled as the returned objects name them.
        assertEquals("{businesssSatus=1, cadreFielId=5, depempId=0, employeeId=21, haveAuth=true, personId=1}", dtos.get(0).toString());
        assertEquals("[true, false, false]", col(dtos, "haveAuth"));
        // Person 2's file 6 is found without permission. Person 3's disabled file 9 yields no file
        // id.
        assertEquals("[6, null]", col(dtos.subList(1, 3), "cadreFielId"));
        dtos = (List<?>) call(F, "queryAuthCadreStatusByEmployeeIds", "[[21,23]]").get("result");
        // Without the permission row, nobody is authorised. Employee 23 has no file, so its person
        // id is null.
        assertEquals("[false, false]", col(dtos, "haveAuth"));
        assertEquals("[1, null]", col(dtos, "personId"));
        // asked alone, an id with no file still gets its DTO's id
        assertEquals("[4]", col((List<?>) call(F, "queryAuthCadreStatusByPersonIds", "[[4]]").get("result"), "personId"));
        assertEquals("[24]", col((List<?>) call(F, "queryAuthCadreStatusByEmployeeIds", "[[24]]").get("result"), "employeeId"));
        assertEquals(8L, ((Map<?, ?>) ((List<?>) call(F, "queryByPk", "[[8]]").get("result")).get(0)).get("id"));
        // isValidCadre looks at the current file's status only (file 9 is disabled but in effect)
        assertEquals("{1=true, 2=false, 3=true, 4=false}", String.valueOf(call(F, "isValidCadre", "[[1,2,3,4]]").get("result")));
        // 2019-06-30 falls in closed history row 8 (2018 to 2020), and 2022-06-30 in row 50.
        // 2017-06-30 precedes every span, and a null date is false.
        assertEquals(true, call(F, "isValidCadreForSnap", "[1,'2019-06-30']").get("result"));
        assertEquals(true, call(F, "isValidCadreForSnap", "[1,'2022-06-30']").get("result"));
        assertEquals(false, call(F, "isValidCadreForSnap", "[1,'2017-06-30']").get("result"));
        assertEquals(false, call(F, "isValidCadreForSnap", "[1,null]").get("result"));
    }

    @Test
    void personDetailsUpdateOrAddCadreSideRowsAndSetTheCadreHighestDegree() {
        // Person 3's HR row has datastatus -1. Person 2 has no side row yet.
        Map<String, Object> out = call(P + ",'soecs_cafilenontsprop':[{'id':61,'boid':61,'person':1,'age':40,'iscurrentversion':'1'},"
                + "{'id':62,'boid':61,'person':1,'age':40,'iscurrentversion':'0','datastatus':'1'}],"
                + "'hrpi_pernontsprop':[{'id':71,'person':1,'age':44,'birthday':'1980-02-02','iscurrentversion':'1','datastatus':'1'},"
                + "{'id':72,'person':2,'age':34,'iscurrentversion':'1','datastatus':'1'},"
                + "{'id':73,'person':3,'age':54,'iscurrentversion':'1','datastatus':'-1'}],"
                + "'hrpi_pereduexp':[{'id':81,'person':1,'edunature':1010,'ishighestdegree':'1','iscadrehighestdegree':'0'},"
                + "{'id':82,'person':1,'edunature':1030,'ishighestdegree':'1','iscadrehighestdegree':'1'}]",
                "updateCadreAloneField", "[[1,2,3]]");
        List<Map<String, Object>> side = current(out, "soecs_cafilenontsprop");
        assertEquals(2, side.size());
        // Person 1's existing side row takes the HR age 44 and birthday.
        assertEquals(44L, side.get(0).get("age"));
        assertEquals("1980-02-02 00:00:00", side.get(0).get("birthday"));
        assertEquals(2L, side.get(1).get("person"));
        // The side row added for person 2 gets initstatus 2.
        assertEquals("2", side.get(1).get("initstatus"));
        // The cadre highest-degree flag moves from row 82 to row 81.
        assertEquals("1", row(out, "hrpi_pereduexp", 81).get("iscadrehighestdegree"));
        assertEquals("0", row(out, "hrpi_pereduexp", 82).get("iscadrehighestdegree"));
    }
}
