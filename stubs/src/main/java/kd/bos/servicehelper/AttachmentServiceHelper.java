/*
 * Stand-in for the platform's attachment helper: a one-time download link to a stored file, made
 * of the file's url (as listed under "files" in the runner's output) and the record it belongs to.
 */
package kd.bos.servicehelper;

import kd.bos.attachment.DisposableUrlParam;

public final class AttachmentServiceHelper {

    private AttachmentServiceHelper() {
    }

    public static String genCustomAttachUrl(DisposableUrlParam param) {
        return param.getUrl() + (param.getUrl().contains("?") ? "&" : "?") + "disposable=1&entity="
                + param.getEntityNum() + "&pk=" + param.getPkId();
    }
}
