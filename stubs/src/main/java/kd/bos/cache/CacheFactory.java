/*
 * Stand-in for the platform's cache factory: the temporary-file cache keeps its files in memory,
 * shown in the runner's output under "files" (zips made with java.util.zip); files the input brings
 * are rows of standin_file.
 */
package kd.bos.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.Out;

public final class CacheFactory {

    private static final CacheFactory COMMON = new CacheFactory();

    private final TempFileCache tempFileCache = new TempFileCache() {
        // The timeout is ignored, so files stay for the whole run, unlike the platform cache,
        // which drops them once it passes.
        public String saveAsFullUrl(String fileName, byte[] bytes, int timeout) {
            synchronized (Out.class) {
                String url = "tempfile/" + (Out.FILES.size() + 1) + "/" + fileName;
                Out.FILES.put(url, bytes);
                return url;
            }
        }

        public String compress(String zipName, String[] urls, int timeout) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                for (String url : urls) {
                    zip.putNextEntry(new ZipEntry(url.substring(url.lastIndexOf('/') + 1)));
                    zip.write(read(url));
                    zip.closeEntry();
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return saveAsFullUrl(zipName, bytes.toByteArray(), timeout);
        }

        public InputStream getInputStream(String url) {
            return new ByteArrayInputStream(read(url));
        }
    };

    private CacheFactory() {
    }

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public TempFileCache getTempFileCache() {
        return tempFileCache;
    }

    /** A file saved during the call, else one given in the input as a row of standin_file (path, base64 content). */
    private static byte[] read(String url) {
        byte[] bytes = Out.file(url);
        if (bytes == null) {
            throw new IllegalArgumentException("stand-in: no temporary file " + url);
        }
        return bytes;
    }
}
