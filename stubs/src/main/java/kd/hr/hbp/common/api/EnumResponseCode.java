/*
 * Stand-in for the HR platform's response codes: the success code the history-model answer
 * carries ("200").
 */
package kd.hr.hbp.common.api;

public enum EnumResponseCode {

    SUCCESS("200");

    private final String code;

    EnumResponseCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
