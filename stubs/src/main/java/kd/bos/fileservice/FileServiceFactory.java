/*
 * Stand-in for the platform's file services (attachments, images): files are kept in memory and
 * shown in the runner's output under "files"; files the input brings are rows of standin_file.
 */
package kd.bos.fileservice;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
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

        /** A file uploaded during the call, else one given in the input as a row of standin_file (path, base64 content). */
        public InputStream getInputStream(String path) {
            byte[] bytes = Out.file(path);
            if (bytes == null) {
                throw new IllegalArgumentException("stand-in: no file " + path);
            }
            return new ByteArrayInputStream(bytes);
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
