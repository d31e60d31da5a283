/*
 * Menu action that collects Monte Carlo cost-effectiveness parameters in a dialog and then runs
 * the main CE text report. run opens the dialog and, only on OK, merges the dialog's report
 * parameters into the editor input taken from the report helper. It then delegates to a
 * parameterized analysis report action on the active workbench page. Cancelling leaves the input
 * untouched.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.actions;

import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.montecarlo.costeffect.MonteCEParametersData;
import com.dradalia.treeagepro.ui.report.dialogs.ReportParametersDialog;
import com.dradalia.treeagepro.ui.report.dialogs.montecarlo.MonteCarloRichParametersDialog;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.ParameterizedAnalysisReportAction;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class MonteCarloCEReportAction extends Action{

    //WTP-specific params added from the Dialog.
    final IReportContextEditorInput<AnalysisParams> input;

    final Map<String, Object> providerParam = null;

    //Params we add to specify how the report should render.
    final Map<String, Object> designParam = new HashMap<>();
    private final String text;
    private final String report;
    private final MonteCEParametersData data;

    public MonteCarloCEReportAction(MonteCEParametersData data, String text, String report, IWorkbenchPage page, ReportHelper helper) {
        this.text = text;
        this.report = report;
        // The data-context input is taken from the helper once, at construction, and run later
        // mutates that same input object.
        this.input = helper.getDataContextInput();
        this.data = data;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void run() {
        ReportParametersDialog dialog = getDialog();
        if(dialog.open() == Window.OK) {
            // The first accepted dialog installs its parameters as a whole. Later runs pass the
            // dialog's parameters to appendReportDesignParameters on the parameters already held
            // by the input.
            if (input.getReportParameters() == null) {
                input.setReportParameters(dialog.getReportParameters());
            } else {
                input.getReportParameters().appendReportDesignParameters(dialog.getReportParameters());
            }
            // The page is looked up at run time from the workbench's active window rather than
            // taken from the constructor's argument.
            new ParameterizedAnalysisReportAction(designParam, designParam, text, report, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), input).run();
        }
    }

    /**
     * This is an overridable hook; the base version asks for willingness to pay and iterations and
     * passes no strategy list.
     */
    protected ReportParametersDialog getDialog() {
        return new MonteCarloRichParametersDialog(MonteCarloRichParametersDialog.WTP_ITERATIONS, data, Optional.empty());
    }
}
