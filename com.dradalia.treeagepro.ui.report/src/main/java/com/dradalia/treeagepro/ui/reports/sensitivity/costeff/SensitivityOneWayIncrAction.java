/*
 * Runs a one-way cost-effectiveness sensitivity report for one variable and a chosen pair of
 * strategies. run builds the editor input and calls setReportParameters to resolve the comparator
 * and baseline, either from stored parameters, from a two-strategy model, or through
 * SelectStrategiesDialog. It then records the variable, and createTables fills an incremental
 * table in the sensitivity database. After that the editor is opened if requested, and postRunHook
 * runs. Strategy indices are 1-based in the report parameters but 0-based in strategy lists and in
 * the dialog selection. Subclasses steer the dialog through isICER and getWTP.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity.costeff;

import com.google.common.collect.ImmutableMap;
import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.basic.DecisionInfo;
import com.dradalia.treeagepro.analysis.reports.basic.SensitivityStrategyInfo;
import com.dradalia.treeagepro.analysis.reports.costeffect.CEDecisionInfo;
import com.dradalia.treeagepro.analysis.reports.costeffect.CEStrategy;
import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityDataManager;
import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOutput;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensVar;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.sensitivity.SensitivityTextReportUtil;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.ParameterizedAnalysisReportAction;
import com.dradalia.treeagepro.ui.reports.ReportAction;
import com.dradalia.treeagepro.ui.reports.SelectStrategiesDialog;
import com.dradalia.treeagepro.ui.reports.util.ReportEditorFactory;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.widgets.StrategiesSelectionComposite;
import com.dradalia.treeagepro.util.Pair;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.IntStream;

import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class SensitivityOneWayIncrAction extends ParameterizedAnalysisReportAction {

    /**
     * Provides the data context, the editor input source and the tree preferences used for the
     * dialog and for the CE rankings.
     */
    protected final ReportHelper helper;
    /**
     * Serves as both the variable ID and the variable name; it keys the incremental table rows and
     * selects the matching SensVar.
     */
    protected final String varName;
    /**
     * Determines the table name, the dialog title and its two boolean flags, and the strategy
     * label written when the baseline is hidden.
     */
    private final PrefConst.Attributes attribute;
    /**
     * When true, the dialog opens even if a comparator is already stored in the parameters.
     */
    private final boolean alwaysShowDialog;

    /**
     * Controls only whether the editor opens; when false, the tables are still filled and
     * postRunHook still runs.
     */
    private boolean doOpenReport = true;

    /**
     * Legacy CE (?) one way sensitivity action.
     *
     * @param page      Workbench page to use
     * @param helper    Report helper to use
     * @param label     Label to use
     * @param varName   Name of variable selected
     * @param reportId  ID of the selected report to use
     * @param attribute The report attribute used
     * @param alwaysShowDialog <code>true</code> if dialog for selecting strategy pair should be shown, otherwise <code>false</code> 
     */
    public SensitivityOneWayIncrAction(IWorkbenchPage page, ReportHelper helper,
                                       String label, String varName, String reportId, PrefConst.Attributes attribute, boolean alwaysShowDialog) {
        super(label, reportId, page, helper.getDataContextInput());
        this.helper = helper;
        this.varName = varName;
        this.attribute = attribute;
        this.alwaysShowDialog = alwaysShowDialog;
    }

    /**
     * Indicate if the report editor should also be opened after the action is
     * run.
     *
     * @return true if the report editor should also be opened
     */
    public boolean isDoOpenReport() {
        return doOpenReport;
    }

    /**
     * Set this to true if the report editor should also be opened after the
     * action is run. The default is true.
     *
     * @param doOpenReport set to true if the report editor should also be
     *                     opened
     */
    public void setDoOpenReport(boolean doOpenReport) {
        this.doOpenReport = doOpenReport;
    }

    /**
     * Set the appropriate report parameters upon the selection event,
     * displaying the Select Strategies dialog primarily to ask for the
     * baseline strategy.
     *
     * @param editorInput the incremental sensitivity editor input for the
     *                    report
     * @return true if the user did not cancel the dialog
     */
    @SuppressWarnings("unchecked")
    protected boolean setReportParameters(IReportContextEditorInput<AnalysisParams> editorInput) {
        ReportParameters reportParameters = editorInput.getReportParameters();
        Map<String, Object> dataParams = reportParameters.getDataProviderParameters();
        // The packaged sensitivity output must be present, since its strategy labels drive the
        // choice below.
        final SensitivityOutput sensitivityOutput = (SensitivityOutput) dataParams.get(SensitivityOutput.PACKAGED_REPORT_KEY);

        // Both indices are 1-based when present, matching how putStrategies stores them.
        Integer comparatorIndex = (Integer) dataParams.get("comparatorIndex");
        Integer baselineIndex = (Integer) dataParams.get("baselineIndex");
        Boolean hideBaseline = (Boolean) dataParams.get("hideBaselineStrategy");

        List<String> strategyNames = sensitivityOutput.getStrategyInfo().getNodeLabels();
        // Keys are 0-based strategy positions. With both indices known, the map holds just that
        // pair with the comparator first; for example, comparatorIndex 3 and baselineIndex 1 give
        // keys {2, 0}. The two indices must differ, because ImmutableMap.of rejects duplicate
        // keys. Otherwise every strategy is offered, in label order.
        ImmutableMap<Integer, String> strats = comparatorIndex != null && baselineIndex != null
                ? ImmutableMap.of(
                        comparatorIndex - 1, strategyNames.get(comparatorIndex - 1),
                        baselineIndex - 1, strategyNames.get(baselineIndex - 1))
                : IntStream.range(0, strategyNames.size()).boxed()
                        .collect(ImmutableMap.toImmutableMap(Function.identity(), strategyNames::get));


        // Stays null when the dialog is skipped; the later steps use this to tell the two paths
        // apart.
        SelectStrategiesDialog selectStrategiesDialog = null;
        // Because && binds tighter than ||, the dialog opens when forced, or when no comparator is
        // stored and the report is not an ICER one.
        if (alwaysShowDialog || comparatorIndex == null && !isICER()) {
            String wtp = getWTP();
            // Numeric formatting is passed to the dialog only together with a willingness-to-pay
            // value.
            NumericFormatting numericFormatting = wtp == null ? null : helper.getTreePreferences().getNumericFormattingHelper();
            // bigTitle set to false for CE thesholds, true for C:E and BCR
                selectStrategiesDialog = new SelectStrategiesDialog(
                    attribute.getTitle() + " Settings",
                    strats,
                    isICER() ? StrategiesSelectionComposite.StrategySelectionMode.PAIR
                            : StrategiesSelectionComposite.StrategySelectionMode.ORDERED_PAIR,
                    attribute != PrefConst.Attributes.INMB, // bigTitle false for CE-thresholds, true for BCR and C:E
                    attribute != PrefConst.Attributes.INMB, // shouldChooseOrder - false for INMB
                    wtp, numericFormatting);
        }
        // Any result other than OK counts as a cancel, and nothing has been written to the
        // parameters at that point.
        if (selectStrategiesDialog != null
                && selectStrategiesDialog.open() != Window.OK) {
            return false;
        }

        // Without a dialog, a pair is used only if strats has exactly two keys, taken in insertion
        // order. These are either the stored comparator and baseline, or strategies 0 and 1 of a
        // two-strategy model, in which case the first becomes the comparator. Any other size
        // yields null.
        int[] comparedStrat = selectStrategiesDialog == null
                ? (strats.size() == 2 ? strats.keySet().stream().mapToInt(Integer::intValue).toArray() : null)
                : selectStrategiesDialog.getSelectedStrategies();

        // When no pair is resolved, stale strategy entries are removed so that createTables skips
        // building the table.
        if (comparedStrat == null) {
            clearStrategies(reportParameters);
        } else {
            // Adds 1 to each 0-based selection to get the stored 1-based indices.
            putStrategies(reportParameters, sensitivityOutput, comparedStrat[0] + 1, comparedStrat[1] + 1);
        }

        // The hide flag is rewritten only when it was never set or the dialog just asked for it,
        // so a stored flag survives a run without the dialog.
        if (hideBaseline == null || selectStrategiesDialog != null) {
            // Without a dialog, the baseline is hidden exactly when a pair was resolved.
            Boolean shouldHideBaseline = selectStrategiesDialog == null ? comparedStrat != null :  selectStrategiesDialog.hideBaselineStrategy();
            reportParameters.putDataProviderParameter("hideBaselineStrategy", shouldHideBaseline);
            reportParameters.putReportDesignParameter("hideBaselineStrategy", shouldHideBaseline);
            // WTP is written only when the dialog returned one, so a null leaves any earlier value
            // in place.
            if (selectStrategiesDialog != null && selectStrategiesDialog.getWTP() != null) {
                reportParameters.putDataProviderParameter("willingnessToPay", selectStrategiesDialog.getWTP());
                reportParameters.putReportDesignParameter("willingnessToPay", selectStrategiesDialog.getWTP());
            }
        }
        return true;
    }

    /**
     * Takes 1-based comparator and baseline indices and writes each index and its label into both
     * the design map and the data provider map, keeping the two maps in step. An index of 0, or
     * one beyond the label count, throws from List.get.
     */
    public static void putStrategies(ReportParameters reportParameters, SensitivityOutput sensitivityOutput, final int comparator, final int baseline) {
        SensitivityStrategyInfo strategyInfo = sensitivityOutput.getStrategyInfo();
        final String compName = strategyInfo.getNodeLabels().get(comparator - 1);
        final String baseName = strategyInfo.getNodeLabels().get(baseline - 1);
        reportParameters.putReportDesignParameter("comparatorIndex", comparator);
        reportParameters.putReportDesignParameter("baselineIndex", baseline);
        reportParameters.putReportDesignParameter("comparator", compName);
        reportParameters.putReportDesignParameter("baseline", baseName);
        reportParameters.putDataProviderParameter("comparatorIndex", comparator);
        reportParameters.putDataProviderParameter("baselineIndex", baseline);
        reportParameters.putDataProviderParameter("comparator", compName);
        reportParameters.putDataProviderParameter("baseline", baseName);
    }

    /**
     * Removes the same eight entries that putStrategies writes; Map.remove ignores keys that are
     * absent.
     */
    public static void clearStrategies(ReportParameters reportParameters) {
        reportParameters.getReportDesignParameters().remove("comparatorIndex");
        reportParameters.getReportDesignParameters().remove("baselineIndex");
        reportParameters.getReportDesignParameters().remove("comparator");
        reportParameters.getReportDesignParameters().remove("baseline");
        reportParameters.getDataProviderParameters().remove("comparatorIndex");
        reportParameters.getDataProviderParameters().remove("baselineIndex");
        reportParameters.getDataProviderParameters().remove("comparator");
        reportParameters.getDataProviderParameters().remove("baseline");
    }

    @Override
    public void run() {
        AnalysisReportEditorInput editorInput = ReportAction
                .createAnalysisReportEditorInput(helper, getReportId());
        // set parameters
        if (!setReportParameters(editorInput)) {
            return; // user canceled
        }
        ReportParameters reportParameters = editorInput.getReportParameters();
        // Both variableId and variableName receive varName, in both parameter maps.
        reportParameters.putDataProviderParameter("variableId", varName);
        reportParameters.putReportDesignParameter("variableId", varName);
        // these names are not guaranteed to be unique
        reportParameters.putDataProviderParameter("variableName", varName);
        reportParameters.putReportDesignParameter("variableName", varName);
        // create tables (if necessary)
        try {
            // createTables runs even when the editor will not be opened, so the table can be
            // filled without showing a report.
            createTables(editorInput);
            // run the report
            
            if (isDoOpenReport()) {
                ReportEditorFactory.openReportEditor(workbenchPage, editorInput);
            }
            // postRunHook is called whether or not the editor was opened.
            postRunHook(editorInput);
        } catch (PartInitException | SQLException e) {
            // Editor and SQL failures are rethrown unchecked, because run declares no checked
            // exceptions.
            throw new RuntimeException(e);
        }
    }

    protected boolean isICER() {
        // Returning false selects ORDERED_PAIR mode and lets a missing comparator open the dialog.
        return false;
    }

    protected String getWTP() {
        // A null WTP means the dialog receives no numeric formatting.
        return null;
    }

    /**
     * Does nothing unless both indices are stored. The table name combines the indices, the
     * attribute and the hide flag, so each combination gets its own table. The strategy list is
     * 0-based with the baseline first; for example, baseline 1 and comparator 3 give [0, 2].
     */
    public void createTables(AnalysisReportEditorInput editorInput) throws SQLException {
        ReportParameters reportParameters = editorInput.getReportParameters();
        Map<String, Object> dataParams = reportParameters.getDataProviderParameters();

        final SensitivityOutput sensitivityOutput = (SensitivityOutput) dataParams.get(SensitivityOutput.PACKAGED_REPORT_KEY);
        Integer comparatorIndex = (Integer) dataParams.get("comparatorIndex");
        Integer baselineIndex = (Integer) dataParams.get("baselineIndex");
        final boolean hideBaseline = reportParameters.getBooleanParam("hideBaselineStrategy");
        
        if(comparatorIndex != null && baselineIndex != null) {
            String incrTableName = SensitivityTextReportUtil.getTableName("SensitivityCE",
                comparatorIndex, baselineIndex,
                attribute, hideBaseline);
            fillIncrTable(
                    sensitivityOutput,
                    incrTableName,
                    List.of(baselineIndex - 1, comparatorIndex - 1), editorInput, hideBaseline);
        }
    }

    /**
     * Extension point called after table creation; empty by default.
     */
    protected void postRunHook(AnalysisReportEditorInput editorInput) {}
    
    protected SensVar getSensVar(SensitivityOutput sensitivityOutput) {
        // Checks the first SensVar of each sensitivity dimension and returns the one named
        // varName; Optional.get throws NoSuchElementException when none matches.
        return sensitivityOutput.getSensVariableUtil().sensitivityDimensions.stream()
                .map(sd -> sd.getSensVar(0))
                .filter(sv -> sv.getVarName().equals(varName))
                .findFirst().get();
    }
    
    private void fillIncrTable(SensitivityOutput sensitivityOutput, String tableName, List<Integer> strategies,
            AnalysisReportEditorInput input, boolean hideBaseline) throws SQLException {
        final var db = sensitivityOutput.getDb();
        // Existing rows for this variable are reused, so a repeated run does not recompute or
        // insert again.
        if (db.tableExists(tableName) && db.hasRows(tableName, "VariableName=" + sqlStringLiteral(varName), false)) {
            return;
        }
        // Each pair holds one variable value together with the CE results of the listed strategies
        // at that value.
        final List<Pair<Double, List<CEStrategy>>> ceIntervals = sensitivityOutput.getCEIntervals(getSensVar(sensitivityOutput), strategies);

        db.createTableIfNotExists(tableName, SensitivityDataManager.OutputTableColumns.SENSITIVITY_CE);
        // The custom comparator receives the baseline-first index order built in createTables.
        DecisionInfo.StrategyComparator stratComp = DecisionInfo.StrategyComparator.getCustom(strategies.stream().mapToInt(Integer::intValue).toArray());
        // try-with-resources closes the prepared insert once every interval has been written.
        try (PreparedStatement insertRequest = db.prepareInsertRequest(
                tableName, SensitivityDataManager.OutputTableColumns.SENSITIVITY_CE.size())) {
        
        for (Pair<Double, List<CEStrategy>> pair : ceIntervals) {
            double varVal = pair.left();
            // Ranks a copy, so doCERankings works on a list separate from the one held by the
            // output.
            List<CEStrategy> ceStrategies = new ArrayList<>(pair.right());
            CEDecisionInfo.doCERankings(
                    ceStrategies,
                    sensitivityOutput.optPathHigh(),
                    stratComp,
                    input.getTreePreferences());
            for(int i = 0; i < ceStrategies.size(); i++){ 
               // With the baseline hidden, the entry at position 0 after ranking is skipped, and
               // the remaining rows are written with index 0 and the attribute title in place of
               // the strategy's order and name.
               if(i == 0 && hideBaseline) continue;
               CEStrategy strat = ceStrategies.get(i);
               insertRequest.setDouble(1, varVal);
               insertRequest.setString(2, varName);
               insertRequest.setInt(3, hideBaseline ? 0 : strat.getOrigOrder());
               insertRequest.setString(4, hideBaseline ? attribute.getTitle() : strat.getName());
               insertRequest.setDouble(5, strat.getCost());
               insertRequest.setDouble(6, strat.getEff());
               // Computes the cost-effectiveness ratio, falling back to the cost itself when
               // effectiveness is exactly zero; for example, cost 100 and eff 4 give 25, while
               // cost 100 and eff 0 give 100.
               double ce = strat.getEff() == 0d ? strat.getCost() : strat.getCost() / strat.getEff();
               insertRequest.setDouble(7, ce);
               insertRequest.setDouble(8, strat.getIncrCost());
               insertRequest.setDouble(9, strat.getIncrEff());
               insertRequest.setDouble(10, strat.getMarginalValue());
               insertRequest.setString(11, strat.getMarginalSpecial());
               // Writes one row per kept strategy per variable value.
               insertRequest.execute();
            }
        }
        }
    }

    private static String sqlStringLiteral(String value) {
        // Wraps the value in single quotes and doubles each embedded quote, following SQL string
        // literal syntax; String.valueOf turns a null value into the text null.
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }
    
}
