/*
 * Keeps soebs_appediform records in step with events from the related appointment/removal
 * application bill. Lookups always require datastatus 1. They find resource 1 rows by bill number
 * or bill id, and resource 2 rows by the outsider field. Status and delete events rewrite the
 * resource 1 live record (datavertype 1). The end event creates or refreshes the resource 2
 * record, first saving the old one as a datavertype 2 version. Permission events rebuild or extend
 * the authorityentry rows. All writes go through the shared APP_EDI_FORM_HELPER.
 */
package kd.sihc.soebs.business.domain.appointeditor;

import com.google.common.collect.Sets;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.message.apiconsumer.helper.BakCadreInfoConsumerHelper;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.util.CodeRuleService;

public class AppEdiFormDomainServiceImp {

    private static final Log logger = LogFactory.getLog(AppEdiFormDomainServiceImp.class);

    /**
     * One shared, stateless helper for the approval form entity, used for every load, insert and
     * update in this class.
     */
    private static final HRBaseServiceHelper APP_EDI_FORM_HELPER = HRBaseServiceHelper.create("soebs_appediform");
    private static final HRBaseServiceHelper PERSONUSERREL_HELPER = new HRBaseServiceHelper("hrpi_personuserrel");


    /**
     * 根据申请表单据状态更新任免表
     *
     * @param appremBillNo
     * @param appremStatus
     */
    public void updateProcessByAppremStatus(String appremBillNo, String appremStatus) {
        QFilter appremBillNoFilter = new QFilter("billno", "=", appremBillNo);
        QFilter dataStatusFilter = new QFilter("datastatus", "=", "1");
        QFilter resourceFilter = new QFilter("resource", "=", "1");
        QFilter dataVerTypeFilter = new QFilter("datavertype", "=", "1");
        // Only the live, active resource 1 record for this bill number is touched. If no row
        // matches, nothing is written.
        DynamicObject appEdiForm = APP_EDI_FORM_HELPER.loadDynamicObject(new QFilter[]{appremBillNoFilter, dataStatusFilter, resourceFilter, dataVerTypeFilter});
        if (Objects.nonNull(appEdiForm)) {
            logger.info("AppEdiFormDomainService updateProcessByAppremStatus resultId:{}", appEdiForm.get("id"));
            appEdiForm.set("appremstatus", appremStatus);

            // Status D marks the record inactive (datastatus 0), so later lookups here that
            // require datastatus 1 no longer find it. Any other status keeps or restores
            // datastatus 1.
            if (HRStringUtils.equals("D", appremStatus)) {
                appEdiForm.set("datastatus", "0");
            } else {
                appEdiForm.set("datastatus", "1");
            }
            APP_EDI_FORM_HELPER.updateOne(appEdiForm);
        }
    }



    /**
     * 更新任免表的申请表信息
     *
     * @param appremBillNo
     */
    public void updateProcessByAppremDel(String appremBillNo) {
        QFilter appremBillNoFilter = new QFilter("billno", "=", appremBillNo);
        QFilter dataStatusFilter = new QFilter("datastatus", "=", "1");
        QFilter resourceFilter = new QFilter("resource", "=", "1");
        QFilter dataVerTypeFilter = new QFilter("datavertype", "=", "1");
        DynamicObject appEdiForm = APP_EDI_FORM_HELPER.loadDynamicObject(new QFilter[]{appremBillNoFilter,
                dataStatusFilter, resourceFilter, dataVerTypeFilter});
        if (Objects.nonNull(appEdiForm)) {
            logger.info("AppEdiFormDomainService updateProcessByAppremDel resultId:{}", appEdiForm.get("id"));
            // 任免申请表单据号
            appEdiForm.set("billno", "");
            // 任免申请表状态
            appEdiForm.set("appremstatus", "");
            // 数据状态
            appEdiForm.set("datastatus", "0");

            // Blanking billno detaches the record from the bill, so lookups by this bill number
            // will no longer find it even if datastatus were set back to 1.
            APP_EDI_FORM_HELPER.updateOne(appEdiForm);
        }
    }

    /**
     * 更新或生成外部人员
     *
     * @param appremBillNo
     * @param appremCreator
     */
    public void updateOuterByAppremEnd(String appremBillNo, Long appremCreator, Long appremPerId) {
        logger.info("AppEdiFormDomainService updateOuterByAppremEnd appremBillNo: {} appremCreator: {} appremPerId: {}", appremBillNo, appremCreator, appremPerId);

        QFilter appremBillNoFilter = new QFilter("billno", "=", appremBillNo);
        QFilter outsiderFilter = new QFilter("outsider", "=", appremPerId);
        QFilter dataStatusFilter = new QFilter("datastatus", "=", "1");
        QFilter resourceOutFilter = new QFilter("resource", "=", "2");
        QFilter dataVerTypeFilter = new QFilter("datavertype", "=", "1");
        // The existing resource 2 record is found by the outsider person id, not by bill number.
        // The resource 1 record below is found by bill number.
        DynamicObject appEdiFormOut = APP_EDI_FORM_HELPER.loadDynamicObject(new QFilter[]{outsiderFilter,
                dataStatusFilter, resourceOutFilter, dataVerTypeFilter});

        QFilter resourceAppFilter = new QFilter("resource", "=", "1");
        DynamicObject appEdiFormApp = APP_EDI_FORM_HELPER.loadDynamicObject(new QFilter[]{appremBillNoFilter,
                dataStatusFilter, resourceAppFilter, dataVerTypeFilter});


        // Four cases: no outside record but a bill record creates one; neither record does
        // nothing; an existing outside record is always archived first, then overwritten only if
        // the bill record exists.
        if (Objects.isNull(appEdiFormOut)) {
            if (Objects.nonNull(appEdiFormApp)) {
                logger.info("AppEdiFormDomainService updateOuterByAppremEnd appEdiFormApp1 resultId:{}", appEdiFormApp.get("id"));
                DynamicObject appEdiDynObj = APP_EDI_FORM_HELPER.generateEmptyDynamicObject();

                // 生成外部人员记录
                HRDynamicObjectUtils.copy(appEdiFormApp, appEdiDynObj);
                // Clearing the copied id keeps the new row from reusing the bill record's id, so
                // saveOne stores it as a separate record.
                appEdiDynObj.set("id", null);
                appEdiDynObj.set("resource", "2");
                appEdiDynObj.set("appremstatus", "C");
                appEdiDynObj.set("datastatus", "1");
                Date nowDate = new Date();
                appEdiDynObj.set("createtime", nowDate);
                appEdiDynObj.set("modifytime", nowDate);
                appEdiDynObj.set("creator", RequestContext.get().getCurrUserId());
                appEdiDynObj.set("modifier", RequestContext.get().getCurrUserId());
                // 更新任职归属行政组织和归属组织:任免申请表单据创建人的默认任职信息
                updateBelongAdminOrgAndOrg(appremCreator, appEdiDynObj);
                APP_EDI_FORM_HELPER.saveOne(appEdiDynObj);
            }
        } else {
            logger.info("AppEdiFormDomainService updateOuterByAppremEnd resultId:{}", appEdiFormOut.get("id"));
            DynamicObject appEdiDynObjVer = APP_EDI_FORM_HELPER.generateEmptyDynamicObject();

            // 新增历史版本记录
            HRDynamicObjectUtils.copy(appEdiFormOut, appEdiDynObjVer);
            // The snapshot keeps every copied field of the outside record except its id, and is
            // saved as datavertype 2. This keeps it out of the datavertype 1 lookups in this
            // class.
            appEdiDynObjVer.set("id", null);
            String name = ResManager.loadKDString("更新外部人员前版本%s。", "AppEdiFormDomainServiceImp_0",
                    "sihc-soebs-business",
                    HRDateTimeUtils.format(new Date(), "yyyy-MM-dd"));
            appEdiDynObjVer.set("versionname", name);
            // Each archived version gets a fresh number from the soebs_appfileversion coding rule,
            // and its name carries today's date in yyyy-MM-dd form.
            String number = CodeRuleService.generateNumber("soebs_appfileversion");
            appEdiDynObjVer.set("number", number);
            String description = ResManager.loadKDString("%s更新外部人员任免审批表前，系统自动存档业务版本。",
                    "AppEdiFormDomainServiceImp_1", "sihc-soebs-business",
                    RequestContext.get().getUserName());
            appEdiDynObjVer.set("description", description);
            appEdiDynObjVer.set("datavertype", "2");
            appEdiDynObjVer.set("datastatus", "1");
            appEdiDynObjVer.set("createtime", new Date());
            appEdiDynObjVer.set("status", "C");
            appEdiDynObjVer.set("enable", "1");
            APP_EDI_FORM_HELPER.saveOne(appEdiDynObjVer);

            // Without a bill record, only the archive copy is written and the outside record
            // itself stays unchanged.
            if (Objects.nonNull(appEdiFormApp)) {
                logger.info("AppEdiFormDomainService updateOuterByAppremEnd appEdiFormApp2 resultId:{}", appEdiFormApp.get("id"));
                // The ignored fields keep the outside record's identity, creation audit, resource
                // 2 marker and organization fields. Everything else is taken from the bill record.
                Set<String> ignoreFields = Sets.newHashSetWithExpectedSize(16);
                ignoreFields.add("id");
                ignoreFields.add("creator");
                ignoreFields.add("creator_id");
                ignoreFields.add("createtime");
                ignoreFields.add("resource");
                ignoreFields.add("org");
                ignoreFields.add("org_id");
                ignoreFields.add("belongadminorg");
                ignoreFields.add("belongadminorg_id");
                HRDynamicObjectUtils.copy(appEdiFormApp, appEdiFormOut, ignoreFields);
                appEdiFormOut.set("appremstatus", "C");
                appEdiFormOut.set("datastatus", "1");
                Date nowDate = new Date();
                appEdiFormOut.set("modifytime", nowDate);
                appEdiFormOut.set("modifier", RequestContext.get().getCurrUserId());
                APP_EDI_FORM_HELPER.updateOne(appEdiFormOut);
            }
        }

    }

    /**
     * 更新任职归属行政组织和归属组织:任免申请表单据创建人的默认任职信息
     *
     * @param appremCreator
     * @param appEdiDynObj
     */
    private void updateBelongAdminOrgAndOrg(Long appremCreator, DynamicObject appEdiDynObj) {
        // 据申请表单据创建人查询人员
        DynamicObject personInfo = PERSONUSERREL_HELPER.queryOne("id,person", new QFilter("user", "=", appremCreator).toArray());
        // The creator's user id is mapped to a person through hrpi_personuserrel; an empty result
        // leaves the form's organization fields as they are.
        if (!HRObjectUtils.isEmpty(personInfo)) {
            long personId = personInfo.getLong("person");
            logger.info("AppEdiFormDomainService updateBelongAdminOrg personId:{}", personId);
            BakCadreInfoConsumerHelper service = ServiceFactory.getService(BakCadreInfoConsumerHelper.class);
            // 查询人员的默认任职信息
            DynamicObject primaryErmanFile = BakCadreInfoConsumerHelper.getPrimaryErmanFile(personId);
            // Both organization fields are filled only from the person's default employment file;
            // without one, neither is changed.
            if (!HRObjectUtils.isEmpty(primaryErmanFile)) {
                logger.info("AppEdiFormDomainService updateBelongAdminOrg primaryErmanFileId:{}", primaryErmanFile.get("id"));
                // 填充任职归属行政组织
                appEdiDynObj.set("belongadminorg", primaryErmanFile.getLong("empposrel.adminorg.id"));
                // 填充任职归属组织
                appEdiDynObj.set("org", primaryErmanFile.get("org"));
            }
        }
    }

    /**
     * 更新使用权限信息
     *
     * @param appremBillId
     * @param appRemAuths
     */
    public void updateProcessPermitByApprem(Long appremBillId, List<Long> appRemAuths) {
        logger.info("AppEdiFormDomainService updateProcessPermitByApprem params appremBillId:{} appRemAuths:{}", appremBillId, appRemAuths);
        // 移除掉0
        List<Long> appRemAuthsNew = appRemAuths.stream().filter(appRemAuth -> appRemAuth != 0L).collect(Collectors.toList());
        // The list filtered above drops zero ids, so a list made only of zeros behaves like an
        // empty one: the entry is cleared and useauthorg stays 0.
        QFilter appremBillIdFilter = new QFilter("billid", "=", appremBillId);
        QFilter dataStatusFilter = new QFilter("datastatus", "=", "1");
        QFilter resourceFilter = new QFilter("resource", "=", "1");
        QFilter dataVerTypeFilter = new QFilter("datavertype", "=", "1");
        DynamicObject appEdiForm = APP_EDI_FORM_HELPER.loadDynamicObject(new QFilter[]{appremBillIdFilter,
                dataStatusFilter, resourceFilter, dataVerTypeFilter});
        if (Objects.nonNull(appEdiForm)) {
            logger.info("AppEdiFormDomainService updateProcessPermitByApprem resultId:{}", appEdiForm.get("id"));
            // 默认不使用任职单位
            appEdiForm.set("useauthorg", "0");
            // 清空使用权限分录
            DynamicObjectCollection auths = appEdiForm.getDynamicObjectCollection("authorityentry");
            // The entry is cleared and rebuilt, not merged. For example, current rows {5, 7} with
            // input [7, 0, 9] end as rows {7, 9} and useauthorg 1.
            auths.clear();
            // 如果传递进来的任职单位不为空
            if (CollectionUtils.isNotEmpty(appRemAuthsNew)) {
                // 使用任职单位
                appEdiForm.set("useauthorg", "1");
                // 重新填充使用权限分录
                appRemAuthsNew.forEach(appRemAuth -> {
                    // Duplicate ids in the input list each get their own row, because nothing here
                    // removes them.
                    DynamicObject auth = auths.addNew();
                    auth.set("authorg", appRemAuth);
                });
            }
            APP_EDI_FORM_HELPER.updateOne(appEdiForm);
        }
    }

    /**
     * 新增使用权限信息
     *
     * @param appremBillId
     * @param appRemAuthAdd
     */
    public void updateProcessPermitByAppremAuthAdd(Long appremBillId, Long appRemAuthAdd) {
        logger.info("AppEdiFormDomainService updateProcessPermitByAppremAuthAdd params appremBillId:{} appRemAuthAdd:{}", appremBillId, appRemAuthAdd);
        // A zero id means there is nothing to add, so the form is not loaded at all. The id must
        // not be null, because this comparison unboxes it.
        if (appRemAuthAdd == 0L) {
            return;
        }
        QFilter appremBillIdFilter = new QFilter("billid", "=", appremBillId);
        QFilter dataStatusFilter = new QFilter("datastatus", "=", "1");
        QFilter resourceFilter = new QFilter("resource", "=", "1");
        QFilter dataVerTypeFilter = new QFilter("datavertype", "=", "1");
        DynamicObject appEdiForm = APP_EDI_FORM_HELPER.loadDynamicObject(new QFilter[]{appremBillIdFilter,
                dataStatusFilter, resourceFilter, dataVerTypeFilter});
        // The id is added only when no row already points to that organization. Either way
        // useauthorg is set to 1 and the form is saved, so adding 9 to rows {5, 9} changes only
        // the flag.
        if (Objects.nonNull(appEdiForm)) {
            logger.info("AppEdiFormDomainService updateProcessPermitByAppremAuthAdd resultId:{}", appEdiForm.get("id"));
            // 如果传递进来的任职单位不为空
            if (Objects.nonNull(appRemAuthAdd)) {
                // 使用任职单位
                appEdiForm.set("useauthorg", "1");
                // 使用权限分录
                DynamicObjectCollection auths = appEdiForm.getDynamicObjectCollection("authorityentry");
                // 已有的权限集合
                Set<Long> authOrgs = auths.stream().map(authDy -> authDy.getLong("authorg.id")).collect(Collectors.toSet());
                // 不包含时，新增
                if (!authOrgs.contains(appRemAuthAdd)) {
                    DynamicObject auth = auths.addNew();
                    auth.set("authorg", appRemAuthAdd);
                }
            }
            APP_EDI_FORM_HELPER.updateOne(appEdiForm);
        }
    }

}
