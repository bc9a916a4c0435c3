/*
 * Stand-in for the HR platform's history-model save: each object is saved in the store as the
 * new current version of its business object (standin.History); an object without a boid takes
 * the request's main business object id where one is given.
 */
package kd.hr.hbp.business.domain.service.impl.newhismodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import standin.History;

public class NoLineTimeHisVersionChangeService {

    private static final NoLineTimeHisVersionChangeService INSTANCE = new NoLineTimeHisVersionChangeService();

    public static NoLineTimeHisVersionChangeService getInstance() {
        return INSTANCE;
    }

    public HisResponse<VersionChangeRespData> noLineTimeHisVersionChange(HisVersionParamBo paramBo) {
        DynamicObject[] objects = paramBo.getHisDyns();
        for (DynamicObject object : objects) {
            if (paramBo.getMainBoId() != null && object.getLong("boid") == 0L) {
                object.set("boid", paramBo.getMainBoId());
            }
            History.saveVersion(object);
        }
        return new HisResponse<>("200", null, new VersionChangeRespData(objects));
    }
}
