/*
 * Checks that the cadre configuration service reads its flags from the config record and falls
 * back to defaults without one. It also checks that the snapshot query matches only the employee a
 * snapshot refers to.
 */
package kd.sihc.soebs.business.queryservice;

import static kd.sihc.soebs.business.RunSupport.call;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ConfigAndSnapQueryTest {

    @Test
    void cadreConfigurationIsReadFromItsRecordWithDefaultsWithout() {
        // With the record, isTrackEmpInfo is true and the rule is '1'. An empty data set gives
        // false and '0'.
        String config = "{'soebs_resumeversionconfig':[{'id':1875413080259702784,'trackempinfo':true,'editordaterule':'1'}]}";
        String conf = CadreInfoConfQueryService.class.getName();
        assertEquals(true, call(config, conf, "isTrackEmpInfo", "[]").get("result"));
        assertEquals("1", call(config, conf, "getPrimayPostApprovalTimeRule", "[]").get("result"));
        assertEquals(false, call("{}", conf, "isTrackEmpInfo", "[]").get("result"));
        assertEquals("0", call("{}", conf, "getPrimayPostApprovalTimeRule", "[]").get("result"));
    }

    @Test
    void reserveCadreSnapshotExistsOnlyForItsEmployee() {
        // Only employee 77 has a snapshot, so 78 yields false.
        String snaps = "{'soebs_bakcadrefilesnap':[{'id':1,'employee':{'$ref':'hrpi_employee','id':77}}]}";
        String snap = BakCadreFileSnapQueryService.class.getName();
        assertEquals(true, call(snaps, snap, "existBakCadreFileSnapByEmpId", "[77]").get("result"));
        assertEquals(false, call(snaps, snap, "existBakCadreFileSnapByEmpId", "[78]").get("result"));
    }
}
