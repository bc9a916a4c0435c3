/*
 * Stand-in for the HR platform's history-model entry point. Saves with and without a time line
 * both go to the store's versioned save (see NoLineTimeHisVersionChangeService).
 */
package kd.hr.hbp.business.application.impl.newhismodel;

import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.domain.service.impl.newhismodel.NoLineTimeHisVersionChangeService;

public class HisModelController {

    private static final HisModelController INSTANCE = new HisModelController();

    public static HisModelController getInstance() {
        return INSTANCE;
    }

    public HisResponse<VersionChangeRespData> noLineTimeHisVersionChange(HisVersionParamBo paramBo) {
        return NoLineTimeHisVersionChangeService.getInstance().noLineTimeHisVersionChange(paramBo);
    }

    public HisResponse<VersionChangeRespData> hisVersionChange(HisVersionParamBo paramBo) {
        return NoLineTimeHisVersionChangeService.getInstance().noLineTimeHisVersionChange(paramBo);
    }
}
