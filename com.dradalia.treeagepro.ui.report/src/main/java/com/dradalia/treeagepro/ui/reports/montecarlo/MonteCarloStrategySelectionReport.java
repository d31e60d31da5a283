/*
 * Produces a report of how often each strategy is optimal across Monte Carlo trials, rendered by a
 * strategy selection writer. createAction builds a data action that first asks for an indifference
 * threshold. It then counts each trial's chosen strategy from the fixed-column simulation results
 * and writes the resulting frequencies to a StrategySelectionFreq table in a new database. The
 * threshold lives in a map shared by the dialog, the transform step and setParameters, which
 * copies it into the report design parameters.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloBaseDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.report.ReportWriter;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloStrategySelectionWriter;
import com.dradalia.treeagepro.ui.report.dialogs.ReportParametersDialog;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.montecarlo.actions.MonteCarloDataAction;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.ReportWriterTextReportViewer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public final class MonteCarloStrategySelectionReport extends ReportWriterTextReportViewer {

    public static final String MONTECARLO_STRATEGY_CHART = "montecarlo-strategy-selection";

    public static final String PARAM_INDIFFERENCE_THRESHOLD = "_indifferenceThreshold";

    @Override
    protected ReportWriter getReportWriter(ReportHelper reportHelper) {
        return new MonteCarloStrategySelectionWriter(reportHelper);
    }

    public static MonteCarloDataAction createAction(IWorkbenchPage page, ReportHelper sampleReportHelper, final String title) {
        Shell parentShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        IReportContextEditorInput input = sampleReportHelper.getDataContextInput();
        // This map is captured by the anonymous action and filled by doDialog, so it carries the
        // threshold from the dialog to the transform step and into the design parameters.
        Map<String, Object> designParams = new HashMap<>();
        return new MonteCarloDataAction(null, designParams, title,
                MONTECARLO_STRATEGY_CHART, page, input) {

            @Override
            protected ReportParametersDialog getDialog() {
                // The default is stored before the dialog opens, so Cancel leaves 1e-9 in place
                // and each new dialog starts from that value.
                designParams.put(PARAM_INDIFFERENCE_THRESHOLD, 1e-9);
                doDialog(parentShell, designParams);
                return null;

            }

            @Override
            protected boolean transformReportData() throws Exception {
                double indifferenceThreshold = (double) designParams.get(PARAM_INDIFFERENCE_THRESHOLD);
                getInput().getReportParameters().getDataProviderParameters();
                fillStrategySelectionTable(getNewDB(), getCurrentDB(), indifferenceThreshold);
                return true;
            }

            @Override
            protected boolean setParameters() {

                boolean result = super.setParameters();
                Map<String, Object> reportDesignParams = getReportDataContext().getReportParameters().getReportDesignParameters();
                reportDesignParams.putAll(designParams);
                return result;
            }
        };
    }

    private static void doDialog(final Shell shell, final Map<String, Object> params) {

        InputDialog dialog = new InputDialog(
                shell, Messages.dlg_MonteCarloStrategySelectionChart_ChangeIndifference,
                Messages.dlg_MonteCarloStrategySelectionChart_IndifferenceThreshold,
                params.get(PARAM_INDIFFERENCE_THRESHOLD).toString(),
                (String s) -> {
                    try {
                        // Text Double.parseDouble reads as a non-negative number passes; anything
                        // else shows the error message.
                        if (!(Double.parseDouble(s) >= 0)) {
                            return Messages.dlg_MonteCarloStrategySelectionChart_EnterPositiveNumericThreshold;
                        }
                    } catch (RuntimeException e) {
                        return Messages.dlg_MonteCarloStrategySelectionChart_EnterPositiveNumericThreshold;
                    }
                    return null;
                });
        if (dialog.open() == Window.OK) {
            params.put(PARAM_INDIFFERENCE_THRESHOLD, Double.parseDouble(dialog.getValue().trim()));
        }
    }

    private static void fillStrategySelectionTable(final MonteCarloBaseDataManager newDB, final MonteCarloBaseDataManager db, final double indiffVal) throws SQLException {

        MonteCarloDataManager.createSimpleSimulationTables(newDB);
        MonteCarloOutput output = newDB.getMonteCarloOutput();
        boolean high = output.isOptPathHigh();
        int strategyCnt = output.getStrategyCt();

        // Slots 0 to strategyCnt-1 count each strategy; the extra last slot counts trials that
        // ended indifferent.
        double[] choiceCnt = new double[strategyCnt + 1];

        double prevValue = 0;
        int prevChoice = 0;
        int trialCnt = 0;

        int max = output.getRowCt();

        // Ordering by Iteration, then Strategy, keeps each trial's rows together and starting at
        // strategy 1. Column 2 is the strategy number and column 3 is its value.
        try (ResultSet rs = db.execute("SELECT * FROM SimpleSimulationResultsFixedCol ORDER BY Iteration, Strategy")) {
        while (rs.next()) {
            int strategy = rs.getInt(2);
            double value = rs.getDouble(3);

            if (strategy == 1) { // first strategy of a new trial
                prevChoice = 0;
                prevValue = value;
                trialCnt++;
            } else {
                // For example, with high=true, a threshold of 0.5 and values 10, 12 and 12.3 for
                // strategies 1 to 3, strategy 2 wins by 2. Strategy 3 beats it by only 0.3, so the
                // choice becomes the indifferent slot 3. A difference below -threshold keeps the
                // previous choice and value.
                double diff = high ? (value - prevValue) : (prevValue - value);
                if (diff > indiffVal) {
                    prevChoice = strategy - 1;
                    prevValue = value;
                } else if (diff >= -indiffVal) {
                    prevChoice = strategyCnt;
                    prevValue = value;
                }
            }
            // A trial is counted only when its last strategy's row is seen, and it is credited to
            // whichever choice stood at that point.
            if (strategy == strategyCnt) {
                choiceCnt[prevChoice]++; // end of this trial
            }
        }
        }
        // When the output reports no row count, the number of trials seen is used as the divisor.
        if (max == 0) {
            max = trialCnt;
        }
        // Turns counts into fractions of trials; for example, 30 choices out of 100 trials gives
        // 0.3.
        for (int i = 0; i <= strategyCnt; i++) {
            choiceCnt[i] /= max;
        }
        ArrayList<String> strategyNames = output.getMonteLists().getOptionNames();

        // Each inserted row holds the 1-based strategy number, its name, its selection frequency
        // and the threshold used.
        try (PreparedStatement stmt = newDB.prepareInsertRequest("StrategySelectionFreq", 4)) {
        for (int i = 0; i < strategyCnt; i++) {
            stmt.setInt(1, i + 1);
            stmt.setString(2, strategyNames.get(i));
            stmt.setDouble(3, choiceCnt[i]);
            stmt.setDouble(4, indiffVal);
            stmt.execute();
        }

        // The indifferent row gets a null strategy number and is written only when at least one
        // trial ended indifferent.
        if (choiceCnt[strategyCnt] > 0) { // "Indifferent" - add at the end of the table
            stmt.setObject(1, null);
            stmt.setString(2, "Indifferent (+/-" + indiffVal + ")");
            stmt.setDouble(3, choiceCnt[strategyCnt]);
            stmt.setDouble(4, indiffVal);
            stmt.execute();
        }
        }
    }
}
