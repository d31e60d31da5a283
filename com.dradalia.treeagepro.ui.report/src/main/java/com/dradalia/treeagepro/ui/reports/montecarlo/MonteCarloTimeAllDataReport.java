/*
 * Viewer for the Monte Carlo time All Data report. makeContributions adds read-only label markers
 * that show the chosen EVPPI, PSA and trial ranges and the names of the enabled strategies, taken
 * from the report parameters. getResultSet runs the query built by
 * MonteCarloTimeAllDataReportWriter. getColumns takes the base columns and, when both the Monte
 * Carlo output and the strategies map are available, relabels each column and formats its numeric
 * cells with the mapped NumericFormatInfo.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.google.common.collect.Streams;
import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.report.ReportColumn;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloTimeAllDataReportWriter;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.reports.montecarlo.actions.MonteCarloReportActionInfo;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.DBTextReportViewer;
import com.dradalia.treeagepro.util.Pair;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;

/**
 * Report viewer which creates a Monte Carlo All Report.
 */
public final class MonteCarloTimeAllDataReport extends MonteCarloReportViewer {
    @Override
    public void makeContributions(IToolBarManager toolBarManager, IContributionManager manager, Composite composite,
                                  ReportHelper helper, boolean newToolLayout) {
        // Built only to read the trial, sample and inner-sample counts below.
        MonteCarloReportActionInfo mcReportActionInfo = new MonteCarloReportActionInfo(helper, getReportDataProviderParameters(helper));
        // dig out the report parameters set in the action (which come from the dialog)
        int startTrial = (Integer) helper.getParameters().get("startTrial");
        int startSample = (Integer) helper.getParameters().get("startSample");
        int startVoiSample = (Integer) helper.getParameters().get("startVoiSample");
        String enabledStrategies = (String) helper.getParameters().get("enabledStrategies");

        // A range label is shown only when its count is positive.
        boolean trialsW = mcReportActionInfo.numTrials > 0;
        boolean sampsW = mcReportActionInfo.numSamples > 0;
        boolean voiW = mcReportActionInfo.numInnerSamples > 0;
        // Inner samples without outer samples are shown as a PSA range: with numSamples 0 and
        // numInnerSamples 100, only "PSA: startSample-endSample" appears and there is no EVPPI
        // label.
        if (voiW && !sampsW) {
            sampsW = true;
            voiW = false;
        }

        int endTrial = (Integer) helper.getParameters().get("endTrial");
        int endSample = (Integer) helper.getParameters().get("endSample");
        int endVoiSample = (Integer) helper.getParameters().get("endVoiSample");

        if (voiW) {
            // Labels are added in the order EVPPI, PSA, then Trials.
            manager.add(DialogUtilities.createLabelMarker("EVPPI: " + startVoiSample + "-" + endVoiSample));
        }
        if (sampsW) {
            manager.add(DialogUtilities.createLabelMarker("PSA: " + startSample + "-" + endSample));
        }
        if (trialsW) {
            manager.add(DialogUtilities.createLabelMarker("Trials: " + startTrial + "-" + endTrial));
        }
        MonteCarloOutput mco = MonteCarloOutput.getFromReportParameters(helper.getDataContextInput().getReportParameters());
        if (enabledStrategies != null) {
            manager.add(DialogUtilities.createLabelMarker("Strategies: "));
            // enabledStrategies is a comma-separated list of one-based indices, so "1,3" lists the
            // names at zero-based positions 0 and 2; Integer.parseInt throws NumberFormatException
            // on anything but plain digits, spaces included.
            for (String s : enabledStrategies.split(",")) {
                manager.add(DialogUtilities.createLabelMarker("        " +
                        mco.getStrategyName(Integer.parseInt(s) - 1)));
            }
        }

    }

    @Override
    protected ResultSet getResultSet(ReportHelper helper) throws SQLException {
        return helper.getDatabaseManager()
                .execute(MonteCarloTimeAllDataReportWriter.getTimeReportQuery(helper));
    }

    @Override
    protected List<ReportColumn<DBTextReportViewer.SimpleReportItem>> getColumns(ReportHelper helper,
                                                                                 ResultSet resultSet) {
        MonteCarloOutput mco = MonteCarloOutput.getFromReportParameters(helper.getDataContextInput().getReportParameters());
        Map<Integer, NodeInfo> sMap = getStrategiesMap(helper);
        List<ReportColumn<DBTextReportViewer.SimpleReportItem>> cols = super.getColumns(helper, resultSet);
        // Without either source the base columns are returned as they are, keeping their original
        // labels and formatting.
        if (mco == null || sMap == null) {
            return cols;
        } else {
            // mapWithIndex pairs each column with its position, and that position is used as the
            // index into each row's values, so columns and row cells must line up one-to-one.
            return Streams.mapWithIndex(cols.stream(), (col, i) -> {
                Pair<String, NumericFormatInfo> mapped =
                        MonteCarloTimeAllDataReportWriter.mapColumn(helper.getTreePreferences(),
                                col.label(), mco.getMonteLists(), sMap, true);
                String label = mapped.left();
                NumericFormatInfo info = mapped.right();
                return new ReportColumn<DBTextReportViewer.SimpleReportItem>(label, col.groupIndex(), (item) -> {
                    // The long index from mapWithIndex is narrowed to int to index the row array.
                    Object value = item.row()[(int) i];
                    // String cells are shown as they are; any other value is cast to Number and
                    // formatted with the column's mapped NumericFormatInfo.
                    if (value instanceof String s) {
                        return s;
                    } else {
                        double numberValue = ((Number) value).doubleValue();
                        return helper.getTreePreferences().getNumericFormattingHelper().format(numberValue, info);
                    }
                });
            }).toList();
        }
    }

}
