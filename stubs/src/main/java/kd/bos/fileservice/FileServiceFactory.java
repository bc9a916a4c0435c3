/*
 * Stand-in for the platform's file services (attachments, images): files are kept in memory and
 * shown in the runner's output under "files"; files the input brings are rows of standin_file.
 */
package kd.bos.fileservice;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Base64;

import org.apache.commons.io.IOUtils;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Out;
import standin.Store;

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
            synchronized (Out.class) {
                if (Out.FILES.containsKey(path)) {
                    return new ByteArrayInputStream(Out.FILES.get(path));
                }
            }
            for (DynamicObject file : Store.rows("standin_file")) {
                if (path.equals(file.getString("path"))) {
                    return new ByteArrayInputStream(Base64.getMimeDecoder().decode(file.getString("content")));
                }
            }
            throw new IllegalArgumentException("stand-in: no file " + path);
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
