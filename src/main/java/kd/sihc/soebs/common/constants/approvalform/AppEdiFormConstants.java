package kd.sihc.soebs.common.constants.approvalform;

/**
 * Marks the classes that work on the appointment/removal approval form (soebs_appediform) and its
 * records. The callers name entities and fields as literals, so it declares no members.
 */
public interface AppEdiFormConstants {
}
