/*
 * Collects the analysis type and batch size for a batch of Monte Carlo simulations, then hands off
 * to the sampling setup dialog. The batch size spinner is seeded from the tree preference
 * "simulatoinBatchSize" and written back under the same key into the report's data provider
 * parameters when Next is pressed. The four radios map to trials-only, samples-only,
 * samples-plus-trials or value-of-information setup types. This dialog closes before the sampling
 * dialog opens; that dialog's OK appends its design parameters to the shared report parameters and
 * ends this dialog with OK, while its cancel ends this one with cancel.
 */
package com.dradalia.treeagepro.ui.report.dialogs.montecarlo;

import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.core.util.ProductType;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.parameters.MCSamplingParameters;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.report.actions.montecarlo.MonteCarloBaseAction;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.IParametersDialog;
import com.dradalia.treeagepro.ui.views.ViewsHelpContants;

import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.PlatformUI;

public final class SimulationBatchSetupDialog extends TrayDialog implements IParametersDialog {
    private final AnalysisReportEditorInput reportDataContext;
    private final AnalysisNode analysisNode;

    private Spinner intervals;
    private Button trialsRadio;
    private Button samplingRadio;
    private Button samplingTrialsRadio;

    public SimulationBatchSetupDialog(Shell parent, AnalysisReportEditorInput context) {
        super(parent);
        reportDataContext = context;
        analysisNode = context.getContextObject().getPrimarySelection();
        setShellStyle(getShellStyle() | SWT.RESIZE);
        // Help is offered only for the healthcare product type; configureShell reads the same flag
        // before registering the help context.
        setHelpAvailable(ProductType.get() == ProductType.HEALTHCARE);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Simulation Batch Setup");
        shell.setMinimumSize(400, 0);

        if (isHelpAvailable())
            PlatformUI.getWorkbench().getHelpSystem().setHelp(shell, ViewsHelpContants.HELP_PREFIX + "SimulationBatch");
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // The area is a new composite with its own 10-pixel margins instead of the composite built
        // by the superclass.
        Composite area = DialogUtilities.createComposite(parent);
        area.setLayout(GridLayoutFactory.fillDefaults().margins(10, 10).create());

        Composite analysisType = DialogUtilities.createLittleGroup(area, "Analysis type");
        analysisType.setLayout(GridLayoutFactory.fillDefaults().margins(10, 10).create());
        trialsRadio = DialogUtilities.createRadioButton(analysisType, "Trials (Microsimulations)", true);
        samplingRadio = DialogUtilities.createRadioButton(analysisType, "Sampling (Probabilistic Sensitivity)", false);
        samplingTrialsRadio = DialogUtilities.createRadioButton(analysisType, "Sampling + Trials", false);
        // EVPPI has no field; okPressed selects MONTE_VOI when none of the other three radios is
        // selected.
        DialogUtilities.createRadioButton(analysisType, "EVPPI", false);

        TreePreferencesCache prefs = reportDataContext.getTreePreferences();

        Composite batchTab = DialogUtilities.createComposite(area, 2);
        intervals = DialogUtilities.createSpinnerAndLabel(batchTab, "Number of Simulations in Batch:");
        // The batch size ranges from 1 to 10000, stepping by 1 on arrows and by 100 on page keys.
        intervals.setValues(prefs.getInt("simulatoinBatchSize"), 1, 10000, 0, 1, 100);
        intervals.setLayoutData(GridDataFactory.swtDefaults().hint(80, -1).create());

        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        getButton(IDialogConstants.OK_ID).setText("Next");
    }

    @Override
    protected void okPressed() {
        Map<String, Object> paramsMap = reportDataContext.getReportParameters().getDataProviderParameters();
        // The spinner selection is always a valid integer within its range.
        paramsMap.put("simulatoinBatchSize", this.intervals.getSelection());

        final MonteCarloBaseAction.MonteCarloSetupType setupType;
        if (trialsRadio.getSelection()) {
            setupType = MonteCarloBaseAction.MonteCarloSetupType.MONTE_TRIALS_ONLY;
        } else if (samplingRadio.getSelection()) {
            setupType = MonteCarloBaseAction.MonteCarloSetupType.MONTE_SAMPLES_ONLY;
        } else if (samplingTrialsRadio.getSelection()) {
            setupType = MonteCarloBaseAction.MonteCarloSetupType.MONTE_SAMPLES_TRIALS;
        } else {
            setupType = MonteCarloBaseAction.MonteCarloSetupType.MONTE_VOI;
        }

        // The chosen setup type and the selected analysis node configure the follow-up dialog, and
        // a new MCSamplingParameters object is created for each press.
        MonteCarloSamplingSetupDialog dialog = new MonteCarloSamplingSetupDialog(getParentShell(), setupType, false, null, new MCSamplingParameters(), analysisNode);

        // Closing first means only one setup dialog is on screen; the batch size already written
        // to the map stays there even if the follow-up is cancelled.
        this.close();
        // The inherited okPressed and cancelPressed set this dialog's return code, so callers see
        // the follow-up dialog's decision as this dialog's outcome.
        if (dialog.open() == OK) {
            ReportParameters reportParameters = dialog.getReportParameters();
            reportDataContext.getReportParameters().appendReportDesignParameters(reportParameters);
            super.okPressed();
        } else {
            super.cancelPressed();
        }
    }

    @Override
    public ReportParameters getReportParameters() {
        // Returns the shared report parameters object, which holds the batch size and appended
        // design parameters after an OK.
        return reportDataContext.getReportParameters();
    }
}
