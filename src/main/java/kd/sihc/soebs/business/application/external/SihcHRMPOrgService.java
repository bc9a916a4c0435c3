/*
 * Static wrapper that asks the haos admin org service for sub-organisations of the given orgs as
 * of a date and level, returning the raw row maps.
 */
package kd.sihc.soebs.business.application.external;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.servicehelper.DispatchServiceHelper;

public class SihcHRMPOrgService {
	public static List<Map<String, Object>> batchQuerySubOrg(List<Long> orgIdList, Date date, Integer level) {
		return (List<Map<String, Object>>) DispatchServiceHelper.invokeBizService("hrmp", "haos",
				"IHAOSBatchAdminOrgInfoQueryService", "batchQuerySubOrg",
				new Object[] { orgIdList, date, level });
	}
	
	
	
	
}
