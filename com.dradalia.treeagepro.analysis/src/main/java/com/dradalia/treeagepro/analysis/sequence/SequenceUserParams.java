/*
 * Parameters for a sequence analysis: they report the ASEQUENCE type and, when a new stored
 * analysis is saved, copy the source stored analysis's data list and its settings onto the target
 * stored analysis.
 */
package com.dradalia.treeagepro.analysis.sequence;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.reports.BaseAnalysisParams;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;

public final class SequenceUserParams extends BaseAnalysisParams {

  public SequenceUserParams(StoredAnalysisPrefs.StoredAnalysis fromStoredAnalysis, TreeDocumentProxy td) {
    super(fromStoredAnalysis, td);
  }

  @Override
  protected AnalysisBase runInternal() {
    return null;
  }

  @Override
  public StoredAnalysisPrefs.AnalysisType getAnalysisType() {
    return StoredAnalysisPrefs.AnalysisType.ASEQUENCE;
  }

  @Override
  public void storeNewAnalysisInternal() {
    // Clearing first makes the target's data an exact copy of the source's, so saving again does
    // not append duplicate entries.
    toStoredAnalysis.getData().clear();

    toStoredAnalysis.getData().addAll(fromStoredAnalysis.getData());
    toStoredAnalysis.setDbPath(fromStoredAnalysis.getDbPath());
    toStoredAnalysis.setTreeDocument(fromStoredAnalysis.getTreeDocument());
    toStoredAnalysis.setName(fromStoredAnalysis.getName());
    toStoredAnalysis.setComment(fromStoredAnalysis.getComment());
    toStoredAnalysis.setOpenReport(fromStoredAnalysis.isOpenReport());
    toStoredAnalysis.setStoredVers(fromStoredAnalysis.getStoredVers());
  }

}
