/*
 * Reads and updates research-task records of the "soebs_researchtask" entity through one shared
 * static helper. Some methods take loaded objects and write them straight back. The others take
 * ids or a plan id, query only the fields they need, set values in memory, and write the whole
 * array back in a single update call.
 */
package kd.sihc.soebs.business.domain.bakcadre;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soebs.common.enums.ReportAppr2ResearcherStatusEnum;

import org.apache.commons.lang3.ObjectUtils;

public class ResearchTaskDomainService {

    private static final HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("soebs_researchtask");


    public DynamicObject generateEmptyResearchTaskDynamicObject(){
        return hrBaseServiceHelper.generateEmptyDynamicObject();
    }

    public void updateTasks(List<DynamicObject> tasks){
        // An empty list returns early, so no update call is made with an empty array.
        if (tasks.isEmpty()) {
            return;
        }
        hrBaseServiceHelper.update(tasks.toArray(new DynamicObject[0]));
    }

    public void updateTaskStatus(List<Long> taskIds, ReportAppr2ResearcherStatusEnum statusEnum){
        if (taskIds.isEmpty()) {
            return;
        }
        // Only id, end date and status are loaded, which are the only fields this method sets.
        DynamicObject[] query = hrBaseServiceHelper.query("id,taskenddate,taskstatus",
                new QFilter("id", "in", taskIds).toArray());
        for (DynamicObject obj : query) {
            obj.set("taskstatus", statusEnum.getTaskStatus());
            // 状态为3且结束时间为空时，设置为当前时间
            if("3".equals(statusEnum.getTaskStatus())&& ObjectUtils.isEmpty(obj.getDate("taskenddate"))){
                obj.set("taskenddate", new Date());
            }
        }
        hrBaseServiceHelper.update(query);
    }

    public void saveResearchTasks(List<DynamicObject> researchTasks){
        hrBaseServiceHelper.save(researchTasks.toArray(new DynamicObject[0]));
    }

    public void updateReportapprWhenSaveOrSubmit(String reportApprBillNo, Long reportApprId, Long taskId) {
        // The record is read by primary key with only three fields loaded; if no record is found,
        // nothing is written.
        DynamicObject one =  hrBaseServiceHelper.queryOne("id,reportapprbillno,reportapprid", taskId);
        if(!HRObjectUtils.isEmpty(one)) {
            one.set("reportapprbillno", reportApprBillNo);
            one.set("reportapprid", reportApprId);
            hrBaseServiceHelper.updateOne(one);
        }
    }

    public void batchUpdateReportapprWhenSaveOrSubmit(String reportApprBillNo, Long reportApprId, List<Long> taskIdList) {
        // Every task matched by id gets the same bill number and bill id, and all of them are
        // written in one update.
        DynamicObject[] taskObjList =  hrBaseServiceHelper.query("id,reportapprbillno,reportapprid",
                new QFilter("id", "in", taskIdList).toArray());
        for (DynamicObject dynamicObject : taskObjList) {
            dynamicObject.set("reportapprbillno", reportApprBillNo);
            dynamicObject.set("reportapprid", reportApprId);
        }
        hrBaseServiceHelper.update(taskObjList);
    }

    public void updateTasksStartDateByPlanId(long planId, String restartDate) {
        // All tasks whose research plan equals planId get the same restart value, stored as the
        // string it was passed as.
        DynamicObject[] tasks = hrBaseServiceHelper.query("id,researchplan,restartdate",
                new QFilter("researchplan", "=", planId).toArray());
        for (DynamicObject dynamicObject : tasks) {
            dynamicObject.set("restartdate", restartDate);
        }
        hrBaseServiceHelper.update(tasks);
    }

    public DynamicObject queryOne(Long pkId){
        return hrBaseServiceHelper.queryOne(pkId);
    }

}
