/*
 * Runs as a background analysis job that builds the Monte Carlo database from the output stored in
 * the report parameters and records its path on the job. getNewDB returns null until runAnalysis
 * has finished.
 */
package com.dradalia.treeagepro.report.montecarlo.action;

import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloBaseDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.report.IReportContextInput;
import com.dradalia.treeagepro.report.job.AnalysisJob;

import org.eclipse.core.runtime.IProgressMonitor;

public class MonteCarloDataJob extends AnalysisJob {

	private MonteCarloBaseDataManager newDB;

	public MonteCarloDataJob(IReportContextInput<?> input, String taskName) {
		super(input, taskName);
	}

	@Override
	public boolean isError() {
		// Reports no error no matter what runAnalysis did.
		return false;
	}

	@Override
	public void runAnalysis(IProgressMonitor monitor) throws Exception {
		MonteCarloOutput data = MonteCarloOutput.getFromReportParameters(getReportDataContext().getReportParameters());
		newDB = MonteCarloDataManager.create(data, data.getBasicParams());
		// Storing the path on the job lets later steps find the database just created.
		setDatabasePath(newDB.getDatabasePath());
	}

	public MonteCarloBaseDataManager getNewDB() {
		return newDB;
	}

}
