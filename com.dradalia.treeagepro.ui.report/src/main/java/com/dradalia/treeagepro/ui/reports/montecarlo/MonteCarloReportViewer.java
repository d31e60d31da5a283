/*
 * Base for Monte Carlo text reports that query the data manager of the simulation output held in
 * the report parameters rather than a default database. It also exposes the strategy map parameter
 * for subclasses.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloBaseOutput;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.DBTextReportViewer;

import java.util.Map;

public abstract class MonteCarloReportViewer extends DBTextReportViewer {

    /**
     * Gives the ITERATION column the default numeric format.
     */
    protected static final Map<String, NumericFormatInfo> DEFAULT_COLUMN_FORMATS = Map.of("ITERATION", NumericFormatInfo.DEFAULT);

    @Override
    protected DatabaseManager getDatabaseManager(final ReportHelper reportHelper) {

        // The stored output must be a MonteCarloBaseOutput, or the cast throws ClassCastException.
        MonteCarloBaseOutput monteCarloOutput = (MonteCarloBaseOutput) MonteCarloOutput.getFromReportParameters(reportHelper.getDataContextInput().getReportParameters());
        return monteCarloOutput.getDataManager();
    }

    protected Map<Integer, NodeInfo> getStrategiesMap(ReportHelper reportHelper) {
        // Unchecked cast: the parameter is trusted to hold a map from strategy numbers to nodes.
        return (Map<Integer, NodeInfo>) getParam(reportHelper, "strategiesMap");
    }
}
