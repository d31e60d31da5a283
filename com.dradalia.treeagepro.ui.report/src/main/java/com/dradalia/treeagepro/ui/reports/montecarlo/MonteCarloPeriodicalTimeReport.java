/*
 * Builds a Monte Carlo text report of time data per period, read through a fixed query, in either
 * a per-trial variant or a start-point variant chosen by the report configuration id. fillDataArea
 * sets the trials, PSA and EVPPI flags from the data provider parameters before the base viewer
 * renders. makeContributions reads those flags to add label markers to the menu for the ranges,
 * strategy, rollup interval and data item, so any call made before fillDataArea sees them all
 * false. getColumns relabels the columns and, for per-trial payoff items, swaps in a payoff number
 * format on the time columns.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Streams;
import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.ReportColumn;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloDistributionsReportWriter;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloReportCommon;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.DBTextReportViewer;
import com.dradalia.treeagepro.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;

public class MonteCarloPeriodicalTimeReport extends MonteCarloReportViewer {

    private boolean isItemByTrial;
    private boolean doVOI, samples, trials;

    private void setParams(ReportHelper reportHelper) {
        // Only the per-trial configuration shows start-end ranges, the data item label and payoff
        // formatting on time columns; every other id takes the start-only path.
        this.isItemByTrial = reportHelper.getConfig().getId().equals("montecarlo-time-trials-periodical-text");
        Map<String, Object> dataParams = reportHelper.getDataContextInput().getReportParameters().getDataProviderParameters();
        // A missing count is read as 0, so that simulation level counts as not run; a value stored
        // as anything other than an Integer fails the cast.
        trials = MoreObjects.firstNonNull((Integer) dataParams.get("numTrials"), 0) > 0;
        samples = MoreObjects.firstNonNull((Integer) dataParams.get("numSamples"), 0) > 0;
        doVOI = MoreObjects.firstNonNull((Integer) dataParams.get("numInnerSamples"), 0) > 0;
    }

    @Override
    public void fillDataArea(Composite parent, ReportHelper reportHelper) {
        setParams(reportHelper);
        super.fillDataArea(parent, reportHelper);
    }

    @Override
    public void makeContributions(IToolBarManager toolBar, IContributionManager menu, Composite parent, ReportHelper reportHelper, boolean isToolBar) {
        ReportParameters designParams = reportHelper.getDataContextInput().getReportParameters();
        Map<String, Object> reportParams = designParams.getReportDesignParameters();
        // These four design keys are unboxed to int, so each must be present or the unboxing
        // throws a NullPointerException.
        int startTrial = (int) reportParams.get("startTrial");
        int startSample = (int) reportParams.get("startSample");
        int startVoiSample = (int) reportParams.get("startVoiSample");
        String enStrategy = (String) reportParams.get("enabledStrategies");

        // An inner-sample count with no outer samples is labelled as a plain PSA run. For example,
        // numInnerSamples=100 and numSamples=0 gives a "PSA:" marker and no "EVPPI:" marker. The
        // fields are overwritten here, so the change stays for later calls.
        if (doVOI && !samples) {
            samples = true;
            doVOI = false;
        }

        // The per-trial variant needs the end keys too and shows ranges such as "PSA: 1-50"; the
        // other variant shows only the start index.
        if (isItemByTrial) {
            int endTrial = (int) reportParams.get("endTrial");
            int endSample = (int) reportParams.get("endSample");
            int endVoiSample = (int) reportParams.get("endVoiSample");

            if (doVOI) {
                menu.add(DialogUtilities.createLabelMarker("EVPPI: " + startVoiSample + "-" + endVoiSample));
            }
            if (samples) {
                menu.add(DialogUtilities.createLabelMarker("PSA: " + startSample + "-" + endSample));
            }
            if (trials) {
                menu.add(DialogUtilities.createLabelMarker("Trials: " + startTrial + "-" + endTrial));
            }

        } else {
            if (doVOI) {
                menu.add(DialogUtilities.createLabelMarker("EVPPI: " + startVoiSample));
            }
            if (samples) {
                menu.add(DialogUtilities.createLabelMarker("PSA: " + startSample));
            }
            if (trials) {
                menu.add(DialogUtilities.createLabelMarker("Trial: " + startTrial));
            }
        }

        MonteCarloOutput output = MonteCarloOutput.getFromReportParameters(designParams);
        if (enStrategy != null) {
            // enabledStrategies holds a 1-based strategy number, so "2" selects the strategy name
            // at index 1.
            menu.add(DialogUtilities.createLabelMarker("Strategy: " + output.getStrategyName(Integer.parseInt(enStrategy) - 1)));
        }

        // A missing timeInterval prints as "Rollup = null" rather than failing.
        menu.add(DialogUtilities.createLabelMarker("Time Period: Rollup = " + (Integer) reportParams.get("timeInterval")));

        Map<Integer, NodeInfo> strategiesMap = getStrategiesMap(reportHelper);

        if (isItemByTrial) {
            // The data item is a one-letter kind followed by a number. "P3" becomes "Payoff #3
            // (name)", "T2" becomes "Tracker 2" and "D5" is looked up under column "DIST_5". Any
            // other prefix is shown as the raw code.
            String timeDataItems = (String) reportParams.get("timeDataItem");
            String item = timeDataItems.substring(1);

            if (timeDataItems.startsWith("P")) {
                int iId = Integer.parseInt(item);
                // show the payoff
                timeDataItems = "Payoff #" + item + " (" +
                        reportHelper.getTreePreferences().getExtraPayoffName(iId, false) + ")";
            } else if (timeDataItems.startsWith("T")) {
                // show the tracker
                timeDataItems = "Tracker " + item;
            } else if (timeDataItems.startsWith("D")) {
                // show the distribution
                timeDataItems = "Distribution #" + item + " (" +
                        MonteCarloDistributionsReportWriter.getDistNameByColumnName("DIST_" + item,
                                output.getMonteLists(), strategiesMap, false) + ")";
            }
            menu.add(DialogUtilities.createLabelMarker("Data Item: " + timeDataItems));
        }
    }

    @Override
    protected ResultSet getResultSet(final ReportHelper reportHelper) throws SQLException {

        String sql = MonteCarloReportCommon.getTimeDataPeriodicalQuery();

        return reportHelper.getDatabaseManager().execute(sql);
    }

    @Override
    protected List<ReportColumn<DBTextReportViewer.SimpleReportItem>> getColumns(ReportHelper reportHelper, ResultSet rs) {
        ReportParameters designParams = reportHelper.getDataContextInput().getReportParameters();
        Map<String, Object> reportParams = designParams.getReportDesignParameters();
        String timeDataItem = (String) reportParams.get("timeDataItem");
        // mapWithIndex pairs each column with its position, and that position is later used as the
        // cell index into the row array in formatPayoff.
        return Streams.mapWithIndex(super.getColumns(reportHelper, rs).stream(), (column, index) -> {
            String label = column.label().toLowerCase(Locale.ROOT);
            // Time columns keep their lowercased label, so "TIME=3" shows as "time=3"; all other
            // labels are converted from the original SQL column name.
            boolean isTimeItem = label.startsWith("time=");
            label = isTimeItem ? label : StringUtil.sqlColumnNameToLabel(column.label());
            TreePreferencesCache prefs = reportHelper.getTreePreferences();
            NumericFormatInfo nf = null;
            // The payoff format replaces the inherited formatter only when all three conditions
            // hold; every other column keeps the base column's formatter.
            if (isItemByTrial && isTimeItem && timeDataItem.startsWith("P")) {
                int payoffID = Integer.parseInt(timeDataItem.substring(1));
                nf = prefs.getPayoffNF(payoffID);
            }
            // A final copy lets the lambda capture the format, since nf is reassigned above.
            final NumericFormatInfo formatInfo = nf;
            return new ReportColumn<>(label, column.groupIndex(),
                    nf == null ? column.getFormattedValue() : r -> formatPayoff(r, (int) index, formatInfo, prefs),
                    column.getRawValue());
        }).toList();
    }

    /**
     * Reads the raw cell at column position i, which must hold a Number. A null cell shows as an
     * empty string instead of a formatted number.
     */
    private static String formatPayoff(DBTextReportViewer.SimpleReportItem r, int i, NumericFormatInfo nf, TreePreferencesCache prefs) {
        Number value = (Number) r.row()[i];
        if (value == null) {
            return "";
        }
        return prefs.getNumericFormattingHelper().format(value.doubleValue(), nf);
    }
}
