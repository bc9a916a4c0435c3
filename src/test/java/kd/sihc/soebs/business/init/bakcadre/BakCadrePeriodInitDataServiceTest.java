/*
 * Runs BakCadrePeriodInitDataService through RunSupport.call over a fixed set of eight employees.
 * It checks the per-row messages and the stored file, period and record entities. data() builds
 * the base tables. row() and first() build import rows. load() joins the tables with an empty
 * period schema and batch 7. messages() sorts the outcome by row id and pick() lists fields in a
 * fixed order, so each assertion can compare a single string.
 */
package kd.sihc.soebs.business.init.bakcadre;

import static kd.sihc.soebs.business.RunSupport.current;
import static kd.sihc.soebs.business.RunSupport.call;
import static kd.sihc.soebs.business.RunSupport.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The reserve-cadre import: a file, a period and a record per person, or the row's message. */
class BakCadrePeriodInitDataServiceTest {

    /**
     * Every text column an import row carries. row() writes each one blank before the given cells,
     * so the tests expect a cell they set to override its blank.
     */
    private static final String[] TEXT = {"manageorg", "reportorg", "reportdesc", "reviwertext", "groupleadertext",
        "groupmembertext", "meetsubject", "meetlocation", "meetconclusion", "partyillustrate", "remeetsubjcet",
        "remeetlocation", "remeetconclusion", "remeetillustrate", "talklocation", "talkopinion", "talkillustrate",
        "reviwer", "reviewer", "reviewopinion", "reviewillustrate", "researchconclusion", "groupopinion",
        "rereportdesc", "recomorgtype", "recomorgtext", "recomorg", "recomer", "recomerout", "recomeva",
        "traintarget", "trainmeasure", "trainresult", "traindesc"};

    /**
     * Employees E001-E008 (entry 2015-03-01): E003 is already in the pool, E004 has no main
     * position, E005 no HR file, E006 a former reserve file. ORG01 is in the structure, ORG02 not.
     */
    private static String data() {
        StringBuilder persons = new StringBuilder();
        StringBuilder employees = new StringBuilder();
        StringBuilder posts = new StringBuilder();
        StringBuilder files = new StringBuilder();
        // Each pass adds one person with their employee, position and HR file. For example, i=3
        // gives person 3 with index id 13 and employee 103 numbered E003.
        for (int i = 1; i <= 8; i++) {
            persons.append("{'id':").append(i).append(",'personindexid':").append(10 + i)
                    .append(",'iscurrentversion':'1','initstatus':'2','datastatus':'1'},");
            employees.append("{'id':").append(100 + i).append(",'person':{'$ref':'hrpi_person','id':").append(i)
                    .append("},'empnumber':'E00").append(i).append("','businessstatus':'1','iscurrentversion':'1',")
                    .append("'enddate':'2999-12-31','startdate':'2015-03-01'},");
            String employee = "'employee':{'$ref':'hrpi_employee','id':" + (100 + i) + "}";
            // Employee 104 gets no primary position, which makes E004 fail with the
            // missing-position message. Every other position points at org 502 (ORG02).
            if (i != 4) {
                posts.append("{").append(employee).append(",'isprimary':'1','iscurrentversion':'1','businessstatus':'1',")
                        .append("'adminorg':{'$ref':'haos_adminorghr','id':502}},");
            }
            // Employee 105 gets no HR file, so E005 has no HR org. Every other file uses org 510.
            if (i != 5) {
                files.append("{").append(employee).append(",'org':{'$ref':'haos_adminorghr','id':510},")
                        .append("'iscurrentversion':'1','datastatus':'1'},");
            }
        }
        String org = ",'iscurrentversion':'1','datastatus':'1'}";
        // Person 3 holds current reserve file 201 and a non-current version 211 of the same boid.
        // Snapshot 202 belongs to employee 106 (E006). Only org 501 sits in structure project
        // 1040. CC01, TS01 and U001 resolve to 1201, 1301 and 1401.
        return "{'hrpi_person':[" + persons + "],'hrpi_employee':[" + employees + "],'hrpi_empposorgrel':[" + posts
                + "],'hspm_ermanfile':[" + files + "],"
                + "'soebs_bakcadrefile':[{'id':201,'boid':201,'person':{'$ref':'hrpi_person','id':3},'iscurrentversion':'1','datastatus':'1','businessstatus':'1'},"
                + "{'id':211,'boid':201,'person':{'$ref':'hrpi_person','id':3},'iscurrentversion':'0','datastatus':'1','businessstatus':'1'}],"
                + "'soebs_bakcadrefilesnap':[{'id':202,'employee':{'$ref':'hrpi_employee','id':106}}],"
                + "'haos_adminorghr':[{'id':501,'number':'ORG01'" + org + ",{'id':502,'number':'ORG02'" + org
                + ",{'id':510,'number':'HR01'" + org + "],"
                + "'haos_adminorgstructure':[{'id':601,'structproject':{'$ref':'haos_structproject','id':1040},'iscurrentversion':'1',"
                + "'initstatus':'2','enable':'1','orgteam':{'$ref':'haos_adminorghr','id':501}}],"
                + "'hbss_cadrecategory':[{'id':1201,'number':'CC01','enable':'1'}],"
                + "'soecs_trainstrategy':[{'id':1301,'number':'TS01','enable':'1'}],'bos_user':[{'id':1401,'number':'U001'}]}";
    }

    /** A row with every text cell blank, then the given cells. */
    private static String row(int id, String number, String cells) {
        StringBuilder row = new StringBuilder("{'id':" + id + ",'number':'" + number + "'");
        for (String text : TEXT) {
            row.append(",'").append(text).append("':''");
        }
        // An empty cells string adds nothing, so no stray comma is written before the closing
        // brace.
        return row.append(cells.isEmpty() ? "" : "," + cells).append("}").toString();
    }

    /** Row 0 of a person: valid date, manage org ORG01 and subject filled. */
    private static String first(int id, String number, String cells) {
        // The 2024-01-01 valid date falls after every employee's 2015-03-01 start date.
        return row(id, number, "'validdate':'2024-01-01','manageorg':'ORG01','idensubject':{'zh_CN':'2024 reserve'}"
                + (cells.isEmpty() ? "" : "," + cells));
    }

    private static Map<String, Object> load(String rows) {
        return load(data(), rows);
    }

    private static Map<String, Object> load(String data, String rows) {
        // The period schema supplies empty reportinfo, recominfo and traininfo entries for the
        // service to fill. The batch number 7 comes back as initbatch.
        return call(data + ",'schema':{'soebs_bakcadreperiod':[{'reportinfo':[],'recominfo':[],'traininfo':[]}]}",
                "'class':'" + BakCadrePeriodInitDataService.class.getName() + "','batch':7,'rows':[" + rows + "]");
    }

    @Test
    @SuppressWarnings("unchecked")
    void twoPersonsGetFilePeriodAndRecordAndIncompleteRowsAreLeftOut() {
        // E001 has an opening row plus a recommendation-only row 2, and E002 has a bare opening
        // row. E003's row lacks the valid date. E007 names a reviewer without an opinion. E008
        // names the unknown ORG99.
        Map<String, Object> out = load(first(1, "E001", "'reportorg':'ORG02','groupleadertext':'E003','groupmembertext':'E003；E002',"
                + "'researchconclusion':'fit','appdate':'2024-01-02','recomorgtype':'0','recomorg':'ORG02','recomer':'U001',"
                + "'traintarget':'CC01','trainmeasure':'TS01','trainresult':'ok','reviewer':'Wang','reviewopinion':'agreed'") + ","
                + row(2, "E001", "'recomorgtype':'1','recomorgtext':'Outer','recomerout':'Zhang'") + ","
                + first(3, "E002", "") + "," + row(4, "E003", "'manageorg':'ORG01'") + ","
                + first(5, "E007", "'reviewer':'Wang'") + "," + first(6, "E008", "'manageorg':'ORG99'"));
        // Rows 1 to 3 pass and get no entry. Each refused row shows a single message, even when
        // E003 would also fail for its existing file.
        assertEquals("{4=[工号为E003的后备信息未填写档案生效日期], 5=[工号为E007的“个人档案审核”未填写“结论性意见”。], "
                + "6=[工号为E008的自然人填写的干部管理权组织不存在]}", String.valueOf(messages(out)));
        // Three current files are expected: the existing 201, then E001's, then E002's, so index 1
        // is E001's new file.
        List<Map<String, Object>> files = current(out, "soebs_bakcadrefile");
        assertEquals(3, files.size());
        Map<String, Object> file = files.get(1);
        // Traced values: manageorg is 501 from ORG01, reportorg is 502 from the row's ORG02, org
        // is 510 from the HR file, adminorg is 502 from the primary position, and initbatch is 7
        // from the batch.
        assertEquals("[1, 101, 501, 502, 510, 502, 2, 7, 1, 1]", String.valueOf(pick(file, "person", "employee", "manageorg",
                "reportorg", "org", "adminorg", "initstatus", "initbatch", "businessstatus", "iscurrentversion")));
        assertEquals(2L, files.get(2).get("person"));
        Map<String, Object> period = stored(out, "soebs_bakcadreperiod").get(0);
        // personfilereview is 1 because the row gives both a reviewer and a review opinion.
        assertEquals("[" + file.get("id") + ", 1, Wang]", String.valueOf(pick(period, "bakcadre", "personfilereview", "reviewer")));
        assertEquals("[2024 reserve, 502, 1, 1, 1, 1]", String.valueOf(pick(((List<Map<String, Object>>) period.get("reportinfo")).get(0),
                "idensubject", "reportorg", "baksurvey", "bakapply", "bakrecominfo", "baktraininfo")));
        // Each recommendation row of E001 becomes one entry in the same period. Type 0 resolves
        // ORG02 to 502 and U001 to 1401, while outside type 1 keeps no references.
        assertEquals("[[0, 502, 1401], [1, null, null]]", String.valueOf(((List<Map<String, Object>>) period.get("recominfo"))
                .stream().map(r -> pick(r, "recomorgtype", "recomorg", "recomer")).collect(java.util.stream.Collectors.toList())));
        assertEquals("[1201, 1301]", String.valueOf(pick(((List<Map<String, Object>>) period.get("traininfo")).get(0), "traintarget", "trainmeasure")));
        // The group member text 'E003；E002' is split on the full-width semicolon into two members.
        assertEquals(2, ((List<?>) period.get("groupmember")).size());
        // One period is stored per accepted person, so E001 and E002 give two.
        assertEquals(2, stored(out, "soebs_bakcadreperiod").size());
        assertEquals("[1, " + file.get("id") + ", 0, 2024 reserve]",
                String.valueOf(pick(stored(out, "soebs_bakcadrerecord").get(0), "person", "bakcadre", "recordtype", "idensubject")));
    }

    @Test
    void aPersonIsRefusedForAnEarlyDateAFileAlreadyThereOrAMissingPositionOrHrOrg() {
        // Row 1's 2010 valid date is earlier than the 2015-03-01 entry date. E003 has file 201 and
        // E006 has snapshot 202. E004 lacks a position and E005 an HR file. ORG02 is outside the
        // structure, E009 is unknown, and E007 leaves the manage org blank.
        Map<String, Object> out = load(row(1, "E001", "'validdate':'2010-01-01','manageorg':'ORG01','idensubject':{'zh_CN':'x'}") + ","
                + first(2, "E003", "") + "," + first(3, "E004", "") + "," + first(4, "E005", "") + "," + first(5, "E006", "") + ","
                + first(6, "E002", "'manageorg':'ORG02'") + "," + first(7, "E009", "") + "," + first(8, "E007", "'manageorg':''"));
        assertEquals("{1=[工号为E001的后备干部档案生效日期应晚于人员的入职日期。], 2=[工号E003已存在后备干部档案。], "
                + "3=[工号为E004的企业人任职经历不存在。], 4=[工号为E005的企业人的人事管理组织不存在。], "
                + "5=[工号为E006已存在“历任后备干部档案”。], 6=[工号为E002的自然人填写的干部管理权组织不存在], 7=[人员不存在。], "
                + "8=[工号为E007的后备信息未填写干部管理权组织。]}", String.valueOf(messages(out)));
        // No row passes, so the result has no store at all.
        assertEquals(null, out.get("store"));
    }

    @Test
    void researchAndRecommendationAndTrainingCellsMustBeComplete() {
        // Row ids 3 and 6 are skipped. E099 is not an employee, so it cannot lead the research
        // group. Rows 4 to 8 all carry E002's number after its opening row.
        Map<String, Object> out = load(first(1, "E001", "'groupleadertext':'E099'") + ","
                + first(2, "E002", "'rereportdesc':'report'") + "," + row(4, "E002", "'recomorgtype':'1','recomorg':'ORG02'") + ","
                + row(5, "E002", "'recomorgtype':'0','recomorg':'ORG09'") + "," + row(7, "E002", "'traindesc':'d'") + ","
                + row(8, "E002", "'recomeva':'good'"));
        // a training row without its target and a recommendation row without its type get these texts
        assertEquals("{1=[工号为E001的调研组组长不存在。], 2=[工号为E002的“调研报告”信息未填写“调研结论”。], "
                + "4=[字段推荐单位.编码在推荐单位类型为系统外时不能填写值], 5=[字段推荐单位.编码ORG09对应的值在基础资料中不存在], "
                + "7=[工号为E002的后备信息未填写干部管理权组织。], 8=[工号为E002的企业人任职经历不存在。]}", String.valueOf(messages(out)));
    }

    /** E002 has a second main position; E001's first row lacks the valid date, its second row is a recommendation. */
    @Test
    void aSecondMainPositionOrAFirstRowWithoutValidDateFailsNoBatch() {
        // The extra primary position for employee 102 in org 501 is inserted ahead of the existing
        // one in org 502.
        Map<String, Object> out = load(data().replace("'hrpi_empposorgrel':[", "'hrpi_empposorgrel':[{'employee':{'$ref':'hrpi_employee','id':102},"
                + "'isprimary':'1','iscurrentversion':'1','businessstatus':'1','adminorg':{'$ref':'haos_adminorghr','id':501}},"),
                first(1, "E002", "") + "," + row(2, "E001", "'manageorg':'ORG01'") + ","
                        + row(3, "E001", "'recomorgtype':'1','recomorgtext':'Outer','recomerout':'Zhang'"));
        // E001's recommendation row 3 gets the same valid-date message as its opening row 2.
        assertEquals("{2=[工号为E001的后备信息未填写档案生效日期], 3=[工号为E001的后备信息未填写档案生效日期]}", String.valueOf(messages(out)));
        List<Map<String, Object>> files = current(out, "soebs_bakcadrefile");
        // E002 is still saved despite two main positions, with adminorg 501 taken from the
        // position listed first. The two files are the existing 201 and E002's.
        assertEquals("2 [2, 501]", files.size() + " " + pick(files.get(1), "person", "adminorg"));
    }

    /** The messages by row id, in id order. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> messages(Map<String, Object> out) {
        // TreeMap orders the string keys lexically. That matches numeric order only because every
        // row id here is a single digit.
        return new java.util.TreeMap<>((Map<String, Object>) out.get("initMessages"));
    }

    /**
     * The values come back in the order of the keys, with null for any absent field.
     */
    private static List<Object> pick(Map<String, Object> row, String... keys) {
        List<Object> picked = new java.util.ArrayList<>();
        for (String key : keys) {
            picked.add(row.get(key));
        }
        return picked;
    }
}
