/*
 * Rescales the X-axis column of a chart report and opens the result as a new report. A dialog
 * collects a ratio, either derived from a pair of time units or typed in as a custom expression.
 * run then copies the source table named by the chart configuration into a new temporary database.
 * There it multiplies the configured column by the ratio with an SQL UPDATE, and points a fresh
 * editor input at that database. The helper's own database is only read by the copy, so the
 * displayed report keeps its values.
 */
package com.dradalia.treeagepro.ui.report.actions;

import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.evaluation.Evaluator;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.ValidatedDialog;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.JSChartConfig;
import com.dradalia.treeagepro.ui.reports.ReportAction;
import com.dradalia.treeagepro.ui.reports.util.ReportEditorFactory;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.Pair;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;
import java.util.OptionalDouble;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class ScaleXAxisAction extends Action {

    /**
     * left() is the table to copy and right() is the column to multiply. Both are read once from
     * the config when the action is built.
     */
    private Pair<String, String> rescaleParams;
    private ReportHelper helper;

    public ScaleXAxisAction(final ReportHelper helper, JSChartConfig config) {
        this.setText("Rescale X-Axis values");
        this.helper = helper;
        this.rescaleParams = config.getRescaleXAxisParams();
    }

    @Override
    public void run() {
        Shell activeShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        ParametersDialog dlg = new ParametersDialog(activeShell);

        // Cancelling the dialog leaves everything unchanged and creates no database.
        if (dlg.open() != Window.OK) {
            return;
        }
        double ratio = dlg.value;

        try {
            // A new editor input is built for the same report id. Its parameters are then
            // redirected to the rescaled copy.
            AnalysisReportEditorInput editorInput = ReportAction.createAnalysisReportEditorInput(helper,
                    helper.getConfig().getId());
            ReportParameters params = editorInput.getReportParameters();

            final String tempDbPrefix = "DB.";
            // This is a separate temporary database named with the "DB." prefix, so the UPDATE
            // below never touches the helper's database.
            final DatabaseManager dbm = new DatabaseManager(tempDbPrefix, "");
            try {
                // The report's data provider reads from databasePath, so pointing it at the copy
                // makes the opened report show the rescaled values.
                params.getDataProviderParameters().put("databasePath", dbm.getDatabasePath());

                String sourceTableName = rescaleParams.left();
                // Only this one table is copied. Other tables the report might use are not present
                // in the temporary database.
                DatabaseManager.copyTable(helper.getDatabaseManager(), dbm, sourceTableName);
                // locale-independent number format so the SQL literal always uses a decimal point
                String command = String.format(Locale.ROOT, "UPDATE %s SET %2$s = %2$s * %3$s",
                        sourceTableName, rescaleParams.right(), BigDecimal.valueOf(ratio).toPlainString());

                // The ratio is written in full as a plain decimal, so small ratios such as
                // Hours to Years (1/8766) keep their precision.
                dbm.execute(command);
            } finally {
                // The temporary database is closed even if the copy or the UPDATE throws. The
                // editor is opened afterwards, using only the path.
                dbm.close();
            }

            ReportEditorFactory.openReportEditor(editorInput);
        } catch (Exception e) {
            // Any failure is only logged, and in that case no editor opens.
            LoggingUtil.getLog().error("", e);
        }
    }

    private class ParametersDialog extends ValidatedDialog {
        private Text valueEditor;

        /**
         * This field is set only in okPressed, from the evaluated text, and is read by run after
         * the dialog returns OK.
         */
        private double value;

        public ParametersDialog(Shell parentShell) {
            super(parentShell);
        }

        @Override
        protected void configureShell(Shell newShell) {
            super.configureShell(newShell);
            newShell.setText("Select Scaling Ratio");
            newShell.setMinimumSize(400, 300);
        }

        @Override
        protected boolean isResizable() {
            return true;
        }

        @Override
        protected Control createDialogArea(Composite parent) {
            Composite host = (Composite) super.createDialogArea(parent);

            // Each unit is expressed in hours, with a year of 365.25 days. For example, Years is
            // 8766, Quarters 2191.5, Months 730.5 and Weeks 168.
            List<Pair<String, Double>> units = List.of(
                    new Pair<>("Years", Double.valueOf(24.0 * 365.25)),
                    new Pair<>("Quarters", Double.valueOf(24.0 * 365.25 / 4.0)),
                    new Pair<>("Months", Double.valueOf(24.0 * 365.25 / 12.0)),
                    new Pair<>("Weeks", Double.valueOf(24.0 * 7)),
                    new Pair<>("Days", Double.valueOf(24.0)),
                    new Pair<>("Hours", Double.valueOf(1.0))
            );

            Composite ratioComposite = DialogUtilities.createComposite(host);
            ratioComposite.setLayoutData(GridDataFactory.fillDefaults().create());

            // Four columns put "Convert", the from combo, " to " and the to combo on one row.
            ratioComposite.setLayout(DialogUtilities.createNoMarginLayout(4, false));

            WidgetFactory.label(SWT.NONE).text("Convert").create(ratioComposite);
            Combo from = new Combo(ratioComposite, SWT.NONE);
            WidgetFactory.label(SWT.NONE).text(" to ").create(ratioComposite);
            Combo to = new Combo(ratioComposite, SWT.NONE);

            for (var unit : units) {
                from.add(unit.left());
                to.add(unit.left());
            }
            // Both combos start at Years, so the derived ratio starts at 8766/8766 = 1, which
            // matches the initial custom text "1".
            from.select(0);
            to.select(0);

            // The dialog opens in custom mode: the box is checked and the text stays editable
            // until a unit is picked.
            Button isCustomCheckBox = DialogUtilities.createCheckBox(host, "Set Custom Ratio", true);
            isCustomCheckBox.setLayoutData(GridDataFactory.swtDefaults().create());

            valueEditor = new Text(host, SWT.BORDER);
            valueEditor.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
            valueEditor.setText("1");
            valueEditor.setFocus();
            valueEditor.selectAll();

            SimpleSelectionListener ratioExplicit = () -> {
                isCustomCheckBox.setSelection(false);
                valueEditor.setEditable(false);
                // The ratio is from-hours divided by to-hours, so Weeks to Days gives 168/24 = 7.
                // okPressed re-evaluates the formatted text, so it keeps enough digits for small
                // ratios such as Hours to Years (1/8766).
                double ratio = units.get(from.getSelectionIndex()).right() / units.get(to.getSelectionIndex()).right();
                valueEditor.setText(helper.getTreePreferences().getNumericFormattingHelper().formatDoubleCompact(ratio, 15));
            };

            // Unchecking the box immediately replaces the text with the ratio derived from the
            // current combos. Checking it only makes the existing text editable again.
            isCustomCheckBox.addSelectionListener((SimpleSelectionListener) () -> {
                boolean isCustom = isCustomCheckBox.getSelection();
                valueEditor.setEditable(isCustom);
                if (!isCustom) {
                    ratioExplicit.widgetSelected();
                }
            });
            // Changing either combo clears the custom checkbox and overwrites any typed value with
            // the derived ratio.
            from.addSelectionListener(ratioExplicit);
            to.addSelectionListener(ratioExplicit);

            // Registering the text field means validateInput runs on its edits, so an unevaluable
            // value is reported as an error.
            addValidatingControls(valueEditor);

            return host;
        }

        private OptionalDouble evaluate() {
            // The text is evaluated with the tree's numeric formatting, the same formatting used
            // to write the derived ratios into the field.
            Evaluator evaluator = Evaluator.create(helper.getTreePreferences().getNumericFormattingHelper());
            try {
                double result = evaluator.evaluateNumeric(valueEditor.getText());
                // NaN and infinite results, and any evaluation exception, all produce an empty
                // result.
                if (Double.isFinite(result)) {
                    return OptionalDouble.of(result);
                }
            } catch (Exception ignored) {
            }
            return OptionalDouble.empty();
        }

        @Override
        protected void validateInput() {
            // The previous message is cleared first, so a valid value removes an earlier error.
            setErrorMessage(null);
            OptionalDouble result = evaluate();
            if (result.isEmpty()) {
                setErrorMessage("The value cannot be evaluated");
            }
        }

        @Override
        protected void okPressed() {
            // The ratio is taken from the text, not from the combos, so the value used is the one
            // shown in the field.
            value = evaluate().getAsDouble();
            super.okPressed();
        }
    }
}
