/*
 * Reads one flag from the cadre-information parameter record that decides how appointment and
 * removal messages are handled.
 */
package kd.sihc.soebs.business.domain.config;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 干部信息参数配置（soebs_cadreinfoparamconfig）
 */
public class CadreInfoParamConfigService {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("soebs_cadreinfoparamconfig");

    /**
     * 任免消息是否建立干部待办（否则直接建立或更新干部档案）；没有配置记录时为否
     */
    public boolean getConfig() {
        // No filter is given, so the flag comes from whatever single record queryOne returns; only
        // createcadretodo is read.
        DynamicObject config = HELPER.queryOne("id,createcadretodo", new QFilter[0]);
        return config != null && config.getBoolean("createcadretodo");
    }
}
