/*
 * Parameters with no analysis behind them: runInternal and getAnalysisType both return null, so
 * storeNewAnalysis never records anything, and getName returns the set name or empty, ignoring the
 * selection.
 */
package com.dradalia.treeagepro.analysis.reports;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;

public class AnalysisReportInputParams extends BaseAnalysisParams {

  @Override
  protected AnalysisBase runInternal() {
    return null;
  }

  @Override
  public void storeNewAnalysisInternal() {
  }

  @Override
  public StoredAnalysisPrefs.AnalysisType getAnalysisType() {
    return null;
  }

  @Override
  public String getName() {
    return super.getNameInternal() != null ? super.getNameInternal() : "";
  }
}
