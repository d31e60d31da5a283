/*
 * Shows a hazard table derived from a survival curve as one chart series and lets the user edit
 * the conversion settings in a side section. Every setting lives in the report's data-provider
 * parameter map, so the UI and the chart share that map. Editing any control stores the new
 * settings and validates them. When they are valid, it runs the "conversionCallback" runnable from
 * the same map. The next chart refresh then reads the resulting series, title and messages back
 * from the map through extractData.
 */
package com.dradalia.treeagepro.ui.reports.tree;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.primitives.ImmutableIntArray;
import com.dradalia.model.tree.TableMissingRowColLookup;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.graph.CurveType;
import com.dradalia.treeagepro.graph.XYChartSeries;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.reports.ChartControlsPanel;
import com.dradalia.treeagepro.ui.reports.montecarlo.costeff.StandardXYChartConfig;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.XYChartReportViewer;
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
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Chart viewer whose data, title and error or warning text all come from data-provider parameters.
 */
public final class HazardFromSurvivalChartReport extends XYChartReportViewer {

    /**
     * Parameter key under which the computed hazard points are expected as a single XYChartSeries.
     */
    public static final String HAZARD_SERIES = "hazardSeries";

    /**
     * Stored as "conversionMethod" when the Averaging radio button is chosen.
     */
    public static final String AVG_METHOD = "averaging";
    /**
     * Stored as "conversionMethod" for the Standard method, and assumed for any stored value other
     * than AVG_METHOD.
     */
    public static final String STD_METHOD = "standard";

    /**
     * Reloads the value field from the parameter map. It is assigned only in createCustomArea.
     */
    private SimpleSelectionListener updateListener;
    /**
     * The two labels stay null until createCustomArea builds the controls, so extractData checks
     * for null before writing to them.
     */
    private ErrorLabel errorLabel;
    private ErrorLabel warningLabel;

    /**
     * Also copies state onto the chart config and labels, so getTitle only returns the table name
     * after this has run.
     */
    @Override
    protected List<XYChartSeries> extractData(final ReportHelper reportHelper) {
        final TableMissingRowColLookup interpolation = getDataParam(reportHelper, "interpolationType");
        // The stored interpolation lookup picks the curve type of the single series, keeping the
        // drawn curve in line with the selected interpolation radio button.
        getChartConfig().setSeriesCurveTypes(Lists.newArrayList(CurveType.fromLookupMethod(interpolation)));
        getChartConfig().setTitle(getDataParam(reportHelper, "hazardTableName"));

        if (errorLabel != null) {
            final String errorMessage = getDataParam(reportHelper, "errorMessage");
            final String errorMessage2 = getDataParam(reportHelper, "errorMessage2");
            // A stored error hides errorMessage2, and with neither set the label gets an empty
            // string and is hidden.
            errorLabel.setText(getError(errorMessage, errorMessage2));
            errorLabel.requestLayout();
        }

        if (warningLabel != null) {
            final String warningMessage = getDataParam(reportHelper, "warningMessage");
            warningLabel.setText(warningMessage);
            warningLabel.requestLayout();
        }

        XYChartSeries hazardPoints = getDataParam(reportHelper, HAZARD_SERIES);

        // Always a one-element list. A missing series parameter gives a list holding null.
        return Lists.newArrayList(hazardPoints);
    }

    @Override
    public String getTitle(final ReportHelper reportHelper) {
        return getChartConfig().getTitle();
    }

    @Override
    protected void setUpChartConfig(final ReportHelper reportHelper, final boolean update) {
        final StandardXYChartConfig config = getChartConfig();
        // Falls back to "Index" when no default column is stored. The title is only applied on an
        // update pass.
        String xTitle = Objects.requireNonNullElse(getDataParam(reportHelper, "defaultColumn"), "Index");

        if (update) {
            config.setAxesTitles(new Pair<String, String>(xTitle, "Hazard"));
        }

        // Markers are always turned off before the superclass applies the rest of the config.
        config.setShowMarkers(false);

        super.setUpChartConfig(reportHelper, update);
    }

    @Override
    public void makeContributions(final IToolBarManager toolBarManager, final IContributionManager dataContributionManager,
                                  final Composite composite, final ReportHelper reportHelper, final boolean update) {
        super.makeContributions(toolBarManager, dataContributionManager, composite, reportHelper, update);
        // Runs after super has built the sections, then opens the section at index 1 of the panel.
        chartControlsPanel.expandSections(List.of(ImmutableIntArray.of(1)));
    }

    @Override
    protected void makeSectionsContributions(final Composite composite, final ReportHelper reportHelper) {
        createAxesArea(composite, reportHelper);
        createCustomArea(composite, reportHelper);
    }

    /**
     * Builds the "Conversion parameters" section in a two-column grid. Rows are: name, method
     * radios, the value field whose label depends on the method, interpolation radios, then the
     * error and warning labels spanning both columns.
     */
    private void createCustomArea(final Composite parent, final ReportHelper reportHelper) {
        final Composite composite = ChartControlsPanel.createComposite(chartControlsPanel.getCreateSection("Conversion parameters").getClient());
        composite.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).equalWidth(true).spacing(10, 10).create());

        final Text nameTextBox = DialogUtilities.createTextBoxAndLabel(composite, "New Table Name:");
        nameTextBox.setText(getDataParam(reportHelper, "hazardTableName"));

        WidgetFactory.label(SWT.NONE).text("Conversion Method:").create(composite);
        final String averagingMethod = getDataParam(reportHelper, "conversionMethod");
        // The conversionMethod parameter must be present, since equals is called on it. 1 means
        // Averaging and 2 means Standard, the same codes the modify listener uses.
        final int methodIdx = averagingMethod.equals(AVG_METHOD) ? 1 : 2;
        final Composite parentMethod = ChartControlsPanel.createComposite(composite);
        parentMethod.setLayout(new GridLayout(2, false));
        final Button averagingButton = DialogUtilities.createRadioButton(parentMethod, "Averaging", methodIdx == 1);
        final Button standardButton = DialogUtilities.createRadioButton(parentMethod, "Standard", methodIdx == 2);

        // Left blank here. The modify listener writes "Number of Points:" or "Time units per
        // hazard calc:" into it according to the chosen method.
        final Label valueTextLabel = WidgetFactory.label(SWT.NONE).create(composite);
        final Text valueText = DialogUtilities.createText(composite);
        valueText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        final Label interpolationParam = new Label(composite, SWT.NONE);
        interpolationParam.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).create());
        interpolationParam.setText("Interpolation of missing values:");
        final GridDataFactory gridDataFactory = GridDataFactory.swtDefaults().span(2, 1).indent(10, 0);
        final Object interpolationLookup = getDataParam(reportHelper, "interpolationType");
        // Buttons are chosen by identity against the stored enum. If none matches, none is
        // selected, and the modify listener then treats the choice as spline.
        final Button truncateButton = DialogUtilities.createRadioButton(composite, "Truncate", interpolationLookup==TableMissingRowColLookup.ROW_COL_TRUNCATE);
        final Button interpolationButton = DialogUtilities.createRadioButton(composite, "Linear Interpolation", interpolationLookup==TableMissingRowColLookup.ROW_COL_INTERPOLATE);
        final Button splineButton = DialogUtilities.createRadioButton(composite, "Spline Interpolation", interpolationLookup==TableMissingRowColLookup.ROW_NON_LINEAR_INTERPOLATE);
        gridDataFactory.applyTo(truncateButton);
        gridDataFactory.applyTo(interpolationButton);
        gridDataFactory.applyTo(splineButton);

        errorLabel = new ErrorLabel(composite, true);
        warningLabel = new ErrorLabel(composite, false);

        // Selection changes only reload the value field with the stored value for the now-chosen
        // method. Validation and conversion happen in modifyListener, which that text change
        // triggers.
        updateListener = () -> {
            if (averagingButton.getSelection()) {
                valueText.setText(getDataParam(reportHelper, "numberOfPoints"));
            } else {
                valueText.setText(getDataParam(reportHelper, "timeUnitsPerCalc"));
            }
        };

        // Central validate-and-convert step. The name, method and interpolation are written to the
        // parameters even when invalid. The value is written only when valid, and the conversion
        // callback runs only when no error was found.
        final ModifyListener modifyListener = event -> {
            String errorMessage = null;
            final String tableName = nameTextBox.getText();

            if (!SemanticUtil.isValidNameVariableTrackerTableDist(tableName)) {
                errorMessage = "Enter a valid table name";
            }

            // Stored before the validity check takes effect, so an invalid name still replaces the
            // previous one in the map.
            getReportParameters(reportHelper).putDataProviderParameter("hazardTableName", tableName);

            final int selectedMethod = standardButton.getSelection() ? 2 : 1;

            if (selectedMethod == 1) {
                getReportParameters(reportHelper).putDataProviderParameter("conversionMethod", HazardFromSurvivalChartReport.AVG_METHOD);
                valueTextLabel.setText("Number of Points:");
            } else {
                getReportParameters(reportHelper).putDataProviderParameter("conversionMethod", HazardFromSurvivalChartReport.STD_METHOD);
                valueTextLabel.setText("Time Units per hazard calc:");
            }

            final Optional<Double> valueNumberOpt = MathUtils.tryParseNumber(valueText.getText());

            if (selectedMethod == 1) {
                // Must parse and be whole: "3.5" fails since 3.5 != 3. Values beyond int range
                // also fail, because intValue clamps, so 3e10 becomes 2147483647.
                if (valueNumberOpt.isEmpty() || (valueNumberOpt.get() != valueNumberOpt.get().intValue())) {
                    errorMessage = "Number of points should be an integer";
                } else {
                    final int valueNum = valueNumberOpt.get().intValue();

                    // Example: "2" reaches the second check and is rejected, while "3" passes and
                    // its original text, not the parsed number, is stored.
                    if (valueNum <= 0) {
                        errorMessage = "Time units must be positive";
                    } else if (valueNum <= 2) {
                        errorMessage = "Number of points must be greater than 2";
                    } else {
                        getReportParameters(reportHelper).putDataProviderParameter("numberOfPoints", valueText.getText());
                    }
                }
            } else {
                // Standard accepts any positive number, for example "0.5", again storing the typed
                // text.
                if (valueNumberOpt.isEmpty()) {
                    errorMessage = "Error: Time units per hazard calc is not a number";
                } else if (valueNumberOpt.get() <= 0) {
                    errorMessage = "Time units must be positive";
                } else {
                    getReportParameters(reportHelper).putDataProviderParameter("timeUnitsPerCalc", valueText.getText());
                }
            }

            final TableMissingRowColLookup selectedLookup;

            // Whichever radio button is selected wins, with spline as the fallback when neither
            // truncate nor linear is selected.
            if (truncateButton.getSelection()) {
                selectedLookup = TableMissingRowColLookup.ROW_COL_TRUNCATE;
            } else if (interpolationButton.getSelection()) {
                selectedLookup = TableMissingRowColLookup.ROW_COL_INTERPOLATE;
            } else {
                selectedLookup = TableMissingRowColLookup.ROW_NON_LINEAR_INTERPOLATE;
            }

            getReportParameters(reportHelper).putDataProviderParameter("interpolationType", selectedLookup);

            String warningMessage = null;

            if (errorMessage == null) {
                try {
                    // The callback is expected to recompute the conversion from the parameters
                    // just stored.
                    Runnable runnable = getDataParam(reportHelper, "conversionCallback");
                    runnable.run();
                } catch (final Exception e) {
                    // A blank exception message falls back to toString so the label never shows an
                    // empty error for a failure.
                    errorMessage = Strings.isNullOrEmpty(e.getMessage()) ? e.toString() : e.getMessage();
                }

                // Read after the callback runs, so it reflects whatever the conversion stored.
                // When validation failed it stays null and only the error shows.
                warningMessage = getDataParam(reportHelper, "errorMessage2");
            }

            // Stored, including null when valid, so extractData shows the same error on the next
            // chart refresh.
            getReportParameters(reportHelper).putDataProviderParameter("errorMessage", errorMessage);

            errorLabel.setText(getError(errorMessage, warningMessage));
            warningLabel.setText(getDataParam(reportHelper, "warningMessage"));
            errorLabel.requestLayout();
            warningLabel.requestLayout();
        };

        standardButton.addSelectionListener(updateListener);
        averagingButton.addSelectionListener(updateListener);
        truncateButton.addSelectionListener(updateListener);
        interpolationButton.addSelectionListener(updateListener);
        splineButton.addSelectionListener(updateListener);
        valueText.addModifyListener(modifyListener);
        // Name edits go through updateListener so that the value-field change reruns the full
        // validation.
        nameTextBox.addModifyListener(e -> updateListener.widgetSelected());

        // Initial run fills the value field for the preselected method, which in turn performs the
        // first validation and conversion.
        updateListener.widgetSelected();
    }

    /**
     * The return type is inferred from the assignment target, so a stored value of another type
     * fails with ClassCastException at the caller.
     */
    private static <T> T getDataParam(final ReportHelper reportHelper, final String key) {
        return (T) getReportParameters(reportHelper).getDataProviderParameters().get(key);
    }

    /**
     * The error takes precedence over the warning. The result is "" when both are null.
     */
    private static String getError(final String error, final String warning) {
        if (error != null) {
            return error;
        } else if (warning != null) {
            return warning;
        } else {
            return "";
        }
    }

    /**
     * Icon plus text row spanning both grid columns. It hides itself, and drops out of the layout,
     * when its text is empty.
     */
    private static final class ErrorLabel extends Composite {

        private final GridData layoutData;
        private final Label image;
        private final Label text;

        private ErrorLabel(final Composite parent, final boolean errorStyle) {
            super(parent, SWT.NONE);

            setLayout(GridLayoutFactory.swtDefaults().margins(0, 0).numColumns(2).create());
            // The GridData is kept so setVisibility can toggle its exclude flag.
            setLayoutData(layoutData = GridDataFactory.swtDefaults().span(2, 1).indent(0, 5).create());

            this.image = new Label(this, SWT.NONE);
            this.image.setImage(JFaceResources.getImage(errorStyle ? "dialog_message_error_image" : "dialog_messasge_warning_image"));
            this.text = new Label(this, SWT.NONE);
        }

        private void setVisibility(final boolean on) {
            setVisible(on);
            // Setting exclude as well as hiding stops the grid layout reserving empty space for a
            // hidden label.
            layoutData.exclude = !on;
        }

        private void setText(final String errorMessage) {
            text.setText(Strings.nullToEmpty(errorMessage));
            // Null and empty text both hide the label, since the null check comes before the empty
            // check.
            setVisibility(errorMessage != null && !errorMessage.isEmpty());
        }

        @Override
        public void requestLayout() {
            image.requestLayout();
            text.requestLayout();
        }
    }
}
