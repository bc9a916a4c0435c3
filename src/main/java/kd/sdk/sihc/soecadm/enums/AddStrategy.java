/*
 * The two-way choice that calculateAddStrategy returns for each reserve cadre.
 */
package kd.sdk.sihc.soecadm.enums;

/**
 * 后备干部入库方式：新建档案，或为已有档案新增版本
 */
public enum AddStrategy {
    NEW,
    ADDVERSION
}
