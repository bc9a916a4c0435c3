/*
 * Checks SIHCBizCommConsumer by handing RunSupport an empty data set plus one message. Each case
 * reads the acked entry and any stored soeeopt_bill row.
 */
package kd.sihc.soebs.business.mq;

import static kd.sihc.soebs.business.RunSupport.call;
import static kd.sihc.soebs.business.RunSupport.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Map;

import org.junit.jupiter.api.Test;

class SIHCBizCommConsumerTest {

    private static Map<String, Object> consume(String message) {
        // The class name and the raw message text are placed into the call spec that RunSupport
        // receives.
        return call("{}", "'class':'" + SIHCBizCommConsumer.class.getName() + "','message':" + message);
    }

    @Test
    void aFlowMessageCreatesTheActivityBillAndIsAcked() {
        // A message with all three ids and bindBizKey soeeopt_bill is acked as [1]. The new bill
        // copies bizBillId 33, instanceId 22 and activityId 11.
        Map<String, Object> out = consume("{'activityId':11,'instanceId':22,'bizBillId':33,'sla':0,'bindBizKey':'soeeopt_bill'}");
        assertEquals("[1]", String.valueOf(out.get("acked")));
        Map<String, Object> bill = stored(out, "soeeopt_bill").get(0);
        assertEquals(33L, ((Number) bill.get("bizbillid")).longValue());
        assertEquals(22L, ((Number) bill.get("instanceid")).longValue());
        assertEquals(11L, ((Number) bill.get("activityid")).longValue());
    }

    @Test
    void aMessageWithoutItsIdsOrWithAnotherKeyIsAckedWithoutABill() {
        // A message missing bizBillId, or one bound to another key, is still acked, but makes no
        // remote call.
        Map<String, Object> noBill = consume("{'activityId':11,'instanceId':22,'sla':0,'bindBizKey':'soeeopt_bill'}");
        Map<String, Object> otherKey = consume("{'activityId':11,'instanceId':22,'bizBillId':33,'sla':0,'bindBizKey':'soecadm_x'}");
        for (Map<String, Object> out : new Map[]{noBill, otherKey}) {
            assertEquals("[1]", String.valueOf(out.get("acked")));
            assertFalse(out.containsKey("remote"));
        }
    }

    @Test
    void aMessageWithoutAnSlaOrWithALongOneStillCreatesTheBill() {
        // An absent sla, or 3000000000, which is above the int maximum of 2147483647, must not
        // stop the bill from being created.
        for (String sla : new String[]{"", "'sla':3000000000,"}) {
            Map<String, Object> out = consume("{'activityId':11,'instanceId':22,'bizBillId':33," + sla + "'bindBizKey':'soeeopt_bill'}");
            assertEquals("[1]", String.valueOf(out.get("acked")));
            assertEquals(33L, ((Number) stored(out, "soeeopt_bill").get(0).get("bizbillid")).longValue());
        }
    }
}
