/*
 * Exercises AppointEditorHelper, which builds appointment-editor person objects from HR tables and
 * exports them as lrmx XML files, zips of several lrmx files, or Word documents. call runs a
 * helper method and returns only its result. file fetches the exported bytes from Out.FILES by URL
 * with the query string removed. HR_DATA and RESUME are also used by AppointEdiFormHelperTest.
 */
package kd.sihc.soebs.business.domain.appointeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.junit.jupiter.api.Test;

import kd.sihc.soebs.business.RunSupport;
import standin.Out;

class AppointEditorHelperTest {

    /** One person: two postings (the second backed by an appointment record), education, family and a reward. */
    static final String HR_DATA = "{'hrpi_person':[{'id':1,'name':'张伟','number':'E001','iscurrentversion':'1'}],"
            + "'hrpi_pernontsprop':[{'id':2,'person':1,'gender':'男','birthday':'1975-03-15','iscurrentversion':'1'}],"
            + "'hrpi_pereduexp':[{'id':3,'person':1,'graduateschool':'人大','major':'会计学','education':{'$ref':'hbss_diploma','id':1030},"
            + "'edunature':{'$ref':'hbss_edunature','id':1010},'iscadrehighestdegree':'1','admissiondate':'1993-09-01',"
            + "'gradutiondate':'1997-07-01','iscurrentversion':'1'},{'id':4,'person':1,'graduateschool':'北大','major':'工商管理',"
            + "'education':{'$ref':'hbss_diploma','id':1020},'edunature':{'$ref':'hbss_edunature','id':1020},"
            + "'admissiondate':'2005-09-01','gradutiondate':'2008-07-01','iscurrentversion':'1'}],"
            + "'hbss_edunature':[{'id':1010,'name':'全日制'},{'id':1020,'name':'在职'}],"
            + "'hrpi_empposorgrel':[{'id':5,'person':1,'company':'华东集团','adminorg':'财务部','position':'会计','apositiontype':'1',"
            + "'postype':1010,'isprimary':'1','startdate':'1997-07-01','enddate':'2003-12-31','iscurrentversion':'1'},{'id':6,'person':1,"
            + "'company':'华东集团','adminorg':'审计部','position':'经理','apositiontype':'1','postype':1010,'isprimary':'1',"
            + "'startdate':'2004-01-01','enddate':'2999-12-31','iscurrentversion':'1'}],"
            + "'hrpi_appointremoverel':[{'id':7,'person':1,'empposrel':6,'company':'华东集团','adminorgvid':'审计部','positionvid':'主任',"
            + "'apositiontype':'1','postype':1010,'isprimappoint':true,'startdate':'2004-01-01','iscurrentversion':'1','datastatus':'1'}],"
            + "'hrpi_familymemb':[{'id':8,'person':1,'familymembship':{'$ref':'hbss_familymemberrel','id':1},'name':'李娜','workunit':'一中','job':'教师',"
            + "'birthday':'1977-05-20','iscurrentversion':'1','datastatus':'1'}],'hrpi_perrprecord':[{'id':9,'person':1,"
            + "'rewarddate':'2012-12-20','type':'嘉奖','content':'优秀员工','unit':'集团','iscurrentversion':'1'}],"
            + "'hbss_familymemberrel':[{'id':1,'name':'妻子'}],"
            + "'soecs_cafilenontsprop':[{'id':10,'person':1,'birthday':'1975-03-15','iscurrentversion':'1'}]}";

    /**
     * Full-time education comes first. Posting 5 ends 2003-12-31, so posting 6, which starts
     * 2004-01-01, is shown from 2003.12. The open end is left blank. The in-service study of 2005
     * to 2008 falls within posting 6 and is nested in brackets on its line.
     */
    static final List<String> RESUME = Arrays.asList("1993.09--1997.07  人大会计学专业全日制学习",
            "1997.07--2003.12  华东集团财务部会计", "2003.12--         华东集团审计部主任（其间：2005.09--2008.07  北大工商管理专业在职学习）");

    static Object call(String data, String method, String args) {
        return RunSupport.call(data, AppointEditorHelper.class.getName(), method, args).get("result");
    }

    static byte[] file(Object url) {
        // A URL such as "tempfile/1/x.lrmx?disposable=1" is looked up under "tempfile/1/x.lrmx".
        return Out.FILES.get(String.valueOf(url).split("\\?")[0]);
    }

    @Test
    @SuppressWarnings("unchecked")
    void personsAreBuiltFromHrDataAndBlankPersonIdsSkipped() {
        // The second info has a blank personid. getPersonObject skips it, while
        // getBatchPersonObject keeps its place with null.
        String infos = "[[{'personid':'1','employeeid':'21','resource':'0'},{'personid':'','employeeid':'22'}]]";
        List<Map<String, Object>> persons = (List<Map<String, Object>>) call(HR_DATA, "getPersonObject", infos);
        assertEquals(1, persons.size());
        Map<String, Object> person = persons.get(0);
        // The birthday 1975-03-15 gives 197503. The current post joins company, department and
        // position of the posting, and the reward line starts with the year and month of
        // 2012-12-20; it is trimmed because surrounding whitespace is not compared.
        assertEquals("张伟|男|197503|华东集团审计部经理|2012年12月被集团嘉奖优秀员工", String.join("|", (String) person.get("xingMing"),
                (String) person.get("xingBie"), (String) person.get("chuShengNianYue"), (String) person.get("xianRenZhiWu"),
                ((String) person.get("jiangChengQingKuang")).trim()));
        assertEquals(RESUME, Arrays.asList(((String) person.get("jianLi")).split("\\R")));
        // The work unit and job of the family member are joined into one field.
        assertEquals("一中教师", ((List<Map<String, Object>>) person.get("jiaTingChengYuan")).get(0).get("gongZuoDanWeiJiZhiWu"));

        List<Object> batch = (List<Object>) call(HR_DATA, "getBatchPersonObject", infos);
        // The batch version builds the same map as the single-person call for the same info.
        assertEquals(person, batch.get(0));
        assertNull(batch.get(1));
    }

    @Test
    void onePersonIsExportedAsOneLrmxFile() {
        // One person gives one lrmx file named name_number under tempfile/1, with disposable=1 in
        // the query. List fields become Item children in the XML.
        Object url = call("{}", "appointEditorUrl", "[[{'xingMing':'张伟','gongHao':'E001','jiaTingChengYuan':[{'chengWei':'妻子'}]}]]");
        assertTrue(String.valueOf(url).startsWith("tempfile/1/张伟_E001.lrmx?disposable=1"));
        String xml = new String(file(url), StandardCharsets.UTF_8);
        assertTrue(xml.contains("<XingMing>张伟</XingMing>"));
        assertTrue(xml.replaceAll("\\s", "").contains("<JiaTingChengYuan><Item>"));
        assertTrue(xml.contains("<ChengWei>妻子</ChengWei>"));
    }

    @Test
    void severalPersonsAreZippedAndRepeatedNamesNumbered() throws Exception {
        // The first person has resource '2' and no number, and the other three share a name and
        // number.
        Object url = call("{}", "appointEditorUrl", "[[{'xingMing':'赵敏','resource':'2'},{'xingMing':'张伟','gongHao':'E001'},"
                + "{'xingMing':'张伟','gongHao':'E001'},{'xingMing':'张伟','gongHao':'E001'}]]");
        // Several persons give one zip with a fixed name under tempfile/5 and no query string.
        assertEquals("tempfile/5/外部人员审批表.zip", url);
        List<String> names = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(file(url)))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                names.add(entry.getName());
            }
        }
        // The resource '2' person's file uses a fixed prefix plus the name. Repeated name_number
        // files get (1), (2) suffixes in the order given.
        assertEquals(Arrays.asList("外部人员赵敏.lrmx", "张伟_E001.lrmx", "张伟_E001(1).lrmx", "张伟_E001(2).lrmx"), names);
    }

    @Test
    void wordDocumentHasThePersonsFieldsFamilyRowsAndResumeLines() throws Exception {
        // The resume lines are joined with a \n escape inside the argument text. Each line must
        // come out as its own paragraph or cell text in the Word file.
        Object url = call("{}", "appointEditorWordUrl", "[[{'xingMing':'张伟','gongHao':'E001','jianLi':'" + String.join("\\n", RESUME)
                + "','jiaTingChengYuan':[{'chengWei':'妻子','xingMing':'李娜'},{'chengWei':'儿子','xingMing':'张明'}]}]]");
        assertTrue(String.valueOf(url).startsWith("tempfile/1/张伟_E001.docx?disposable=1"));
        List<String> texts = new ArrayList<>();
        try (XWPFDocument document = new XWPFDocument(new ByteArrayInputStream(file(url)))) {
            document.getParagraphs().forEach(p -> texts.add(p.getParagraphText()));
            document.getTables().forEach(t -> t.getRows().forEach(r -> r.getTableCells().forEach(
                    c -> c.getParagraphs().stream().map(XWPFParagraph::getParagraphText).forEach(texts::add))));
        }
        assertTrue(texts.containsAll(RESUME));
        assertTrue(texts.containsAll(Arrays.asList("张伟", "妻子", "儿子", "李娜", "张明")));
        // No ${ or && placeholder text may remain anywhere in the paragraphs or table cells.
        assertFalse(texts.stream().anyMatch(t -> t.contains("${") || t.contains("&&")));
    }
}
