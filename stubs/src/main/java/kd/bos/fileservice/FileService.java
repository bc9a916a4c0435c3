/*
 * Stand-in for the platform's file service: stores and deletes files by path.
 */
package kd.bos.fileservice;

import java.io.InputStream;

public interface FileService {

    /** Stores the item's content under its path and returns that path as the download url. */
    String upload(FileItem item);

    void delete(String path);

    /** The content stored under the path. */
    InputStream getInputStream(String path);
}
