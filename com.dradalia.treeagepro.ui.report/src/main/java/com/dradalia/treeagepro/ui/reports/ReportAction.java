/*
 * Builds a report editor input and opens the report editor on the workbench page when the action
 * runs. Static helpers turn a data context input or a packaged input into an
 * AnalysisReportEditorInput whose report parameters are a copy with the data-provider flag
 * "noDatabase" set to true. On run, getEditorInput builds a fresh input from the stored input and
 * this action's reportId, then ReportEditorFactory opens it. A PartInitException from opening is
 * wrapped by ErrorHandler and rethrown.
 */
package com.dradalia.treeagepro.ui.reports;

import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.report.IReportContextInput;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.reports.util.ReportEditorFactory;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.util.ErrorHandler;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class ReportAction extends Action implements IReportAction {

  private final String reportId;

  protected IReportContextInput<?> editorInput;

  protected IWorkbenchPage workbenchPage;

  public static AnalysisReportEditorInput createAnalysisReportEditorInput(ReportHelper reportHelper, String reportId) {

    IReportContextEditorInput<?> contextEditorInput = reportHelper.getDataContextInput();
    // Packaged inputs take the fromPackage route and return early, so only other context inputs
    // reach the generic constructor below.
    if (contextEditorInput instanceof PackagedReportEditorInput) {
      return fromPackage((PackagedReportEditorInput) contextEditorInput, reportId);
    }

    IReportContextEditorInput<AnalysisParams> ceInput = reportHelper.getDataContextInput();
    AnalysisReportEditorInput input = new AnalysisReportEditorInput(ceInput, reportId);
    // The copy with "noDatabase" is made only when parameters exist; otherwise the new input keeps
    // what its constructor gave it.
    if (ceInput.getReportParameters() != null) {
      input.setReportParameters(getReportParametersNoDatabase(contextEditorInput.getReportParameters()));
    }

    return input;

  }

  public static AnalysisReportEditorInput fromPackage(PackagedReportEditorInput editorInput, String reportId) {

    PackagedAnalysisReportInputParams packagedAnalysisReportInputParams = new PackagedAnalysisReportInputParams(
        editorInput);
    AnalysisReportEditorInput input = new AnalysisReportEditorInput(packagedAnalysisReportInputParams, reportId, 0L);

    input.setReportParameters(getReportParametersNoDatabase(editorInput.getReportParameters()));

    return input;
  }

  /**
   * Returns a new ReportParameters rather than setting the flag on the argument: design parameters
   * are appended from the original, then "noDatabase" is put into the data-provider parameters as
   * true.
   */
  public static ReportParameters getReportParametersNoDatabase(ReportParameters originalParameters) {
    ReportParameters parameters = new ReportParameters();
    parameters.appendReportDesignParameters(originalParameters);
    parameters.getDataProviderParameters().put("noDatabase", true);
    return parameters;
  }

  public ReportAction(String text, String reportId, IWorkbenchPage page, IReportContextInput<?> editorInput) {
    super();
    this.setText(text);
    this.reportId = reportId;
    this.workbenchPage = page;
    this.editorInput = editorInput;
  }

  @Override
  public final String getReportId() {
    return reportId;
  }

  /**
   * Builds a new input on every call, so each run opens the editor with its own copy of the
   * parameters.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  protected AnalysisReportEditorInput getEditorInput() {

    AnalysisReportEditorInput editorInput;

    if (this.editorInput instanceof PackagedReportEditorInput) {
      editorInput = fromPackage((PackagedReportEditorInput) this.editorInput, reportId);
      ReportParameters params = editorInput.getReportParameters();

      // When "noDatabase" is set and no "databasePath" string is present, the packaged context
      // object is handed to the data provider as "DATA_CONTEXT_INPUT".
      if (params.getBooleanParam("noDatabase")
          && params.getStringParam("databasePath") == null) {
        var packagedContextInput = ((PackagedReportEditorInput) this.editorInput).getContextObject();
        editorInput.getReportParameters().putDataProviderParameter("DATA_CONTEXT_INPUT",
            packagedContextInput);
      }

    } else {
      // Non-packaged inputs are cast to AnalysisReportEditorInput, so any other
      // IReportContextInput type fails here with a ClassCastException.
      editorInput = new AnalysisReportEditorInput((AnalysisReportEditorInput) this.editorInput, reportId, 0L);
      if (this.editorInput.getReportParameters() != null) {
        editorInput.setReportParameters(getReportParametersNoDatabase(this.editorInput.getReportParameters()));
      }
    }
    return editorInput;
  }

  @Override
  public void run() {

    try {
      
      AnalysisReportEditorInput input = getEditorInput();
      ReportEditorFactory.openReportEditor(workbenchPage, input);

    } catch (PartInitException e) {
      // run cannot declare checked exceptions, so the wrapped exception is thrown in place of the
      // PartInitException.
      throw ErrorHandler.wrap(e);
    }

  }
}
