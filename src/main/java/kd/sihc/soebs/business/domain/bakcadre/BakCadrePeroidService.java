/*
 * Holds the shared helper for the backup cadre period entity and saves one period per call.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 后备周期（soebs_bakcadreperiod：呈报 reportinfo、推荐 recominfo、培养 traininfo 分录）的读写
 */
public final class BakCadrePeroidService {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("soebs_bakcadreperiod");

    private BakCadrePeroidService() {
    }

    public static HRBaseServiceHelper getHelper() {
        return HELPER;
    }

    public static void createBakCadrePeroid(DynamicObject period) {
        // The period is saved as given, so the caller must fill its entries beforehand.
        HELPER.saveOne(period);
    }
}
