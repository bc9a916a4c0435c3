/*
 * Exercises AppEdiFormDomainServiceImp, which keeps appointment approval forms (soebs_appediform)
 * in step with their appointment bill as its status changes, the bill is deleted or ended, or its
 * permission orgs change. Forms are found by billno, or by billid for the permission methods.
 * Resource '1' marks an application form and '2' an outsider form, matched to an ended bill
 * through its outsider value. Each test runs one method against DATA and reads written rows back
 * through row and stored. A missing "store" entry means nothing was written.
 */
package kd.sihc.soebs.business.domain.appointeditor;

import static kd.sihc.soebs.business.RunSupport.row;
import static kd.sihc.soebs.business.RunSupport.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.sihc.soebs.business.RunSupport;

class AppEdiFormDomainServiceImpTest {

    /** Application form 101 (bill AR-1, id 9001), application form 102 (AR-2) and the outsider form 201 of person 2. */
    static final String DATA = "{'soebs_appediform':["
            + "{'id':101,'billno':'AR-1','billid':9001,'resource':'1','datavertype':'1','datastatus':'1','appremstatus':'B',"
            + "'username':'Zhang San','outsider':1,'org':{'$ref':'bos_org','id':300},'authorityentry':[{'id':11,'authorg':500}]},"
            + "{'id':102,'billno':'AR-2','resource':'1','datavertype':'1','datastatus':'1','appremstatus':'C',"
            + "'username':'Li Si','telephone':'138','org':{'$ref':'bos_org','id':300}},"
            + "{'id':201,'resource':'2','datavertype':'1','datastatus':'1','outsider':2,'username':'Li Si','telephone':'139',"
            + "'creator':8,'org':{'$ref':'bos_org','id':310}}],"
            + "'hrpi_personuserrel':[{'id':61,'user':1001,'person':50}],"
            + "'hrpi_empposorgrel':[{'id':71,'adminorg':{'$ref':'haos_adminorghr','id':401},'isprimary':'1'}],"
            + "'hspm_ermanfile':[{'id':81,'person':50,'iscurrentversion':'1','datastatus':'1','businessstatus':'1',"
            + "'empposrel':{'$ref':'hrpi_empposorgrel','id':71},'org':{'$ref':'bos_org','id':400}}],"
            + "'soebs_coderule':[{'id':91,'entity':'soebs_appfileversion','prefix':'BB','seriallength':4,'lastserial':7}],"
            + "'bos_user':[{'id':1001,'name':'Wang Wu'}]}";

    static Map<String, Object> call(String method, String args) {
        return RunSupport.call(DATA, AppEdiFormDomainServiceImp.class.getName(), method, args);
    }

    static Map<String, Object> form(Map<String, Object> out, long id) {
        return row(out, "soebs_appediform", id);
    }

    @SuppressWarnings("unchecked")
    static List<Object> authOrgs(Map<String, Object> out) {
        return ((List<Map<String, Object>>) form(out, 101).get("authorityentry")).stream()
                .map(r -> r.get("authorg")).collect(Collectors.toList());
    }

    @Test
    void billStatusReachesTheApplicationForm() {
        // Status D also sets datastatus to '0', and status C sets it back to '1', as the second
        // call shows.
        Map<String, Object> out = call("updateProcessByAppremStatus", "['AR-1','D']");
        assertEquals("D", form(out, 101).get("appremstatus"));
        assertEquals("0", form(out, 101).get("datastatus"));
        assertEquals("1", form(call("updateProcessByAppremStatus", "['AR-1','C']"), 101).get("datastatus"));
    }

    @Test
    void deletedBillIsUnlinked() {
        // Deleting the bill clears billno and appremstatus to empty strings and marks the form
        // inactive with datastatus '0'.
        Map<String, Object> form = form(call("updateProcessByAppremDel", "['AR-1']"), 101);
        assertEquals("", form.get("billno"));
        assertEquals("", form.get("appremstatus"));
        assertEquals("0", form.get("datastatus"));
    }

    @Test
    void unknownBillChangesNothing() {
        // An unknown bill number makes all three methods return without writing anything.
        assertNull(call("updateProcessByAppremStatus", "['AR-9','C']").get("store"));
        assertNull(call("updateProcessByAppremDel", "['AR-9']").get("store"));
        assertNull(call("updateOuterByAppremEnd", "['AR-9',1001,7]").get("store"));
    }

    @Test
    void endedBillWithoutOutsiderFormGivesANewOneInTheCreatorsOrgs() {
        // Outsider 1 has no resource '2' form, so a fourth row is appended. It copies the username
        // and sets status C, and it takes org 400 and admin org 401 from user 1001's employee
        // file, reached through hrpi_personuserrel.
        Map<String, Object> out = call("updateOuterByAppremEnd", "['AR-1',1001,1]");
        assertEquals(4, stored(out, "soebs_appediform").size());
        // The application form itself stays resource '1'.
        assertEquals("1", form(out, 101).get("resource"));
        Map<String, Object> outsider = stored(out, "soebs_appediform").get(3);
        assertEquals(Arrays.asList("2", "C", "Zhang San", 400L, 401L), Arrays.asList(outsider.get("resource"),
                outsider.get("appremstatus"), outsider.get("username"), outsider.get("org"), outsider.get("belongadminorg")));
    }

    @Test
    void endedBillArchivesAndOverwritesTheOutsiderForm() {
        // Outsider 2 matches form 201. That form takes telephone 138 and bill AR-2 from form 102
        // but keeps its own org 310 and creator 8.
        Map<String, Object> out = call("updateOuterByAppremEnd", "['AR-2',1001,2]");
        Map<String, Object> outsider = form(out, 201);
        assertEquals(Arrays.asList("2", "138", "AR-2", 310L, 8L), Arrays.asList(outsider.get("resource"),
                outsider.get("telephone"), outsider.get("billno"), outsider.get("org"), outsider.get("creator")));
        // Before the overwrite, the old content of form 201 (telephone 139) is stored as a fourth
        // row with datavertype '2'. Its number is BB followed by the next serial, 7 + 1 padded to
        // four digits, and its description is the name of user 1001 followed by fixed text.
        Map<String, Object> archive = stored(out, "soebs_appediform").get(3);
        assertEquals(Arrays.asList("2", "139", "BB0008", "Wang Wu更新外部人员任免审批表前，系统自动存档业务版本。"),
                Arrays.asList(archive.get("datavertype"), archive.get("telephone"), archive.get("number"), archive.get("description")));
        // Taking the archive number advances the code rule's lastserial from 7 to 8.
        assertEquals(8L, row(out, "soebs_coderule", 91).get("lastserial"));
    }

    @Test
    void permissionOrgsAreReplacedWithoutZeros() {
        // Replacement drops zero ids, so [0,600,601] leaves 600 and 601 and sets useauthorg to
        // '1'. [0] leaves an empty list and useauthorg '0'.
        Map<String, Object> out = call("updateProcessPermitByApprem", "[9001,[0,600,601]]");
        assertEquals(Arrays.asList(600L, 601L), authOrgs(out));
        assertEquals("1", form(out, 101).get("useauthorg"));
        out = call("updateProcessPermitByApprem", "[9001,[0]]");
        assertEquals(Arrays.asList(), authOrgs(out));
        assertEquals("0", form(out, 101).get("useauthorg"));
    }

    @Test
    void permissionOrgIsAddedOnceAndZeroIsIgnored() {
        // Adding 600 appends it after the existing 500. Adding 500 again leaves the list
        // unchanged, and adding 0 writes nothing at all.
        Map<String, Object> out = call("updateProcessPermitByAppremAuthAdd", "[9001,600]");
        assertEquals(Arrays.asList(500L, 600L), authOrgs(out));
        assertEquals("1", form(out, 101).get("useauthorg"));
        assertEquals(Arrays.asList(500L), authOrgs(call("updateProcessPermitByAppremAuthAdd", "[9001,500]")));
        assertNull(call("updateProcessPermitByAppremAuthAdd", "[9001,0]").get("store"));
    }
}
