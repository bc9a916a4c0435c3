/*
 * Looks up a single soebs_outerappediform record either by telephone and user name or by id card,
 * in both cases limited to data status "1", resource "2" and datavertype "1". Each method logs the
 * id of a found record and returns whatever loadDynamicObject gave, the record or null.
 */
package kd.sihc.soebs.business.queryservice;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @desc 档案外部信息查询服务
 */
public class OuterAppEdiFormQueryService {

    private static final Log logger = LogFactory.getLog(OuterAppEdiFormQueryService.class);

    private static final HRBaseServiceHelper OUTERAPPEDIFORM_SERVICE = HRBaseServiceHelper.create("soebs_outerappediform");

    /**
     * 根据姓名、电话查询档案外部信息
     */
    public DynamicObject queryOneByTelName(final String tel, final String name) {
        QFilter telFilter = new QFilter("telephone", QCP.equals, tel);
        QFilter nameFilter = new QFilter("username", QCP.equals, name);
        QFilter dataStatusFilter = new QFilter("dataStatus", QCP.equals, "1");
        // Both lookups use the same resource and datavertype conditions, so records from other
        // resources are never returned even when telephone and name match.
        QFilter resourceFilter = new QFilter("resource", QCP.equals, "2");
        QFilter dataVerTypeFilter = new QFilter("datavertype", QCP.equals, "1");
        DynamicObject outerAppEdiForm = OUTERAPPEDIFORM_SERVICE.loadDynamicObject(new QFilter[]{telFilter, nameFilter, dataStatusFilter, resourceFilter, dataVerTypeFilter});
        // Only a found record is logged; when nothing matches, the null result goes back to the
        // caller.
        if (Objects.nonNull(outerAppEdiForm)) {
            logger.info("OuterAppEdiFormQueryService queryOneByTelName resultId:{}", outerAppEdiForm.get("id"));
        }
        return outerAppEdiForm;
    }

    /**
     * 根据身份证号码查询档案外部信息
     */
    public DynamicObject queryOneByIdCard(final String idCard) {
        // Matches the id card exactly, with no name condition.
        QFilter idCardFilter = new QFilter("idcard", QCP.equals, idCard);
        QFilter dataStatusFilter = new QFilter("dataStatus", QCP.equals, "1");
        QFilter resourceFilter = new QFilter("resource", QCP.equals, "2");
        QFilter dataVerTypeFilter = new QFilter("datavertype", QCP.equals, "1");
        DynamicObject outerAppEdiForm = OUTERAPPEDIFORM_SERVICE.loadDynamicObject(new QFilter[]{idCardFilter, dataStatusFilter, resourceFilter, dataVerTypeFilter});
        if (Objects.nonNull(outerAppEdiForm)) {
            logger.info("OuterAppEdiFormQueryService queryOneByIdCard resultId:{}", outerAppEdiForm.get("id"));
        }
        return outerAppEdiForm;
    }
}
