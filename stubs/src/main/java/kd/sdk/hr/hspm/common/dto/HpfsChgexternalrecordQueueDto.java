/*
 * Stand-in for the personnel SDK's change-record message for one person: the form, and the ids
 * saved and deleted per entity.
 */
package kd.sdk.hr.hspm.common.dto;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HpfsChgexternalrecordQueueDto {

    private final Map<String, Object> record = new LinkedHashMap<>();

    public HpfsChgexternalrecordQueueDto(long personId, String formKey) {
        record.put("personId", personId);
        record.put("formKey", formKey);
        record.put("saved", new LinkedHashMap<String, List<Long>>());
        record.put("deleted", new LinkedHashMap<String, List<Long>>());
    }

    /** Stand-in: notes an id under "saved" or "deleted" for the entity. */
    @SuppressWarnings("unchecked")
    public void add(String change, String entity, Long id) {
        ((Map<String, List<Long>>) record.get(change)).computeIfAbsent(entity, k -> new ArrayList<>()).add(id);
    }

    /** Stand-in: takes over the other message's ids. */
    @SuppressWarnings("unchecked")
    public void merge(HpfsChgexternalrecordQueueDto other) {
        for (String change : new String[]{"saved", "deleted"}) {
            ((Map<String, List<Long>>) other.record.get(change)).forEach((entity, ids) -> ids.forEach(id -> add(change, entity, id)));
        }
    }

    /** Stand-in: the message body. */
    public Map<String, Object> getRecord() {
        return record;
    }
}
