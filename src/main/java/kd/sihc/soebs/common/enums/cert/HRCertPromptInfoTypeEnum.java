/*
 * Each constant holds the lower-case infoType string from the licence service reply, so compare
 * replies with getName and not with the constant name, whose case differs.
 */
package kd.sihc.soebs.common.enums.cert;

/**
 * 许可校验提示类型：许可服务答复的 infoType
 */
public enum HRCertPromptInfoTypeEnum {

    /** 正常 */
    NORMAL("normal"),
    /** 预警：用量接近许可数 */
    WARNING("warning"),
    /** 超出许可数 */
    EXCEED("exceed"),
    /** 禁止：不允许继续操作 */
    FORBIDDEN("forbidden");

    private final String name;

    HRCertPromptInfoTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
