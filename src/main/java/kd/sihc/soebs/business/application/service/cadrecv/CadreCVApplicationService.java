/*
 * Looks up one person's soebs_cadrecv row and returns its headsculpture path.
 */
package kd.sihc.soebs.business.application.service.cadrecv;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 干部履历的应用服务。
 */
public class CadreCVApplicationService {

    private static final HRBaseServiceHelper CADRE_CV_HELPER = new HRBaseServiceHelper("soebs_cadrecv");

    /**
     * 人员干部履历中头像图片的文件路径；没有履历或没有头像时为 null。
     */
    public String cadreCvHeadPortraitQuery(Long personId) {
        // Loads only person and headsculpture for the row matching the person.
        DynamicObject cadreCV = CADRE_CV_HELPER.queryOne("person,headsculpture",
                new QFilter[]{new QFilter("person", "=", personId)});
        // A missing row gives null; otherwise the stored path is returned unchanged.
        return cadreCV == null ? null : cadreCV.getString("headsculpture");
    }
}
