/*
 * Static helpers that build the version and status conditions the services combine with their own
 * filters.
 */
package kd.sihc.soebs.business.common.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;

/**
 * Filters shared by the queries on history-model (versioned) entities.
 */
public final class FilterUtils {

    /**
     * The current version of each record. One shared instance: callers put it into filter arrays
     * and do not join other conditions onto it.
     */
    public static final QFilter CUR_VER_FILTER = new QFilter("iscurrentversion", QCP.equals, "1");

    private FilterUtils() {
    }

    /**
     * Current version and in effect (data status "1"), as a new list each call, so callers can add
     * their own conditions to it.
     */
    public static List<QFilter> getCurVerEffectFilter() {
        // Builds fresh QFilter objects instead of reusing CUR_VER_FILTER, so a caller that changes
        // one of them cannot alter the shared constant.
        List<QFilter> filters = new ArrayList<>(4);
        filters.add(new QFilter("iscurrentversion", QCP.equals, "1"));
        filters.add(new QFilter("datastatus", QCP.equals, "1"));
        return filters;
    }
}
