package com.dradalia.treeagepro.report.job;

import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.BaseAnalysisParams;
import com.dradalia.treeagepro.report.AnalysisReportInput;

/**
 * Job that implements node analysis (Monte Carlo for instance)
 *
 */
public abstract class TreeNodeAnalysisJob extends AnalysisJob {

	/**
	 * analysis params,
	 */
	private AnalysisParams analysisParams;
	
	
	
	public TreeNodeAnalysisJob(AnalysisReportInput reportInput, String jobName) {
		super(reportInput, jobName);
		
		//cache the analysis params right from the start. This means that the analysis params must be opened and ready when 
		//analysis jobs are created, not at the point the jobs are run.
		analysisParams = reportInput.getContextObject();

	}
	
	
	/**
	 * done in super but we want to clear up analysis params too.  
	 */
	@Override
	protected void prepareGC(boolean cleanContext) {
		
		// The cached params are dropped before the base cleanup, so the job keeps no reference to
		// them afterwards.
		analysisParams = null;
		super.prepareGC(cleanContext);
	}

	/**
	 * get the analysis params cached when the job is created
	 */
	protected AnalysisParams getAnalysisParams() {

		return analysisParams;
	}


	@Override
	public void clear() {

		// The params' contents are cleared only when they are BaseAnalysisParams. Other
		// AnalysisParams implementations are left untouched.
		super.clear();
		
		//clear up analysis params
		if (analysisParams instanceof BaseAnalysisParams) {
			((BaseAnalysisParams)analysisParams).clear();
		}
	}
	
	
	
	
	
}
