package kd.sihc.soebs.business.queryservice;

import static kd.sihc.soebs.business.RunSupport.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ConfigAndSnapQueryTest {

    private static Object call(String data, String type, String method, String args) {
        return run("{'data':" + data + ",'call':{'class':'kd.sihc.soebs.business.queryservice." + type
                + "','method':'" + method + "','args':" + args + "}}").get("result");
    }

    @Test
    void cadreConfigurationIsReadFromItsRecordWithDefaultsWithout() {
        String config = "{'soebs_resumeversionconfig':[{'id':1875413080259702784,'trackempinfo':true,'editordaterule':'1'}]}";
        assertEquals(true, call(config, "CadreInfoConfQueryService", "isTrackEmpInfo", "[]"));
        assertEquals("1", call(config, "CadreInfoConfQueryService", "getPrimayPostApprovalTimeRule", "[]"));
        assertEquals(false, call("{}", "CadreInfoConfQueryService", "isTrackEmpInfo", "[]"));
        assertEquals("0", call("{}", "CadreInfoConfQueryService", "getPrimayPostApprovalTimeRule", "[]"));
    }

    @Test
    void reserveCadreSnapshotExistsOnlyForItsEmployee() {
        String snaps = "{'soebs_bakcadrefilesnap':[{'id':1,'employee':{'$ref':'hrpi_employee','id':77}}]}";
        assertEquals(true, call(snaps, "BakCadreFileSnapQueryService", "existBakCadreFileSnapByEmpId", "[77]"));
        assertEquals(false, call(snaps, "BakCadreFileSnapQueryService", "existBakCadreFileSnapByEmpId", "[78]"));
    }
}
