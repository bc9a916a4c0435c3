/*
 * Stand-in for the personnel SDK's common filters on HR data: the current version, data in
 * effect, and rows whose initialisation (import) is done.
 */
package kd.sdk.hr.hspm.common.utils;

import kd.bos.orm.query.QFilter;

public final class QFilterUtil {

    private QFilterUtil() {
    }

    public static QFilter getCurrentQf() {
        return new QFilter("iscurrentversion", "=", "1");
    }

    public static QFilter getDataStatusFilter() {
        return new QFilter("datastatus", "=", "1");
    }

    public static QFilter getInitStatusFinish() {
        return new QFilter("initstatus", "=", "2");
    }
}
