/*
 * Stand-in for the HR platform's history-model save: each object is saved in the store as a
 * new version of its business object (standin.History); an object without a boid takes the
 * request's main business object id where one is given. Answers the current rows.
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
        DynamicObject[] saved = new DynamicObject[objects.length];
        for (int i = 0; i < objects.length; i++) {
            if (paramBo.getMainBoId() != null && objects[i].getLong("boid") == 0L) {
                objects[i].set("boid", paramBo.getMainBoId());
            }
            saved[i] = History.saveVersion(objects[i]);
        }
        return new HisResponse<>("200", null, new VersionChangeRespData(saved));
    }
}
