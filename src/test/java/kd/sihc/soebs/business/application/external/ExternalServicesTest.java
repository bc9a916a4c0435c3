/*
 * Checks the external service wrappers through RunSupport.call. Each test runs one method on small
 * inline data and compares either its result, the file store, or the list of remote calls recorded
 * under the remote key, printed as text. ids, which the person-service tests also use, reduces a
 * list of rows to their id values.
 */
package kd.sihc.soebs.business.application.external;

import static kd.sihc.soebs.business.RunSupport.call;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
        // User 2001 holds role R1 in org 100 and owns person 1, whose employment is 11, while user
        // 2002 holds R1 only in org 200; so only 11 comes back, and the unknown role R9 gives an
        // empty list.
        assertEquals(Arrays.asList(11L), call(data, type, "getEmployeeByRoles", "['soebs_cadrefile','R1',100]").get("result"));
        assertEquals(Arrays.asList(), call(data, type, "getEmployeeByRoles", "['soebs_cadrefile','R9',100]").get("result"));
    }

    @Test
    void printedRecordIsUploadedToALastingLinkAndDeleted() {
        String url = (String) call("{'soebs_appediform':[{'id':5,'username':'Li Lei'}]}", PrintTemplateService.class.getName(),
                "getPrintTplPerpetualUrl", "['TPL1',5,'form.pdf','soebs_appediform']").get("result");
        // the printed pdf is what is uploaded, under the given name
        String printed = Out.FILES.keySet().iterator().next();
        assertTrue(printed.endsWith(".pdf") && url.endsWith("/form.pdf"));
        // Equal bytes show that the uploaded file is the printed file unchanged; deleting by the
        // returned url must then remove it from Out.FILES.
        assertArrayEquals(Out.FILES.get(printed), Out.FILES.get(url));
        new PrintTemplateService().deletePrintFile(url);
        assertFalse(Out.FILES.containsKey(url));
    }

    @Test
    void dataPermissionAsksForTheCurrentUserTheFixedItemAndTheIds() {
        Map<String, Object> out = call("{}", SihcHRCSDataPermissionService.class.getName(), "getDataPermResult",
                "[[1,2],'3CUZVOXOG9E8','soebs_cadrefile']");
        // The expected text fixes the argument order: current user 1001, the item number, the
        // entity, a fixed value, an id in-filter built from the given ids, and an empty map.
        assertEquals("[{call=hrcs/IHRCSDataPermissionService.matchDataRule, args=[1001, 3CUZVOXOG9E8, soebs_cadrefile, "
                + "47150e89000000ac, [{CP=in, property=id, value=[1, 2]}], {}]}]", String.valueOf(out.get("remote")));
    }

    @Test
    void subOrgsAreAskedWithTheOrgsDateAndDepth() {
        Map<String, Object> out = call("{}", SihcHRMPOrgService.class.getName(), "batchQuerySubOrg", "[[100],'2024-06-01',2]");
        // The date string reaches the remote call as a date at midnight, as the printed argument
        // shows.
        assertEquals("[{call=haos/IHAOSBatchAdminOrgInfoQueryService.batchQuerySubOrg, args=[[100], 2024-06-01 00:00:00, 2]}]",
                String.valueOf(out.get("remote")));
    }

    @Test
    void queryDataSetKeepsTheGivenFilter() {
        String data = "{'hrpi_person':[{'id':1,'number':'E1'},{'id':2,'number':'E2'}]}";
        // Only the row with number E2 passes the filter, and only the id column is selected, so a
        // single map with id 2 is expected.
        assertEquals("[{id=2}]", String.valueOf(call(data, SihcHrQueryEntityService.class.getName(), "getQueryDataSet",
                "[{'name':'hrpi_person'},'id',[{'property':'number','cp':'=','value':'E2'}],null,null]").get("result")));
    }

    @Test
    void ruleEngineGetsTheRequests() {
        Map<String, Object> out = call("{}", SihcSoehrrExternalService.class.getName(), "batchCallRuleEngineForOriginal", "[[{'scene':'S1'}]]");
        // The list of requests is passed through to the remote call unchanged.
        assertEquals("[{call=brm/IBRMRuleService.batchCallRuleEngineForOriginal, args=[[{scene=S1}]]}]", out.get("remote").toString());
    }

    @Test
    void consentWithoutAUserActsAsTheCurrentUser() {
        // The null user argument is replaced by the current user 1001 in the remote call.
        Map<String, Object> out = call("{}", "kd.sihc.soebs.business.application.external.activity.ActivityFlowExternalService",
                "consentTask", "[77,null,'ok']");
        assertEquals("[{call=hrcs/IHRCSActivityService.consentTask, args=[77, 1001, ok]}]", out.get("remote").toString());
    }
}
