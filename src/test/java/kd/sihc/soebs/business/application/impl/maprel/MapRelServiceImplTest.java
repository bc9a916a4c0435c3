/*
 * Exercises getMappingObjList, which maps a soecadm_motion bill onto every target form of a
 * mapping rule picked by its number. map writes the rule, one soebs_mapreltgt row per target form
 * and one soebs_maprelfld row per source>target field pair next to the sample motion and two
 * persons. It then calls the service with the rule number and either a bill id (Long), a bill
 * number (String) or an unsaved object (DynamicObject). result, targets and jobs pull out the
 * success flag, the target list of one form and the one-letter jobs of an entry. Which rows
 * survive pruning can therefore be read as a string such as "AD".
 */
package kd.sihc.soebs.business.application.impl.maprel;

import static kd.sihc.soebs.business.RunSupport.call;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MapRelServiceImplTest {

    private static final String MOTION = "{'id':100,'billno':'M1','person':{'$ref':'hrpi_person','id':1},"
            + "'mmotionrentry':[{'id':101,'job':'A','rmotionconclusion':'1','misremjob':'1'},{'id':102,'job':'B','rmotionconclusion':'0'},"
            + "{'id':103,'job':'C','misremjob':'0'},{'id':104,'job':'D'}],"
            + "'soecadm_motmeetpjcard':[{'id':110,'mmeetpsubentry':[{'id':111,'job':'E','motionconclusion':'1'},{'id':112,'job':'F','motionconclusion':'0'}]},"
            + "{'id':120,'mmeetpsubentry':[{'id':121,'job':'G','motionconclusion':'0'}]},{'id':130,'mmeetpsubentry':[{'id':131,'job':'H'}]}],"
            + "'soecadm_recrescard':[{'id':140,'rrecsubentry':[{'id':141,'job':'I','conclusion':'0'},{'id':142,'job':'J','conclusion':'1'}]},"
            + "{'id':150,'rrecsubentry':[{'id':151,'job':'K','conclusion':'0'}]}]}";

    /**
     * Fixed part of the call descriptor; map appends the parameter types and the arguments.
     */
    private static final String MAPPING = "'class':'" + MapRelServiceImpl.class.getName() + "','method':'getMappingObjList',";

    /** Runs getMappingObjList with a rule over soecadm_motion; targets are "form:src>tgt;src>tgt|form:...". */
    private static Map<String, Object> map(String number, String targets, String type, String arg) {
        StringBuilder tgts = new StringBuilder();
        StringBuilder flds = new StringBuilder();
        // Target ids start at 11, and each target's field rows are numbered from ten times its id
        // plus one. For example target 11 gets fields 111 and 112 and target 12 gets 121, so ids
        // stay unique while a target has at most nine fields.
        int id = 10;
        for (String target : targets.split("\\|")) {
            String[] parts = target.split(":");
            // Each target row points back to rule row 1 through a $ref, which is how the service
            // finds a rule's targets.
            tgts.append(",{'id':").append(++id).append(",'maprel':{'$ref':'soebs_maprel','id':1},'tgtform':'").append(parts[0]).append("'}");
            int fldId = id * 10;
            for (String fld : parts[1].split(";")) {
                String[] st = fld.split(">");
                flds.append(",{'id':").append(++fldId).append(",'mapreltgt':{'$ref':'soebs_mapreltgt','id':").append(id)
                        .append("},'srcfield':'").append(st[0]).append("','tgtfield':'").append(st[1]).append("'}");
            }
        }
        // substring(1) drops the comma written before every row, so a targets spec needs at least
        // one form and one field pair.
        return call("{'hrpi_person':[{'id':1,'name':'Li'},{'id':2,'name':'Han'}],"
                + "'soebs_maprel':[{'id':1,'number':'" + number + "','srcform':'soecadm_motion'}],"
                + "'soebs_mapreltgt':[" + tgts.substring(1) + "],'soebs_maprelfld':[" + flds.substring(1) + "],"
                + "'soecadm_motion':[" + MOTION + "]}", MAPPING + "'types':['String','" + type + "'],'args':['" + number + "'," + arg + "]");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> result(Map<String, Object> out) {
        return (Map<String, Object>) out.get("result");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> targets(Map<String, Object> out, String form) {
        Map<String, Object> data = (Map<String, Object>) result(out).get("data");
        return ((Map<String, List<Map<String, Object>>>) data.get("tgtObjMap")).get(form);
    }

    private static String jobs(Map<String, Object> target, String entry) {
        StringBuilder jobs = new StringBuilder();
        ((List<?>) target.get(entry)).forEach(row -> jobs.append(((Map<?, ?>) row).get("job")));
        return jobs.toString();
    }

    @Test
    void storedBillIsMappedToEachTargetOfTheRuleAndAnUnknownRuleFails() {
        // Two targets separated by '|': soecadm_demrec takes billno and person from the header,
        // and soecadm_announce copies the job of every mmotionrentry row into entryentity.
        String targets = "soecadm_demrec:billno>srcbillno;person>person|soecadm_announce:mmotionrentry.job>entryentity.job";
        Map<String, Object> out = map("appmot_demrec", targets, "Long", "100");
        assertEquals(true, result(out).get("success"));
        Map<String, Object> demRec = targets(out, "soecadm_demrec").get(0);
        assertEquals("M1", demRec.get("srcbillno"));
        assertEquals(1L, ((Number) demRec.get("person")).longValue());
        // Looked up by bill id (Long), the rule does no pruning, so all four flat rows A, B, C and
        // D arrive.
        assertEquals("ABCD", jobs(targets(out, "soecadm_announce").get(0), "entryentity"));
        // With empty data the rule number matches no soebs_maprel row, so the call reports
        // failure.
        assertEquals(false, result(call("{}", MAPPING + "'types':['String','Long'],'args':['appmot_demrec',100]")).get("success"));
    }

    @Test
    void batchRuleGivesOneTargetPerBatchEntryRowOfTheGivenObject() {
        // The source is passed in directly and marked with $entity instead of being stored. Its
        // two batchentry rows point at persons 1 and 2.
        String src = "{'$entity':'soecadm_motion','org':'HQ','batchentry':[{'person':{'$ref':'hrpi_person','id':1},'job':'A'},"
                + "{'person':{'$ref':'hrpi_person','id':2},'job':'B'}]}";
        // A batch rule yields one target per batchentry row. Header fields such as org are
        // repeated in each target, while the row's person and job go into that target only.
        List<Map<String, Object>> apprems = targets(map("batchapprem_appremreg",
                "soecadm_appremreg:org>org;batchentry.person>person;batchentry.job>appentry.job", "DynamicObject", src), "soecadm_appremreg");
        assertEquals(2, apprems.size());
        assertEquals(2L, ((Number) apprems.get(1).get("person")).longValue());
        assertEquals("HQ", apprems.get(1).get("org"));
        assertEquals("B", jobs(apprems.get(1), "appentry"));
    }

    @Test
    void billNoRulesPruneRejectedEntriesAndBuildTheRemovalOrAppointmentReport() {
        // The removal rule drops B (rmotionconclusion '0') and C (misremjob '0') and keeps A and
        // D, which carry '1' or no value. It also sets appremtype to "2".
        Map<String, Object> removal = targets(map("remmot_appremreg", "soecadm_appremreg:mmotionrentry.job>rementry.job", "String", "'M1'"),
                "soecadm_appremreg").get(0);
        assertEquals("AD", jobs(removal, "rementry"));
        assertEquals("2", removal.get("appremtype"));
        // The appointment rule keeps only meeting sub-rows whose motionconclusion is '1'. Of E to
        // H only E remains, and appremtype becomes "1".
        Map<String, Object> appoint = targets(map("appmot_appremreg",
                "soecadm_appremreg:soecadm_motmeetpjcard.mmeetpsubentry.job>appentry.job", "String", "'M1'"), "soecadm_appremreg").get(0);
        assertEquals("E", jobs(appoint, "appentry"));
        assertEquals("1", appoint.get("appremtype"));
        // Looking up by bill number M9 finds no stored motion, so the call fails.
        assertEquals(false, result(map("appmot_appremreg", "soecadm_appremreg:billno>billno", "String", "'M9'")).get("success"));
    }

    @Test
    void recommendationPruningDropsEmptiedCardsWhileMotionToRecommendationKeepsThem() {
        // Card ids are mapped onto cards.job so that the kept cards can be read with jobs like the
        // sub-rows.
        String cards = "soecadm_demrec:soecadm_recrescard.id>cards.job;soecadm_recrescard.rrecsubentry.job>subs.job";
        // Recommendation pruning keeps sub-rows with conclusion '1'. Card 140 keeps J, and card
        // 150 loses its only row K and is dropped as a whole, leaving "140".
        Map<String, Object> demRec = targets(map("appdemrec_appremreg", cards, "String", "'M1'"), "soecadm_demrec").get(0);
        assertEquals("140", jobs(demRec, "cards"));
        assertEquals("J", jobs(demRec, "subs"));
        String meetCards = "soecadm_demrec:soecadm_motmeetpjcard.id>cards.job;soecadm_motmeetpjcard.mmeetpsubentry.job>subs.job";
        // Motion-to-recommendation drops F and G (motionconclusion '0') and keeps H, which has no
        // conclusion. Card 120 stays even though it is left empty, so all three card ids remain.
        Map<String, Object> motion = targets(map("appmot_demrec", meetCards, "String", "'M1'"), "soecadm_demrec").get(0);
        assertEquals("110120130", jobs(motion, "cards"));
        assertEquals("EH", jobs(motion, "subs"));
    }

    @Test
    void annulRuleSharesTheFlatRemovalPruningAndTheOtherOverloadsDoNotPrune() {
        String jobs = "soecadm_appremreg:mmotionrentry.job>rementry.job";
        // The annul rule prunes the flat rows the same way as removal, leaving A and D.
        assertEquals("AD", jobs(targets(map("appdemrec_appremreg_anu", jobs, "String", "'M1'"), "soecadm_appremreg").get(0), "rementry"));
        // The same removal rule looked up by bill id (Long) skips pruning, so all four rows
        // remain.
        assertEquals("ABCD", jobs(targets(map("remmot_appremreg", jobs, "Long", "100"), "soecadm_appremreg").get(0), "rementry"));
    }
}
