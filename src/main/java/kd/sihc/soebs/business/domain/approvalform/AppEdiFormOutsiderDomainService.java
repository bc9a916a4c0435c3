/*
 * Loads and saves approval forms through one shared helper: lookups by name and source limited to
 * current, valid forms, and batch saves.
 */
package kd.sihc.soebs.business.domain.approvalform;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.common.constants.approvalform.AppEdiFormConstants;

/**
 * 审批表中按姓名匹配的其他来源审批表（任免申请的 resource 1、外部人员的 resource 2）
 */
public class AppEdiFormOutsiderDomainService implements AppEdiFormConstants {

    private static final HRBaseServiceHelper HELPER = HRBaseServiceHelper.create("soebs_appediform");

    /**
     * 姓名在名单中的该来源审批表：只取当前版本（datavertype 1）且数据状态有效（datastatus 1）的，
     * 带家庭成员分录；调用方再按电话或身份证号核对。
     *
     * @param names    姓名
     * @param resource 来源
     * @return 审批表
     */
    public DynamicObject[] getAppEdiForm(List<String> names, String resource) {
        // All four conditions are joined with "and", so a form must match every one of them.
        QFilter filter = new QFilter("username", QCP.in, names);
        filter.and(new QFilter("resource", QCP.equals, resource));
        filter.and(new QFilter("datavertype", QCP.equals, "1"));
        filter.and(new QFilter("datastatus", QCP.equals, "1"));
        // loadDynamicObjectArray loads whole objects, entries included, rather than selected
        // fields.
        return HELPER.loadDynamicObjectArray(filter.toArray());
    }

    /**
     * 保存审批表（如被关闭的外部人员审批表）
     *
     * @param appEdiForms 审批表
     */
    public void saveOutEdiForm(DynamicObject[] appEdiForms) {
        // The whole array is saved in one call.
        HELPER.save(appEdiForms);
    }
}
