/*
 * Opens the "montecarlo-time-trial" report design. setParameters adds the optional strategy index,
 * makes sure the Monte Carlo output carries tree preferences, stores the time report query built
 * from that output, and records the trial count. These become the data provider and design
 * parameters.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloBaseDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.ParameterizedAnalysisReportAction;

import java.util.Map;
import java.util.Optional;

import org.eclipse.ui.IWorkbenchPage;

public class MonteCarloTimeTrialAction  extends ParameterizedAnalysisReportAction {
    /**
     * An empty Optional means no strategyIndex design parameter is set.
     */
    private final Optional<Integer> strategy;
    private final int numTrials;

    public MonteCarloTimeTrialAction(Map<String, Object> params, String name, Optional<Integer> strategy, int numTrials,
                                  IWorkbenchPage activePage,
                                  IReportContextEditorInput<AnalysisParams> dataContextInput) {
        super(null, params, name, "montecarlo-time-trial", activePage, dataContextInput);
        this.strategy = strategy;
        this.numTrials = numTrials;
    }

    @Override
    protected boolean setParameters() {
        // The base parameters are set first, and the result of the super call is ignored.
        super.setParameters();
        final var reportParameters = getReportDataContext().getReportParameters();
        strategy.ifPresent(s -> reportParameters.putReportDesignParameter("strategyIndex", s));
        final var monteCarloOutput = MonteCarloOutput.getFromReportParameters(reportParameters);
        // Preferences are filled in from the editor input only when missing, so the output carries
        // them when it is handed to getTimeReportQuery below.
        if (monteCarloOutput.getTreePrefs() == null) {
            monteCarloOutput.setTreePrefs(editorInput.getTreePreferences());
        }

        reportParameters.putDataProviderParameter("timeReportQuery", MonteCarloBaseDataManager
                .getTimeReportQuery(monteCarloOutput, false, false, true, true, false));

        reportParameters.putDataProviderParameter("numTrials", numTrials);
        // Always reports success once the parameters are stored.
        return true;
    }
}
