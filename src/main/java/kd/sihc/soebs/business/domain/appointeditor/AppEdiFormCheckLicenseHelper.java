/*
 * Decides whether an action on appointment approval forms may go ahead, based on a certificate
 * usage check. The two array-based entry points load the hrpi_person rows their records point to
 * and pass those persons' personindexid values to the list-based method. That method keeps only
 * persons with a current, business-active cadre file and calls the certificate service once for
 * all of them. When the result is not normal, it shows a prompt form on the given view. Returning
 * false blocks the caller's action; every other path returns true.
 */
package kd.sihc.soebs.business.domain.appointeditor;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soebs.business.application.cert.ISIHCCertApplicationService;
import kd.sihc.soebs.business.application.impl.cert.SIHCCertApplicationServiceImpl;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.business.util.CertPromptUtil;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;
import kd.sihc.soebs.common.enums.cert.HRCertPromptInfoTypeEnum;

import org.apache.commons.collections4.CollectionUtils;

/**
 * @Description: 功能描述: 任免审批表证书校验
 **/
public class AppEdiFormCheckLicenseHelper {

    private static final Log LOG = LogFactory.getLog(AppEdiFormCheckLicenseHelper.class);

    /**
     * 校验证书被任免次数限制
     *
     * @param formView
     * @param dynamicObjects
     * @param optName
     * @return
     */
    public static boolean doCheckLicense(IFormView formView, DynamicObject[] dynamicObjects, String optName) {
        // hrpi_person 人员主表
        DynamicObject[] personDOArr = HRBaseServiceHelper.create("hrpi_person")
                .loadDynamicObjectArray(Arrays.stream(dynamicObjects)
                        .map(dy -> dy.getLong("personid")).toArray());

        // The person ids come from the personid field of each input row; persons missing from
        // hrpi_person simply drop out of the list.
        return doCheckLicense(formView, Arrays.stream(personDOArr).map(dy -> dy.getLong("personindexid")).collect(Collectors.toList()), optName);
    }

    /**
     * 校验证书被任免次数限制
     *
     * @param formView
     * @param appRemRegDOArr
     * @param optName
     * @return
     */
    public static boolean doCheckLicenseForAppRemReg(IFormView formView, DynamicObject[] appRemRegDOArr, String optName) {
        // Same as the row-based overload, except the person id is read through the hrperson
        // reference of each appointment/removal registration row.
        LOG.info("doCheckLicenseForAppRemReg appRemRegId:{}", Arrays.stream(appRemRegDOArr).map(dy -> dy.getLong("id")).collect(Collectors.toList()));
        // hrpi_person 人员主表
        DynamicObject[] personDOArr = HRBaseServiceHelper.create("hrpi_person")
                .loadDynamicObjectArray(Arrays.stream(appRemRegDOArr)
                        .map(dy -> dy.getLong("hrperson.id")).toArray());

        return doCheckLicense(formView, Arrays.stream(personDOArr).map(dy -> dy.getLong("personindexid")).collect(Collectors.toList()), optName);
    }

    /**
     * 根据人员本体Id校验证书
     *
     * @param formView
     * @param pidList
     * @return
     */
    public static boolean doCheckLicense(IFormView formView, List<Long> pidList, String optName) {
        // 获取干部卷宗数据
        DynamicObject[] dynamicObjects = HRBaseServiceHelper.create("soebs_cadrefile")
                .queryOriginalArray("person.personindexid",
                        new QFilter[]{
                                new QFilter("person.personindexid", "in", pidList.toArray()),
                                new QFilter("businessstatus", "=", "1"),
                                new QFilter("iscurrentversion", "=", "1")
                        });
        // No matching cadre file means there is nothing to check, so the action is allowed without
        // calling the certificate service.
        if (dynamicObjects.length == 0) {
            return true;
        }
        // 需要校验证书的人员本体Id
        pidList = Arrays.stream(dynamicObjects).map(dy -> dy.getLong("person.personindexid")).collect(Collectors.toList());

        // The list now holds one id per matching cadre-file row. It covers only persons with a
        // cadre file, not every id passed in.
        if (CollectionUtils.isNotEmpty(pidList)) {
            ISIHCCertApplicationService CERT_SERVICE = ServiceFactory.getService(SIHCCertApplicationServiceImpl.class);
            // The fixed code string and the soebs_appediform entity number are passed through
            // unchanged, together with the narrowed id list and the operation name, so the service
            // can check all persons in one call.
            CertResDTO<String> certResDTO = CERT_SERVICE.verifyCertByPid("358CTM781OMD", "soebs_appediform", pidList, optName);
            // A failed verification shows the error prompt built from the response and returns
            // false, which stops the caller's operation.
            if (certResDTO != null && !certResDTO.getSuccess()) {
                // 校验异常
                FormShowParameter showParameter = CertPromptUtil.getCertVerifyFSParameterWithRes(certResDTO, optName);
                formView.showForm(showParameter);
                // 阻断
                return false;
            }
            // A successful check whose result text differs from the NORMAL prompt type's name only
            // shows a count prompt. For example, a non-normal result opens the form and still
            // returns true.
            if (certResDTO != null && certResDTO.getSuccess() && !HRCertPromptInfoTypeEnum.NORMAL.getName().equals(certResDTO.getResult())) {
                FormShowParameter showParameter = CertPromptUtil.getCertCountFormShowParameter(certResDTO.getResult());
                formView.showForm(showParameter);
                // 不阻断
                return true;
            }
        }
        // A null response from the service, or a result equal to the NORMAL name, lets the action
        // continue with no prompt.
        return true;
    }

}
