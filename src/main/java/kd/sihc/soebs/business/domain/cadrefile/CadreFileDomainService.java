/*
 * Declares the operations on cadre files: creation from parameters or import, modification and
 * re-employment, transfer of the management organisation, sort numbers, quitting, and status and
 * validity lookups by person or employee. Most operations take lists or arrays so that many files
 * are handled in one call.
 */
package kd.sihc.soebs.business.domain.cadrefile;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.common.constants.cadre.CadreFileAuthStatusDto;
import kd.sihc.soebs.common.constants.dto.request.CadreMsgRes;

/**
 * 干部档案（soebs_cadrefile，历史模型）领域服务
 */
public interface CadreFileDomainService {

    /**
     * 根据参数新增干部档案；已有当前版本的人员按重新任用修改。返回新建档案的当前版本
     */
    List<DynamicObject> createCadreFile(List<Map<String, Object>> param);

    /**
     * 初始化导入：保存已组装好的干部档案，返回当前版本
     */
    List<DynamicObject> createCadreFileInit(List<DynamicObject> cadreFileList);

    void modifyCadreFile(List<Map<String, Object>> param);

    void modifyCadreFileReEmployment(List<Map<String, Object>> param);

    /**
     * 转交：targetManageOrg 为 人员本体id -> 新的干部管理权组织id
     */
    void transmitCadreFile(DynamicObject[] cadreFileDOArr, Map<Long, Long> targetManageOrg);

    /**
     * 直接更新，不生成历史版本
     */
    void update(DynamicObject[] objs);

    /**
     * 干部档案id -> 用户排序号
     */
    void updateUserSortNum(Map<Long, Integer> userRuleSortNumMap);

    List<Long> getUsedManageOrgIdList();

    /**
     * 人员离职：档案失效
     */
    void doQuitCadreFile(DynamicObject[] dataEntities);

    List<DynamicObject> updateCadreFileSortNumByHisService(List<DynamicObject> cadreFileObjsListParam);

    /**
     * 去掉规则排序号和用户排序号均未变化的档案（就地修改并返回传入的列表）
     */
    List<DynamicObject> removeNoChangeData(List<DynamicObject> setRuleSortNumObjs);

    CadreMsgRes cadmAppRemCadreConsumerApi(String eventSource, boolean isChangeCadreInfo, Map<String, Long> perInfo);

    /**
     * 人员概况（出生日期、年龄、参加工作时间）同步到干部概况子表，并更新干部最高学历标识
     */
    void updateCadreAloneField(List<Long> personIds);

    /**
     * Looks up cadre status by person ids. The companion method below does the same by employee
     * ids.
     */
    DynamicObject[] queryCadreStatusByPersonIds(List<Long> personIds);

    DynamicObject[] queryCadreStatusByEmployeeIds(List<Long> employeeIds);

    /**
     * Same lookup as queryCadreStatusByPersonIds, returned as status DTOs instead of raw rows.
     */
    List<CadreFileAuthStatusDto> queryAuthCadreStatusByPersonIds(List<Long> personIds);

    List<CadreFileAuthStatusDto> queryAuthCadreStatusByEmployeeIds(List<Long> employeeIds);

    DynamicObject[] queryByPk(List<Long> pkIdList);

    /**
     * 人员id -> 是否有业务状态为生效的当前版本档案
     */
    Map<Long, Boolean> isValidCadre(List<Long> personIdList);

    /**
     * 快照日期是否落在该人员某一历史版本的生效期间内
     */
    boolean isValidCadreForSnap(Long personId, Date snapDate);
}
