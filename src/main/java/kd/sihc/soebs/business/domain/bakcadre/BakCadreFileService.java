/*
 * Reads and writes backup cadre files. Creation goes through the history-model version controller,
 * while reads use the shared helper filtered to the current version.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.HisVersionParamBo;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.newhismodel.EnumHisOperateType;

/**
 * 后备干部档案（soebs_bakcadrefile，历史模型）的读写
 */
public final class BakCadreFileService {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("soebs_bakcadrefile");

    private BakCadreFileService() {
    }

    public static HRBaseServiceHelper getHelper() {
        return HELPER;
    }

    /**
     * Saves a new file, its id already set, as the first version of its own business object. A
     * new file is in effect: business status and data status "1".
     */
    public static void createBakCadreFile(DynamicObject bakCadreFile) {
        // Both statuses are set before the request is built, so the saved first version carries
        // them.
        bakCadreFile.set("businessstatus", "1");
        bakCadreFile.set("datastatus", "1");
        HisVersionParamBo paramBo = new HisVersionParamBo();
        paramBo.setHisDyns(new DynamicObject[]{bakCadreFile});
        // The version takes effect at once and is saved in one atomic transaction, using the
        // save-version operation.
        paramBo.setEffImmediately(true);
        paramBo.setAtomicTrans(true);
        paramBo.setEntityNumber(HELPER.getEntityName());
        paramBo.setOperateType(EnumHisOperateType.SAVE_VERSION.getType());
        HisResponse<VersionChangeRespData> response = HisModelController.getInstance().hisVersionChange(paramBo);
        // Any code other than "200" is thrown as a business exception carrying the returned
        // message. There is no return value to check.
        if (!"200".equals(response.getCode())) {
            throw new KDBizException(ResManager.loadKDString("后备干部档案保存失败：{0}", "BakCadreFileService_0",
                    "sihc-soebs-business", response.getErrorMessage()));
        }
    }

    /**
     * 员工（任职经历）当前生效的后备干部档案
     *
     * @param employeeId 员工id
     */
    public static DynamicObject[] queryEffectBakCadreFileByPerson(long employeeId) {
        // All four conditions must hold, so files that are not current, not valid, or not in
        // effect are excluded.
        QFilter filter = new QFilter("employee", "=", employeeId)
                .and("iscurrentversion", "=", "1")
                .and("datastatus", "=", "1")
                .and("businessstatus", "=", "1");
        return HELPER.query("id,person,employee,businessstatus", filter.toArray());
    }

    /**
     * The current file of each person index id (pid) that has one, by pid; the first one where a
     * pid has several.
     */
    public static Map<Long, DynamicObject> queryBakCadreFileByPids(List<Long> pids) {
        // Only the current-version filter applies, so current files of any business status are
        // returned.
        QFilter filter = new QFilter("person.personindexid", "in", pids).and("iscurrentversion", "=", "1");
        DynamicObject[] files = HELPER.query("id,boid,person,person.personindexid,employee,businessstatus",
                filter.toArray());
        // Where two files share a pid, the merge function keeps the one that came first in the
        // query result.
        return Arrays.stream(files).collect(Collectors.toMap(file -> file.getLong("person.personindexid"),
                file -> file, (first, other) -> first));
    }
}
