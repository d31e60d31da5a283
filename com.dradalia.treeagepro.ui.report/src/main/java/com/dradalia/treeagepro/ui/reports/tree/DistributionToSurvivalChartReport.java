/*
 * Shows a survival curve and a side panel of settings for turning a distribution into a hazard
 * table. The report's data-provider parameter map is the state the panel and the chart share. On
 * each refresh, extractData reads the interpolation type, table name, error message and data
 * series from that map. Every widget change validates all inputs, writes the valid ones back into
 * the map and runs the conversion callback with a progress bar, passing a follow-up that calls
 * updateDataArea. The errorLabel and convertButton fields stay null until createCustomArea has
 * built the panel, so extractData checks them first.
 */
package com.dradalia.treeagepro.ui.reports.tree;

import com.google.common.collect.Lists;
import com.google.common.primitives.ImmutableIntArray;
import com.dradalia.model.tree.TableMissingRowColLookup;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.graph.CurveType;
import com.dradalia.treeagepro.graph.XYChartSeries;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.report.dialogs.DistributionToHazardEditorDialog;
import com.dradalia.treeagepro.ui.reports.ChartControlsPanel;
import com.dradalia.treeagepro.ui.reports.montecarlo.costeff.StandardXYChartConfig;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Text;

/**
 * Chart for converting distributions to hazard tables.
 */
public final class DistributionToSurvivalChartReport extends XYChartReportViewerWithOnScaleCallback {
    /**
     * One listener shared by the three radio buttons and the three text boxes; it rereads every
     * widget on each call, so any single change revalidates and rewrites all settings.
     */
    private SimpleSelectionListener updateListener;
    private Label errorLabel;
    private Button convertButton;

    @SuppressWarnings("differenttypeforsameconstant")
    @Override
    protected List<XYChartSeries> extractData(final ReportHelper reportHelper) {
        // The lookup type picks the chart's curve type through CurveType.fromLookupMethod, so the
        // drawn line follows the interpolation the table will use.
        final TableMissingRowColLookup lookupType = getDataParam(reportHelper, "interpolationType");
        getChartConfig().setSeriesCurveTypes(Lists.newArrayList(CurveType.fromLookupMethod(lookupType)));
        getChartConfig().setTitle(getDataParam(reportHelper, "hazardTableName"));
        getChartConfig().setIntervals(new double[] {0.0, 0.0});

        // Update error message
        final String errorMessage = getDataParam(reportHelper, "errorMessage");

        // A null message leaves the label text unchanged here; the update listener clears the
        // label itself when validation passes.
        if (errorMessage != null && errorLabel != null) {
            errorLabel.setText(errorMessage);
            errorLabel.requestLayout();
        }

        if (convertButton != null) {
            // The button is enabled only when no error is stored, and the update listener writes
            // that error on every widget change.
            convertButton.setEnabled(errorMessage == null);
        }

        // Update chart
        final XYChartSeries series = getDataParam(reportHelper, "data");
        // The chart always gets a list holding exactly one series, taken from the "data"
        // parameter.
        return Lists.newArrayList(series);
    }

    @Override
    public String getTitle(final ReportHelper reportHelper) {
        // The title is the one extractData last set from "hazardTableName", so it tracks the table
        // name after each extraction.
        return getChartConfig().getTitle();
    }

    @Override
    protected void setUpChartConfig(final ReportHelper reportHelper, final boolean forceDefault) {
        final StandardXYChartConfig config = getChartConfig();
        // Falls back to "Index" for the x-axis title when no "defaultColumn" parameter is present.
        final String indexDescription = Objects.requireNonNullElse((String) getDataParam(reportHelper, "defaultColumn"), "Index");

        // Axis titles are reset only when defaults are forced, so titles set at other times are
        // kept.
        if (forceDefault) {
            config.setAxesTitles(new Pair<>(indexDescription, "Survival Proportion"));
        }

        config.setShowMarkers(false);

        super.setUpChartConfig(reportHelper, forceDefault);
    }

    @Override
    public void makeContributions(final IToolBarManager toolbarManager, final IContributionManager menuManager, final Composite parentComposite, final ReportHelper reportHelper, final boolean isExternalViewer) {
        super.makeContributions(toolbarManager, menuManager, parentComposite, reportHelper, isExternalViewer);
        // Runs after the base class has built the controls panel, then opens the sections at index
        // paths 0 and 2.
        chartControlsPanel.expandSections(
                List.of(ImmutableIntArray.of(0),
                        ImmutableIntArray.of(2)));
    }

    @Override
    protected void makeSectionsContributions(final Composite parent, final ReportHelper reportHelper) {
        // The plot format controls are nested inside the plot section rather than added as a
        // section of their own.
        final ChartControlsPanel.TPSection plotComposite = createPlotArea(parent, reportHelper);
        createPlotFormatArea(plotComposite);
        createAxesArea(parent, reportHelper);
        createCustomArea(parent, reportHelper);
    }

    private void createCustomArea(final Composite parent, final ReportHelper reportHelper) {

        // Create the custom section.
        final var customSection = chartControlsPanel.getCreateSection("Conversion parameters");
        Composite area = customSection.getClient();
        area = ChartControlsPanel.createComposite(area);
        
        // Indent within area
        area = ChartControlsPanel.createComposite(area);

        // Layout parts of area horizontally.
        final GridLayout gl = GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 10).create();
        area.setLayout(gl);
        
        // Table name label and text box
        final Text tableNameText = DialogUtilities.createTextBoxAndLabel(area,"New Table Name:");
        tableNameText.setText(getDataParam(reportHelper, "hazardTableName"));
        // Time horizon label and text box
        final Text timeHorizonText = DialogUtilities.createTextBoxAndLabel(area,"Time Horizon:");
        timeHorizonText.setText(getDataParam(reportHelper, "timeHorizon"));
        // Time unit per calculation label and text box
        final Text timeUnitsPerHazardCalcText = DialogUtilities.createTextBoxAndLabel(area,"Time Step:");
        timeUnitsPerHazardCalcText.setText(getDataParam(reportHelper, "timeUnitsPerCalc"));

        // Interpolation heading
        final Label interpolationText = new Label(area, SWT.NONE);
        interpolationText.setLayoutData(GridDataFactory.swtDefaults().span(2,1).create());
        interpolationText.setText("Interpolation of missing values:");
        // Interpolation radio buttons

        final GridDataFactory indentedLarge = GridDataFactory.swtDefaults().span(2,1).indent(10, 0);

        // If the stored type matches none of the three constants, no radio starts selected, and
        // the listener then treats the choice as spline.
        TableMissingRowColLookup type = getDataParam(reportHelper, "interpolationType");

        final Button radioTruncate = DialogUtilities.createRadioButton(area,"Truncate", type == TableMissingRowColLookup.ROW_COL_TRUNCATE);
        final Button radioLinear = DialogUtilities.createRadioButton(area,"Linear Interpolation", type == TableMissingRowColLookup.ROW_COL_INTERPOLATE);
        final Button radioNonLinear = DialogUtilities.createRadioButton(area,"Spline Interpolation", type == TableMissingRowColLookup.ROW_NON_LINEAR_INTERPOLATE);

        indentedLarge.applyTo(radioTruncate);
        indentedLarge.applyTo(radioLinear);
        indentedLarge.applyTo(radioNonLinear);
        
        // Kept in a field so extractData can show error messages that arrive through the
        // parameters.
        errorLabel = new Label(area, SWT.WRAP);
        errorLabel.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_RED));
        GridDataFactory.swtDefaults().span(2,1).grab(true, false).applyTo(errorLabel);

        // Starts hidden and is handed to runWithProgress on every update.
        final ProgressBar progressBar = new ProgressBar(area, SWT.INDETERMINATE);
        GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(progressBar);
        progressBar.setVisible(false);

        convertButton = new Button(area, SWT.NONE);
        convertButton.setText("Create Table");

        // The size hint is 1.5 times the natural size; for example, a natural 80 by 24 button gets
        // a hint of 120 by 36.
        Point convertButtonSize = convertButton.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        convertButton.setLayoutData(GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.CENTER).hint((int)(convertButtonSize.x * 1.5), (int) (convertButtonSize.y * 1.5)).create());

        // The callback is read once, when the panel is built, and runs on every button click.
        final Runnable createTableCallback = getDataParam(reportHelper, "createTableCallback");
        convertButton.addSelectionListener((SimpleSelectionListener) () -> createTableCallback.run());

        // Listener object for certain widget value change events
        updateListener = () -> {
            // Later checks overwrite earlier errors, so the message shown is from the last failing
            // check. With an invalid name and a horizon of 0, it reads "Time horizon must be
            // positive".
            String error = null;
            String tableNameString = tableNameText.getText();
            if (!SemanticUtil.isValidNameVariableTrackerTableDist(tableNameString)) {
                error = "Enter a valid table name";
            }
            
            // Update report parameters
            final var params = getReportParameters(reportHelper).getDataProviderParameters();
            // The name is stored even when invalid, while the numeric fields are stored only when
            // valid, so a bad number leaves the previous value in the map.
            params.put("hazardTableName", tableNameString);

            Optional<Double> tmpDbl = MathUtils.tryParseNumber(timeUnitsPerHazardCalcText.getText());
            if (tmpDbl.isEmpty()) {
                error =  "Error: Time units per hazard calc is not a number";

            } else if (tmpDbl.get() <= 0) {
                error = "Time units must be positive";
            } else {
                params.put("timeUnitsPerCalc", timeUnitsPerHazardCalcText.getText());
            }

            tmpDbl = MathUtils.tryParseNumber(timeHorizonText.getText());
            if (tmpDbl.isEmpty()) {
                error = "Error: Time horizon is not a number";
            } else if (tmpDbl.get() <= 0) {
                error = "Time horizon must be positive";
            } else {
                params.put("timeHorizon", timeHorizonText.getText());
            }

            TableMissingRowColLookup tmpLookup;
            
            // The last branch also covers the case where no radio is selected, so spline is the
            // default.
            if (radioTruncate.getSelection()) {
                tmpLookup = TableMissingRowColLookup.ROW_COL_TRUNCATE;
            }
            else if (radioLinear.getSelection()) {
                tmpLookup = TableMissingRowColLookup.ROW_COL_INTERPOLATE;
            }
            else {
                tmpLookup = TableMissingRowColLookup.ROW_NON_LINEAR_INTERPOLATE;
            }

            params.put("interpolationType", tmpLookup);
            // An empty string clears the label once every check passes.
            errorLabel.setText(error==null?"":error);
            params.put("errorMessage", error);

            // The conversion runs on every change, even when an error was found.
            DistributionToHazardEditorDialog.runWithProgress((Runnable) getDataParam(reportHelper, "conversionCallback"), progressBar, () -> updateDataArea(reportHelper));
        };
        
        radioTruncate.addSelectionListener(updateListener);
        radioLinear.addSelectionListener(updateListener);
        radioNonLinear.addSelectionListener(updateListener);

        // Modify events fire on every keystroke, so typing triggers a revalidation and a
        // conversion per character. The listeners are added only after the initial setText calls,
        // so filling the boxes does not start an update.
        timeHorizonText.addModifyListener(e -> updateListener.widgetSelected());
        timeUnitsPerHazardCalcText.addModifyListener(e -> updateListener.widgetSelected());
        tableNameText.addModifyListener(e -> updateListener.widgetSelected());
    }

    /**
     * Absent keys give null. Because the cast is unchecked, a value of the wrong type fails only
     * where the caller assigns it, as a ClassCastException.
     */
    @SuppressWarnings("unchecked")
    private static <T> T getDataParam(final ReportHelper reportHelper, final String key) {
        return (T) getReportParameters(reportHelper).getDataProviderParameters().get(key);
    }
}
