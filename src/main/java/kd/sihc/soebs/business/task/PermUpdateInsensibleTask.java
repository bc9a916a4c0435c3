/*
 * Sends a fixed list of permission-item upgrade rows to the platform permission service in one
 * call and logs the outcome. Each row pairs an entity number and item string with a second entity
 * number and item string, and ends in a null. Several rows can share the same first pair and
 * spread it to several targets, and the first and second entity may differ. Errors are caught and
 * logged, so the scheduled run itself does not fail.
 */
package kd.sihc.soebs.business.task;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.model.PermResult;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * @description: 权限项授权无感升级。
 */
public class PermUpdateInsensibleTask extends AbstractTask {

    private static final Log LOG = LogFactory.getLog(LicenseInitTask.class);

    /**
     * The request context and parameter map are not read, so every run submits the same list.
     */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // The start and end lines bracket every run, including one that ends in the catch block.
        LOG.info("PermUpdateInsensibleTask start");
        // Catching Exception here means neither a problem building the list nor a service error
        // reaches the scheduler. The only trace left is the error log.
        try{
            // Each row is an Object array of five elements in the order first entity, first item,
            // second entity, second item, null, and the service receives the rows in this order.
            // The item strings are opaque identifiers and are used exactly as written. Some rows
            // keep the entity and only change the item: for example, the three collect-task rows
            // share one first item and lead to three second items. Each soecadm entity has two
            // such rows, except soecadm_appremreg, which has three. Other rows move an item to a
            // different entity, as in the rows whose first entity is soebs_appediform and whose
            // second entity is soebs_appfileversion, a view, or an outer form. Adding a target
            // means adding a row here.
            List<Object[]> oldEntPerItem2NewMapList = Arrays.asList(
                    //soeem_evaltask 测评信息录入
                    new Object[]{ "soeem_evaltask", "47150e89000000ac", "soeem_evaltask", "4R/453QZPYP5", null },
                    //soehrr_collecttask 考评信息收集
                    new Object[]{ "soehrr_collecttask", "439PIO75B3UZ", "soehrr_collecttask", "4QR/PQ7ZROCN", null },
                    new Object[]{ "soehrr_collecttask", "439PIO75B3UZ", "soehrr_collecttask", "4RIZ9XQ=C/16", null },
                    new Object[]{ "soehrr_collecttask", "439PIO75B3UZ", "soehrr_collecttask", "4QR/R9FI=J0R", null },

                    //soehrr_filltask 考评信息填报
                    new Object[]{ "soehrr_filltask", "47150e89000000ac", "soehrr_filltask", "4QR/R9FI=J0R", null },

                    new Object[]{ "soecadm_appremreg", "32=9TZVHD=Y1", "soecadm_appremreg", "4O+L5O=20WIO", null },//任免审批人员
                    new Object[]{ "soecadm_appremreg", "32=9TZVHD=Y1", "soecadm_appremreg", "4O+L12LL0ZES", null },//任免审批登记
                    new Object[]{ "soecadm_appremreg", "32=9TZVHD=Y1", "soecadm_appremreg", "4O+KLU90K5IE", null },//任免审批
                    new Object[]{ "soecadm_motion", "32=9TZVHD=Y1", "soecadm_motion", "4O+L5O=20WIO", null },//动议审批人员
                    new Object[]{ "soecadm_motion", "32=9TZVHD=Y1", "soecadm_motion", "4O+L12LL0ZES", null },//动议审批登记
                    new Object[]{ "soecadm_demrec", "32=9TZVHD=Y1", "soecadm_demrec", "4O+L5O=20WIO", null },//民主推荐人员
                    new Object[]{ "soecadm_demrec", "32=9TZVHD=Y1", "soecadm_demrec", "4O+L12LL0ZES", null },//民主推荐登记
                    new Object[]{ "soecadm_reviewfile", "32=9TZVHD=Y1", "soecadm_reviewfile", "4O+L5O=20WIO", null },//预审文件人员
                    new Object[]{ "soecadm_reviewfile", "32=9TZVHD=Y1", "soecadm_reviewfile", "4O+L12LL0ZES", null },//预审文件登记
                    new Object[]{ "soecadm_personalrep", "32=9TZVHD=Y1", "soecadm_personalrep", "4O+L5O=20WIO", null },//个人有关事项报告校验人员
                    new Object[]{ "soecadm_personalrep", "32=9TZVHD=Y1", "soecadm_personalrep", "4O+L12LL0ZES", null },//个人有关事项报告校验登记
                    new Object[]{ "soecadm_solicitsup", "32=9TZVHD=Y1", "soecadm_solicitsup", "4O+L5O=20WIO", null },//征求意见人员
                    new Object[]{ "soecadm_solicitsup", "32=9TZVHD=Y1", "soecadm_solicitsup", "4O+L12LL0ZES", null },//征求意见登记
                    new Object[]{ "soecadm_complaintrep", "32=9TZVHD=Y1", "soecadm_complaintrep", "4O+L5O=20WIO", null },//信访举报人员
                    new Object[]{ "soecadm_complaintrep", "32=9TZVHD=Y1", "soecadm_complaintrep", "4O+L12LL0ZES", null },//信访举报登记
                    new Object[]{ "soecadm_demevalper", "32=9TZVHD=Y1", "soecadm_demevalper", "4O+L5O=20WIO", null },//民主评价人员
                    new Object[]{ "soecadm_demevalper", "32=9TZVHD=Y1", "soecadm_demevalper", "4O+L12LL0ZES", null },//民主评价登记
                    new Object[]{ "soecadm_invrecord", "32=9TZVHD=Y1", "soecadm_invrecord", "4O+L5O=20WIO", null },//函询人员
                    new Object[]{ "soecadm_invrecord", "32=9TZVHD=Y1", "soecadm_invrecord", "4O+L12LL0ZES", null },//函询登记
                    new Object[]{ "soecadm_discdeci", "32=9TZVHD=Y1", "soecadm_discdeci", "4O+L5O=20WIO", null },//纪律处分人员
                    new Object[]{ "soecadm_discdeci", "32=9TZVHD=Y1", "soecadm_discdeci", "4O+L12LL0ZES", null },//纪律处分登记
                    new Object[]{ "soecadm_pubper", "32=9TZVHD=Y1", "soecadm_pubper", "4O+L5O=20WIO", null },//公示人员
                    new Object[]{ "soecadm_pubper", "32=9TZVHD=Y1", "soecadm_pubper", "4O+L12LL0ZES", null },//公示登记
                    new Object[]{ "soecadm_outaudit", "32=9TZVHD=Y1", "soecadm_outaudit", "4O+L5O=20WIO", null },//外出审批人员
                    new Object[]{ "soecadm_outaudit", "32=9TZVHD=Y1", "soecadm_outaudit", "4O+L12LL0ZES", null },//外出审批登记
                    new Object[]{ "soecadm_intconvo", "32=9TZVHD=Y1", "soecadm_intconvo", "4O+L5O=20WIO", null },//定责问责约谈人员
                    new Object[]{ "soecadm_intconvo", "32=9TZVHD=Y1", "soecadm_intconvo", "4O+L12LL0ZES", null },//定责问责约谈登记
                    new Object[]{ "soecadm_convo", "32=9TZVHD=Y1", "soecadm_convo", "4O+L5O=20WIO", null },//谈话人员
                    new Object[]{ "soecadm_convo", "32=9TZVHD=Y1", "soecadm_convo", "4O+L12LL0ZES", null },//谈话登记
                    new Object[]{ "soecadm_waitdisp", "32=9TZVHD=Y1", "soecadm_waitdisp", "4O+L5O=20WIO", null },//待处置人员
                    new Object[]{ "soecadm_waitdisp", "32=9TZVHD=Y1", "soecadm_waitdisp", "4O+L12LL0ZES", null },//待处置登记
                    new Object[]{ "soecadm_announce", "32=9TZVHD=Y1", "soecadm_announce", "4O+L5O=20WIO", null },//任免报告人员
                    new Object[]{ "soecadm_announce", "32=9TZVHD=Y1", "soecadm_announce", "4O+L12LL0ZES", null },//任免报告登记

                    //任免审批稿
                    new Object[]{ "soebs_appediform", "3W693GED0/KN", "soebs_appfileversion", "47150e89000000ac", null },
                    new Object[]{ "soebs_appediform", "3W693GED0/KN", "soebs_appfileversion", "1C8UBNOYX9F0", null },
                    new Object[]{ "soebs_appediform", "3W693GED0/KN", "soebs_appfileversion", "4O+L12LL0ZES", null },
                    new Object[]{ "soebs_appediform", "3W693GED0/KN", "soebs_appfileversion", "4O+KLU90K5IE", null },
                    new Object[]{ "soebs_appediform", "3W693GED0/KN", "soebs_appfileversion", "4715e1f1000000ac", null },

                    //视图
                    new Object[]{ "soebs_appediform", "47150e89000000ac", "soebs_appediformview", "47150e89000000ac", null },
                    new Object[]{ "soebs_appediform", "4715a0df000000ac", "soebs_appediformview", "4715a0df000000ac", null },
                    new Object[]{ "soebs_appediform", "1C8UBNOYX9F0", "soebs_appediformview", "1C8UBNOYX9F0", null },
                    new Object[]{ "soebs_appediform", "4730fc9f000004ae", "soebs_appediformview", "4O+L12LL0ZES", null },
                    new Object[]{ "soebs_appediform", "4730fc9f000004ae", "soebs_appediformview", "4O+KLU90K5IE", null },

                    //个人窗口
                    new Object[]{ "soebs_appediform", "47150e89000000ac", "soebs_outerappediform", "47150e89000000ac", null },
                    new Object[]{ "soebs_appediform", "4715a0df000000ac", "soebs_outerappediform", "4715a0df000000ac", null },
                    new Object[]{ "soebs_appediform", "4730fc9f000003ae", "soebs_outerappediform", "4730fc9f000003ae", null },
                    new Object[]{ "soebs_appediform", "1C8UBNOYX9F0", "soebs_outerappediform", "1C8UBNOYX9F0", null },
                    new Object[]{ "soebs_appediform", "3W692TXC8L+F", "soebs_outerappediform", "3W692TXC8L+F", null },
                    new Object[]{ "soebs_appediform", "3W693GED0/KN", "soebs_outerappediform", "3W693GED0/KN", null },
                    new Object[]{ "soebs_appediform", "4730fc9f000004ae", "soebs_outerappediform", "4O+L12LL0ZES", null },
                    new Object[]{ "soebs_appediform", "4730fc9f000004ae", "soebs_outerappediform", "4O+KLU90K5IE", null },
                    new Object[]{ "soebs_appediform", "4730fc9f000004ae", "soebs_appediform", "4O+L12LL0ZES", null },
                    new Object[]{ "soebs_appediform", "4730fc9f000004ae", "soebs_appediform", "4O+KLU90K5IE", null },

                    new Object[]{ "soebs_appediform", "3W693GED0/KN", "soebs_outerappfileversion", "47150e89000000ac", null },
                    new Object[]{ "soebs_appediform", "3W693GED0/KN", "soebs_outerappfileversion", "1C8UBNOYX9F0", null },
                    new Object[]{ "soebs_appediform", "3W693GED0/KN", "soebs_outerappfileversion", "4715e1f1000000ac", null },
                    new Object[]{ "soebs_appediform", "3W693GED0/KN", "soebs_outerappfileversion", "4O+L12LL0ZES", null },
                    new Object[]{ "soebs_appediform", "3W693GED0/KN", "soebs_outerappfileversion", "4O+KLU90K5IE", null }

            );
            // The builder is handed to the service to collect process text, and it is only read
            // back when the result is not OK.
            StringBuilder pProcess = new StringBuilder();
            // The whole list goes in a single call, so the outcome comes back as one result for
            // the batch rather than one per row.
            PermResult permResult = PermissionServiceHelper.appendPermItemAuthUpgrade(oldEntPerItem2NewMapList, pProcess);
            // A successful result is only logged, and nothing else in the task depends on it.
            if (permResult.isOk()) {
                LOG.info("PermUpdateInsensibleTask update success");
            } else {
                // Failure is logged at info level with the collected text instead of being thrown,
                // so a failed upgrade neither stops the task nor shows up as an error.
                LOG.info("PermUpdateInsensibleTask update failed result:{}", pProcess.toString());
            }
        }catch (Exception e){
            // Any exception from building the list or from the service call lands here and is
            // logged with its stack trace. Nothing is retried.
            LOG.error("PermUpdateInsensibleTask afterExecuteSqlWithResult execute error", e);
        }
        // Reached after both success and failure, since the catch block does not rethrow.
        LOG.info("PermUpdateInsensibleTask end");
    }
}
