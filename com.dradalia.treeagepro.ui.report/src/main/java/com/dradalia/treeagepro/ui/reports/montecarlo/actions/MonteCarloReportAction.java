/*
 * Asks for report parameters in a dialog and merges them into the shared report context input
 * taken from the helper. It then creates a ParameterizedAnalysisReportAction for the stored report
 * id and runs it on the workbench page active at that moment. Cancelling the dialog leaves the
 * input untouched and runs nothing. Subclasses can supply a different dialog by overriding
 * getDialog.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.actions;

import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.ui.report.dialogs.ReportParametersDialog;
import com.dradalia.treeagepro.ui.report.dialogs.montecarlo.MonteCarloIterationsParametersDialog;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.ParameterizedAnalysisReportAction;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * A dialog action: asks for the report parameters through {@link #getDialog()}
 * and then runs the report.
 */
public class MonteCarloReportAction extends Action
{
	private final String text;
	final IReportContextEditorInput<AnalysisParams> input;
	final Map<String, Object> providerParam = null;
	/**
	 * Nothing in this class adds to this map, so run passes an empty map as both the provider and
	 * the design parameters.
	 */
	final Map<String, Object> designParam = new HashMap<String, Object>();
	private final MonteParametersData data;
	private final String report;

                public MonteCarloReportAction(MonteParametersData data, String text, final String report,
                		final IWorkbenchPage page, ReportHelper helper)
                {
                                this.text = text;
                                this.report = report;
                                // The input is captured once at construction, so every run writes
                                // its dialog results into this same object.
                                this.input = helper.getDataContextInput();
                                this.data = data;
                }

                @Override
                public String getText()
                {
                                return text;
                }

                @Override
                public void run()
                {
                	ReportParametersDialog dialog = getDialog();
                    // Any result other than OK, such as a cancel, ends the run with nothing
                    // changed.
                    if (dialog.open() == Window.OK)
                    {
                        // The first run stores the dialog parameters as a whole. Later runs append
                        // only their design parameters, so settings accumulate on the shared input
                        // across runs.
                        if (input.getReportParameters() == null)
                            input.setReportParameters(dialog.getReportParameters());
                        else
                            input.getReportParameters().appendReportDesignParameters(dialog.getReportParameters());

                        // A new action is built on each run, using whichever page is active at
                        // that moment.
                        ParameterizedAnalysisReportAction action = new ParameterizedAnalysisReportAction(designParam, designParam, text, report,
                                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), input);
                        action.run();
                    }
                }

	protected ReportParametersDialog getDialog() {
		return new MonteCarloIterationsParametersDialog(data);
	}
}
