/*
 * Finds a person's primary-assignment HR file through one shared HRBaseServiceHelper bound to
 * hspm_ermanfile; the class holds no other state.
 */
package kd.sihc.soebs.business.message.apiconsumer.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.common.utils.FilterUtils;

/**
 * 干部信息消息处理的人事档案查询
 */
public class BakCadreInfoConsumerHelper {

    private static final HRBaseServiceHelper ERMANFILE_HELPER = new HRBaseServiceHelper("hspm_ermanfile");

    /**
     * 人员的默认任职人事档案：当前生效版本、业务状态为 1 且任职为主任职（empposrel.isprimary 为 1）
     * 的档案，带 id、empposrel.adminorg.id 与 org；没有时返回 null。
     *
     * @param personId 人员id
     * @return 人事档案
     */
    public static DynamicObject getPrimaryErmanFile(long personId) {
        // The current-version filters come back as a list, which is extended here and then turned
        // into an array for the query.
        List<QFilter> filters = FilterUtils.getCurVerEffectFilter();
        filters.add(new QFilter("person", QCP.equals, personId));
        filters.add(new QFilter("businessstatus", QCP.equals, "1"));
        filters.add(new QFilter("empposrel.isprimary", QCP.equals, "1"));
        // queryOne loads only the three fields listed.
        return ERMANFILE_HELPER.queryOne("id,empposrel.adminorg.id,org", filters.toArray(new QFilter[0]));
    }
}
