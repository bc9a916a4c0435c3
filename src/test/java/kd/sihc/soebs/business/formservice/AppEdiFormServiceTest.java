/*
 * Runs AppEdiFormService methods through RunSupport.call on a page of entity soebs_appediform. The
 * view helper builds a $view wrapper that supplies the page data and show parameters. In the
 * answer, "view" holds the page after the call, alongside "result", "args" (the arguments as they
 * stand after the call) and "shown" (opened forms). SCHEMA declares the page's entry entities so
 * their rows can be filled, and PERSON is a parsed person with family and resume. The tests cover
 * filling the page from a person, keeping fields listed in modfieldjson, resume and age
 * calculations, reading an uploaded lrmx file, and permission, data-change and lock checks.
 */
package kd.sihc.soebs.business.formservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.sihc.soebs.business.RunSupport;

@SuppressWarnings("unchecked")
class AppEdiFormServiceTest {

    /**
     * Each entry entity lists the fields its rows carry, and call appends this schema to every
     * data set under 'schema'.
     */
    static final String SCHEMA = "{'soebs_appediform':[{'entryentity':['memtitle','menname','membirth','membirthdis']},"
            + "{'conentryentity':['concontent','constartdate','conenddate']},{'conviewentryentity':['viewconcontent','viewdatestr']}]}";
    /**
     * jianLi holds two resume lines of period and post separated by a newline, and the second
     * period is open-ended. The two date fields are yyyyMM and yyyyMMdd strings, from which the
     * age shown on the page is computed.
     */
    static final String PERSON = "{'xingMing':'张伟','xingBie':'男','chuShengNianYue':'197503','jiSuanNianLingShiJian':'20250101',"
            + "'quanRiZhiJiaoYu_XueLi':'大学','quanRiZhiJiaoYu_XueWei':'学士','xianRenZhiWu':'主任','shenFenZheng':'3201',"
            + "'jianLi':'1997.07--2003.12  会计\\n2004.01--         主任','jiaTingChengYuan':[{'chengWei':'妻子','xingMing':'李娜','chuShengRiQi':'197705'}]}";

    static Map<String, Object> call(String data, String method, String args) {
        return RunSupport.call(data + ",'schema':" + SCHEMA, AppEdiFormService.class.getName(), method, args);
    }

    static String view(String data) {
        return view(data, "{}");
    }

    /**
     * params carries the page's show parameters, which the permission checks read.
     */
    static String view(String data, String params) {
        return "{'$view':{'entity':'soebs_appediform','data':" + data + ",'params':" + params + "}}";
    }

    static Map<String, Object> page(Map<String, Object> out) {
        return (Map<String, Object>) out.get("view");
    }

    static Map<String, Object> row(Map<String, Object> page, String entry, int index) {
        return ((List<Map<String, Object>>) page.get(entry)).get(index);
    }

    @Test
    void personFillsThePageAndDisplayFieldsSplitBack() {
        // For the age, 2025 minus 1975 is 50, but the reference day falls before the March birth
        // month, so the page shows 49. The degree fields are joined with a newline, and the family
        // member's yyyyMM birth becomes a date-time on the 1st of that month. Row 1 of
        // conviewentryentity holds the period part of the second resume line.
        Map<String, Object> page = page(call("{}", "setAppEdiFormValue", "[" + view("{'id':5,'entryentity':[{'id':61},{'id':62}]}") + "," + PERSON + "]"));
        assertEquals(Arrays.asList("张伟", "（49岁）", "大学\n学士", "李娜", "1977-05-01 00:00:00", "2004.01--       "), Arrays.asList(
                page.get("username"), page.get("yeardis"), page.get("fulltime"), row(page, "entryentity", 0).get("menname"),
                row(page, "entryentity", 0).get("membirthdis"), row(page, "conviewentryentity", 1).get("viewdatestr")));
        // This is the reverse direction. birthdatedis goes back to yyyyMM, the second line of
        // fulltime goes to fulltimedegr, and the resume rows are rebuilt into notes_tag, replacing
        // the stored 'old'. modfieldjson records the rebuilt entry.
        page = page(call("{'soebs_appediform':[{'id':5,'notes_tag':'old'}]}", "setDateEduDegResHideValue", "[" + view("{'id':5,"
                + "'birthdatedis':'1975-03-01','fulltime':'大学\\n学士','fullschool':'人大','inservice':'','inschool':'',"
                + "'conentryentity':[{'constartdate':'2004-01-01','concontent':'主任'}]}") + "]"));
        assertEquals(Arrays.asList("197503", "学士", "2004.01--         主任\n", "conentryentity"), Arrays.asList(page.get("birthdate"),
                page.get("fulltimedegr"), page.get("notes_tag"), page.get("modfieldjson")));
    }

    @Test
    void fieldsNamedInModfieldjsonAreKept() {
        // gender and curposition are listed in modfieldjson, so the page keeps them. idcard is not
        // listed and is overwritten from the person.
        Map<String, Object> page = page(call("{}", "setRealTimeAppEdiFormValue", "[" + view("{'id':5,'gender':'女',"
                + "'curposition':'科长','idcard':'X','modfieldjson':'gender,curposition'}") + "," + PERSON + "]"));
        assertEquals(Arrays.asList("女", "科长", "3201"), Arrays.asList(page.get("gender"), page.get("curposition"), page.get("idcard")));
        // setField changes the form it is given, which comes back in args. Only idcard is listed,
        // so curposition is taken from the person even though it equals oldcurposition.
        Map<String, Object> form = (Map<String, Object>) ((List<Object>) call("{}", "setField", "[{'$entity':'soebs_appediform',"
                + "'modfieldjson':'idcard','idcard':'X','oldcurposition':'科长','curposition':'科长'}," + PERSON + "]").get("args")).get(0);
        assertEquals(Arrays.asList("男", "X", "主任"), Arrays.asList(form.get("gender"), form.get("idcard"), form.get("curposition")));
    }

    @Test
    void resumeAndFamilyChecksOnThePage() {
        // The page's only resume row starts long before the person's current primary position.
        String hr = "{'hrpi_person':[{'id':1,'name':'张伟','number':'E001','iscurrentversion':'1'}],'hrpi_empposorgrel':[{'id':5,"
                + "'person':1,'company':'华东','adminorg':'审计部','position':'经理','apositiontype':'1','postype':1010,'isprimary':'1',"
                + "'startdate':'2004-01-01','enddate':'2999-12-31','iscurrentversion':'1'}]}";
        Map<String, Object> page = page(call(hr, "getResIsUpdate", "[" + view("{'id':5,'personid':1,'conentryentity':[{"
                + "'constartdate':'1997-07-01','concontent':'会计'}]}") + "]"));
        // Because of that, the update label is shown, and the latest start on the page is cached
        // in yyyy.MM form.
        assertEquals(true, ((Map<String, Object>) page.get("$visible")).get("labupdate"));
        assertEquals("1997.07", ((Map<String, Object>) page.get("$pageCache")).get("resumeUpdateMaxDate"));
        // The first resume row has no start date, so an operation-result form opens with an error
        // naming row 1.
        Map<String, Object> out = call("{}", "checkResEntryException", "[" + view("{'id':5,'conentryentity':[{'concontent':'会计'},"
                + "{'constartdate':'2004-01-01','concontent':'主任'}]}") + ",{'actionId':'x'}]");
        Map<String, Object> shown = ((List<Map<String, Object>>) out.get("shown")).get(0);
        assertEquals(Arrays.asList("bos_operationresult", Arrays.asList("简历的第1行内容格式错误。")), Arrays.asList(shown.get("formId"),
                ((Map<String, Object>) shown.get("params")).get("errorMsg")));
        // The line "x" yields no entry, so one experience comes back, split into start, end and
        // text.
        List<Map<String, Object>> exps = (List<Map<String, Object>>) call("{}", "setEditResEntity", "['2004.01--2010.06  主任\\nx']").get("result");
        assertEquals(Arrays.asList(1, "2004.01", "2010.06", "主任"), Arrays.asList(exps.size(), exps.get(0).get("startDateTime"),
                exps.get(0).get("endDateTime"), exps.get(0).get("sinExperience")));
    }

    @Test
    void ageTimeFromBirthAndLimitTypeAndItsValidation() {
        // Birth month 196606 with type '0' gives an age time 60 years 5 months later: month 6 plus
        // 5 is 11 and year 1966 plus 60 is 2026, so the result is the first of that month.
        Map<String, Object> page = page(call("{}", "updateAgeTime", "[" + view("{'id':5}") + ",'196606','0']"));
        assertEquals(Arrays.asList("2026-11-01 00:00:00", "（60岁5个月）"), Arrays.asList(page.get("agetime"), page.get("agetimedesc")));
        // When the fourth argument names agetime, the value already on the page is kept instead of
        // the computed one.
        assertEquals("2030-01-01 00:00:00", page(call("{}", "updateAgeTime", "[" + view("{'id':5,'agetime':'2030-01-01'}")
                + ",'196606','0','agetime']")).get("agetime"));
        // The given month 202611 is measured against birthdatedis for the description, and agetime
        // is appended to the existing modfieldjson 'x'.
        page = page(call("{}", "updateAgeTimeByPropChange", "[" + view("{'id':5,'birthdatedis':'1966-06-01'}") + ",'202611','x']"));
        assertEquals(Arrays.asList("（60岁5个月）", "x,agetime"), Arrays.asList(page.get("agetimedesc"), page.get("modfieldjson")));
        // Month 13 does not exist, so agetime is cleared.
        assertNull(page(call("{}", "updateAgeTimeByPropChange", "[" + view("{'id':5,'agetime':'2026-11-01'}") + ",'202613','']"))
                .get("agetime"));
        // With neither a birth date nor a month, the description keeps its blanks.
        assertEquals("（ 岁 个月）", page(call("{}", "updateAgeTimeByPropChange", "[" + view("{'id':5}") + ",'','']")).get("agetimedesc"));
        // 2025 minus 1966 is 59, but the end date falls one day before the birthday, so only 58
        // full years have passed.
        assertEquals("（58岁）", call("{}", "calculationYear", "['1966-06-15','2025-06-14']").get("result"));
    }

    @Test
    void uploadedLrmxBecomesAPersonWithFamily() {
        // GongHao is an empty element and comes back as an empty string, while PersonId is read as
        // a number.
        String xml = "<Person><XingMing>王芳</XingMing><PersonId>12</PersonId><GongHao></GongHao><JiaTingChengYuan>"
                + "<Item><ChengWei>丈夫</ChengWei><XingMing>赵强</XingMing></Item></JiaTingChengYuan></Person>";
        // The file row stores the upload as Base64 under the path that buildPersonObj is given.
        String file = Base64.getEncoder().encodeToString(xml.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        Map<String, Object> person = (Map<String, Object>) call("{'standin_file':[{'id':1,'path':'up/p.lrmx','content':'" + file
                + "'}]}", "buildPersonObj", "['up/p.lrmx']").get("result");
        assertEquals(Arrays.asList("王芳", 12L, ""), Arrays.asList(person.get("xingMing"), person.get("personId"), person.get("gongHao")));
        assertEquals("赵强", ((List<Map<String, Object>>) person.get("jiaTingChengYuan")).get(0).get("xingMing"));
    }

    @Test
    void versionListPageAndPageDefaultsWithoutCadreFile() {
        Map<String, Object> list = (Map<String, Object>) call("{}", "showListFormParamPage", "['soebs_appfileversion',{'$view':{"
                + "'entity':'soebs_appediform','rootPageId':'r1','data':{'id':5,'username':'张伟','resource':'0'}}}]").get("result");
        // The page id joins the root page id, "_soebs_", the list entity and the form id. The
        // caption puts the username before a fixed suffix.
        assertEquals(Arrays.asList("bos_listf7", "张伟的存档版本", "r1_soebs_soebs_appfileversion_5", "MainNewTabPage"), Arrays.asList(
                list.get("formId"), list.get("caption"), list.get("pageId"), ((Map<String, Object>) list.get("openStyle")).get("showType")));
        // Only defaults are set here: org becomes 100000 and isexicadrefile "0".
        Map<String, Object> page = page(call("{}", "setPageHideFieldInfo", "[" + view("{'id':5}") + ",1,2]"));
        assertEquals(Arrays.asList(100000L, "0"), Arrays.asList(page.get("org"), page.get("isexicadrefile")));
    }

    /**
     * The last placeholder is either empty, for a grant without an org, or ",'org':N".
     */
    static final String GRANT = "{'user':1001,'app':'soecadm','entity':'%s','permitem':'%s'%s}";

    static String grant(String entity, String item, Integer org) {
        return String.format(GRANT, entity, item, org == null ? "" : ",'org':" + org);
    }

    @Test
    void operationCheckPassesOnlyWithAGrantCoveringTheRow() {
        // The permission item table supplies the item's name for the denial message. Rows 5 and 6
        // sit in orgs 100 and 200.
        String rows = "'standin_permitem':[{'id':'1C8UBNOYX9F0','name':'打印'}],'soebs_appediformview':[{'id':5,'org':100},{'id':6,'org':200}]";
        String granted = "{" + rows + ",'standin_perm':[" + grant("soebs_appediformview", "1C8UBNOYX9F0", 100) + "]}";
        // The grant covers org 100, so row 5 passes with a null result, and row 6 gets the
        // standard no-permission message.
        assertNull(call(granted, "checkPermission", "[{'operateKey':'print'},'print',5]").get("result"));
        assertEquals(PermCheckHelper.noPermMessage(), call(granted, "checkPermission", "[{'operateKey':'print'},'print',6]").get("result"));
        // With no grant at all, the message names the form and takes the item's name from the item
        // table.
        assertEquals("无“任免流程审批表”的“打印”权限，请联系管理员。", call("{" + rows + "}", "checkPermission",
                "[{'operateKey':'print'},'print',5]").get("result"));
    }

    @Test
    void pageCheckPicksThePermissionEntityFromTheShowParameters() {
        String noGrant = "{'soebs_appediform':[{'id':5,'cadrefileid':50,'org':100}]}";
        // Without grants, the entity checked, and so the form named in the message, depends on the
        // show parameters. Either resource '0' with cadreFileAppointFormType, or resource '2' with
        // formtype, or neither of these.
        assertTrue(call(noGrant, "checkPermission", "['modify'," + view("{'id':5}", "{'resource':'0','cadreFileAppointFormType':'1'}") + "]")
                .get("result").toString().startsWith("无“干部档案审批表存档版本”"));
        assertTrue(call(noGrant, "checkPermission", "['modify'," + view("{'id':5}", "{'resource':'2','formtype':'1'}") + "]")
                .get("result").toString().startsWith("无“外部人员审批表”"));
        assertTrue(call(noGrant, "checkPermission", "['modify'," + view("{'id':5}", "{}") + "]")
                .get("result").toString().startsWith("无“干部档案审批表”"));
        String granted = "{'soebs_appediform':[{'id':5,'cadrefileid':50,'org':100}],'standin_perm':[" + grant("soebs_appediform",
                "4715a0df000000ac", null) + "," + grant("soebs_appediform", "47150e89000000ac", 100) + "]}";
        // Both grants are present. fileId 50 matches the stored cadrefileid, so the check passes,
        // while 51 gets the data-changed message.
        assertNull(call(granted, "checkPermission", "['modify'," + view("{'id':5}", "{'resource':'0','fileId':50}") + "]").get("result"));
        assertEquals("数据已发生变化，请重新操作。", call(granted, "checkPermission", "['modify'," + view("{'id':5}",
                "{'resource':'0','fileId':51}") + "]").get("result"));
        // The filter value lists the org of the org-scoped grant.
        Map<String, Object> filter = (Map<String, Object>) call(granted, "getPermissionQFilter", "['soebs_appediform','soecadm']").get("result");
        assertEquals(Arrays.asList(100L), filter.get("value"));
        // When no grant has an org, no org set is returned.
        assertNull(call(granted.replace(",'org':100", ""), "getUserHasPermOrg", "['soebs_appediform','org','soecadm']").get("result"));
        // Locks are matched by entity, operation and the requested ids. Row 7 is outside [5,6], so
        // only the lock on 5 comes back.
        List<Map<String, Object>> locks = (List<Map<String, Object>>) call("{'bos_datalock':[{'id':1,'entitykey':'soebs_appediform',"
                + "'objectid':'5','operationkey':'modify','user':1002},{'id':2,'entitykey':'soebs_appediform','objectid':'7',"
                + "'operationkey':'modify','user':1003}]}", "checkHasMutex", "['soebs_appediform',[5,6],'modify']").get("result");
        assertEquals(Arrays.asList(1002L), Arrays.asList(locks.stream().map(l -> l.get("user")).toArray()));
    }

    @Test
    void outerListCheckFailsWhenTheSelectedRowsCannotBeRead() {
        String data = "{'soebs_appediform':[{'id':5,'org':100,'belongadminorg':100}],'standin_perm':[" + grant("soebs_outerappediform",
                "4715a0df000000ac", null) + "," + grant("soebs_outerappediform", "47150e89000000ac", 100) + "]}";
        // resource '2' with formtype '2' checks against soebs_outerappediform grants, and the rows
        // to check come from listSelection.
        String list = "{'$view':{'entity':'soebs_appediform','data':{'id':5},'listSelection':[5],'params':{'resource':'2','formtype':'2'}}}";
        assertNull(call(data, "checkPermission", "['modify'," + list + "]").get("result"));
        // Without a selection, no row can be read, and this is reported as changed data.
        assertEquals("数据已发生变化，请重新操作。", call(data, "checkPermission", "['modify'," + list.replace("'listSelection':[5],", "") + "]")
                .get("result"));
    }

    @Test
    void realTimeFieldsFillEveryFormOfAPerson() {
        // Both forms point at person 1 and hold an outdated username.
        String form = "{'id':%d,'personid':1,'employeeid':0,'persource':'0','username':'旧名'}";
        Map<String, Object> out = call("{'hrpi_person':[{'id':1,'name':'张伟','number':'E001'}],'soebs_appediform':[" + String.format(form, 5)
                + "," + String.format(form, 6) + "]}", "setRealTimeField", "[[{'$ref':'soebs_appediform','id':5},{'$ref':'soebs_appediform','id':6}]]");
        // args[0] is the list of forms passed in, as it stands after the call, each with the
        // person's current name.
        List<Map<String, Object>> forms = ((List<List<Map<String, Object>>>) out.get("args")).get(0);
        assertEquals(Arrays.asList("张伟", "张伟"), Arrays.asList(forms.get(0).get("username"), forms.get(1).get("username")));
    }
}
