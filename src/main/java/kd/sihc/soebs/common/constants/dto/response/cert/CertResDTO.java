/*
 * Immutable outcome of a licence check: a pass flag, a summary message, a detailed message, a
 * typed result and, optionally, the ids of persons that failed. Every field is final and set once
 * by a constructor, and toString prints them all for logging.
 */
package kd.sihc.soebs.common.constants.dto.response.cert;

import java.util.List;

/**
 * 许可校验结果：是否通过、提示信息、明细、提示类型（result）及未通过校验的人员本体id
 */
public class CertResDTO<T> {

    private final Boolean success;

    private final String message;

    private final String certDetailMessage;

    private final T result;

    private final List<Long> pidList;

    /**
     * Leaves pidList null, so callers that read failed ids must handle null as well as an empty
     * list.
     */
    public CertResDTO(Boolean success, String message, String certDetailMessage, T result) {
        this(success, message, certDetailMessage, result, null);
    }

    public CertResDTO(Boolean success, String message, String certDetailMessage, T result, List<Long> pidList) {
        this.success = success;
        this.message = message;
        this.certDetailMessage = certDetailMessage;
        this.result = result;
        this.pidList = pidList;
    }

    public Boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getCertDetailMessage() {
        return certDetailMessage;
    }

    public T getResult() {
        return result;
    }

    public List<Long> getPidList() {
        return pidList;
    }

    @Override
    public String toString() {
        return "CertResDTO{success=" + success + ", message=" + message + ", certDetailMessage=" + certDetailMessage
                + ", result=" + result + ", pidList=" + pidList + "}";
    }
}
