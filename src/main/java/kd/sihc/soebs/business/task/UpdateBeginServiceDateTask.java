/*
 * Fills in the begin-service date on current cadre records that lack one, taking it from the
 * current person record with the same person id. It then switches off its own schedule entry, so
 * later runs need that plan re-enabled.
 */
package kd.sihc.soebs.business.task;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 更新干部档案参加工作时间
 */
public class UpdateBeginServiceDateTask extends AbstractTask {

    private static final HRBaseServiceHelper REPOSITORY = HRBaseServiceHelper.create("soecs_cafilenontsprop");
    private static final HRBaseServiceHelper HRPI_REPOSITORY = HRBaseServiceHelper.create("hrpi_pernontsprop");
    private static final HRBaseServiceHelper REPOSITORY_JOB_PLAN = HRBaseServiceHelper.create("sch_schedule");

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {

        final DynamicObject[] cadreFileNonPropDOArr = REPOSITORY.loadDynamicObjectArray(new QFilter[]{
                new QFilter("iscurrentversion", "=",'1'),
                new QFilter("initstatus", "=","2"),
                new QFilter("beginservicedate", "is null",null)
        });

        // Ids come from the records still missing the date, so only those persons are looked up.
        List<Long> personIdList = Arrays.stream(cadreFileNonPropDOArr).map(dy -> dy.getLong("person.id")).collect(Collectors.toList());

        // The match below reads the person field of these rows directly with getLong, comparing it
        // to person.id of the cadre record.
        final DynamicObject[] hrpiNonPropDOArr = HRPI_REPOSITORY.queryOriginalArray("person,beginservicedate", new QFilter[]{
                new QFilter("iscurrentversion", "=",'1'),
                new QFilter("person", "in", personIdList),
        });

        // The first match wins. A record with no current person row keeps a null date and is saved
        // as it is.
        for (DynamicObject cadreFileNonPropDO:cadreFileNonPropDOArr) {
            long personId = cadreFileNonPropDO.getLong("person.id");

            /*参加工作时间=人员子集 参加工作时间*/
            Arrays.stream(hrpiNonPropDOArr).filter(dy -> personId == dy.getLong("person"))
                    .findFirst().ifPresent(dy -> cadreFileNonPropDO.set("beginservicedate", dy.get("beginservicedate")));
        }
        REPOSITORY.save(cadreFileNonPropDOArr);

        // Runs only after the save, so the copied dates are stored before the schedule is turned
        // off.
        disableJobPlan();
    }

    /**
     * 执行后关闭定时任务
     */
    private void disableJobPlan() {
        final Object jobPlanId = "4RF8Q=EIUFSO";
        DynamicObject jobPlanDO = REPOSITORY_JOB_PLAN.loadSingle(jobPlanId);
        // Setting status to "0" marks the plan off, and nothing in this class turns it back on.
        jobPlanDO.set("status", "0");
        REPOSITORY_JOB_PLAN.saveOne(jobPlanDO);
    }
}
