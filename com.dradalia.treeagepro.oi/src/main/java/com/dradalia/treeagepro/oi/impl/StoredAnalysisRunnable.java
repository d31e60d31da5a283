/*
 * Wraps one stored analysis so callers can point it at a database path and run it. run(String)
 * records the path on the analysis before delegating to run(), which returns null here. A link set
 * through setStoredLink receives saveRPTX requests, and those calls are silently skipped while no
 * link is set.
 */
package com.dradalia.treeagepro.oi.impl;

import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;

public class StoredAnalysisRunnable {
	private final StoredAnalysisPrefs.StoredAnalysis analysis;
	private IStoredAnalysisRunner.IStoredAnalysisLink saLink;

	public StoredAnalysisRunnable(StoredAnalysisPrefs.StoredAnalysis analysis) {
		super();
		this.analysis = analysis;
	}

	public Database run() {
		return null;
	}

	public Database run(String pathToDB) {
		analysis.setDbPath(pathToDB);
		return run();
	}

	public StoredAnalysisPrefs.StoredAnalysis getAnalysis() {
		return analysis;
	}

	public void resetAnalysis() {
		analysis.setDbPath(null);
	}

	protected IStoredAnalysisRunner.IStoredAnalysisLink getStoredLink() {
		return saLink;
	}

	protected void setStoredLink(IStoredAnalysisRunner.IStoredAnalysisLink saLink) {
		this.saLink = saLink;
	}

	public boolean isOpenReport() {
		if (analysis != null) {
			return analysis.isOpenReport();
		}
		// A runnable built without an analysis reports true here, and setOpenReport then changes
		// nothing.
		return true;
	}

	public void setOpenReport(boolean openReport) {
		if (analysis != null) {
			analysis.setOpenReport(openReport);
		}
	}
	
	public void saveRPTX(String path){
		if(saLink!= null){
			saLink.saveRPTX(path);
		}
	}

	/**
	 * Passes a null path, leaving the choice of target to the link.
	 */
	public void saveRPTX() {
		if( saLink != null){
			saLink.saveRPTX(null);
		}
	}
}
