/*
 * Single-method service that keeps hrpi_empcadre in step with hrpi_appointremoverel for one
 * employee. Both entities are read with the same employee, business-status and current-version
 * filters. The reference method builds id-only objects for the person and employee links.
 */
package kd.sihc.soebs.business.application.service.apprem;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.sihc.soebs.business.common.utils.FilterUtils;

/**
 * 任免应用服务
 */
public class AppRemApplicationService {
    private static final Log LOG = LogFactory.getLog(AppRemApplicationService.class);
    private static final HRBaseServiceHelper APPREMREL_HELPER = new HRBaseServiceHelper("hrpi_appointremoverel");
    private static final HRBaseServiceHelper EMPCADRE_HELPER = new HRBaseServiceHelper("hrpi_empcadre");

    /**
     * 按员工最新的生效任免经历（当前版本、业务状态"1"，任职日期最晚）更新员工干部信息：已指向该任免经历时不变；
     * 否则原生效的员工干部信息失效（业务状态"2"，结束日期今天），并新增一条指向该任免经历的生效记录，
     * 干部类别取任免经历的干部类别，任职取其任职经历的任职。员工没有生效的任免经历时不变。
     */
    public void updateEmployeeLatestCadre(long employeeId, long personId) {
        QFilter employeeFilter = new QFilter("employee", "=", employeeId);
        QFilter validFilter = new QFilter("businessstatus", "=", "1");
        DynamicObject[] appRemRels = APPREMREL_HELPER.loadDynamicObjectArray(new QFilter[]{employeeFilter, validFilter,
                FilterUtils.CUR_VER_FILTER});
        // nullsFirst ranks a relation without an appointdate lowest, so it is picked only when no
        // relation has a date. For equal dates, max keeps the earlier one in load order.
        Optional<DynamicObject> latest = Arrays.stream(appRemRels).max(Comparator.comparing(rel -> rel.getDate("appointdate"),
                Comparator.nullsFirst(Comparator.naturalOrder())));
        if (!latest.isPresent()) {
            LOG.info("AppRemApplicationService.updateEmployeeLatestCadre employeeId:{} no valid appointremoverel", employeeId);
            return;
        }
        DynamicObject appRemRel = latest.get();
        DynamicObject[] empCadres = EMPCADRE_HELPER.loadDynamicObjectArray(new QFilter[]{employeeFilter, validFilter,
                FilterUtils.CUR_VER_FILTER});
        // Compares by id. If a valid cadre record already points at the chosen relation, nothing
        // is written, so a second call in a row changes nothing.
        if (Arrays.stream(empCadres).anyMatch(empCadre -> empCadre.getLong("appremoverel.id") == appRemRel.getLong("id"))) {
            return;
        }
        Date now = HRDateTimeUtils.getNowDate();
        // Every loaded valid record is ended with today's date, not just the newest one.
        for (DynamicObject empCadre : empCadres) {
            empCadre.set("businessstatus", "2");
            empCadre.set("enddate", now);
        }
        EMPCADRE_HELPER.update(empCadres);

        DynamicObject empCadre = EMPCADRE_HELPER.generateEmptyDynamicObject();
        empCadre.set("person", reference("hrpi_person", personId));
        empCadre.set("employee", reference("hrpi_employee", employeeId));
        empCadre.set("appremoverel", appRemRel);
        empCadre.set("cadretype", appRemRel.getDynamicObject("cadrecat"));
        DynamicObject empPosOrgRel = appRemRel.getDynamicObject("empposrel");
        // A relation without empposrel leaves depemp empty instead of throwing.
        empCadre.set("depemp", empPosOrgRel == null ? null : empPosOrgRel.getDynamicObject("depemp"));
        empCadre.set("iscadre", "1");
        empCadre.set("businessstatus", "1");
        // The system max date marks the new record as open-ended.
        empCadre.set("enddate", HRDateTimeUtils.getSysMaxDate());
        empCadre.set("iscurrentversion", "1");
        empCadre.set("datastatus", "1");
        EMPCADRE_HELPER.saveOne(empCadre);
        LOG.info("AppRemApplicationService.updateEmployeeLatestCadre employeeId:{}, appremoverel:{}", employeeId, appRemRel.getLong("id"));
    }

    /**
     * Builds an empty object of the given entity that carries only the id, used to fill reference
     * fields from bare ids without loading those records.
     */
    private static DynamicObject reference(String entity, long id) {
        DynamicObject dynamicObject = HRBaseServiceHelper.create(entity).generateEmptyDynamicObject();
        dynamicObject.set("id", id);
        return dynamicObject;
    }
}
