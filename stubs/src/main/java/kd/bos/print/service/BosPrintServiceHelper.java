/*
 * Stand-in for the platform's print service. Each record of each task is printed to its own
 * temporary file (kept in memory, shown under "files"): a plain rendering of the record's fields,
 * one "field: value" line each, under the template id. The record is read from the entity the
 * work's page names.
 */
package kd.bos.print.service;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.print.api.PrintTask;
import kd.bos.print.api.PrintWork;
import kd.bos.print.core.service.PrtAttach;
import standin.Json;
import standin.Out;
import standin.Store;

public final class BosPrintServiceHelper {

    private BosPrintServiceHelper() {
    }

    @SuppressWarnings("unchecked")
    public static PrtAttach execPrint(PrintWork work) {
        PrtAttach attach = new PrtAttach();
        for (PrintTask task : work.getTaskList()) {
            for (Object pk : task.getPkIds()) {
                DynamicObject record = Store.get(work.getPageId(), pk);
                if (record == null) {
                    throw new IllegalStateException("stand-in print: no " + work.getPageId() + " record " + pk);
                }
                StringBuilder text = new StringBuilder("template ").append(task.getTplId()).append(" (")
                        .append(work.getPrintLang()).append(")\n");
                for (Map.Entry<String, Object> e : ((Map<String, Object>) Json.out(record)).entrySet()) {
                    text.append(e.getKey()).append(": ").append(e.getValue()).append('\n');
                }
                String path = "/tempfile/print/" + UUID.randomUUID() + "." + work.getExpType();
                synchronized (Out.class) {
                    Out.FILES.put(path, text.toString().getBytes(StandardCharsets.UTF_8));
                }
                attach.getAttachDetail().add(new PrtAttach.AttachDetail(path));
            }
        }
        return attach;
    }

    /** A printed (in-memory) file; a path that is none of those is read from the local disk. */
    public static InputStream getFileInputStream(String path) {
        byte[] bytes = Out.held(path);
        if (bytes != null) {
            return new ByteArrayInputStream(bytes);
        }
        try {
            return Files.newInputStream(Paths.get(path));
        } catch (IOException e) {
            throw new UncheckedIOException("stand-in print: no file " + path, e);
        }
    }
}
