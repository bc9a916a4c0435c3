/*
 * Maps each stored age-limit code to its display text and age limit, and looks entries up in
 * either direction by a linear scan over values(). Both lookups compare exactly and return null
 * when nothing matches, so callers must handle null.
 */
package kd.sihc.soebs.common.enums;

/**
 * 任职年龄界限类型：编码存于 agelimittype（"0".."9"），描述与 lrmx 中的任职年龄界限文本一致，
 * retireAge 为该类型的任职年龄界限（已到龄人员为 0）。
 */
public enum AgeTimeLimitTypeConstants {

    TYPE_1("0", "改革前任职年龄界限为60岁", 60),
    TYPE_2("1", "改革前任职年龄界限为61岁", 61),
    TYPE_3("2", "改革前任职年龄界限为63岁", 63),
    TYPE_4("3", "改革前任职年龄界限为64岁", 64),
    TYPE_5("4", "改革前任职年龄界限为65岁", 65),
    TYPE_6("5", "改革前任职年龄界限为66岁", 66),
    TYPE_7("6", "改革前任职年龄界限为55岁", 55),
    TYPE_8("7", "任职年龄界限为63岁", 63),
    TYPE_9("8", "任职年龄界限为65岁", 65),
    TYPE_10("9", "已到龄人员", 0);

    private final String code;

    private final String description;

    private final int retireAge;

    AgeTimeLimitTypeConstants(String code, String description, int retireAge) {
        this.code = code;
        this.description = description;
        this.retireAge = retireAge;
    }

    public String getCode() {
        return code;
    }

    public int getRetireAge() {
        return retireAge;
    }

    /**
     * 按编码取类型，未知编码返回 null
     */
    public static AgeTimeLimitTypeConstants getByCode(String code) {
        // equals is called on the constant's code, so a null code simply finds no match and
        // returns null instead of throwing; the codes are all distinct, so the first match is the
        // only one.
        for (AgeTimeLimitTypeConstants type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }

    /**
     * 按描述取类型，未知描述返回 null
     */
    public static AgeTimeLimitTypeConstants getByDescription(String description) {
        // Matching is exact and sensitive to spacing and wording, so text with extra spaces
        // returns null; a null description also returns null.
        for (AgeTimeLimitTypeConstants type : values()) {
            if (type.description.equals(description)) {
                return type;
            }
        }
        return null;
    }
}
