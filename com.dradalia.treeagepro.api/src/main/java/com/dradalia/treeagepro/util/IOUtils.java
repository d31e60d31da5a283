package com.dradalia.treeagepro.util;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.report.ReportParameters;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * File and stream helpers.
 */
public final class IOUtils {

    private IOUtils() {
    }

    /**
     * Closes the stream, ignoring null and any failure to close.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // nothing to do: the stream is abandoned either way
        }
    }

    /**
     * Deletes one file; a failure is only logged.
     */
    public static void deleteFile(File file) {
        if (file.exists() && !file.delete()) {
            LoggingUtil.getLog().warn("Could not delete " + file);
        }
    }

    /**
     * Deletes the directory with all its contents, deepest entries first. A missing directory is
     * left alone.
     */
    public static void deleteDirectory(Path directory) throws IOException {
        if (!Files.exists(directory)) {
            return;
        }
        try (Stream<Path> paths = Files.walk(directory)) {
            for (Path p : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
                Files.delete(p);
            }
        }
    }

    /**
     * The workspace file of the document the report was made for (data provider parameter
     * documentPath), or null when it is not set or not in the workspace.
     */
    public static IFile retrieveDocumentFile(ReportParameters reportParameters) {
        String path = reportParameters == null ? null : reportParameters.getStringParam(PrefConst.DOCUMENT_PATH);
        if (path == null) {
            return null;
        }
        return ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(org.eclipse.core.runtime.Path.fromOSString(path));
    }
}
