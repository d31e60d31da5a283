/*
 * Creates the PartSA survival curves graph. setReportParameters settles the number of graphing
 * steps, either from preferences or from a dialog whose choice is saved back, and stores it as a
 * data provider parameter. doAnalysis reads that parameter back, computes curve points and
 * thresholds, and stops on calculation errors. createDatabase then writes the points to a new
 * database table and publishes the database path and the threshold list for the report.
 * setReportParameters must therefore run before doAnalysis.
 */
package com.dradalia.treeagepro.ui.reports.partsa;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.PartSAAnalysisNode;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;

import gnu.trove.list.TDoubleList;
import gnu.trove.list.array.TDoubleArrayList;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class PartSASurvivalReportAction extends PartSAReportAction {

    /**
     * Table name shared by the database writer and whatever reads the survival data.
     */
    public static final String SURVIVAL_TABLE = "Survival";

    protected static final String NAME = "Survival Curves";

    /**
     * Parameter key that carries the step count from setReportParameters to doAnalysis.
     */
    private static final String PARTSA_SURVIVAL_CURVE_INTERVALS = "partSASurvivalCurveIntervals";

    public PartSASurvivalReportAction(IWorkbenchPage page) {
        this(page, NAME);
    }

    public PartSASurvivalReportAction(IWorkbenchPage page, String id) {
        super(page, id);
    }

    @Override
    protected IReportContextEditorInput<?> getReportDataContext() {
        return new AnalysisReportEditorInput(getTreeNode(), "partsa-survival", 0L);
    }

    @Override
    protected String getEnabledTooltip() {
        return "Create " + NAME + " Graph";
    }

    @Override
    protected boolean setReportParameters(IReportContextEditorInput<?> context) {
        TreePreferences preferences = TreePreferencesRegistry.getTreePreferences(getTreeDocument());
        // Starts from the stored preference; the dialog, when shown, may override it.
        int graphingSteps = TreePreferencesUtils.getInt(preferences.getPrefsCache(),
                "partSASurvivalCurvesGraphingSteps");

        // The dialog appears only while this preference is true. Checking "remember" stores it as
        // false, so later runs silently reuse the saved step count.
        if (TreePreferencesUtils.getBoolean(preferences.getPrefsCache(),
                "partSASurvivalCurvesShowDialog")) {
            Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
            PartSASurvivalReportParametersDialog dialog = new PartSASurvivalReportParametersDialog(
                    shell, graphingSteps);
            // Cancelling returns false, which stops the report without touching the preferences.
            if (dialog.open() != Dialog.OK) {
                return false;
            }
            graphingSteps = dialog.graphingSteps;
            // The preferences are written in an EMF transaction and committed. The step count is
            // saved as the new default whenever OK is pressed, even if "remember" is unchecked.
            EMFUtil.doInTransaction(getTreeDocument(), false, () -> {
                TreePreferencesUtils.setPrefInt(preferences.getPrefsSet(),
                        "partSASurvivalCurvesGraphingSteps",
                        dialog.graphingSteps);

                TreePreferencesUtils.setPrefBoolean(preferences.getPrefsSet(),
                        "partSASurvivalCurvesShowDialog",
                        !dialog.remember);

                preferences.commit();
            });
        }
        // Set on both paths, with or without the dialog, so doAnalysis always finds the parameter.
        context.getReportParameters().putDataProviderParameter(PARTSA_SURVIVAL_CURVE_INTERVALS,
                graphingSteps);

        return true;
    }

    @Override
    protected boolean doAnalysis(PartSAAnalysisNode root,
            IReportContextEditorInput<?> reportDataContext,
            AnalysisBase.CalcRequirements calculationRequirement) throws Exception {
        int graphingSteps = reportDataContext.getReportParameters()
                .getIntParam(PARTSA_SURVIVAL_CURVE_INTERVALS);
        // Passed in empty and afterwards handed to createDatabase, which publishes whatever
        // thresholds it then holds.
        TDoubleArrayList thresholds = new TDoubleArrayList();
        List<PartSAAnalysisNode.PartSASurvivalCurvePoint> points =
                root.calcSurvivalCurvePoints(calculationRequirement, graphingSteps, thresholds);
        // When the calculation reports errors, they are surfaced and false is returned before any
        // database is written.
        if (calculationRequirement.isError()) {
            checkCalculationErrors(calculationRequirement.getErrorData());
            return false;
        }
        createDatabase(reportDataContext, thresholds, points);
        return true;
    }

    public static void createDatabase(IReportContextEditorInput<?> reportDataContext, TDoubleList thresholds,
            List<PartSAAnalysisNode.PartSASurvivalCurvePoint> points) throws Exception {
        DatabaseManager databaseManager = new DatabaseManager("PARTSA.", "");
        // The report reads its data from this path, so it must be published before the report
        // runs.
        reportDataContext.getReportParameters().putDataProviderParameter("databasePath",
                databaseManager.getDatabasePath());

        ArrayList<Map<String, Object>> thresholdPoints = new ArrayList<>();
        // Each threshold becomes a map with key "VARIABLE". This list is the "thresholds" design
        // parameter that PartSASurvivalReport toggles on and off.
        thresholds.forEach(threshold -> thresholdPoints.add(ImmutableMap.of("VARIABLE", threshold)));
        reportDataContext.getReportParameters().putReportDesignParameter("thresholds", thresholdPoints);

        // Column definitions are in the same order as the parameter indexes 1 to 4 used by the
        // insert below.
        ImmutableList<String> columns = ImmutableList.of("X DOUBLE", "Y DOUBLE", "StateIndex INTEGER",
                "State VARCHAR");
        databaseManager.createTable(SURVIVAL_TABLE, columns);
        // try-with-resources closes the statement even if an insert fails. Each point is executed
        // as its own insert.
        try (PreparedStatement preparedStatement =
                databaseManager.prepareInsertRequest(SURVIVAL_TABLE, columns.size())) {
            for (PartSAAnalysisNode.PartSASurvivalCurvePoint point : points) {
                preparedStatement.setDouble(1, point.time);
                preparedStatement.setDouble(2, point.value);
                preparedStatement.setInt(3, point.stateIndex);
                preparedStatement.setString(4, point.state);
                preparedStatement.execute();
            }
        }
    }

    /**
     * Asks for the graphing step count and whether to stop asking. okPressed copies the widget
     * values into the package-visible fields so the action can read them after open returns.
     */
    private static final class PartSASurvivalReportParametersDialog extends Dialog {

        private final int defaultGraphingSteps;

        private Spinner graphingStepsSpinner;
        private Button rememberCheckBox;

        int graphingSteps;
        boolean remember;

        PartSASurvivalReportParametersDialog(Shell parentShell, int defaultGraphingSteps) {
            super(parentShell);
            this.defaultGraphingSteps = defaultGraphingSteps;
        }

        @Override
        protected void configureShell(Shell newShell) {
            super.configureShell(newShell);
            newShell.setText("PartSA Survival Curves Parameters");
            newShell.setMinimumSize(380, 200);
        }

        @Override
        protected boolean isResizable() {
            return true;
        }

        @Override
        protected Control createDialogArea(Composite container) {
            Composite area = new Composite(container, SWT.NONE);
            area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

            // Two columns hold the label and the spinner side by side; the checkbox spans both.
            GridLayout layout = GridLayoutFactory.swtDefaults().numColumns(2).equalWidth(false).spacing(5, 10).create();
            area.setLayout(layout);

            graphingStepsSpinner = createGraphingStepsSpinner(area);
            rememberCheckBox = createRememberCheckBox(area);

            return area;
        }

        @Override
        protected void okPressed() {
            // The values are read before super.okPressed closes the dialog and disposes its
            // widgets.
            graphingSteps = graphingStepsSpinner.getSelection();
            remember = rememberCheckBox.getSelection();
            super.okPressed();
        }

        private Spinner createGraphingStepsSpinner(Composite container) {
            Label graphingStepsLabel = new Label(container, SWT.NONE);
            graphingStepsLabel.setText("Number of graphing steps for each curve:");
            graphingStepsLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, true));

            Spinner spinner = new Spinner(container, SWT.BORDER);
            // The allowed range is 2 to 5000. A stored default outside that range is adjusted by
            // the spinner to fit.
            spinner.setMinimum(2);
            spinner.setMaximum(5000);
            spinner.setSelection(defaultGraphingSteps);
            spinner.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
            return spinner;
        }

        /**
         * Static because it uses no dialog state, only the container passed in.
         */
        private static Button createRememberCheckBox(Composite container) {
            Button checkBox = new Button(container, SWT.CHECK);
            checkBox.setText("Remember and do not ask again");
            checkBox.setLayoutData(GridDataFactory.swtDefaults()
                    .span(2, 1)
                    .align(SWT.END, SWT.BOTTOM)
                    .create());
            return checkBox;
        }
    }
}
