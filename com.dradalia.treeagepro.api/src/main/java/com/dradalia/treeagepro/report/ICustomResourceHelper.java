/*
 * Turns a report id into a path of its content file and saves to workspace files; BaseReportInput
 * reads and then deletes that path.
 */
package com.dradalia.treeagepro.report;

import com.dradalia.treeagepro.util.WrappedException;

import java.io.IOException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

public interface ICustomResourceHelper {
	String toZipContent(String reportId) throws IOException, WrappedException;
	void save(IFile file, IProgressMonitor pm, boolean autosave);
}
