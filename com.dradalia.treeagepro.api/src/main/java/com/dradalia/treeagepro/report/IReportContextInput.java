/*
 * Describes a report's inputs: identity, model name, a typed context object, replaceable
 * parameters, a modification stamp and preferences, plus saving through an ICustomResourceHelper.
 * BaseReportInput implements every method here except getContextObject.
 */
package com.dradalia.treeagepro.report;

import com.dradalia.treeagepro.preferences.TreePreferencesCache;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IReportContextInput<T> {
	
	String getReportId();
	String getName();
	String getModelName();
	T getContextObject();
	ReportParameters getReportParameters();
	void setReportParameters(ReportParameters reportParameters);
	long getModificationStamp();
	void save(IFile file, ICustomResourceHelper resourceHelper, IProgressMonitor pm, boolean autosave);
	TreePreferencesCache getTreePreferences();
}
