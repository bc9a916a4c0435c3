/*
 * Checks CadreFileQueryService against one data set of orgs, persons, five cadre-file rows and a
 * permission grant. ids() sends each method with its args and optional parameter types, then
 * reduces the answer to an id, a list of ids or the raw value. The rows differ in one status each,
 * so every expected list shows which statuses a query filters out.
 */
package kd.sihc.soebs.business.queryservice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.sihc.soebs.business.RunSupport;

class CadreFileQueryServiceTest {

    /**
     * Gives a row whose boid equals its id, with effective statuses, manage org 100 and org 100.
     * more is appended after the defaults and repeats a key such as boid or businessstatus with
     * another value.
     */
    static String file(int id, int person, int employee, int adminorg, String more) {
        return "{'id':" + id + ",'boid':" + id + ",'person':{'$ref':'hrpi_person','id':" + person + "},'employee':" + employee + ",'adminorg':{'$ref':"
                + "'haos_adminorghr','id':" + adminorg + "},'manageorg':{'$ref':'haos_adminorghr','id':100},'org':100,"
                + "'businessstatus':'1','datastatus':'1','initstatus':'2','iscurrentversion':'1'" + more + "}";
    }

    /**
     * 50 is person 1's effective file in batch 7, and 52 is its non-current version. 51 has
     * business status '0', 53 data status '-1' and 54 data status '0', all for person 2. The grant
     * gives user 1001 rights on soebs_cadrefile in org 100.
     */
    static final String DATA = "{'haos_adminorghr':[{'id':10,'structlongnumber':'001'},{'id':11,'structlongnumber':'001!002'},"
            + "{'id':100,'name':'集团'}],'hrpi_person':[{'id':1,'name':'张伟','number':'E001','personindexid':11},"
            + "{'id':2,'name':'李娜','number':'E002','personindexid':12}],'soebs_cadrefile':[" + file(50, 1, 21, 10, ",'initbatch':7")
            + "," + file(51, 2, 22, 11, ",'businessstatus':'0'") + "," + file(52, 1, 21, 10, ",'boid':50,'iscurrentversion':'0'") + ","
            + file(53, 2, 22, 11, ",'datastatus':'-1'") + "," + file(54, 2, 22, 11, ",'datastatus':'0'") + "],"
            + "'standin_perm':[{'user':1001,'app':'soecadm','entity':'soebs_cadrefile','permitem':'47150e89000000ac','org':100}]}";

    @SuppressWarnings("unchecked")
    static Object ids(String method, String args, String... types) {
        // types is sent as null when none are given, and as a string array otherwise. Only the
        // employee-id query passes java.util.List.
        Object result = RunSupport.call(DATA, "'class':'" + CadreFileQueryService.class.getName() + "','method':'" + method + "','args':"
                + args + ",'types':" + (types.length == 0 ? "null" : "['" + String.join("','", types) + "']")).get("result");
        // A single row becomes its id and a list of rows becomes their ids. Booleans, null and
        // empty lists pass through unchanged.
        if (result instanceof Map) {
            return ((Map<String, Object>) result).get("id");
        }
        return result instanceof List && !((List<?>) result).isEmpty() && ((List<?>) result).get(0) instanceof Map
                ? ((List<Map<String, Object>>) result).stream().map(r -> r.get("id")).collect(Collectors.toList()) : result;
    }

    @Test
    void cadreFilesByOrgPersonEmployeeBatchAndPermission() {
        assertEquals(Arrays.asList(50L), ids("queryCadreFilesByOrgId", "['001',100,false]"));
        assertEquals(Arrays.asList(50L), ids("queryCadreFilesByOrgName", "['001','集团',true]"));
        assertEquals(51L, ids("queryCadreFileByPersonPid", "[12]"));
        // Person queries drop non-current row 52 and data status '-1' row 53 but keep 54 with data
        // status '0'. The employee query for 22 likewise yields 51 and 54.
        assertEquals(Arrays.asList(50L, 51L, 54L), ids("queryCadreFilesByPersonIds", "[[1,2]]"));
        assertEquals(Arrays.asList(51L, 54L), ids("queryCadreFilesByEmployeeIds", "[[22]]", "java.util.List"));
        assertEquals(50L, ids("getCadreByPerson", "[1]"));
        assertEquals(Arrays.asList(50L), ids("getCadreByBatchNumber", "[7]"));
        assertEquals(Arrays.asList(51L, 54L), ids("getPerCadre", "['E002','李娜']"));
        assertEquals(false, ids("isChangeManageOrg", "[51]"));
        // The change check answers true for entity soebs_cadrefile and false for an empty entity
        // name, with the same id 51.
        assertEquals(true, ids("getCadreFileChanged", "['soebs_cadrefile',51]"));
        assertEquals(false, ids("getCadreFileChanged", "['',51]"));
    }

    @Test
    void effectiveFilesAreCurrentWithDataStatusOneAndTheOrgQueryAlsoNeedsBusinessStatus() {
        // Effective means current with data status '1', so 54 drops out here. Person 2's only such
        // file, 51, has business status '0' and is absent from the person-id and org queries.
        assertEquals(Arrays.asList(50L, 51L), ids("queryCadreFilesByPersonIdsEffect", "[[1,2]]"));
        assertEquals(Arrays.asList(1L), ids("getPersonIdsWithEffectiveCadreFiles", "[]"));
        assertEquals(Arrays.asList(50L), ids("queryCadreFiles", "['001',null,true]"));
    }
}
