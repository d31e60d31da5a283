/*
 * Collects the inputs for a prediction intervals analysis: an ordered pair of strategies taken
 * from the children of the selected analysis node's master tree node, an analysis type, and the
 * interval count and confidence seeded from tree preferences. On Next, the pair and both numbers
 * go into the report's data provider parameter map, this dialog closes, and a Monte Carlo sampling
 * setup dialog opens for the chosen type. The design parameters from that second dialog are
 * appended to the same report parameters, which getReportParameters hands back to the caller, and
 * that dialog's OK or cancel decides how this one ends.
 */
package com.dradalia.treeagepro.ui.report.dialogs.montecarlo;

import com.dradalia.model.tree.TreeElement;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.parameters.MCSamplingParameters;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.ValidatedDialog;
import com.dradalia.treeagepro.ui.report.actions.montecarlo.MonteCarloBaseAction;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.IParametersDialog;
import com.dradalia.treeagepro.ui.widgets.StrategiesSelectionComposite;

import io.atlassian.fugue.Either;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

public class PredictionIntervalsSetupDialog extends ValidatedDialog implements IParametersDialog {
    /**
     * Supplies the preferences that seed both spinners and owns the report parameters that
     * okPressed fills.
     */
    private final AnalysisReportEditorInput reportDataContext;
    /**
     * Primary selection captured once at construction; its master node's children give the
     * strategy labels, and it is passed on to the sampling dialog.
     */
    private final AnalysisNode analysisNode;

    private StrategiesSelectionComposite strategiesSelector;
    private Spinner intervals;
    private Spinner confidence;
    private Button trialsRadio;
    private Button samplingRadio;

    public PredictionIntervalsSetupDialog(Shell shell, AnalysisReportEditorInput context) {
        super(shell);
        reportDataContext = context;
        analysisNode = context.getContextObject().getPrimarySelection();
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Prediction Intervals Analysis");
        // A minimum width of 400 pixels keeps the strategy selector usable, while a minimum height
        // of 0 leaves the height to the layout.
        shell.setMinimumSize(400, 0);
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite)super.createDialogArea(parent);

        new Label(area, SWT.NONE).setText("Select pair of strategies:");
        // The selector receives the strategy labels in the same order as the master node's
        // children.
        final List<String> strategies = analysisNode.getTreeNodeMaster().getChildren()
            .stream()
            .map(TreeElement::getLabelTrimmed)
            .toList();
        strategiesSelector = new StrategiesSelectionComposite(area, strategies, StrategiesSelectionComposite.StrategySelectionMode.ORDERED_PAIR);
        Group analysisType = DialogUtilities.createLittleGroup(area, "Analysis type");
        analysisType.setLayout(GridLayoutFactory.fillDefaults().margins(10, 10).create());
        trialsRadio = DialogUtilities.createRadioButton(analysisType, "Trials (Microsimulations)", true);
        samplingRadio = DialogUtilities.createRadioButton(analysisType, "Sampling (Probabilistic Sensitivity)", false);
        // The third radio is not kept in a field; okPressed treats the case where neither stored
        // radio is selected as Sampling + Trials.
        DialogUtilities.createRadioButton(analysisType, "Sampling + Trials", false);
        TreePreferencesCache prefs = reportDataContext.getTreePreferences();

        Composite intervalTab = DialogUtilities.createComposite(area, 2);
        intervals = DialogUtilities.createSpinnerAndLabel(intervalTab, "Number of Prediction Intervals:");
        // Zero decimal digits keep the spinner selection a plain integer, which okPressed reads
        // with getSelection.
        intervals.setValues(prefs.getInt("predictionIntervals"), 1, 1_000_000, 0, 1, 10);
        intervals.setLayoutData(GridDataFactory.swtDefaults().hint(50, -1).create());

        confidence = DialogUtilities.createSpinnerAndLabel(intervalTab, "Prediction confidence (%):");
        // Confidence is a whole percentage from 1 to 99, so 0% and 100% cannot be entered.
        confidence.setValues(prefs.getInt("predictionConfidence"), 1, 99, 0, 1, 10);
        confidence.setLayoutData(GridDataFactory.swtDefaults().hint(50, -1).create());

        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        // The label reads Next because OK leads on to the sampling setup dialog instead of
        // finishing.
        getButton(IDialogConstants.OK_ID).setText("Next");
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void okPressed() {
        Either<String, int[]> parsed = this.strategiesSelector.getSelectedStrategies();
        // A Left result means the selection is not a usable pair; returning leaves this dialog
        // open so the user can correct it.
        if (parsed.isLeft()) {
            return;
        }
        Map<String, Object> paramsMap = reportDataContext.getReportParameters().getDataProviderParameters();
        // In the ordered pair, the second selected entry becomes the baseline and the first
        // becomes the comparator.
        paramsMap.put("baseline", parsed.right().get()[1]);
        paramsMap.put("comparator", parsed.right().get()[0]);
        // Both values are stored as Integers; with zero decimal digits a spinner showing 20 stores
        // 20.
        paramsMap.put("predictionIntervals", this.intervals.getSelection());
        paramsMap.put("predictionConfidence", this.confidence.getSelection());

        final MonteCarloBaseAction.MonteCarloSetupType setupType;
        if (trialsRadio.getSelection()) {
            setupType = MonteCarloBaseAction.MonteCarloSetupType.MONTE_TRIALS_ONLY;
        } else if (samplingRadio.getSelection()) {
            setupType = MonteCarloBaseAction.MonteCarloSetupType.MONTE_SAMPLES_ONLY;
        } else {
            setupType = MonteCarloBaseAction.MonteCarloSetupType.MONTE_SAMPLES_TRIALS;
        }
        // A new MCSamplingParameters object is created on each press and handed to the follow-up
        // dialog along with the chosen setup type and the analysis node.
        MonteCarloSamplingSetupDialog dialog = new MonteCarloSamplingSetupDialog(getParentShell(), setupType, false, null, new MCSamplingParameters(), analysisNode);

        // This dialog is closed before the next one opens, so only one setup dialog is on screen;
        // the map entries written above stay in the shared report parameters even if the follow-up
        // is cancelled.
        close();
        // The follow-up dialog's result becomes this dialog's result: OK appends its sampling
        // design parameters, and cancel goes through the inherited cancel handling.
        if (dialog.open() == Dialog.OK) {
            reportDataContext.getReportParameters().appendReportDesignParameters(dialog.getReportParameters());
            super.okPressed();
        } else {
            super.cancelPressed();
        }
    }

    @Override
    protected void validateInput() {
    }

    @Override
    public ReportParameters getReportParameters() {
        return reportDataContext.getReportParameters();
    }
}
