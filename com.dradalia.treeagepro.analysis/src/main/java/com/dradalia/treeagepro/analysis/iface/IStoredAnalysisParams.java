/*
 * Describes an analysis run that can be saved as a stored analysis, giving its tree, analysis type
 * and stored-analysis target; run() returns an Observable.
 */
package com.dradalia.treeagepro.analysis.iface;

import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;

import java.util.Observable;

public interface IStoredAnalysisParams {
	
	/**
	 * Interface fields are implicitly public static final string keys.
	 */
	String STORED_ANALYSIS = "StoredAnalysis";
	String FROM_STORED_ANALYSIS = "fromStoredAnalysis";

	Observable run();

	StoredAnalysisPrefs.StoredAnalysis getToStoredAnalysis();

	TreeDocumentProxy getTree();

	StoredAnalysisPrefs.AnalysisType getAnalysisType();

}
