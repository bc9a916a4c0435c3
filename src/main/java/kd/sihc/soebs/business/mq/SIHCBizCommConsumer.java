package kd.sihc.soebs.business.mq;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;

/**
 * 队列消费者，生成流程活动单据
 */
public class SIHCBizCommConsumer implements MessageConsumer {
    private static final Log LOG = LogFactory.getLog(SIHCBizCommConsumer.class);

    private static final String ACTIVITY_ID = "activityId";
    private static final String INSTANCE_ID = "instanceId";
    private static final String BIZ_BILL_ID = "bizBillId";
    private static final String BIND_BIZ_KEY = "bindBizKey";
    private static final String SLA = "sla";

    private static final String SIHC = "sihc";
    private static final String SOEEOPT = "soeeopt";

    public SIHCBizCommConsumer() {
    }

    @Override
    public void onMessage(Object message, String messageId, boolean resend, MessageAcker messageAcker) {
        // 解析参数
        Map messageObj = HRJSONUtils.convertJSONObjectToMap(message);
        // The message is read as a map; the three ids and the sla are read as Long and stay null
        // when the key is absent.
        Long activityId = HRJSONUtils.getLongValOfCustomParam(messageObj.get(ACTIVITY_ID));
        Long instanceId = HRJSONUtils.getLongValOfCustomParam(messageObj.get(INSTANCE_ID));
        Long bizBillId = HRJSONUtils.getLongValOfCustomParam(messageObj.get(BIZ_BILL_ID));
        Long sla = HRJSONUtils.getLongValOfCustomParam(messageObj.get(SLA));
        Object bindBizKey = messageObj.get(BIND_BIZ_KEY);
        // 参数校验
        if (bindBizKey == null || activityId == null || instanceId == null || bizBillId == null) {
            // A message missing any of these fields can never be processed: it is acked and dropped.
            messageAcker.ack(messageId);
            return;
        }
        String bizKey = String.valueOf(bindBizKey);
        // 判断是否SIHC业务
        if (!bizKey.startsWith(SOEEOPT)) {
            // Only bind keys starting with soeeopt are handled; other keys are acked and dropped.
            messageAcker.ack(messageId);
            return;
        }
        // 生成流程单据
        DynamicObject activityDo = (DynamicObject) DispatchServiceHelper.invokeBizService(SIHC, SOEEOPT, "IActivityService",
                "generateActivityBill", new Object[]{bizKey, bizBillId, instanceId, activityId});
        // A null bill is only logged; the message is still acknowledged below.
        if (activityDo == null) {
            LOG.error("SIHCBizCommConsumer.onMessage fail, bizKey : {},  bizBillId : {}", bizKey, bizBillId);
        }
        // 告诉mq处理完成
        messageAcker.ack(messageId);
    }
}
