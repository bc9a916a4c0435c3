/*
 * Holds the fixed business type id and business object key that are passed together in
 * organisation-strategy calls.
 */
package kd.sihc.soebs.common.constants.rpc;

/**
 * 调用HR基础服务（hrcs）组织策略的参数：按业务类型取行政组织所属的HR业务组织时，
 * 使用的业务类型（BIZ_TYPE）和业务对象（BIZ_OBJ_TYPE，干部档案）
 */
public interface HRCSRpcConstants {

    Long BIZ_TYPE = 1010L;

    String BIZ_OBJ_TYPE = "soebs_cadrefile";
}
