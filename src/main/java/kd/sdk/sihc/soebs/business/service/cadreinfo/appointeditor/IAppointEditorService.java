/*
 * Declares the extension hook whose single method builds the resume text for an appointment form.
 */
package kd.sdk.sihc.soebs.business.service.cadreinfo.appointeditor;

import java.util.Map;

/**
 * 扩展点：替换任免审批表中生成的简历。info 为人员的原始数据：emp（任职记录）、edu（教育经历）、pre（前职经历）。
 * 返回的简历每行为 "yyyy.MM--yyyy.MM  经历"。
 */
public interface IAppointEditorService {

    String generateResume(Map<String, Object> info);
}
