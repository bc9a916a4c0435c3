/*
 * Checks three query-service reads against small JSON tables passed to RunSupport.call, comparing
 * the returned ids or rows. ids() reduces a list of rows to their ids in order, so each assertion
 * also fixes the order of the result.
 */
package kd.sihc.soebs.business.queryservice;

import static kd.sihc.soebs.business.RunSupport.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class AppEdiRecQueryTest {

    @SuppressWarnings("unchecked")
    private static List<Object> ids(Object rows) {
        return ((List<Map<String, Object>>) rows).stream().map(r -> r.get("id")).collect(Collectors.toList());
    }

    @Test
    void otherCurrentRecordsOfAPersonAreCadreOnesOrAppointmentsInProcess() {
        // Rows 1 and 2 differ only in id, yet only 2 comes back, so one of the arguments equal to
        // 1 excludes row 1. Row 4 (appremstatus 'C') and row 5 (datavertype '2') are dropped,
        // while row 3 with resource '1' and appremstatus 'B' stays.
        String forms = "{'soebs_appediform':[{'id':1,'personid':1,'datavertype':'1','datastatus':'1','resource':'0'},"
                + "{'id':2,'personid':1,'datavertype':'1','datastatus':'1','resource':'0'},"
                + "{'id':3,'personid':1,'datavertype':'1','datastatus':'1','resource':'1','appremstatus':'B'},"
                + "{'id':4,'personid':1,'datavertype':'1','datastatus':'1','resource':'1','appremstatus':'C'},"
                + "{'id':5,'personid':1,'datavertype':'2','datastatus':'1','resource':'0'}]}";
        assertEquals(Arrays.asList(2L, 3L), ids(call(forms, AppEdiRecQueryService.class.getName(), "queryAppEdiCurPerInfo", "[1,1]")
                .get("result")));
    }

    @Test
    void adminOrgsComeOrderedByLongNumberLength() {
        // The ids are requested as [111,100], but the result puts 100 ('01', length 2) before 111
        // ('01!02!03', length 8).
        String orgs = "{'haos_adminorghr':[{'id':111,'structlongnumber':'01!02!03','iscurrentversion':'1','datastatus':'1'},"
                + "{'id':100,'structlongnumber':'01','iscurrentversion':'1','datastatus':'1'}]}";
        assertEquals(Arrays.asList(100L, 111L), ids(call(orgs, AppEdiRecQueryService.class.getName(), "queryAdminOrgByIds", "[[111,100]]")
                .get("result")));
    }

    @Test
    void outsidersFormByTelephoneAndNameOnlyForItsCurrentVersion() {
        // 601 and 602 share name and telephone; only 601 has datavertype '1'. A different name
        // finds nothing and returns a null result.
        String forms = "{'soebs_outerappediform':[{'id':601,'username':'Zhao','telephone':'137','datastatus':'1','resource':'2','datavertype':'1'},"
                + "{'id':602,'username':'Zhao','telephone':'137','datastatus':'1','resource':'2','datavertype':'2'}]}";
        String outer = OuterAppEdiFormQueryService.class.getName();
        assertEquals(601L, ((Map<?, ?>) call(forms, outer, "queryOneByTelName", "['137','Zhao']").get("result")).get("id"));
        assertNull(call(forms, outer, "queryOneByTelName", "['137','Zhang']").get("result"));
    }
}
