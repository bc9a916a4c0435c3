/*
 * Drives CadreFileInitDataService through RunSupport.call, either as a batch of rows or by naming
 * one method with its arguments, over the tables from data(). A full run and businessSave both end
 * in the licence refusal. The other tests therefore call assembleEmpPosOrgRelByEmployee,
 * changeSuccessStatus and matchAndValidateManageOrg directly and read back the argument list they
 * leave, the messages they add and the stored rows. bo() builds the per-row object these methods
 * take, and ids() reduces reference fields to their ids.
 */
package kd.sihc.soebs.business.init.cadrefile;

import static kd.sihc.soebs.business.RunSupport.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.sihc.soebs.business.RunSupport;

/** The cadre-file import: refused by the licence check; its posting assembly and success step from behind it. */
class CadreFileInitDataServiceTest {

    /**
     * The message expected for a row whose latest cadre record or posting cannot be used.
     */
    private static final String POSTING_GONE = "导入失败，最高干部身份关联的任职经历不存在。";

    /**
     * Persons 1, 3, 4, 5 (E001...) with employees 10x. Employee 101 has appointment 301 on posting 401 whose depemp
     * 501 has an HR file in org 210; 104's posting is ended; 105's depemp has no HR file. Person 3 has cadre file 601.
     * With cadres, employees 101, 104, 105 have their latest cadre record.
     */
    private static String data(boolean cadres) {
        // Fixed tables: labour relation type 81 and status 82, orgs 201, 210 and 220, and category
        // 61. Rule 801 maps admin org 201 to manage org 220 with no job level. HR file 701 puts
        // depemp 501 in org 210, and person 3 already holds cadre file 601.
        StringBuilder d = new StringBuilder("{'hbss_laborreltype':[{'id':81}],'hbss_laborrelstatus':[{'id':82,'enable':'1'}],"
                + "'haos_adminorghr':[{'id':201},{'id':210},{'id':220}],'hbss_cadrecategory':[{'id':61}],"
                + "'soebs_manageorgrule':[{'id':801,'enable':'1','manageorg':" + ref("haos_adminorghr", 220)
                + ",'adminorg':" + ref("haos_adminorghr", 201) + "}],"
                + "'hspm_ermanfile':[{'id':701,'depemp':" + ref("hrpi_depemp", 501) + ",'org':" + ref("haos_adminorghr", 210)
                + ",'iscurrentversion':'1','datastatus':'1'}],"
                + "'soebs_cadrefile':[{'id':601,'boid':601,'person':" + ref("hrpi_person", 3) + ",'iscurrentversion':'1','businessstatus':'1'}]");
        String[] persons = new String[4];
        String[] employees = new String[4];
        String[] posts = new String[4];
        String[] rels = new String[4];
        String[] empCadres = new String[4];
        // Person 2 is absent, so slot i holds person ids[i], not i+1.
        int[] ids = {1, 3, 4, 5};
        for (int i = 0; i < 4; i++) {
            int p = ids[i];
            // Every row of person 4 gets business status 2 and all others 1. This is what leaves
            // employee 104's posting ended.
            String cur = ",'iscurrentversion':'1','datastatus':'1','businessstatus':'" + (p == 4 ? 2 : 1) + "'}";
            // For example, p=3 gives person 3 numbered E003 with index 13, employee 103, posting
            // 403 on depemp 503, appointment 303 and cadre record 903.
            persons[i] = "{'id':" + p + ",'number':'E00" + p + "','personindexid':" + (10 + p) + cur;
            employees[i] = "{'id':" + (100 + p) + ",'person':" + ref("hrpi_person", p) + ",'startdate':'2015-03-01',"
                    + "'enddate':'2999-12-31','laborreltype':" + ref("hbss_laborreltype", 81) + ",'laborrelstatus':"
                    + ref("hbss_laborrelstatus", 82) + cur;
            posts[i] = "{'id':" + (400 + p) + ",'employee':" + ref("hrpi_employee", 100 + p) + ",'depemp':" + ref("hrpi_depemp", 500 + p) + cur;
            // Each appointment carries category 61, company 200, admin org 201, position 202 and
            // job 203, which the assembly test expects to be copied onto the row.
            rels[i] = "{'id':" + (300 + p) + ",'employee':" + ref("hrpi_employee", 100 + p) + ",'empposrel':" + ref("hrpi_empposorgrel", 400 + p)
                    + ",'cadrecat':" + ref("hbss_cadrecategory", 61) + ",'company':" + ref("haos_adminorghr", 200) + ",'adminorgvid':"
                    + ref("haos_adminorghr", 201) + ",'positionvid':" + ref("hbpm_positionhr", 202) + ",'jobvid':" + ref("hbjm_jobhr", 203)
                    + ",'iscurrentversion':'1','businessstatus':'1'}";
            empCadres[i] = "{'id':" + (900 + p) + ",'employee':" + ref("hrpi_employee", 100 + p) + ",'appremoverel':"
                    + ref("hrpi_appointremoverel", 300 + p) + ",'iscurrentversion':'1','businessstatus':'1'}";
        }
        d.append(",'hrpi_person':[").append(String.join(",", persons)).append("],'hrpi_employee':[").append(String.join(",", employees))
                .append("],'hrpi_empposorgrel':[").append(String.join(",", posts)).append("],'hrpi_appointremoverel':[")
                .append(String.join(",", rels)).append("]");
        if (cadres) {
            // Only slots 0, 2 and 3 are appended, so person 3 has no cadre record.
            d.append(",'hrpi_empcadre':[").append(empCadres[0]).append(",").append(empCadres[2]).append(",").append(empCadres[3]).append("]");
        }
        return d.append("}").toString();
    }

    private static String ref(String entity, int id) {
        return "{'$ref':'" + entity + "','id':" + id + "}";
    }

    private static String bo(int row, int person) {
        // midTableId is the import row id, and the employee is always 100 plus the person id.
        return "{'midTableId':" + row + ",'personDO':" + ref("hrpi_person", person) + ",'employeeDO':" + ref("hrpi_employee", 100 + person)
                + ",'validDate':'2024-01-01'}";
    }

    private static Map<String, Object> call(boolean cadres, String call) {
        return RunSupport.call(data(cadres), "'class':'" + CadreFileInitDataService.class.getName() + "','batch':7," + call);
    }

    @Test
    @SuppressWarnings("unchecked")
    void theLicenceCheckRefusesTheBatchAndTheSeatUpdateSoNothingIsKept() {
        // The rows include an unknown number E009 and E003, whose person already has a file.
        Map<String, Object> out = call(false, "'rows':[{'id':1,'number':'E001','validdate':'2024-01-01'},"
                + "{'id':2,'number':'E009','validdate':'2024-01-01'},{'id':3,'number':'E003','validdate':'2024-01-01'}]");
        Map<String, List<String>> messages = (Map<String, List<String>>) out.get("initMessages");
        assertEquals("[1, 2, 3]", String.valueOf(messages.keySet()));
        // Each row carries exactly one message, the licence refusal, whatever else might be wrong
        // with it.
        messages.values().forEach(m -> assertTrue(m.size() == 1 && m.get(0).startsWith("Licence refused"), m::toString));
        // Only the existing file 601 remains stored.
        assertEquals(1, stored(out, "soebs_cadrefile").size());

        // businessSave on the row that would pass: its latest cadre record is written, then the seat update is refused
        out = call(false, "'method':'businessSave','args':[[" + bo(1, 1) + "]]");
        List<String> row = ((Map<String, List<String>>) out.get("initMessages")).get("1");
        assertTrue(row.get(row.size() - 1).startsWith("Licence refused"), row::toString);
        // The remote log shows updateUsedCertCount was attempted before the refusal.
        assertTrue(String.valueOf(out.get("remote")).contains("updateUsedCertCount"));
        assertEquals(0, stored(out, "hrpi_empcadre").size());
        assertEquals(null, ((Map<String, Object>) out.get("store")).get("soebs_cadrefile"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void assemblyFillsARowFromItsLatestCadreRecordAndPosting() {
        Map<String, Object> out = call(true, "'method':'assembleEmpPosOrgRelByEmployee','args':[[" + bo(1, 1) + "]]");
        // The first argument list is read back after the call, and its first element is the row
        // object the method filled in.
        Map<String, Object> row = ((List<List<Map<String, Object>>>) out.get("args")).get(0).get(0);
        // Traced values: category 61 and company, org, position and job 200 to 203 come from
        // appointment 301. Type 81 and status 82 come from employee 101, depemp 501 from posting
        // 401, and org 210 from HR file 701.
        assertEquals("[61, 200, 201, 202, 203, 81, 82, 501, 210]", String.valueOf(ids(row, "cadreTypeDO", "companyDO", "adminOrgDO",
                "positionDO", "jobDO", "laborrelTypeDO", "laborrelStatusDO", "depempDO", "orgDO")));
        assertEquals(null, out.get("initMessages"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void assemblyDropsRowsWithoutCadreRecordOrLivePostingAndKeepsOneWithoutHrFileOrgless() {
        Map<String, Object> out = call(true, "'method':'assembleEmpPosOrgRelByEmployee','args':[["
                + bo(3, 3) + "," + bo(4, 4) + "," + bo(5, 5) + "]]");
        // Row 3 has no cadre record and row 4's posting has business status 2. Both get the
        // message and are removed from the list.
        assertEquals("{3=[" + POSTING_GONE + "], 4=[" + POSTING_GONE + "]}", String.valueOf(out.get("initMessages")));
        List<Map<String, Object>> rows = ((List<List<Map<String, Object>>>) out.get("args")).get(0);
        assertEquals(1, rows.size());
        // Row 5 keeps depemp 505 but gets no org, since no HR file names that depemp.
        assertEquals("[5, 505, null]", String.valueOf(ids(rows.get(0), "midTableId", "depempDO", "orgDO")));
    }

    @Test
    void successMarksTheBatchDoneCreatesItsApprovalFormsAndSortsCadreFiles() {
        // %1$d is the person digit and %2$d the batch. For example, (3, 6) gives file 603 for
        // person 3 and employee 103 in batch 6.
        String file = "{'id':60%1$d,'boid':60%1$d,'person':{'$ref':'hrpi_person','id':%1$d},'employee':{'$ref':'hrpi_employee','id':10%1$d},"
                + "'iscurrentversion':'1','businessstatus':'1','initbatch':%2$d,'initstatus':'0'}";
        // The lazy pattern replaces the whole cadre-file array. quoteReplacement stops the '$' in
        // '$ref' from being read as a group reference.
        String data = data(true).replaceFirst("'soebs_cadrefile':\\[.*?}]", java.util.regex.Matcher.quoteReplacement(
                "'soebs_cadrefile':[" + String.format(file, 3, 6) + "," + String.format(file, 1, 7) + "]"));
        Map<String, Object> out = RunSupport.call(data, "'class':'" + CadreFileInitDataService.class.getName()
                + "','batch':7,'method':'changeSuccessStatus','args':[]");
        List<Map<String, Object>> files = stored(out, "soebs_cadrefile");
        // File 603 of batch 6 keeps init status 0 with rulesortnum 1. File 601 of batch 7 moves to
        // status 2 with rulesortnum 2.
        assertEquals("[[603, 0, 1], [601, 2, 2]]", String.valueOf(files.stream()
                .map(f -> java.util.Arrays.asList(f.get("id"), f.get("initstatus"), f.get("rulesortnum"))).collect(Collectors.toList())));
        // batch 7's file 601 gets its form and the form's version, file 603 of batch 6 none
        assertEquals("[601, 601]", String.valueOf(stored(out, "soebs_appediform").stream().map(f -> f.get("cadrefileid"))
                .collect(Collectors.toList())));
    }

    /** Rule 802 gives job level 71 in org 201 manage org 210; row 3 was left without org and category by its assembly. */
    @Test
    @SuppressWarnings("unchecked")
    void eachRowGetsTheManageOrgOfItsOwnJobLevelAndOneWithoutOrgIsRefused() {
        // The org and category shared by rows 1 and 2. Row 3 gets neither.
        String org = "'adminOrgDO':" + ref("haos_adminorghr", 201) + ",'cadreTypeDO':" + ref("hbss_cadrecategory", 61);
        // Rule 802 is inserted ahead of 801. Row 1's job level 71 matches 802 and gets 210. Row 2
        // has no job level and falls to 801, giving 220. Row 3 has no org and is refused.
        Map<String, Object> out = RunSupport.call(data(false).replace("'soebs_manageorgrule':[", "'hbjm_joblevelhr':[{'id':71}],"
                + "'soebs_manageorgrule':[{'id':802,'enable':'1','manageorg':" + ref("haos_adminorghr", 210) + ",'adminorg':"
                + ref("haos_adminorghr", 201) + ",'joblevel':" + ref("hbjm_joblevelhr", 71) + "},"), "'class':'"
                + CadreFileInitDataService.class.getName() + "','batch':7,'method':'matchAndValidateManageOrg','args':[[{'midTableId':1,"
                + org + ",'jobLevelDO':" + ref("hbjm_joblevelhr", 71) + "},{'midTableId':2," + org + "},{'midTableId':3}]]");
        assertEquals("[找不到干部管理权组织。]", String.valueOf(((Map<String, Object>) out.get("initMessages")).get("3")));
        assertEquals("[[1, 210], [2, 220]]", String.valueOf(((List<List<Map<String, Object>>>) out.get("args")).get(0).stream()
                .map(row -> ids(row, "midTableId", "manageOrgDO")).collect(Collectors.toList())));
    }

    private static List<Object> ids(Map<String, Object> row, String... keys) {
        // Reference fields are given as maps and yield their id. Plain values such as midTableId
        // pass through as they are, and absent keys give null.
        return java.util.Arrays.stream(keys).map(k -> row.get(k) instanceof Map ? ((Map<?, ?>) row.get(k)).get("id") : row.get(k))
                .collect(Collectors.toList());
    }
}
