/*
 * Each constant carries the string code stored in the posting-type field; resolve stored values by
 * comparing them with getNumber.
 */
package kd.sihc.soebs.common.enums;

/**
 * 任职方式（apositiontype）：按标准岗位、岗位或职位任职，决定任职记录取哪一列作为职务名称。
 */
public enum PositionTypeEnum {

    STANDER_POSITION("0"),
    POSITION("1"),
    JOB("2");

    private final String number;

    PositionTypeEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
