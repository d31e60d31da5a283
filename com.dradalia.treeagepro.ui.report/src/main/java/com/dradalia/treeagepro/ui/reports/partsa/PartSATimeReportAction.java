/*
 * Builds the data for a partitioned-survival time report and stores it in a database table that
 * the report reads. The optional custom time step entered in setReportParameters is stored under a
 * parameter key, and doAnalysis reads it back from the same key. doAnalysis runs the node's
 * time-report calculation and stops if it reports errors. Otherwise it writes a "Time" table with
 * one summary row and then one row per state for each time interval. getColumns fixes the column
 * order, and the positional binds in doAnalysis must follow that same order.
 */
package com.dradalia.treeagepro.ui.reports.partsa;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.PartSAAnalysisNode;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;

import java.sql.PreparedStatement;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public final class PartSATimeReportAction extends PartSAReportAction {
    private static final String NAME = "Time Report";

    /**
     * Key under which the entered step is stored in the report parameters and later read back;
     * both uses must match.
     */
    private static final String PARTSA_CUSTOM_TIME_REPORT_STEP = "partSACustomTimeReportStep";

    public PartSATimeReportAction(IWorkbenchPage page) {
        super(page, NAME);
    }

    @Override
    protected IReportContextEditorInput<?> getReportDataContext() {
        return new AnalysisReportEditorInput(getTreeNode(), "partsa-time", 0L);
    }

    @Override
    protected String getEnabledTooltip() {
        return "Create Time Report";
    }

    @Override
    protected boolean setReportParameters(IReportContextEditorInput<?> input) {
        // Boolean.getBoolean reads a JVM system property, so the dialog appears only when the
        // program runs with partSAAllowCustomTimeReportStep=true; otherwise no step parameter is
        // stored.
        if (Boolean.getBoolean("partSAAllowCustomTimeReportStep")) {
            InputDialog reportTypePickerDialog = new InputDialog(
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Time Report Step",
                    "Custom time report step (leave blank to use default):", "", newText -> {
                        // A null result marks the input as valid. Only the literal text "0" after
                        // trimming is rejected, so " 0 " fails, while any other text, blank
                        // included, is accepted.
                        String numberString = newText.trim();
                        if (numberString.equals("0")) {
                            return "Must be positive";
                        }
                        return null;
                    });
            // Cancelling returns false and stores nothing.
            if (reportTypePickerDialog.open() != Window.OK) {
                return false;
            }
            // getValue returns the untrimmed text as typed.
            input.getReportParameters().putDataProviderParameter(PARTSA_CUSTOM_TIME_REPORT_STEP,
                reportTypePickerDialog.getValue());
        }
        return true;
    }

    @Override
    protected boolean doAnalysis(PartSAAnalysisNode node,
                                 IReportContextEditorInput<?> input, AnalysisBase.CalcRequirements calcReq) throws Exception {
        // The custom step string goes to the calculation unchanged, and errors come back through
        // calcReq rather than as an exception.
        List<PartSAAnalysisNode.PartSATimeReportInfo> timeReports = node.calcTimeReport(
            calcReq, input.getReportParameters().getStringParam(PARTSA_CUSTOM_TIME_REPORT_STEP));
        // When the calculation reports errors, they are shown and no table or database path is
        // written.
        if (calcReq.isError()) {
            checkCalculationErrors(calcReq.getErrorData());
            return false;
        }

        TreePreferencesCache preferences = input.getTreePreferences();
        List<Integer> extraPayoffs = TreePreferencesUtils.getExtraPayoffs(preferences);
        // The extra payoffs and the discounting flag both decide which reward columns exist, so
        // the same values go to getColumns and to every setRewards call to keep the column count
        // and the bound parameters in step.
        boolean hasGlobalDiscount = preferences.getBoolean("useGlobalDiscounting");

        DatabaseManager manager = new DatabaseManager("PARTSA.", "");
        // The database path is published so the report's data provider can find the table created
        // below.
        input.getReportParameters().putDataProviderParameter(
            "databasePath", manager.getDatabasePath());

        List<String> columns = getColumns(calcReq, extraPayoffs, hasGlobalDiscount);
        manager.createTable("Time", columns);
        // One insert statement with a placeholder for each column is reused for every row, and
        // try-with-resources closes it even if an insert fails.
        try (PreparedStatement statement = manager.prepareInsertRequest("Time", columns.size())) {
            for (PartSAAnalysisNode.PartSATimeReportInfo timeInfo : timeReports) {
                PartSAAnalysisNode.PartSAStatesInfo statesInfo = timeInfo.statesInfo;

                // JDBC parameter indexes start at 1. The nine fixed columns take indexes 1 to 9,
                // and setRewards continues binding from 10.
                int i = 1;
                // Summary rows get a null StateIndex and the state name "Summary", which sets them
                // apart from state rows indexed 0 to n-1.
                statement.setObject(i++, null);  // StateIndex
                statement.setString(i++, "Summary"); // State
                statement.setObject(i++, timeInfo.timeIndex); // TimeIndex
                statement.setObject(i++, timeInfo.startTime); // StartTime
                statement.setObject(i++, timeInfo.endTime);   // EndTime
                // The summary probability is 1 when per-state survival values exist, otherwise
                // null.
                statement.setObject(i++, timeInfo.startStateSurv == null ? null : 1); // StartProbability
                statement.setObject(i++, timeInfo.endStateSurv == null ? null : 1);  // EndProbability
                statement.setDouble(i++, timeInfo.statesInfo.totalArea);             // Area
                statement.setDouble(i++, timeInfo.statesInfo.cumArea);               // Cum Area
                setRewards(calcReq, statement, statesInfo.disc, statesInfo.undisc, statesInfo.cum,
                    extraPayoffs, hasGlobalDiscount, true, i);
                statement.execute();
                // j indexes both the states list and the survival arrays, so those arrays are
                // expected to follow the states' order and length.
                for (int j = 0; j < statesInfo.states.size(); j++) {
                    PartSAAnalysisNode.PartSAStateInfo state = statesInfo.states.get(j);
                    Double startStateProb = timeInfo.startStateSurv == null
                        ? null
                        : timeInfo.startStateSurv[j];
                    Double endStateProb = timeInfo.endStateSurv == null
                        ? null
                        : timeInfo.endStateSurv[j];
                    // The index is reset because every parameter of the shared statement is
                    // rebound before each execute.
                    i = 1;
                    statement.setInt(i++, j);                       // StateIndex
                    statement.setString(i++, state.state);          // State
                    statement.setObject(i++, timeInfo.timeIndex);   // TimeIndex
                    statement.setObject(i++, timeInfo.startTime);   // StartTime
                    statement.setObject(i++, timeInfo.endTime);     // EndTime
                    statement.setObject(i++, startStateProb);       // StartProbability
                    statement.setObject(i++, endStateProb);         // EndProbability
                    statement.setDouble(i++, state.area);           // Area
                    statement.setDouble(i++, state.cumArea);        // Cum Area

                    setRewards(calcReq, statement, state.disc, state.undisc,
                        state.cum, extraPayoffs, hasGlobalDiscount, true, i);

                    statement.execute();
                }
            }
        }
        return true;
    }

    /**
     * Defines the table columns in the exact order that doAnalysis binds them, with the reward
     * columns appended last.
     */
    private List<String> getColumns(AnalysisBase.CalcRequirements calcReq, List<Integer> extraPayoffs, boolean hasGlobalDiscount) {
        Stream.Builder<String> columnsBuilder = Stream.builder();
        columnsBuilder.add("StateIndex INTEGER");
        columnsBuilder.add("State VARCHAR");
        columnsBuilder.add("TimeIndex INTEGER");
        columnsBuilder.add("StartTime DOUBLE");
        columnsBuilder.add("EndTime DOUBLE");
        columnsBuilder.add("StartProbability DOUBLE");
        columnsBuilder.add("EndProbability DOUBLE");
        columnsBuilder.add("Area DOUBLE");
        columnsBuilder.add("CumArea DOUBLE");

        addRewardColumns(columnsBuilder, calcReq, extraPayoffs, hasGlobalDiscount, true);

        // Stream.toList returns an unmodifiable list.
        return columnsBuilder.build().toList();
    }
}
