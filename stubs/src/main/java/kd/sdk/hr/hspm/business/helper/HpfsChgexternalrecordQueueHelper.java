/*
 * Stand-in for the personnel SDK's change-record queue: builds one message per person from the
 * rows saved or deleted and the service's answer, and sends it to the in-memory queue (shown under
 * "mq" as queue "hpfs_chgexternalrecord").
 */
package kd.sdk.hr.hspm.business.helper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.sdk.hr.hspm.common.dto.HpfsChgexternalrecordQueueDto;
import kd.sdk.hr.hspm.common.result.HrpiServiceOperateResult;
import standin.Out;

public final class HpfsChgexternalrecordQueueHelper {

    private HpfsChgexternalrecordQueueHelper() {
    }

    /** Sends the message of a saved education record; the certificate rows are among the saved rows. */
    public static void sendCustomerHisNonLineMsgBySavePereduexpinfo(long personId, Map<String, DynamicObjectCollection> rowsByEntity,
            DynamicObjectCollection certRows, HrpiServiceOperateResult result) {
        Map<Long, HpfsChgexternalrecordQueueDto> messages = new HashMap<>(1);
        messages.put(personId, createBatchHisNonLineInsertOrUpdateMsg(personId, rowsByEntity, result, "hspm_pereduexpinfo"));
        mergeRecordAndSend(messages, new HashMap<>(1));
    }

    /** The saved rows' ids, taken from the answer in the order the rows were handed to the save. */
    public static HpfsChgexternalrecordQueueDto createBatchHisNonLineInsertOrUpdateMsg(long personId,
            Map<String, DynamicObjectCollection> rowsByEntity, HrpiServiceOperateResult result, String formKey) {
        HpfsChgexternalrecordQueueDto dto = new HpfsChgexternalrecordQueueDto(personId, formKey);
        List<Long> ids = result.getDataMapForIds();
        int i = 0;
        for (Map.Entry<String, DynamicObjectCollection> entry : rowsByEntity.entrySet()) {
            for (int n = 0; n < entry.getValue().size() && i < ids.size(); n++) {
                dto.add("saved", entry.getKey(), ids.get(i++));
            }
        }
        return dto;
    }

    /** One message per person of the deleted rows. */
    public static Map<Long, HpfsChgexternalrecordQueueDto> createBatchHisNonLineDeleteMsg(DynamicObject[] rows, String entityKey, String formKey) {
        Map<Long, HpfsChgexternalrecordQueueDto> messages = new LinkedHashMap<>();
        for (DynamicObject row : rows) {
            long personId = row.getLong("person.id");
            messages.computeIfAbsent(personId, k -> new HpfsChgexternalrecordQueueDto(k, formKey))
                    .add("deleted", entityKey, (Long) row.getPkValue());
        }
        return messages;
    }

    /** Merges both maps by person and sends one message per person. */
    public static void mergeRecordAndSend(Map<Long, HpfsChgexternalrecordQueueDto> first, Map<Long, HpfsChgexternalrecordQueueDto> second) {
        Map<Long, HpfsChgexternalrecordQueueDto> merged = new LinkedHashMap<>(first);
        second.forEach((personId, dto) -> {
            if (merged.containsKey(personId)) {
                merged.get(personId).merge(dto);
            } else {
                merged.put(personId, dto);
            }
        });
        for (HpfsChgexternalrecordQueueDto dto : merged.values()) {
            Map<String, Object> message = new LinkedHashMap<>();
            message.put("queue", "hpfs_chgexternalrecord");
            message.put("body", JSON.toJSONString(dto.getRecord()));
            Out.MQ.add(message);
        }
    }
}
