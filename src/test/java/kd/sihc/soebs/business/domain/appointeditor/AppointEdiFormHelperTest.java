/*
 * Exercises AppointEdiFormHelper's builders for resume entries, family members and approval-form
 * persons, reusing HR_DATA and RESUME from AppointEditorHelperTest. exp makes Experience rows of
 * type "1010", and lines renders them as "start--end  text", the same shape as RESUME, so results
 * compare as plain string lists. The last test also checks that
 * AppointEditorHelper.setPersonInfoToDO fills display fields of an soebs_appedirecord object.
 */
package kd.sihc.soebs.business.domain.appointeditor;

import static kd.sihc.soebs.business.domain.appointeditor.AppointEditorHelperTest.HR_DATA;
import static kd.sihc.soebs.business.domain.appointeditor.AppointEditorHelperTest.RESUME;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.RunSupport;
import kd.sihc.soebs.common.constants.appointeditor.Experience;
import standin.Store;

class AppointEdiFormHelperTest {

    private static Object call(String data, String method, String args) {
        return RunSupport.call(data, AppointEdiFormHelper.class.getName(), method, args).get("result");
    }

    private static Experience exp(String start, String end, String text) {
        return new Experience(start, end, text, "1010");
    }

    private static List<String> lines(List<Experience> exps) {
        return exps.stream().map(e -> e.getStartDateTime() + "--" + e.getEndDateTime() + "  " + e.getSinExperience())
                .collect(Collectors.toList());
    }

    @Test
    @SuppressWarnings("unchecked")
    void resumeEntriesFromHrDataComeEducationFirstThenPostingsInDateOrder() {
        // Education entries come first with conType '0', then the postings with conType '2',
        // matching the three RESUME lines.
        List<Map<String, Object>> entries = (List<Map<String, Object>>) call(HR_DATA, "getResumeExpList", "[1]");
        assertEquals(RESUME, entries.stream().map(e -> e.get("startDateTime") + "--" + e.get("endDateTime") + "  "
                + e.get("sinExperience")).collect(Collectors.toList()));
        assertEquals(Arrays.asList("0", "2", "2"), entries.stream().map(e -> e.get("conType")).collect(Collectors.toList()));
    }

    @Test
    void newerEntriesKeepOnlyOldOnesReachingTheNewestStart() {
        // The old list is newest first, and an open end is written as seven spaces. Against the
        // new entries (latest start 2009.05), a is dropped because it ends at 2003.12. b (ending
        // 2010.06) and the open-ended c are kept and returned oldest first. x and y themselves do
        // not appear in the result.
        List<Experience> old = Arrays.asList(exp("2010.06", "       ", "c"), exp("2003.12", "2010.06", "b"), exp("1997.07", "2003.12", "a"));
        assertEquals(Arrays.asList("2003.12--2010.06  b", "2010.06--         c"), lines(AppointEdiFormHelper.comResumeExpList(old,
                Arrays.asList(exp("2008.01", "2009.12", "x"), exp("2009.05", "       ", "y")))));
        // An empty new list returns the old entries unchanged and in their original order.
        assertEquals(old, AppointEdiFormHelper.comResumeExpList(old, new ArrayList<>()));
    }

    @Test
    @SuppressWarnings("unchecked")
    void approvalFormRowsBecomePersonsWithJsonOrTextResume() {
        // The second career entry has no end date. The second family row has a blank title and
        // name, which is why only one family member is expected.
        String form = "{'soebs_appediform':[{'id':5,'username':'张伟','agelimittype':'8','agetime':'2036-03-01',"
                + "'conentryentity':[{'id':51,'constartdate':'1997-07-01','conenddate':'2003-12-01','concontent':'会计'},"
                + "{'id':52,'constartdate':'2010-06-01','concontent':'经理'}],'entryentity':[{'id':61,'memtitle':'妻子',"
                + "'menname':'李娜'},{'id':62,'memtitle':'','menname':''}]}]}";
        Map<String, Object> json = ((List<Map<String, Object>>) call(form, "genPersonObjectByDyn",
                "[[{'$ref':'soebs_appediform','id':5}],'1']")).get(0);
        // Type '1' renders the resume as a JSON array of one-key objects, each mapping a
        // "start--end  " period to its content. The open end is padded with seven spaces.
        assertEquals("[{\"1997.07--2003.12  \":\"会计\"},{\"2010.06--         \":\"经理\"}]", json.get("jianLi"));
        // agelimittype '8' produces the fixed age-limit text for 65, and agetime 2036-03-01
        // becomes the month 203603.
        assertEquals("任职年龄界限为65岁|203603|1", json.get("gaiGeQianRenZhiNianLingJieXian") + "|" + json.get("daoLingNianYue")
                + "|" + ((List<?>) json.get("jiaTingChengYuan")).size());
        Map<String, Object> text = ((List<Map<String, Object>>) call(form, "genPersonObjectByDyn",
                "[[{'$ref':'soebs_appediform','id':5}],'2']")).get(0);
        // Type '2' gives the same periods and contents as plain text, one entry per line.
        assertEquals(Arrays.asList("1997.07--2003.12  会计", "2010.06--         经理"),
                Arrays.asList(((String) text.get("jianLi")).split("\\R")));
    }

    @Test
    @SuppressWarnings("unchecked")
    void familyAndPersonFieldsAreReadFromHrData() {
        Map<String, Object> member = ((List<Map<String, Object>>) call(HR_DATA, "getFamilyMemberList", "[1]")).get(0);
        // The birthday 1977-05-20 becomes 197705, and the title comes from the referenced
        // hbss_familymemberrel row.
        assertEquals("李娜|197705|妻子", member.get("xingMing") + "|" + member.get("chuShengRiQi") + "|" + member.get("chengWei"));
        DynamicObject record = new DynamicObject(Store.type("soebs_appedirecord"));
        record.set("personid", 1L);
        record.set("employeeid", 21L);
        AppointEditorHelper.setPersonInfoToDO(new DynamicObject[]{record});
        // The birthday 1975-03-15 becomes 197503, and fullschooldegr is the major of the education
        // record flagged iscadrehighestdegree.
        assertEquals("197503|会计学", record.getString("birthdatedis") + "|" + record.getString("fullschooldegr"));
    }
}
