/*
 * Stand-in for the personnel SDK's operation result, read from a service's answer map
 * ("success", and "data" with the list "ids" of the rows written).
 */
package kd.sdk.hr.hspm.common.result;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HrpiServiceOperateResult {

    private final boolean success;
    private final List<Long> ids;

    private HrpiServiceOperateResult(boolean success, List<Long> ids) {
        this.success = success;
        this.ids = ids;
    }

    @SuppressWarnings("unchecked")
    public static HrpiServiceOperateResult build(Map<String, Object> resultMap) {
        Object data = resultMap.get("data");
        List<Long> ids = data instanceof Map ? (List<Long>) ((Map<String, Object>) data).get("ids") : null;
        return new HrpiServiceOperateResult(Boolean.TRUE.equals(resultMap.get("success")),
                ids == null ? new ArrayList<>() : ids);
    }

    /** A result with no rows; the message is not kept by the stand-in. */
    public static HrpiServiceOperateResult build(boolean success, String message) {
        return new HrpiServiceOperateResult(success, new ArrayList<>());
    }

    public boolean isSuccess() {
        return success;
    }

    public List<Long> getDataMapForIds() {
        return ids;
    }
}
