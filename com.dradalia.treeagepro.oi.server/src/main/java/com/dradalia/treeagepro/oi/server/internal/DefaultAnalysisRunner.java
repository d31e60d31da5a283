/*
 * Answers the analysis-runner interface without running anything: most report methods return a
 * fresh UNSUPPORTED_OP Report through one private helper, status queries return that status
 * directly, and the stored-analysis list is empty.
 */
package com.dradalia.treeagepro.oi.server.internal;

import com.dradalia.treeagepro.oi.Report;
import com.dradalia.treeagepro.oi.Status;
import com.dradalia.treeagepro.oi.impl.IAnalysisRunner;
import com.dradalia.treeagepro.oi.impl.ITreeProvider;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Fallback runner. Each analysis returns a Report with status UNSUPPORTED_OP instead of throwing,
 * so callers must check the status.
 */
public class DefaultAnalysisRunner implements IAnalysisRunner {
    /**
     * The provider is ignored because nothing here reads trees.
     */
    @Override public void setTreeProvider(ITreeProvider tp) {}
    /**
     * The path and params are never read, so any values, null included, give the same result.
     */
    @Override public Report costEffectiveness(String path, Map<String, String> params) {return unsupportedOp();}
    @Override public Report markov(String path, Map<String, String> params) {return unsupportedOp();}
    @Override public Report monteCarlo(String path, Map<String, String> params) {return unsupportedOp();}
    @Override public Report sensitivity(String path, Map<String, String> params) {return unsupportedOp();}
    @Override public Report sensitivityNetBen(String path, Map<String, String> params) {return unsupportedOp();}
    @Override public Report tornado(String path, Map<String, String> params) {return unsupportedOp();}
    public Report probDist(String path, Map<String, String> params) {return unsupportedOp();}
    /**
     * Gives UNSUPPORTED_OP as a bare Status with no Report around it.
     */
    @Override public Status isSensReady(String path) {return Status.UNSUPPORTED_OP;}
    /**
     * The type is not matched against the methods above, so even a known type yields
     * UNSUPPORTED_OP.
     */
    @Override public Report createReport(String type, String path, Map<String, String> params) {return unsupportedOp();}
    /**
     * No analysis is looked up by name and showReport is not read.
     */
    @Override public Report runStoredAnalysis(String name, boolean showReport) {return unsupportedOp();}
    /**
     * Empty, so callers iterating it find no analysis to pass to runStoredAnalysis.
     */
    @Override public List<StoredAnalysisPrefs.StoredAnalysis> getStoredAnalyses() {return Collections.emptyList();}

	@Override
	public Report rankings(String path, Map<String, String> params) {
		return null;
	}
	@Override
	public Status saveAsRptx(String rptxPath, Map<String, String> options) {
				// Neither path nor options is read, and nothing is written.
				return Status.UNSUPPORTED_OP;

	}
    
    /**
     * Builds a new Report on every call.
     */
    private Report unsupportedOp() {
        return new Report(Status.UNSUPPORTED_OP);
    }
}
