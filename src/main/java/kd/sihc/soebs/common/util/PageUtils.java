/*
 * Builds a deterministic page key from up to four parts joined with underscores.
 */
package kd.sihc.soebs.common.util;

import java.util.StringJoiner;

/**
 * 页面工具：为同一数据打开的同一页面生成固定的页面标识，重复打开时定位到已打开的页面。
 */
public final class PageUtils {

    private PageUtils() {
    }

    /**
     * 由主页面、应用、表单与数据 id 组成的页面标识（空的部分略去）。
     */
    public static String getPageId(String id, String appNumber, String formId, String rootPageId) {
        StringJoiner pageId = new StringJoiner("_");
        // The order is root page, app, form, then id, and null or empty parts are skipped, so the
        // same inputs always give the same key: root R, no app, form F and id 5 give R_F_5.
        for (String part : new String[]{rootPageId, appNumber, formId, id}) {
            if (part != null && !part.isEmpty()) {
                pageId.add(part);
            }
        }
        return pageId.toString();
    }
}
