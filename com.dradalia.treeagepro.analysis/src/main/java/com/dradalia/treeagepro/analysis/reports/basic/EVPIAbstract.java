/*
 * Analysis parameter type whose overrides all return null or do nothing: no analysis type, no run
 * result and no stored-analysis work.
 */
package com.dradalia.treeagepro.analysis.reports.basic;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.reports.BaseAnalysisParams;
import com.dradalia.treeagepro.analysis.reports.util.AbstractSummary;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.oi.impl.StoredAnalysisPrefs;

import java.util.Iterator;

public class EVPIAbstract extends BaseAnalysisParams {

    public EVPIAbstract(StoredAnalysisPrefs.StoredAnalysis sa, TreeDocumentProxy tdp) {
        super(sa, tdp);
    }

    @Override
    public StoredAnalysisPrefs.AnalysisType getAnalysisType() {
        return null;
    }

/**
 * Always returns null, but it still calls sa.getData().iterator() first, so a null sa or null data
 * throws before that.
 */
public static AbstractSummary getSummary(StoredAnalysisPrefs.StoredAnalysis sa, TreeDocumentProxy tdp) {
	AbstractSummary ran = new AbstractSummary();
	StringBuffer sb = new StringBuffer();
	Iterator iter = sa.getData().iterator();
	return null;
}

@Override
protected AnalysisBase runInternal() {
    return null;
}

@Override
protected void storeNewAnalysisInternal() {}
}
