/*
 * Declares the analysis operations run against a named tree. Each takes string arguments, and each
 * returns either a Report or a Status. Stored analyses can also be listed and run by name.
 */
package com.dradalia.treeagepro.oi.impl;

import com.dradalia.treeagepro.oi.Report;
import com.dradalia.treeagepro.oi.Status;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;

import java.util.List;
import java.util.Map;

/**
 * @exclude
 */
public interface IAnalysisRunner {

	public void setTreeProvider(ITreeProvider tp);

	public Report costEffectiveness(String treeName, Map<String, String> args);

	public Status isSensReady(String treeName);

	public Report sensitivity(String treeName, Map<String, String> args);

	public Report sensitivityNetBen(String treeName, Map<String, String> args);

	public Report tornado(String treeName, Map<String, String> args);

	public Report markov(String treeName, Map<String, String> args);

	public Report monteCarlo(String treeName, Map<String, String> args);

	public Report rankings(String treeName, Map<String, String> args);

	public Report createReport(String treeName, String type, Map<String, String> args);

	public Status saveAsRptx(String treeName, Map<String, String> args);

	/**
	 * When showReport is false, no report is expected to be opened.
	 */
	public Report runStoredAnalysis(String name, boolean showReport);

	public List<StoredAnalysisPrefs.StoredAnalysis> getStoredAnalyses();
}
