/*
 * Runs the aid-build, rotation and temporary-post import services by class name through
 * RunSupport.call, always with batch 8 over the shared DATA tables. Each test checks the per-row
 * messages and which fields the saved history rows keep. In DATA, employee E001 has an effective
 * reserve file and E002 has none. row() builds rotation and temporary-post rows that differ only
 * in their field prefix and type cell. pick() gathers fields into an ordered map so expectations
 * read as field=value pairs.
 */
package kd.sihc.soebs.business.init.bakcadre;

import static kd.sihc.soebs.business.RunSupport.call;
import static kd.sihc.soebs.business.RunSupport.current;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** The aid-build, rotation and temporary-post imports: rows saved as history versions, or refused. */
class HistoryImportsTest {

    /**
     * Flags shared by the master-data rows so that each counts as current, initialised and
     * enabled.
     */
    private static final String MASTER = "'datastatus':'1','initstatus':'2','iscurrentversion':'1','enable':'1'";
    /**
     * File 211 is a non-current version of E001's file 201. Department D01 (501) belongs to
     * company 500, while D02 (502) has no company. Standard position SP01 has id 602 and boid 601,
     * and both it and position PO01 sit in D01. The types HB01, RT01 and TT01 are 901, 902 and
     * 903.
     */
    private static final String DATA = "{'hrpi_employee':["
            + "{'id':101,'person':{'$ref':'hrpi_person','id':1},'empnumber':'E001','businessstatus':'1','iscurrentversion':'1','enddate':'2999-12-31','startdate':'2015-03-01'},"
            + "{'id':102,'person':{'$ref':'hrpi_person','id':2},'empnumber':'E002','businessstatus':'1','iscurrentversion':'1','enddate':'2999-12-31','startdate':'2015-03-01'}],"
            + "'soebs_bakcadrefile':[{'id':201,'boid':201,'employee':{'$ref':'hrpi_employee','id':101},'iscurrentversion':'1','datastatus':'1','businessstatus':'1'},"
            + "{'id':211,'boid':201,'employee':{'$ref':'hrpi_employee','id':101},'iscurrentversion':'0','datastatus':'1','businessstatus':'1'}],"
            + "'haos_adminorghr':[{'id':501,'number':'D01','company':{'$ref':'haos_adminorghr','id':500}," + MASTER + "},{'id':502,'number':'D02'," + MASTER + "}],"
            + "'hbpm_stposition':[{'id':602,'boid':601,'number':'SP01','adminorg':{'$ref':'haos_adminorghr','id':501}," + MASTER + "}],"
            + "'hbpm_positionhr':[{'id':701,'number':'PO01','adminorg':{'$ref':'haos_adminorghr','id':501}," + MASTER + "}],"
            + "'hbjm_jobhr':[{'id':801,'number':'JB01'," + MASTER + "}],"
            + "'hbss_helpbuildtype':[{'id':901,'number':'HB01'}],'hbss_rotationtype':[{'id':902,'number':'RT01'}],"
            + "'hbss_ttakepostype':[{'id':903,'number':'TT01'}]}";

    @SuppressWarnings("unchecked")
    private static Map<String, Object> messages(Map<String, Object> out) {
        // Unlike the period test, the messages are taken in the order the result map gives them,
        // without sorting.
        return (Map<String, Object>) out.get("initMessages");
    }

    private static Map<String, Object> load(String service, String rows) {
        // The service name is appended to this package to form the class the call loads.
        return call(DATA, "'class':'kd.sihc.soebs.business.init.bakcadre." + service + "','batch':8,'rows':[" + rows + "]");
    }

    /** A row of the rotation (prefix "rot") or temporary-post ("ttp") import: number E001, type and dates set. */
    private static String row(int id, String prefix, String cells) {
        String type = "rot".equals(prefix) ? "'rottype':'RT01'" : "'ttptype':'TT01'";
        // The default row is an inside-system one (unit type '0') in D01, with ordered dates and
        // every post field blank. Cells appended at the end repeat keys, including number, and the
        // tests expect those values to override the defaults.
        return "{'id':" + id + ",'number':'E001'," + type + ",'startdate':'2023-01-01','enddate':'2023-06-30','"
                + prefix + "unittype':'0','" + prefix + "dep':'D01','postpattern':'','stposition':'','position':'','job':'','"
                + prefix + "comptext':'','" + prefix + "deptext':'','positiontext':''," + cells + "}";
    }

    @Test
    void aidBuildRowOfAReserveCadreIsSavedAsVersionAndReversedDatesAreRefused() {
        // Row 2 starts after it ends and is refused. Row 3 has no type and no dates, yet it is
        // still saved.
        Map<String, Object> out = load("HelpBuildInfoIntiDataService",
                "{'id':1,'number':'E001','hbtype':'HB01','startdate':'2023-01-01','enddate':'2023-12-31','hbcomp':'X','hbposition':'','description':''},"
                        + "{'id':2,'number':'E001','hbtype':'HB01','startdate':'2024-01-01','enddate':'2023-12-31','hbcomp':'X','hbposition':'','description':''},"
                        + "{'id':3,'number':'E001','hbtype':'','hbcomp':'Y','hbposition':'','description':''}");
        assertEquals("{2=[开始日期需早于结束日期，请核对引入表数据。]}", String.valueOf(messages(out)));
        Map<String, Object> saved = current(out, "hrpi_helpbuildinfo").get(0);
        assertEquals(2, current(out, "hrpi_helpbuildinfo").size());
        assertEquals("{hbcomp=Y, hbtype=null}", String.valueOf(pick(current(out, "hrpi_helpbuildinfo").get(1), "hbcomp", "hbtype")));
        // Traced values: HB01 resolves to 901, E001 to employee 101 and person 1, and batch 8
        // becomes initbatch.
        assertEquals("{hbtype=901, employee=101, person=1, initstatus=2, initbatch=8, iscurrentversion=1}",
                String.valueOf(pick(saved, "hbtype", "employee", "person", "initstatus", "initbatch", "iscurrentversion")));
    }

    @Test
    void aidBuildNeedsAnEmployeeWithAnEffectiveReserveFileAndAKnownType() {
        Map<String, Object> out = load("HelpBuildInfoIntiDataService",
                "{'id':1,'number':'E009','hbtype':'HB01'},{'id':2,'number':'E002','hbtype':'HB01'},{'id':3,'number':'E001','hbtype':'NOPE'},"
                        + "{'id':4,'number':'','hbtype':'HB01'}");
        // A blank number gets the same unknown-person message as E009. E002 is refused because it
        // has no reserve file.
        assertEquals("{1=[人员不存在], 2=[没有生效的后备干部档案], 3=[“援建类型”不存在，请核实数据。], 4=[人员不存在]}", String.valueOf(messages(out)));
        assertEquals(null, out.get("store"));
    }

    @Test
    void rotationInsideAndOutsideTheSystemIsSavedAndInsideWithoutDepartmentIsRefused() {
        // Row 1 is inside the system with SP01. Row 2 is outside with its texts. Row 3 is inside
        // but has no department. Row 4 is outside with a blank type, and row 5 has a null unit
        // type.
        Map<String, Object> out = load("RotationInfoIntiDataService", row(1, "rot", "'postpattern':'0','stposition':'SP01'") + ","
                + row(2, "rot", "'rotunittype':'1','rotdep':'','rotcomptext':'Outer','rotdeptext':'Dept','positiontext':'Head'") + ","
                + row(3, "rot", "'rotdep':'','postpattern':'1','position':'PO01'") + ","
                + row(4, "rot", "'rotunittype':'1','rotdep':'','rotcomptext':'Outer','rotdeptext':'Dept','positiontext':'Head','rottype':''") + ","
                + row(5, "rot", "'rotunittype':null,'rotdep':'','rotcomptext':'Outer'"));
        assertEquals("{3=[“轮岗部门（系统内）”不能为空。]}", String.valueOf(messages(out)));
        // Row 3 is refused, so saved positions 2 and 3 hold rows 4 and 5. A blank type is saved as
        // null, and a null unit type stays null.
        assertEquals("[{rottype=null, rotunittype=1}, {rottype=902, rotunittype=null}]", String.valueOf(current(out, "hrpi_rotationinfo")
                .subList(2, 4).stream().map(r -> pick(r, "rottype", "rotunittype")).collect(java.util.stream.Collectors.toList())));
        // The company 500 is derived from department D01. The standard position is stored by id
        // 602, not boid 601.
        assertEquals("{rotcomp=500, rotdep=501, stposition=602, rotcomptext=null}",
                String.valueOf(pick(current(out, "hrpi_rotationinfo").get(0), "rotcomp", "rotdep", "stposition", "rotcomptext")));
        // The outside row keeps its texts and no department references.
        assertEquals("{rotcomp=null, rotdep=null, rotcomptext=Outer, positiontext=Head}",
                String.valueOf(pick(current(out, "hrpi_rotationinfo").get(1), "rotcomp", "rotdep", "rotcomptext", "positiontext")));
    }

    @Test
    void rotationPostMustBelongToTheDepartmentAndFieldsOfTheOtherKindStayBlank() {
        // SP01 and PO01 belong to D01, not D02. Pattern 2 is the job pattern, so a position cell
        // is rejected. Outside fields are rejected on an inside row, and inside fields on an
        // outside row, because row 5 still carries the default department D01. Row 6 has an empty
        // outside department text, row 7 an unknown type and row 8 no number.
        Map<String, Object> out = load("RotationInfoIntiDataService", row(1, "rot", "'rotdep':'D02','postpattern':'0','stposition':'SP01'") + ","
                + row(2, "rot", "'rotdep':'D02','postpattern':'1','position':'PO01'") + ","
                + row(3, "rot", "'postpattern':'2','job':'JB01','position':'PO01'") + ","
                + row(4, "rot", "'postpattern':'2','job':'JB01','rotdeptext':'Dept'") + ","
                + row(5, "rot", "'rotunittype':'1','rotcomptext':'Outer','rotdeptext':'Dept','positiontext':'Head'") + ","
                + row(6, "rot", "'rotunittype':'1','rotdep':'','rotcomptext':'Outer','rotdeptext':'','positiontext':'Head'") + ","
                + row(7, "rot", "'postpattern':'2','job':'JB01','rottype':'NOPE'") + ","
                + row(8, "rot", "'postpattern':'2','job':'JB01','number':''"));
        assertEquals("{1=[“标准岗位”不存在，请核实数据。], 2=[“岗位”不存在，请核实数据。], 3=[“担任岗位”不能有值。], "
                + "4=[“轮岗公司（系统外）”、“轮岗部门（系统外）”、“担任岗位/职位”不能有值。], "
                + "5=[“轮岗公司（系统内）”、“轮岗部门（系统内）”不能有值。], 6=[“轮岗部门（系统外）”不能为空。], "
                + "7=[“轮岗类型”不存在”，请核实数据。], 8=[人员不存在]}", String.valueOf(messages(out)));
    }

    @Test
    void temporaryPostInsideAndOutsideTheSystemIsSavedAndAnUnknownTypeIsRefused() {
        // Row 1 places position PO01 inside the system. Row 3 has an unknown type. Rows 4 and 5
        // mirror the rotation cases with a blank type and a null unit type.
        Map<String, Object> out = load("TaketemposInfoIntiDataService", row(1, "ttp", "'postpattern':'1','position':'PO01'") + ","
                + row(2, "ttp", "'ttpunittype':'1','ttpdep':'','ttpcomptext':'Outer','ttpdeptext':'Dept','positiontext':'Head'") + ","
                + row(3, "ttp", "'postpattern':'2','job':'JB01','ttptype':'NOPE'") + ","
                + row(4, "ttp", "'ttpunittype':'1','ttpdep':'','ttpcomptext':'Outer','ttpdeptext':'Dept','positiontext':'Head','ttptype':''") + ","
                + row(5, "ttp", "'ttpunittype':null,'ttpdep':'','ttpcomptext':'Outer'"));
        assertEquals("{3=[“挂职类型”不存在，请核实数据。]}", String.valueOf(messages(out)));
        assertEquals("[{ttptype=null, ttpunittype=1}, {ttptype=903, ttpunittype=null}]", String.valueOf(current(out, "hrpi_taketemposinfo")
                .subList(2, 4).stream().map(r -> pick(r, "ttptype", "ttpunittype")).collect(java.util.stream.Collectors.toList())));
        // Position PO01 resolves to 701, and D01 gives department 501 and company 500.
        assertEquals("{ttptype=903, ttpcomp=500, ttpdep=501, position=701}",
                String.valueOf(pick(current(out, "hrpi_taketemposinfo").get(0), "ttptype", "ttpcomp", "ttpdep", "position")));
        assertEquals("{ttpdep=null, ttpcomptext=Outer, ttpdeptext=Dept}",
                String.valueOf(pick(current(out, "hrpi_taketemposinfo").get(1), "ttpdep", "ttpcomptext", "ttpdeptext")));
    }

    @Test
    void temporaryPostInsideTheSystemNeedsItsPostAndOutsideItsTexts() {
        // Row 1 has a blank post pattern and row 2 the job pattern with no job. Row 3 is outside
        // with an empty company text, and row 4 has a blank number.
        Map<String, Object> out = load("TaketemposInfoIntiDataService", row(1, "ttp", "'postpattern':''") + ","
                + row(2, "ttp", "'postpattern':'2','job':''") + ","
                + row(3, "ttp", "'ttpunittype':'1','ttpdep':'','ttpcomptext':'','ttpdeptext':'Dept','positiontext':'Head'") + ","
                + row(4, "ttp", "'postpattern':'2','job':'JB01','number':''"));
        assertEquals("{1=[“任岗模式”不能为空。], 2=[“担任职位”不能为空。], 3=[“挂职公司（系统外）”不能为空。], 4=[人员不存在]}",
                String.valueOf(messages(out)));
    }

    private static Map<String, Object> pick(Map<String, Object> row, String... keys) {
        // LinkedHashMap keeps the keys in the order requested, so the printed map matches the
        // expected text.
        Map<String, Object> picked = new java.util.LinkedHashMap<>();
        for (String key : keys) {
            picked.put(key, row.get(key));
        }
        return picked;
    }
}
