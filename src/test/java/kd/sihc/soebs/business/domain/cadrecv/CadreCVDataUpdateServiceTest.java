/*
 * Checks CadreCVDataUpdateService against a person's stored education rows and the cadre form of
 * cadre file 50. The tests cover the comparison flags between a CV and the stored form, the form's
 * family, social-relation and work rows, and the yyyy.MM keys used to merge education records.
 * Every call returns only the method's result.
 */
package kd.sihc.soebs.business.domain.cadrecv;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.sihc.soebs.business.RunSupport;

@SuppressWarnings("unchecked")
class CadreCVDataUpdateServiceTest {

    /**
     * The form's entryentity has memtype 1 and 2 rows plus a nameless memtype 1 row. Its
     * conentryentity holds one contype 1 and one contype 0 row.
     */
    static final String DATA = "{'hrpi_pereduexp':[{'id':3,'person':1,'graduateschool':'人大','major':'会计学','admissiondate':'1993-09-01',"
            + "'gradutiondate':'1997-07-01','iscurrentversion':'1'},{'id':4,'person':1,'graduateschool':'北大','major':'管理',"
            + "'admissiondate':'2005-09-01','gradutiondate':'2008-07-01','iscurrentversion':'1'}],'hbss_familymemberrel':[{'id':1,"
            + "'name':'妻子'},{'id':2,'name':'舅舅'}],'soebs_appediform':[{'id':5,'cadrefileid':50,'datavertype':'1','resource':'0',"
            + "'conentryentity':[{'contype':'1','constartdate':'1997-07-01'},{'contype':'0','constartdate':'1993-09-01'}],"
            + "'entryentity':[{'memtype':'1','memberrel':{'$ref':'hbss_familymemberrel','id':1},'menname':'李娜','memunit':'一中'},"
            + "{'memtype':'2','memberrel':{'$ref':'hbss_familymemberrel','id':2},'menname':'王强'},{'memtype':'1'}]}]}";

    static Object call(String method, String args) {
        return RunSupport.call(DATA, CadreCVDataUpdateService.class.getName(), method, args).get("result");
    }

    @Test
    void comparisonFlagsWhatTheStoredFormHasThatTheCvLacks() {
        String cv = "{'$entity':'soebs_cadrecv','person':1,'cadrefileid':50,'sfullname':'李娜','sworkunitposition':'一中'}";
        // The CV's name and work unit match the form's family row, so familyentry is false, while
        // the memtype 2 relation is missing from the CV. Work start 1997-07-20 is in the same
        // month as the form's 1997-07-01. The 2005 education row has no match.
        Map<String, Object> flags = (Map<String, Object>) call("getCadreCVCompareResult", "[" + cv + ",[{'startdate':'1997-07-20'}],"
                + "[{'admissiondate':'1993-09-01','gradutiondate':'1997-07-01'}]]");
        Map<String, Object> expected = new HashMap<>();
        expected.put("eduexpentry", true);
        expected.put("workexpentry", false);
        expected.put("familyentry", false);
        expected.put("socialrelentry", true);
        assertEquals(expected, flags);
        // A null CV gives an empty map.
        assertEquals(new HashMap<>(), call("getCadreCVCompareResult", "[null,[],[]]"));
    }

    @Test
    void storedFormRowsAndEducationKeys() {
        // The nameless memtype 1 row is not counted.
        Map<String, Object> members = (Map<String, Object>) call("getFamilyAndSocialRelationByAppEdiForm", "[50]");
        assertEquals(Arrays.asList(1, 1), Arrays.asList(((List<?>) members.get("familyentry")).size(), ((List<?>) members.get("socialrelentry")).size()));
        assertEquals(1, ((List<?>) call("getWorkExpByAppEdiForm", "[50]")).size());
        // A key joins start and end as yyyy.MM: 2010-09-01 and 2014-07-01 give 2010.092014.07. A
        // missing end gives the start alone, and a row without dates gives no key.
        assertEquals(Arrays.asList("2010.092014.07", "2015.09"), call("getEducationWordList", "[[{'admissiondate':'2010-09-01',"
                + "'gradutiondate':'2014-07-01'},{'admissiondate':'2015-09-01'},{}]]"));
        // The given record's key 1993.091997.07 matches stored row 3, so only row 4 is added after
        // it, with school and major joined into sinExperience.
        List<Map<String, Object>> merged = (List<Map<String, Object>>) call("getEducationInfo", "[[{'startDateTime':'1993.09',"
                + "'endDateTime':'1997.07'}],1,['1993.091997.07']]");
        assertEquals(Arrays.asList("1993.09", "2005.09"), Arrays.asList(merged.get(0).get("startDateTime"), merged.get(1).get("startDateTime")));
        assertEquals("北大管理", merged.get(1).get("sinExperience"));
        // a stored record without a graduation date is up to now
        List<Map<String, Object>> open = (List<Map<String, Object>>) RunSupport.call(DATA.replace(",'gradutiondate':'2008-07-01'", ""),
                CadreCVDataUpdateService.class.getName(), "getEducationInfo", "[[],1,[]]").get("result");
        // Row 3 is closed, so it gets "0"; row 4 has had its graduation date removed, so it gets
        // "1".
        assertEquals(Arrays.asList("0", "1"), Arrays.asList(open.get(0).get("upToNow"), open.get(1).get("upToNow")));
    }
}
