/*
 * Reads settings from one soebs_resumeversionconfig record that both methods locate by the same
 * fixed id.
 */
package kd.sihc.soebs.business.queryservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 干部信息相关配置服务类
 */
public class CadreInfoConfQueryService {

    private static final HRBaseServiceHelper RESUMEVERSIONCONFIG_HELPER = new HRBaseServiceHelper("soebs_resumeversionconfig");



    /**
     * 获取任职信息跟踪配置
     */
    public boolean isTrackEmpInfo() {
        // The whole record is loaded to read the trackempinfo flag; when the record does not
        // exist, tracking is treated as off.
        QFilter filter = new QFilter("id", QCP.equals, 1875413080259702784L);
        DynamicObject cadreInfoConf = RESUMEVERSIONCONFIG_HELPER.loadDynamicObject(filter);
        if (cadreInfoConf != null) {
            return cadreInfoConf.getBoolean("trackempinfo");
        }
        return false;
    }

    /**
     * 获取主要岗位审批时间规则
     */
    public String getPrimayPostApprovalTimeRule() {
        QFilter filter = new QFilter("id", QCP.equals, 1875413080259702784L);
        // Only editordaterule is read here; a missing record gives the rule "0".
        DynamicObject cadreInfoConf = RESUMEVERSIONCONFIG_HELPER.queryOne("id,editordaterule",filter.toArray());
        if (cadreInfoConf != null) {
            return cadreInfoConf.getString("editordaterule");
        }
        return "0";
    }



}
