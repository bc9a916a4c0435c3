/*
 * Stand-in for the platform's file services (attachments, images): files are kept in memory and
 * shown in the runner's output under "files".
 */
package kd.bos.fileservice;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.commons.io.IOUtils;

import standin.Out;

public final class FileServiceFactory {

    private static final FileService IN_MEMORY = new FileService() {
        public String upload(FileItem item) {
            try {
                synchronized (Out.class) {
                    Out.FILES.put(item.getPath(), IOUtils.toByteArray(item.getInputStream()));
                }
                return item.getPath();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        public void delete(String path) {
            synchronized (Out.class) {
                Out.FILES.remove(path);
            }
        }
    };

    private FileServiceFactory() {
    }

    public static FileService getAttachmentFileService() {
        return IN_MEMORY;
    }

    public static FileService getImageFileService() {
        return IN_MEMORY;
    }
}
