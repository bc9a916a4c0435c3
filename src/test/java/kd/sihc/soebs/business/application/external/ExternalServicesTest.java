package kd.sihc.soebs.business.application.external;

import static kd.sihc.soebs.business.RunSupport.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import standin.Out;

class ExternalServicesTest {

    @SuppressWarnings("unchecked")
    static List<Object> ids(Object rows) {
        return ((List<Map<String, Object>>) rows).stream().map(r -> r.get("id")).collect(Collectors.toList());
    }

    @Test
    void employeesOfTheUsersHoldingARoleInAnOrg() {
        String data = "{'hrpi_person':[{'id':1,'user':2001,'iscurrentversion':'1'},{'id':2,'user':2002,'iscurrentversion':'1'}],"
                + "'hrpi_employee':[{'id':11,'person':{'$ref':'hrpi_person','id':1},'iscurrentversion':'1'},"
                + "{'id':12,'person':{'$ref':'hrpi_person','id':2},'iscurrentversion':'1'}],"
                + "'standin_perm':[{'id':1,'user':2001,'app':'soehrr','role':'R1','org':100},"
                + "{'id':2,'user':2002,'app':'soehrr','role':'R1','org':200}]}";
        String type = DisUnitPlanExternalService.class.getName();
        assertEquals(Arrays.asList(11L), call(data, type, "getEmployeeByRoles", "['soebs_cadrefile','R1',100]").get("result"));
        assertEquals(Arrays.asList(), call(data, type, "getEmployeeByRoles", "['soebs_cadrefile','R9',100]").get("result"));
    }

    @Test
    void printedRecordIsUploadedToALastingLinkAndDeleted() {
        String url = (String) call("{'soebs_appediform':[{'id':5,'username':'Li Lei'}]}", PrintTemplateService.class.getName(),
                "getPrintTplPerpetualUrl", "['TPL1',5,'form.pdf','soebs_appediform']").get("result");
        assertTrue(new String(Out.FILES.get(url), StandardCharsets.UTF_8).contains("username: Li Lei"));
        new PrintTemplateService().deletePrintFile(url);
        assertFalse(Out.FILES.containsKey(url));
    }

    @Test
    void dataPermissionCoversTheIdsInTheUsersGrantedOrgs() {
        String data = "{'soebs_cadrefile':[{'id':1,'org':100},{'id':2,'org':200}],'standin_perm':[{'id':1,'user':1001,"
                + "'app':'3CUZVOXOG9E8','entity':'soebs_cadrefile','permitem':'47150e89000000ac','org':100}]}";
        Map<?, ?> result = (Map<?, ?>) call(data, SihcHRCSDataPermissionService.class.getName(), "getDataPermResult",
                "[[1,2],'3CUZVOXOG9E8','soebs_cadrefile']").get("result");
        assertEquals(true, result.get("1"));
        assertEquals(false, result.get("2"));
    }

    @Test
    void subOrgsToTheGivenDepthValidOnTheDate() {
        String data = "{'haos_adminorghr':[{'id':110,'parentorg':100},{'id':111,'parentorg':110},"
                + "{'id':112,'parentorg':111},{'id':120,'parentorg':100,'bsled':'2022-12-31'}]}";
        assertEquals(Arrays.asList(110L, 111L), ids(call(data, SihcHRMPOrgService.class.getName(), "batchQuerySubOrg",
                "[[100],'2024-06-01',2]").get("result")));
    }

    @Test
    void queryDataSetOverFilteredOrderedRowsAndRelations() {
        String data = "{'hrpi_person':[{'id':1,'number':'E1','gender':{'$ref':'hbss_sex','id':1}},"
                + "{'id':2,'number':'E2','gender':{'$ref':'hbss_sex','id':2}},{'id':3,'number':'E3','gender':{'$ref':'hbss_sex','id':1}},"
                + "{'id':4,'number':'X4','gender':{'$ref':'hbss_sex','id':1}}],'hbss_sex':[{'id':1,'name':'male'},{'id':2,'name':'female'}]}";
        Object rows = call(data, SihcHrQueryEntityService.class.getName(), "getQueryDataSet", "[{'name':'hrpi_person'},'id,gender.name',"
                + "[{'property':'number','cp':'like','value':'E%'}],'number desc',{'gender':[{'property':'name','cp':'=','value':'male'}]}]")
                .get("result");
        assertEquals("[{id=3, gender.name=male}, {id=1, gender.name=male}]", rows.toString());
    }

    @Test
    void ruleEngineGetsTheRequestsAndItsAnswerIsReturned() {
        Map<String, Object> out = call("{}", SihcSoehrrExternalService.class.getName(), "batchCallRuleEngineForOriginal", "[[{'scene':'S1'}]]");
        assertEquals("[{call=brm/IBRMRuleService.batchCallRuleEngineForOriginal, args=[[{scene=S1}]]}]", out.get("remote").toString());
        assertEquals(1, ((List<?>) out.get("result")).size());
    }

    @Test
    void consentWithoutAUserActsAsTheCurrentUser() {
        Map<String, Object> out = call("{}", "kd.sihc.soebs.business.application.external.activity.ActivityFlowExternalService",
                "consentTask", "[77,null,'ok']");
        assertEquals("[{call=hrcs/IHRCSActivityService.consentTask, args=[77, 1001, ok]}]", out.get("remote").toString());
    }
}
