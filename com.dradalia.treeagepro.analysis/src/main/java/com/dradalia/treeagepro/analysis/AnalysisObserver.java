/*
 * Observer bound to an analysis: go runs it with a progress monitor and a further observer, and
 * getTempDatabase builds a temporary database from report parameters and may throw.
 */
package com.dradalia.treeagepro.analysis;

import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.util.CalculationErrorData;

import java.util.Observer;

import org.eclipse.core.runtime.IProgressMonitor;

public interface AnalysisObserver extends Observer {

	public AnalysisBase getAnalysis();

	public DatabaseManager getTempDatabase(ReportParameters parameters, IProgressMonitor monitor) throws Exception;

	public CalculationErrorData getErrorData();

	public void go(IProgressMonitor monitor, Observer observer);

	public int getTotalWorkUnits();
}
