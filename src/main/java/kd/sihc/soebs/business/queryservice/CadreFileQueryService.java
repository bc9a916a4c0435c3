/*
 * Queries soebs_cadrefile records and hrpi_empcadre rows, mostly narrowed by getCurVersionFilter
 * (iscurrentversion "1" and datastatus other than "-1"), and answers status and permission
 * questions about cadre files. The public finders either build their QFilter arrays directly or
 * add one condition and delegate to queryCadreFiles or queryCadreFilesByFilters, which fix the
 * selected field list. getPerCadre adds permission filters from AppEdiFormService.
 * isChangeManageOrg checks a record against the current user's data rule through the hrmp hrcs
 * service.
 */
package kd.sihc.soebs.business.queryservice;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.common.utils.FilterUtils;
import kd.sihc.soebs.business.formservice.AppEdiFormService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;
import kd.sihc.soebs.common.constants.approvalform.AppEdiFormConstants;

public class CadreFileQueryService implements AppEdiFormConstants {
	private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("soebs_cadrefile");
	private static final HRBaseServiceHelper EMPCADRE_HELPER = new HRBaseServiceHelper("hrpi_empcadre");

	/**
	 * Obtained once at class load and used only by getPerCadre for its permission filters.
	 */
	private static final AppEdiFormService APP_EDI_FORM_SERVICE = ServiceFactory.getService(AppEdiFormService.class);

	//业务状态生效  dataStatus=1
	public DynamicObject[] queryCadreFiles(String orgLongNumber, QFilter filter, boolean includeChild) {
		QFilter businessFilter = new QFilter("businessstatus", QCP.equals, "1");
		QFilter dataStatusFilter = new QFilter("datastatus", QCP.equals, "1");
		QFilter initStatus = new QFilter("initstatus", QCP.equals, "2");
		QFilter adminFilter;
		// With includeChild the long number is matched as a prefix, so a parent org's number also
		// matches every org whose long number starts with it; otherwise only that exact org
		// matches.
		if (includeChild) {
			adminFilter = new QFilter("adminorg.structlongnumber", QCP.like, orgLongNumber + "%");
		} else {
			adminFilter = new QFilter("adminorg.structlongnumber", QCP.equals, orgLongNumber);
		}
		// The caller's filter is ANDed with current version, businessstatus "1", datastatus "1",
		// initstatus "2" and the org condition; only the listed fields are selected, with adminorg
		// read as its name.
		return HELPER.query(
				"id,rulesortnum,usersortnum,person,cadrecategory,position,stdposition,job,adminorg.name,manageorg,org",
				new QFilter[] {getCurVersionFilter(), businessFilter, dataStatusFilter, initStatus, filter,
						adminFilter});
	}

	/**
	 * Delegates with a manage-org id condition; queryCadreFilesByOrgName does the same with the
	 * manage-org name.
	 */
	public DynamicObject[] queryCadreFilesByOrgId(String orgLongNumber, long managerOrgId, boolean includeChild) {
		QFilter managerOrgFilter = new QFilter("manageorg.id", QCP.equals, managerOrgId);
		return queryCadreFiles(orgLongNumber, managerOrgFilter, includeChild);
	}

	public DynamicObject[] queryCadreFilesByOrgName(String orgLongNumber, String name, boolean includeChild) {
		QFilter managerOrgFilter = new QFilter("manageorg.name", QCP.equals, name);
		return queryCadreFiles(orgLongNumber, managerOrgFilter, includeChild);
	}

	/**
	 * Matches on person.personindexid rather than the person id; queryCadreFilesByPersonPids uses
	 * the same fields for a list of such ids.
	 */
	public DynamicObject queryCadreFileByPersonPid(Long personPid) {
		return HELPER.queryOne(
				"id,pid,rulesortnum,usersortnum,"
						+ "emprelationtype,laborrelstatus,person,depemp,company,employee,cadrecategory,businessstatus,position,stdposition,job,"
						+ "adminorg.name,manageorg,org,datastatus,appremoverel",
				new QFilter[] {getCurVersionFilter(),new QFilter("person.personindexid", QCP.equals, personPid) });
	}
	public DynamicObject[] queryCadreFilesByPersonPids(List<Long> personPids) {
		return HELPER.query(
				"id,pid,rulesortnum,usersortnum,"
						+ "emprelationtype,laborrelstatus,person,depemp,company,employee,cadrecategory,businessstatus,position,stdposition,job,"
						+ "adminorg.name,manageorg,org,datastatus,appremoverel",
				new QFilter[] {getCurVersionFilter(),new QFilter("person.personindexid", QCP.in, personPids) });
	}
	public DynamicObject[] queryCadreFilesByPersonIds(List<Long> personIds) {
		return queryCadreFilesByFilters(new QFilter[] { getCurVersionFilter(), new QFilter("person", QCP.in, personIds) });
	}

	public DynamicObject[] queryCadreFilesByEmployeeIds(List<Long> employeeIds) {
		return queryCadreFilesByFilters(new QFilter[] { getCurVersionFilter(), new QFilter("employee", QCP.in, employeeIds) });
	}

	//当前版本且生效条件下
	public DynamicObject[] queryCadreFilesByPersonIdsEffect(List<Long> personIds) {
		// The condition is appended to the list returned by FilterUtils.getCurVerEffectFilter, so
		// that list must accept additions; it is then turned into an array for
		// queryCadreFilesByFilters.
		List<QFilter> curVerEffectFilter=FilterUtils.getCurVerEffectFilter();
		curVerEffectFilter.add(new QFilter("person.id", QCP.in, personIds));
		return queryCadreFilesByFilters(curVerEffectFilter.toArray(new QFilter[0]));
	}

	//当前版本且生效条件下
	public DynamicObject[] queryCadreFilesByEmployeeIdsEffect(List<Long> employeeIds) {
		List<QFilter> curVerEffectFilter=FilterUtils.getCurVerEffectFilter();
		curVerEffectFilter.add(new QFilter("employee.id", QCP.in, employeeIds));
		return queryCadreFilesByFilters(curVerEffectFilter.toArray(new QFilter[0]));
	}

	/**
	 * Shared by the id-based finders; unlike queryCadreFileByPersonPid it selects adminorg itself
	 * rather than adminorg.name.
	 */
	private DynamicObject[] queryCadreFilesByFilters(QFilter[] qFilters) {
		return HELPER.query(
				"id,pid,rulesortnum,usersortnum,emprelationtype,laborrelstatus,person,depemp,company,employee,cadrecategory,businessstatus,position,stdposition,job,adminorg,manageorg,org,datastatus,appremoverel",
				qFilters);
	}

	public DynamicObject queryCadreEmpcadre(Long employeeId) {
		// Only rows with businessstatus "1" for the employee are returned, within the current
		// version.
		return EMPCADRE_HELPER.queryOne(
				"id,person,employee,iscadre,cadretype,depemp,businessstatus,enddate,appremoverel",
				new QFilter[] { getCurVersionFilter(), new QFilter("employee", QCP.equals, employeeId).and("businessstatus",QCP.equals, "1") });
	}

	public DynamicObject[] queryCadreEmpcadre(List<Long> employeeIdList) {
		return EMPCADRE_HELPER.query(
				"id,person,employee,iscadre,cadretype,depemp,businessstatus,enddate,appremoverel",
				new QFilter[] { getCurVersionFilter(), new QFilter("employee", QCP.in, employeeIdList).and("businessstatus",QCP.equals, "1") });
	}

	/**
	 * A new filter is built on every call because and() changes a QFilter in place; a shared
	 * instance would collect conditions from earlier callers.
	 */
	private QFilter getCurVersionFilter() {
		return new QFilter("iscurrentversion", QCP.equals, "1").and(new QFilter("datastatus", QCP.not_equals, "-1"));
	}

	/**
	 * 单据存在且业务状态、数据状态均为生效时返回false，否则返回true
	 */
	public Boolean getCadreFileChanged(String billFormId,Long cadreFileId){
		// 单据标识为空时直接返回false
		if (HRStringUtils.isEmpty(billFormId)){
			return Boolean.FALSE;
		}else {
			// The default is true: a missing record, or one lacking either status field, counts as
			// changed.
			Boolean statusBoolean = Boolean.TRUE;
			HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(billFormId);
			DynamicObject dynamicObject = hrBaseServiceHelper.queryOne(cadreFileId);
			if (Objects.nonNull(dynamicObject)) {
				// Only a record with both businessstatus "1" and datastatus "1" yields false; for
				// example businessstatus "1" with datastatus "0" leaves the result true.
				if (dynamicObject.containsProperty("businessstatus") && HRStringUtils.equals(dynamicObject.getString("businessstatus"),"1")){
					if (dynamicObject.containsProperty("datastatus") && HRStringUtils.equals(dynamicObject.getString("datastatus"),"1")){
						statusBoolean = Boolean.FALSE;
					}
				}
			}
			return statusBoolean;
		}
	}

	/**
	 * 判断干部的管理机构是否变化
	 */
	public boolean isChangeManageOrg(Long id) {
		// The soecadm app id, the current user id, the entity and a filter on this id are passed
		// to matchDataRule, which returns a map from record id to match result; the method returns
		// its negation, so true means the user's data rule does not match this cadre file.
		String appId = AppMetadataCache.getAppInfo("soecadm").getId();
		Map<Long, Boolean> result = (Map<Long, Boolean>) HRMServiceHelper.invokeBizService(
				"hrmp", "hrcs",
				"IHRCSDataPermissionService", "matchDataRule",
				new Object[]{RequestContext.get().getCurrUserId(), appId, "soebs_cadrefile", "47150e89000000ac",
						new QFilter[]{new QFilter("id", QCP.in, id)}, Maps.newHashMapWithExpectedSize(1)});
        return !result.get(id);
	}

	/**
	 * A person with several effective current-version files appears once per file; no matching
	 * record gives an empty list.
	 */
	public List<Long> getPersonIdsWithEffectiveCadreFiles() {
		QFilter businessFilter = new QFilter("businessstatus", QCP.equals, "1");
		QFilter dataStatusFilter = new QFilter("datastatus", QCP.equals, "1");
		DynamicObject[] cadreFiles = HELPER.query("id,person", new QFilter[] {getCurVersionFilter(), businessFilter, dataStatusFilter });
		if (ArrayUtils.isEmpty(cadreFiles)) {
			return Lists.newArrayListWithCapacity(0);
		}
		return Arrays.stream(cadreFiles).map(file -> file.getLong("person.id")).collect(Collectors.toList());
	}


	/**
	 * 根据人员编号和姓名查询干部信息
	 */
	public DynamicObject[] getCadreByNumberAndName(String number, String name) {
		QFilter numberFilter = new QFilter("person.number", QCP.equals, number);
		QFilter nameFilter = new QFilter("person.name", QCP.equals, name);
		return HELPER.loadDynamicObjectArray(new QFilter[] { getCurVersionFilter(), numberFilter, nameFilter });
	}
	/**
	 * 根据人员查询业务状态为1的干部档案id，不存在时返回0
	 */
	public long getCadreByPerson(Long personId) {
		// A person id of 0 skips the query; 0 is also returned when no current-version record with
		// businessstatus "1" exists.
		if(personId == 0L){
			return 0L;
		}
		QFilter personFilter = new QFilter("person", QCP.equals, personId);
		QFilter businessStatusFilter = new QFilter("businessstatus", QCP.equals, "1");
		DynamicObject cadreFile = HELPER.queryOne("id", new QFilter[] { getCurVersionFilter(), personFilter,businessStatusFilter });
		if(cadreFile != null){
			return cadreFile.getLong("id");
		}
		return 0L;
	}

	/**
	 * 根据人员和任职经历查询当前版本的干部档案
	 */
	public DynamicObject[] getCadreByPersonAndEmployee(Long personId,Long employeeId) {
		QFilter personFilter = new QFilter("person", QCP.equals, personId);
		QFilter employeeFilter = new QFilter("employee", QCP.equals, employeeId);
		return HELPER.loadDynamicObjectArray(new QFilter[] { getCurVersionFilter(), personFilter, employeeFilter });
	}

	public DynamicObject[] getCadreByBatchNumber(Long batchNumber) {
		QFilter qFilter = new QFilter("initbatch", QCP.equals, batchNumber);
		return HELPER.loadDynamicObjectArray(new QFilter[] { qFilter ,getCurVersionFilter() });
	}

	/**
	 * Besides exact number and name, the permission filter and the permitted-org filter on the org
	 * field, both for the soecadm app, restrict results to what the current user may see.
	 */
	public DynamicObject[] getPerCadre(String number, String name) {
		QFilter numberFilter = new QFilter("person.number", QCP.equals, number);
		QFilter nameFilter = new QFilter("person.name", QCP.equals, name);
		QFilter permissionQFilter =APP_EDI_FORM_SERVICE.getPermissionQFilter("soebs_cadrefile","soecadm");
		QFilter userHasPermOrgS =APP_EDI_FORM_SERVICE.getUserHasPermOrg("soebs_cadrefile", "org","soecadm");
		return HELPER.loadDynamicObjectArray(new QFilter[] { getCurVersionFilter(), numberFilter, nameFilter,permissionQFilter,userHasPermOrgS });
	}

	/**
	 * The caller's filter is combined with the current-version filter and matching records are
	 * fully loaded.
	 */
	public DynamicObject[] getCadreByQFilter(QFilter filter) {
		return HELPER.loadDynamicObjectArray(new QFilter[] { filter, getCurVersionFilter() });
	}

}
