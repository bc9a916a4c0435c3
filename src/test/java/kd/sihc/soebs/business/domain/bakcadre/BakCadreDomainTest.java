/*
 * Checks two things, each run through RunSupport.call on inline JSON. The first is the standard
 * add strategy that sorts persons into a new reserve-cadre file or a new version of their current
 * one. The second is the research-task service, whose save, update, finish, link and restart steps
 * each run against a fresh TASKS call and are read back by row id.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import static kd.sihc.soebs.business.RunSupport.row;
import static kd.sihc.soebs.business.RunSupport.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** The add-strategy extension point and the research-task persistence. */
class BakCadreDomainTest {

    /**
     * Tasks 101 and 102 belong to plan 9 and task 103 to plan 10. Only task 102 has an end date,
     * so the finish step can show that an existing date is kept.
     */
    private static final String TASKS = "{'soebs_researchtask':["
            + "{'id':101,'researchplan':{'$ref':'soebs_researchplan','id':9},'taskstatus':'1'},"
            + "{'id':102,'researchplan':{'$ref':'soebs_researchplan','id':9},'taskstatus':'1','taskenddate':'2024-03-01'},"
            + "{'id':103,'researchplan':{'$ref':'soebs_researchplan','id':10},'taskstatus':'1'}]}";

    private static Map<String, Object> task(String method, String args) {
        return call(TASKS, ResearchTaskDomainService.class.getName(), method, args);
    }

    @Test
    void personWithAReserveFileGetsANewVersionOfItAndOneWithoutANewFileInInputOrder() {
        Map<String, Object> out = call("{'hrpi_person':[{'id':1,'personindexid':11},{'id':2,'personindexid':12}],"
                + "'soebs_bakcadrefile':[{'id':201,'boid':201,'person':{'$ref':'hrpi_person','id':1},'iscurrentversion':'1'}]}",
                StdBakCadreAddStrategyService.class.getName(), "calculateAddStrategy", "[[{'$entity':'soecadm_bakcadre','person':"
                + "{'$ref':'hrpi_person','id':2}},{'$entity':'soecadm_bakcadre','person':{'$ref':'hrpi_person','id':1}}]]");
        // Person 2 has no file and gets NEW. Person 1's current file 201 gets ADDVERSION. The
        // output follows input order, not person id.
        assertEquals("[{cadre=null, personId=2, strategy=NEW}, {cadre={id=201, boid=201, person=1, iscurrentversion=1}, personId=1, strategy=ADDVERSION}]",
                String.valueOf(out.get("result")));
    }

    @Test
    void researchTasksAreSavedUpdatedFinishedLinkedAndRestarted() {
        Map<String, Object> out = task("saveResearchTasks", "[[{'$entity':'soebs_researchtask','researchplan':9,'taskstatus':'0'}]]");
        // The saved task is added as a fourth row.
        assertEquals(4, ((java.util.List<?>) ((Map<?, ?>) out.get("store")).get("soebs_researchtask")).size());
        out = task("updateTasks", "[[{'$entity':'soebs_researchtask','id':103,'researchplan':10,'taskstatus':'2'}]]");
        assertEquals("2", row(out, "soebs_researchtask", 103).get("taskstatus"));
        // APPROVED sets status 3 and fills the end date only where none exists: task 101 gets one,
        // while task 102 keeps 2024-03-01.
        out = task("updateTaskStatus", "[[101,102],'APPROVED']");
        assertEquals("3", row(out, "soebs_researchtask", 101).get("taskstatus"));
        assertNotNull(row(out, "soebs_researchtask", 101).get("taskenddate"));
        assertEquals("2024-03-01 00:00:00", row(out, "soebs_researchtask", 102).get("taskenddate"));
        out = task("batchUpdateReportapprWhenSaveOrSubmit", "['RA-2',556,[101,102]]");
        assertEquals("RA-2", row(out, "soebs_researchtask", 102).get("reportapprbillno"));
        out = task("updateReportapprWhenSaveOrSubmit", "['RA-1',555,101]");
        assertEquals(555L, row(out, "soebs_researchtask", 101).get("reportapprid"));
        // Only tasks of plan 9 get the restart date; task 103 of plan 10 stays null.
        out = task("updateTasksStartDateByPlanId", "[9,'2024-05-01']");
        assertEquals("2024-05-01", row(out, "soebs_researchtask", 102).get("restartdate"));
        assertEquals(null, row(out, "soebs_researchtask", 103).get("restartdate"));
    }

    @Test
    void anEmptyIdListOrAnUnknownTaskChangesNothing() {
        assertEquals(null, task("updateTaskStatus", "[[],'APPROVED']").get("store"));
        // Task id 999 matches no row, so nothing is stored.
        assertEquals(null, task("updateReportapprWhenSaveOrSubmit", "['RA-1',555,999]").get("store"));
    }
}
