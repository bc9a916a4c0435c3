/*
 * Runs three scheduled tasks through RunSupport.call against small tables and checks the stored
 * rows afterwards. The cases cover copying person names into cadre files and recomputing ages,
 * widening an old permission grant into two new ones, and filling empty begin-service dates before
 * switching the schedule off. Expected ages are computed with Period.between at run time, so the
 * assertions hold on any day.
 */
package kd.sihc.soebs.business.task;

import static kd.sihc.soebs.business.RunSupport.row;
import static kd.sihc.soebs.business.RunSupport.call;
import static kd.sihc.soebs.business.RunSupport.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.Period;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ScheduledTasksTest {

    @Test
    void nameAndAgeRefreshCopiesPersonsAndComputesAges() {
        // File 5 is current and file 6 shares boid 5 as history. Only the current one may take the
        // person's name and number. Rows 8 and 9 have birthdays and stored ages, and appremperson
        // 10 has a birthyear while 11 has none.
        Map<String, Object> out = call("{'hrpi_person':[{'id':1,'name':'Li Lei','number':'E001'}],"
                + "'soebs_cadrefile':[{'id':5,'boid':5,'person':{'$ref':'hrpi_person','id':1},'name':'old','number':'X',"
                + "  'businessstatus':'1','initstatus':'2','iscurrentversion':'1'},"
                + " {'id':6,'boid':5,'person':{'$ref':'hrpi_person','id':1},'name':'old','number':'X',"
                + "  'businessstatus':'1','initstatus':'2','iscurrentversion':'0'}],"
                + "'soecs_cafilenontsprop':[{'id':8,'initstatus':'2','birthday':'1980-05-01','age':1},"
                + " {'id':9,'initstatus':'2','birthday':'2999-01-01','age':7}],"
                + "'soecs_appremperson':[{'id':10,'birthyear':'1990-01-01','age':0},{'id':11,'age':3}]}",
                "'class':'" + CadreFileNameNumUpdateTask.class.getName() + "'");
        assertEquals("Li Lei", row(out, "soebs_cadrefile", 5).get("name"));
        assertEquals("E001", row(out, "soebs_cadrefile", 5).get("number"));
        assertEquals("old", row(out, "soebs_cadrefile", 6).get("name"));
        // Whole years from the birthday to today, the same figure the task is expected to store.
        int age = Period.between(LocalDate.of(1980, 5, 1), LocalDate.now()).getYears();
        assertEquals(age, ((Number) row(out, "soecs_cafilenontsprop", 8).get("age")).intValue());
        // a birthday in the future gives no negative age: the stored one stays
        assertEquals(7, ((Number) row(out, "soecs_cafilenontsprop", 9).get("age")).intValue());
        assertEquals(Period.between(LocalDate.of(1990, 1, 1), LocalDate.now()).getYears(),
                ((Number) row(out, "soecs_appremperson", 10).get("age")).intValue());
        // Row 11 has no birthyear, so its stored age of 3 is kept.
        assertEquals(3, ((Number) row(out, "soecs_appremperson", 11).get("age")).intValue());
    }

    @Test
    void permissionUpgradeGivesHoldersOfAnOldGrantTheNewOnes() {
        // One grant for user 1001 on soecadm_motion in org 100. Afterwards the table must hold
        // grants for the same user, app, entity and org under two other permission items.
        Map<String, Object> out = call("{'standin_perm':[{'id':1,'user':1001,'app':'soecadm','entity':'soecadm_motion',"
                + "'permitem':'32=9TZVHD=Y1','org':100}]}", "'class':'" + PermUpdateInsensibleTask.class.getName() + "'");
        // The checks match each stored map's toString text, so they depend on the fields printing
        // in this order.
        String grants = String.valueOf(stored(out, "standin_perm"));
        assertTrue(grants.contains("user=1001, app=soecadm, entity=soecadm_motion, permitem=4O+L5O=20WIO, org=100"));
        assertTrue(grants.contains("user=1001, app=soecadm, entity=soecadm_motion, permitem=4O+L12LL0ZES, org=100"));
    }

    @Test
    void beginServiceDateFillsOnlyEmptyDatesAndSwitchesTheScheduleOff() {
        // Rows 1 and 2 give persons 1 and 2 their begin-service dates. Cadre row 8 has none, row 9
        // has its own date and row 10 belongs to person 3, who has no source row. The schedule row
        // starts with status '1'.
        Map<String, Object> out = call("{'hrpi_pernontsprop':[{'id':1,'person':{'$ref':'hrpi_person','id':1},'beginservicedate':'2001-07-01','iscurrentversion':'1'},"
                + " {'id':2,'person':{'$ref':'hrpi_person','id':2},'beginservicedate':'2005-07-01','iscurrentversion':'1'}],"
                + "'soecs_cafilenontsprop':[{'id':8,'person':{'$ref':'hrpi_person','id':1},'iscurrentversion':'1','initstatus':'2','beginservicedate':null},"
                + " {'id':9,'person':{'$ref':'hrpi_person','id':2},'iscurrentversion':'1','initstatus':'2','beginservicedate':'2010-01-01'},"
                + " {'id':10,'person':{'$ref':'hrpi_person','id':3},'iscurrentversion':'1','initstatus':'2'}],"
                + "'sch_schedule':[{'id':'4RF8Q=EIUFSO','status':'1'}]}", "'class':'" + UpdateBeginServiceDateTask.class.getName() + "'");
        // Row 8 takes person 1's date with a midnight time. Row 9 keeps its own date rather than
        // person 2's, row 10 stays null and the schedule ends with status '0'.
        assertEquals("2001-07-01 00:00:00", row(out, "soecs_cafilenontsprop", 8).get("beginservicedate"));
        assertEquals("2010-01-01 00:00:00", row(out, "soecs_cafilenontsprop", 9).get("beginservicedate"));
        assertNull(row(out, "soecs_cafilenontsprop", 10).get("beginservicedate"));
        assertEquals("0", stored(out, "sch_schedule").get(0).get("status"));
    }
}
