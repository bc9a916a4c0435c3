/*
 * Builds the parameters for modal license-prompt forms and the HTML messages they show.
 * getCertVerifyFSParameterWithRes chooses between a count form, whose form id depends on the
 * notice type, and the soebs_licnotice form, which carries a message about the people affected.
 * That message comes from getCertPromptMessage, which names a single person inline or lists
 * several through getPersonNames. People are looked up through the shared SihcIHRPIPersonService.
 */
package kd.sihc.soebs.business.util;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.sihc.soebs.business.application.external.SihcIHRPIPersonService;
import kd.sihc.soebs.common.constants.dto.response.cert.CertResDTO;
import kd.sihc.soebs.common.enums.cert.HRCertPromptInfoTypeEnum;

import org.apache.commons.lang3.tuple.Pair;

public class CertPromptUtil {
    private static final Log LOG = LogFactory.getLog(CertPromptUtil.class);
    private static final SihcIHRPIPersonService SIHCI_HRPIPERSON_SERVICE = new SihcIHRPIPersonService();
    /**
     * 获取打开人数报错页面的参数
     *
     * @param noticeType 提醒类型
     * @return 表单参数
     */
    public static FormShowParameter getCertCountFormShowParameter(String noticeType) {
        FormShowParameter licCheckLogShowParam = new FormShowParameter();
        // A notice type other than WARNING, EXCEED or FORBIDDEN leaves the form id unset, yet the
        // parameter is still returned with its title hidden and in modal style.
        if (HRCertPromptInfoTypeEnum.WARNING.getName().equals(noticeType)) {
            licCheckLogShowParam.setFormId("hbss_licover90");
        } else if (HRCertPromptInfoTypeEnum.EXCEED.getName().equals(noticeType)) {
            licCheckLogShowParam.setFormId("hbss_licover100");
        } else if (HRCertPromptInfoTypeEnum.FORBIDDEN.getName().equals(noticeType)) {
            licCheckLogShowParam.setFormId("hbss_licover110");
        }
        licCheckLogShowParam.setShowTitle(Boolean.FALSE);
        licCheckLogShowParam.getOpenStyle().setShowType(ShowType.Modal);
        return licCheckLogShowParam;
    }
    public static FormShowParameter getCertVerifyFormShowParameter(List<Long> pidList, String operateName) {
        FormShowParameter licCheckLogShowParam = new FormShowParameter();
        licCheckLogShowParam.setFormId("soebs_licnotice");
        licCheckLogShowParam.setShowTitle(Boolean.FALSE);
        licCheckLogShowParam.getOpenStyle().setShowType(ShowType.Modal);
        // The certMsgTop and certMsgPersons params are set only when the list is non-empty and
        // yields a message. Otherwise the form opens without them.
        if (!CollectionUtils.isEmpty(pidList)) {
            // 设置提醒信息
            Pair<String, String> certPromptMessage = getCertPromptMessage(pidList, operateName);
            if (certPromptMessage != null) {
                licCheckLogShowParam.setCustomParam("certMsgTop", certPromptMessage.getLeft());
                licCheckLogShowParam.setCustomParam("certMsgPersons", certPromptMessage.getRight());
            }
        }
        return licCheckLogShowParam;
    }

    public static FormShowParameter getCertVerifyFSParameterWithRes(CertResDTO<String> certResDTO, String operateName) {
        // A null DTO returns null. With an empty pid list, the DTO's result string is used as the
        // notice type for the count form, and otherwise the verify form is built from the pids.
        if (null == certResDTO) {
            return null;
        }
        if (CollectionUtils.isEmpty(certResDTO.getPidList())) {
            return getCertCountFormShowParameter(certResDTO.getResult());
        }
        return getCertVerifyFormShowParameter(certResDTO.getPidList(), operateName);
    }
        /**
         * 获取凭证校验信息
         *
         * @param pIds   人员ids
         * @param operateName   操作提醒
         * @return 提醒信息
         */
    public static Pair<String, String> getCertPromptMessage(List<Long> pIds, String operateName) {
        LOG.info("getCertPromptMessage pIds:{}", pIds);
        StringBuilder errorMsg = new StringBuilder();
        // The warning text is formatted with operateName before the branches because both the
        // single-person and the multi-person message use it.
        String errorStr = String.format(ResManager.loadKDString("许可校验异常", "CertPromptUtil_1", "sihc-soebs-business", new Object[0]), operateName);
        if (CollectionUtils.isEmpty(pIds)) {
            return null;
        }
        // For a single pid, left holds one paragraph with the person's name, the warning in orange
        // and the operation text, and right is empty. Null is returned when no person is found,
        // and only the first name is used if several persons come back.
        if (pIds.size() == 1) {
            DynamicObject[] personsWithPid = SIHCI_HRPIPERSON_SERVICE.getPersonsWithPid(pIds.get(0));
            if (HRArrayUtils.isEmpty(personsWithPid)) {
                return null;
            }
            String errorOpStr = String.format(ResManager.loadKDString("，无法“%s”，请联系系统管理员确认许可信息。", "CertPromptUtil_2", "sihc-soebs-business", new Object[0]), operateName);
            errorMsg.append("<p>").append(personsWithPid[0].getString("name")).append("<font color=\"#FF5F1F\">").append(errorStr).append("</font>").append(errorOpStr).append("</p>");
            return Pair.of(errorMsg.toString(), "");
        }
        // For several pids, left holds the warning with no name, and right holds all the names
        // wrapped in one paragraph.
        String personNames = getPersonNames(pIds);
        String errorMulStr = ResManager.loadKDString("，无法计算，请联系系统管理员确认许可信息：", "CertPromptUtil_3", "sihc-soebs-business", new Object[0]);
        errorMsg.append("<p>").append("<font color=\"#FF5F1F\">").append(errorStr).append("</font>").append(errorMulStr).append("</p>");
        personNames = "<p>" + personNames + "</p>";
        return Pair.of(errorMsg.toString(), personNames);
    }


    /**
     * Joins the names of the people for the pids with "、", or returns null for an empty list. A
     * name that occurs once appears bare, and each person sharing a name appears as name（number）.
     * For example, A and two people named B with numbers 01 and 02 give A、B（01）、B（02）. Grouping
     * uses a HashMap, so the order of the names is not fixed.
     */
    public static String getPersonNames(List<Long> pIds) {
        if (CollectionUtils.isEmpty(pIds)) {
            return null;
        }
        DynamicObject[] personsWithPids = SIHCI_HRPIPERSON_SERVICE.getPersonsWithPids(pIds);
        Map<String, List<DynamicObject>> groupedByName = Arrays.stream(personsWithPids)
                .collect(Collectors.groupingBy(obj -> obj.getString("name")));
        List<String> result =  groupedByName.entrySet().stream().map(entry -> {
            List<DynamicObject> objsWithSameName = entry.getValue();
            if (objsWithSameName.size() == 1){
                return entry.getKey();
            }
            return objsWithSameName.stream().map(obj -> String.format(ResManager.loadKDString("%1$s（%2$s）",
                    "CertPromptUtil_0", "sihc-soebs-business", new Object[0]), obj.getString("name"), obj.getString("number")))
                    .map(String::valueOf)
                    .collect(Collectors.joining("、"));
        }).collect(Collectors.toList());
        return String.join("、", result);
    }
}
