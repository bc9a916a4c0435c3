/*
 * Static pass-throughs to the shared HRQueryEntityHelper instance that run a query entity with
 * filters, ordering and a relation filter map, returning either all primary keys or a DataSet of
 * the requested fields.
 */
package kd.sihc.soebs.business.application.external;

import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.entity.QueryEntityType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRQueryEntityHelper;

public class SihcHrQueryEntityService {

	public static List<Object> queryAllPk(QueryEntityType queryEntityType, QFilter[] qFilters, String orderBys,
			Map<String, List<QFilter>> relationMap) {
		// Primary keys come back as plain Objects, in the order the helper gives for orderBys.
		return HRQueryEntityHelper.getInstance().queryAllPkByKSql(queryEntityType, qFilters, orderBys, relationMap);
	}

	public static DataSet getQueryDataSet(QueryEntityType queryEntityType, String queryFileds, QFilter[] qFilters, String orderBys,
			Map<String, List<QFilter>> relationMap) {
		return HRQueryEntityHelper.getInstance().getQueryDataSet(queryEntityType, queryFileds, qFilters, orderBys, relationMap);
	}
	
	
	
}
