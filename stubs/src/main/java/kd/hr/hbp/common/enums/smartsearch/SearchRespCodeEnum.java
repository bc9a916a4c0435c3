/*
 * Stand-in for the HR platform's response codes.
 */
package kd.hr.hbp.common.enums.smartsearch;

public enum SearchRespCodeEnum {
    SUCCESS("200");

    private final String code;

    SearchRespCodeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
