/*
 * Extends the core report helper with data that the report editor UI needs: the UIReportConfig for
 * the report id, the report design parameters and flags for the calculation method. All of these
 * are computed once in the constructor by setPreferences and afterwards only read through getters,
 * so they do not follow later changes to the input's report parameters.
 */
package com.dradalia.treeagepro.ui.reports.util;

import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.report.IReportContextInput;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.ReportAction;
import com.dradalia.treeagepro.ui.reports.UIReportConfig;
import com.dradalia.treeagepro.ui.reports.internal.Activator;

import java.util.Map;
import java.util.zip.ZipFile;

/**
 * Provides data for use in the report editor to customize UI
 *
 */
public class ReportHelper extends com.dradalia.treeagepro.report.util.ReportHelper {
  /**
   * Null when the input lacks report parameters or tree preferences; the flags below then keep
   * their false defaults.
   */
  private Map<String, Object> parameters;
  private boolean isCE;
  private boolean isBenCost;
  private boolean isSimple;
  private boolean isMultiAttr;
  private boolean isWCC;
  private final UIReportConfig config;

  public ReportHelper(IReportContextEditorInput<?> input) {
    super((IReportContextInput) input);
    // The config is looked up by the input's report id before setPreferences runs.
    this.config = Activator.getDefault().getReportConfig(input.getReportId());
    setPreferences();
    // no need to dirty a report if we're reading an existing one
    if (!(input.getContextObject() instanceof ZipFile)) {
      // Any context object other than a ZipFile (an existing report being read) marks the helper
      // dirty as a new report.
      setDirty(true);
    }
  }

  /**
   * A helper over the same report input for report newReportId in place of reportId; a helper of
   * another report is returned as it is.
   */
  public static ReportHelper createReportHelper(ReportHelper helper, String reportId, String newReportId) {
    // The helper's own config id must equal reportId; for example, a helper for "tornado" asked to
    // switch "tornado" to "spider" is rebuilt, while a helper for any other report is returned
    // unchanged.
    if (!reportId.equals(helper.getConfig().getId())) {
      return helper;
    }
    return new ReportHelper(ReportAction.createAnalysisReportEditorInput(helper, newReportId));
  }

  public Map<String, Object> getParameters() {
    return parameters;
  }

  private void setPreferences() {
    // Reset first, so a return on missing data leaves parameters null rather than stale.
    parameters = null;
    if (getDataContextInput().getReportParameters() == null
        || getDataContextInput().getTreePreferences() == null) {
      return;
    }
    ReportParameters p = getDataContextInput().getReportParameters();

    parameters = p.getReportDesignParameters();
    var method = getCalculationMethod();
    isCE = super.isCostEffectivenessCalcMethod();
    // The benefit-cost and multi-attribute checks compare the method name case-insensitively with
    // the PrefConst values, while the other flags come from the superclass checks.
    isBenCost = method.equalsIgnoreCase(PrefConst.V_BENEFIT_COST);
    isSimple = super.isSimpleCalcMethod();
    isMultiAttr = method.equalsIgnoreCase(PrefConst.V_MULTI_ATTRIBUTE);
    isWCC = isWCCMethod();
  }

  public boolean isCE() {
    return isCE;
  }

  public boolean isBenCost() {
    return isBenCost;
  }

  public boolean isSimple() {
    return isSimple;
  }

  public boolean isMultiAttr() {
    return isMultiAttr;
  }

  public boolean isWCC() {
    return isWCC;
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> IReportContextEditorInput<T> getDataContextInput() {
    // The unchecked cast lets callers choose T; a wrong choice fails with ClassCastException only
    // where the context object is used.
    return (IReportContextEditorInput<T>) super.getDataContextInput();
  }

  public UIReportConfig getUIConfig() {
    return config;
  }

}
