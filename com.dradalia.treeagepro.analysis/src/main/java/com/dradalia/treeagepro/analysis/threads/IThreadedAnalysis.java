/*
 * Exposes the analysis master and a call to stop the processors.
 */
package com.dradalia.treeagepro.analysis.threads;

public interface IThreadedAnalysis
	{
	AnalysisMaster getAnalysisMaster();
	void stopProcessors();
	}
