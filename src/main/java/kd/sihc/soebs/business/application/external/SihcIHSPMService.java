/*
 * Forwards depemp ids to the hspm IHSPMService getErmanFileByDepempId call and returns its result
 * as an array.
 */
package kd.sihc.soebs.business.application.external;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 人员档案（hspm）服务
 */
public class SihcIHSPMService {
    private static final Log LOG = LogFactory.getLog(SihcIHSPMService.class);

    /**
     * 人员转管理：任职经历（depemp）对应的人事档案，带 depemp 与 org
     */
    public DynamicObject[] getErmanFileByDepEmpId(List<Long> depEmpIds) {
        LOG.info("SihcIHSPMService.getErmanFileByDepEmpId depEmpIds:{}", depEmpIds);
        // The cast assumes the remote call returns DynamicObject[]; any other type fails here with
        // ClassCastException.
        return (DynamicObject[]) HRMServiceHelper.invokeHRMPService("hspm", "IHSPMService", "getErmanFileByDepempId",
                new Object[]{depEmpIds});
    }
}
