/*
 * Stand-in for the platform's file-name helper: the storage path of an attachment.
 */
package kd.bos.util;

public final class FileNameUtils {

    private FileNameUtils() {
    }

    public static String getAttachmentFileName(String tenantId, String accountId, String uuid, String fileName) {
        return "/" + tenantId + "/" + accountId + "/attachment/" + uuid + "/" + fileName;
    }
}
