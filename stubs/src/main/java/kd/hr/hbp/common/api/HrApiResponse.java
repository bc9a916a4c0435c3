/*
 * Stand-in for the HR platform's API response: a code, an error message and the data.
 */
package kd.hr.hbp.common.api;

public class HrApiResponse<T> {

    private final String code;
    private final String errorMessage;
    private final T data;

    public HrApiResponse(String code, String errorMessage, T data) {
        this.code = code;
        this.errorMessage = errorMessage;
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public T getData() {
        return data;
    }
}
