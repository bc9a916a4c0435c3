/*
 * Checks whether any soebs_bakcadrefilesnap record refers to a given employee id.
 */
package kd.sihc.soebs.business.queryservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;

/**
 * @desc 后备干部查询服务
 */
public class BakCadreFileSnapQueryService {


    private static final HRBaseServiceHelper snapBakCadreHelper = new HRBaseServiceHelper("soebs_bakcadrefilesnap");


    /**
     * 根据任职经历id查询后备干部是否存在
     * @param employeeId 任职经历id
     */
    public Boolean existBakCadreFileSnapByEmpId(Long employeeId) {
        // Only the id field is selected since the answer needs existence alone; true means at
        // least one row matched.
        DynamicObject[] query = snapBakCadreHelper.query("id", new QFilter("employee", QCP.equals, employeeId).toArray());
        return HRArrayUtils.isNotEmpty(query);
    }

}
