/*
 * Stand-in for the platform's temporary-file cache: files saved for a while under a download url.
 */
package kd.bos.cache;

import java.io.InputStream;

public interface TempFileCache {

    /** Keeps the bytes under a new url ending in the file name; the timeout is in seconds. */
    String saveAsFullUrl(String fileName, byte[] bytes, int timeout);

    /** Zips the files of the given urls into one new temporary file and returns its url. */
    String compress(String zipName, String[] urls, int timeout);

    InputStream getInputStream(String url);
}
