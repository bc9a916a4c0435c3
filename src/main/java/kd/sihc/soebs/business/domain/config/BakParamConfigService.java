/*
 * Reads one flag from the backup-cadre parameter record to tell whether the party committee
 * meeting review step applies.
 */
package kd.sihc.soebs.business.domain.config;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 后备干部参数配置（soebs_bakparamconfig）
 */
public class BakParamConfigService {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("soebs_bakparamconfig");

    /**
     * 是否启用党委会审核环节；没有配置记录时为否
     */
    public boolean getPartyCommitteeMeetingProcessStatus() {
        // No filter is given, so the flag comes from whatever single record queryOne returns from
        // the table.
        DynamicObject config = HELPER.queryOne("id,partymeetprocess", new QFilter[0]);
        return config != null && config.getBoolean("partymeetprocess");
    }
}
