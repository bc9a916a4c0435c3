/*
 * Copies the name and number from person records onto current cadre files. It then recomputes
 * whole-year ages on two other entities. The three blocks run in order, and each one loads its own
 * set, updates it in memory and saves it back. Age is derived from the stored birth date against
 * today's date every time the task runs.
 */
package kd.sihc.soebs.business.task;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * @description: 更新干部档案姓名、工号定时任务
 */
public class CadreFileNameNumUpdateTask extends AbstractTask {

    private static final Log LOG = LogFactory.getLog(CadreFileNameNumUpdateTask.class);
    private static final HRBaseServiceHelper REPOSITORY = HRBaseServiceHelper.create("soebs_cadrefile");
    private static final HRBaseServiceHelper PERSON_REPOSITORY = HRBaseServiceHelper.create("hrpi_person");

    private static final HRBaseServiceHelper CADRE_NONTSPROP = HRBaseServiceHelper.create("soecs_cafilenontsprop");



    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {

        // Only records matching all three conditions are loaded, and every loaded file is saved at
        // the end, including files with no matching person.
        final DynamicObject[] cadreFileDOArr = REPOSITORY.loadDynamicObjectArray(new QFilter[]{
                new QFilter("businessstatus", "=","1"),
                new QFilter("initstatus", "=","2"),
                new QFilter("iscurrentversion", "=",'1')
        });

        // One id is collected per cadre file, and duplicate ids are kept and passed as they are to
        // the in-filter below.
        List<Long> personIdList = Arrays.stream(cadreFileDOArr).map(dy -> dy.getLong("person.id")).collect(Collectors.toList());

        final DynamicObject[] personDOArr = PERSON_REPOSITORY.query("name,number",new QFilter[]{
                new QFilter("id", "in", personIdList)
        });

        // Each file scans the whole person array, so cost grows with files times persons. A file
        // whose person id is not found keeps its old name and number.
        for (DynamicObject cadreFileDO:cadreFileDOArr) {
            long personId = cadreFileDO.getLong("person.id");
            Arrays.stream(personDOArr).filter(personDO -> personDO.getLong("id") == personId)
                    .findFirst().ifPresent(personDO -> {
                /*干部档案姓名=人员档案 姓名  */
                cadreFileDO.set("name", personDO.get("name"));
                /*干部档案工号=人员档案 工号*/
                cadreFileDO.set("number", personDO.get("number"));
            });
        }
        REPOSITORY.save(cadreFileDOArr);

        /*计算年龄*/
        final DynamicObject[] cadreFileNonPropDOArr = CADRE_NONTSPROP.loadDynamicObjectArray(new QFilter[]{
                new QFilter("initstatus", "=","2"),
                new QFilter("birthday","is not null",null)    //出生日期不能为空
        });

        LOG.info("cadreFileNonPropDOArr.length:{}",cadreFileNonPropDOArr.length);
        for (DynamicObject cadreFileNonPropDO:cadreFileNonPropDOArr) {
            LocalDate currentDate = LocalDate.now();

            Date birthDateDate = cadreFileNonPropDO.getDate("birthday");
            String birthDateDateStr=  HRDateTimeUtils.format(birthDateDate,"yyyyMMdd");
            // Going through a yyyyMMdd string keeps only the calendar day, so the time part of the
            // stored date does not affect the year count.
            LocalDate birthDate = LocalDate.parse(birthDateDateStr, DateTimeFormatter.ofPattern("yyyyMMdd"));

            // 计算年龄差
            Period period = Period.between(birthDate, currentDate);

            // 获取年龄
            int age = period.getYears();

            // Period counts only completed years: someone whose birthday falls tomorrow still gets
            // one year fewer than the plain difference of the year numbers. A birth date after
            // today gives a negative count, and then the stored age is left unchanged.
            if (age>=0){
                cadreFileNonPropDO.set("age",age);
            }
        }
        // 保存实体
        CADRE_NONTSPROP.save(cadreFileNonPropDOArr);

        /*计算年龄  任免审批人员*/
        HRBaseServiceHelper appRemPersonHelper = new HRBaseServiceHelper("soecs_appremperson");
        // The id != 0 filter loads every record, so records without a birth year are loaded too
        // and saved back unchanged.
        final DynamicObject[] outsidersDOArr=appRemPersonHelper.loadDynamicObjectArray(new QFilter[]{
                new QFilter("id", "!=",0)
        });
        LOG.info("outsidersDOArr.length:{}",outsidersDOArr.length);
        for (DynamicObject outsidersDO:outsidersDOArr){
            LocalDate currentDate = LocalDate.now();
            // Here the null check sits in the loop rather than in the query, unlike the block
            // above.
            if (outsidersDO.getDate("birthyear")!=null){  //出生日期不能为空

                Date birthDateDate = outsidersDO.getDate("birthyear");
                String birthDateDateStr=  HRDateTimeUtils.format(birthDateDate,"yyyyMMdd");
                LocalDate birthDate = LocalDate.parse(birthDateDateStr, DateTimeFormatter.ofPattern("yyyyMMdd"));

                // 计算年龄差
                Period period = Period.between(birthDate, currentDate);

                // 获取年龄
                int age = period.getYears();

                if (age>=0){
                    outsidersDO.set("age",age);
                }
            }

        }
        // All loaded records are saved, including those skipped by the null or negative-age
        // checks.
        appRemPersonHelper.save(outsidersDOArr);


    }
}
