/*
 * Delegates to AppointExternalService.getEducationalInfo, so the cadre résumé and the appointment
 * form read education through the same code and get the same map keys.
 */
package kd.sihc.soebs.business.domain.cadrecv.impl;

import java.util.List;
import java.util.Map;

import kd.sihc.soebs.business.domain.appointeditor.AppointExternalService;

/**
 * 干部履历取用的人员外部数据。
 */
public final class CadreFieldExternalService {

    private CadreFieldExternalService() {
    }

    /**
     * 人员的教育经历（与任免审批表所用人员教育信息相同的字段），没有时为空列表。
     */
    public static List<Map<String, Object>> getEducationalInfo(Long personId) {
        return AppointExternalService.getEducationalInfo(personId);
    }
}
