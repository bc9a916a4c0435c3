/*
 * Immutable success flag and payload for a service reply; the one-argument constructor delegates
 * with a null payload, so getData is null whenever only success was given.
 */
package kd.sihc.soebs.common.constants.dto.response;

/**
 * 服务响应：是否成功及返回值
 */
public class ResponseDTO<T> {

    private final Boolean success;

    private final T data;

    public ResponseDTO(Boolean success) {
        this(success, null);
    }

    public ResponseDTO(Boolean success, T data) {
        this.success = success;
        this.data = data;
    }

    public Boolean getSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }
}
