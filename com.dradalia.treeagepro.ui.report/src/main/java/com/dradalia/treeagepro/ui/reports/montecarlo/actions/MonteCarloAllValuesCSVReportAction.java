/*
 * Adapts Monte Carlo output for a CSV database report. It fixes the target report id and the
 * default file name, and it hands out a data manager that is built on demand. Each getManager call
 * runs the supplier again, so every call constructs a new manager from the name current at that
 * moment.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.actions;

import com.google.common.base.Supplier;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.reports.CSVDatabaseReportActionWrapper;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;

public class MonteCarloAllValuesCSVReportAction implements CSVDatabaseReportActionWrapper.Interface{

    private final Supplier<MonteCarloDataManager> manager;

    public MonteCarloAllValuesCSVReportAction(Supplier<String> nameSupplier, MonteCarloOutput output) {
        // Construction is deferred to this lambda, so the name supplier is read only when a
        // manager is requested.
        manager = () -> {
            try {
                return new MonteCarloDataManager(output, nameSupplier.get());
            } catch (Exception e) {
                // Any construction failure is logged and turned into a null result, so callers of
                // getManager must handle null.
                LoggingUtil.getLog().error("", e);
                return null;
            }
        };
    }

    @Override
    public String getTargetReportId() {
        return "montecarlo-all-values-union-text";
    }

    @Override
    public String getDefaultFilename() {
        return Messages.dlg_MonteCarloReportActionInfo_ValuesDistsTrackers;
    }

    @Override
    public MonteCarloDataManager getManager() {
        return manager.get();
    }
}
