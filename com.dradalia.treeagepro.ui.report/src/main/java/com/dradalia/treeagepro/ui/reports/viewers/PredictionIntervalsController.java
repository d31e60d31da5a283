/*
 * Builds an SWT panel with a mean-line checkbox, a prediction-interval checkbox and a confidence
 * spinner. It copies their values to and from either a PredictionIntervalSettings object or the
 * report-design parameter map. Any user change calls the parent's apply callback, and the spinner
 * is enabled only while intervals are shown.
 */
package com.dradalia.treeagepro.ui.reports.viewers;

import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.reports.ChartControlsPanel;
import com.dradalia.treeagepro.ui.reports.probdist.PredictionIntervalSettings;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.util.GridLayoutHelper;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import java.util.Map;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Spinner;

public class PredictionIntervalsController {
    private final Runnable parentApplyCallback;
    private final Spinner confidence;
    private final Button showCheckbox;
    private final Button showMean;

    /**
     * True only while the parent callback runs; it blocks re-entry if that callback refills the
     * controls and their listeners fire again.
     */
    private boolean changed = false;

    public PredictionIntervalsController(Composite parent, Runnable parentApplyCallback) {
        this.parentApplyCallback = parentApplyCallback;
        Composite composite = ChartControlsPanel.createComposite(parent);
        GridLayoutHelper.onGridLayout(composite)
                .horizontalSpacing(10)
                .numColumns(1)
                .marginBottom(10).marginTop(10)
                .verticalSpacing(10);

        showMean = DialogUtilities.createCheckBox(composite, "Show Mean Line", true);
        showMean.addSelectionListener((SimpleSelectionListener)this::applyChanges);


        showCheckbox = DialogUtilities.createCheckBox(composite, "Show Prediction Interval", true);
        showCheckbox.addSelectionListener((SimpleSelectionListener) this::applyChanges);

        Composite main = DialogUtilities.createComposite(composite, 2);
        confidence = DialogUtilities.createSpinnerAndLabel(main, "Confidence level (%):");
        // one decimal digit: 950 is shown as 95.0
        confidence.setValues(950, 1, 999, 1, 1, 10);
        // Each edit of the spinner applies the change immediately.
        confidence.addModifyListener(e -> applyChanges());
        relateControls();
    }

    public void fill(PredictionIntervalSettings s) {
        showCheckbox.setSelection(s.isShowPredictionIntervals());
        showMean.setSelection(s.isShowMean());
        // Confidence is a fraction: 0.95 × 1000 gives 950, shown as 95.0; the int cast truncates
        // rather than rounds.
        confidence.setSelection((int) (s.getConfidence() * 1000));
        relateControls();
    }

    public void updateSettings(PredictionIntervalSettings s) {
        s.setShowPredictionIntervals(isShowIntervals());
        s.setShowMean(isShowMean());
        // With the spinner's range of 1 to 999, the stored fraction lies between 0.001 and 0.999.
        s.setConfidence(getConfidenceInterval());
    }

    public void putParameters(ReportHelper helper) {
        Map<String, Object> parameters = helper.getDataContextInput().getReportParameters().getReportDesignParameters();
        // These keys match the ones fill(ReportHelper) reads, so a report's parameters round-trip
        // through this panel.
        parameters.put("showPredictionBounds", isShowIntervals());
        parameters.put("showMean", isShowMean());
        parameters.put("confidenceInterval", getConfidenceInterval());
    }

    public void fill(ReportHelper helper) {
        Map<String, Object> parameters = helper.getDataContextInput().getReportParameters().getReportDesignParameters();
        // Missing keys fall back to both boxes ticked and 0.95. A stored confidence must be a
        // Double, or the cast throws.
        showCheckbox.setSelection((boolean) parameters.getOrDefault("showPredictionBounds", true));
        showMean.setSelection((boolean) parameters.getOrDefault("showMean", true));
        int confidenceLevel = (int) ((double) (Double) parameters.getOrDefault("confidenceInterval", 0.95) * 1000);
        // The spinner is set only when the stored value differs from what it shows.
        if (confidenceLevel != confidence.getSelection())
            confidence.setSelection(confidenceLevel);
        relateControls();
    }

    public boolean isShowIntervals() {
        return showCheckbox.getSelection();
    }

    public boolean isShowMean() {
        return showMean.getSelection();
    }

    public double getConfidenceInterval() {
        // Example: a selection of 950 / 1000 gives 0.95.
        return (double) confidence.getSelection() / 1000;
    }

    public boolean changed() {
        return changed;
    }

    private void relateControls() {
        confidence.setEnabled(showCheckbox.getSelection());
    }

    private void applyChanges() {
        // Skips nested calls while the callback runs, so one user change runs the callback once.
        if (changed)
            return;

        relateControls();

        changed = true;
        parentApplyCallback.run();
        changed = false;
    }
}
