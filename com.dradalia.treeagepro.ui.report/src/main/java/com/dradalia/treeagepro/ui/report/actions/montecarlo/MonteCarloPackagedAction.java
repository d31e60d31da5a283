/*
 * Filters a report's Monte Carlo output in a background job, replaces the report's database with a
 * new one built from the filtered rows, then reopens the report on the UI thread. doRun drives the
 * work: doJob filters the data and records the total and filtered row counts, and changeDatabase
 * builds and connects the new data manager and publishes its path. On success a UI job calls
 * onFinish, sets the "filtered" flag and opens the report. On failure a UI job calls only
 * onFinish, and the message goes to the calculation console.
 */
package com.dradalia.treeagepro.ui.report.actions.montecarlo;

import com.dradalia.treeagepro.analysis.montecarlo.FilterInfo;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarloOutputRawData;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarloOutputRawDataFiltered;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloBaseDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.console.ConsoleManager;
import com.dradalia.treeagepro.console.IConsole;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.ReportFilterPrefs;
import com.dradalia.treeagepro.preferences.TreeCalcPreferencesUtils;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.filter.MCResults;
import com.dradalia.treeagepro.ui.report.actions.AbstractReportAction;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;

import java.lang.ref.WeakReference;
import java.sql.SQLException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

public class MonteCarloPackagedAction extends AbstractReportAction {
    /**
     * Held weakly, so getReportDataContext returns null once the input is no longer strongly
     * reachable elsewhere.
     */
    private final WeakReference<IReportContextEditorInput<?>> analysisReportInput;
    private final Runnable onFinish;
    /**
     * Null means no query. It decides whether filter info gets the report console and what the
     * "filtered" design flag says.
     */
    private String filterQuery;

    public MonteCarloPackagedAction(IWorkbenchPage page, IReportContextEditorInput<?> reportInput, Runnable onFinish) {
        super(page);
        analysisReportInput = new WeakReference<>(reportInput);
        this.onFinish = onFinish;
    }

    @Override
    protected boolean canGetReportDataContext() {
        return false;
    }

    @Override
    protected IReportContextEditorInput<?> getReportDataContext() {
        return analysisReportInput.get();
    }

    protected MonteCarloOutput getMCOutput() {
        MonteCarloOutput mcOutput = MonteCarloOutput.getFromReportParameters(getReportDataContext().getReportParameters());
        // The output is read from the report parameters, and a missing output stops the job with
        // an exception.
        if (mcOutput == null) throw new RuntimeException("Couldn't retrieve monte carlo output");
        return mcOutput;
    }

    protected FilterInfo getFilterInfo(MonteCarloOutput mcOutput) {
        // The console is passed only when a query is set.
        IConsole console = this.getFilterQuery() != null ? ConsoleManager.getInstance().getReportConsole() : null;
        TreePreferencesCache treePreferencesCache = getTreePreferencesCache(getReportDataContext());
        return FilterInfo.create(
                console,
                TreeCalcPreferencesUtils.isCostEffectivenessCalculationMethod(treePreferencesCache)
                        ? new int[]{treePreferencesCache.costPayoffCE(), treePreferencesCache.effectivenessPayoffCE()}
                        : TreePreferencesUtils.getActivePayoffs(treePreferencesCache).stream().mapToInt(i -> i).toArray(),
                this.getFilterQuery(),
                PrefConst.getPayoffNames(treePreferencesCache),
                mcOutput.getMonteLists().getTrackerNamesDisplay(),
                mcOutput.getMonteLists().getDistNamesDisplay()
        );
    }

    /**
     * The order matters here. The old manager is saved, the new one is installed and connected,
     * its tables are created from the report parameters, and its path is published as
     * "databasePath". The old manager is closed last, so the TimeDataVariCol table can still be
     * copied from it. A failed copy is ignored.
     */
    protected void changeDatabase(MonteCarloOutput mcOutput, IProgressMonitor monitor) throws Exception {
        DatabaseManager oldDataManager = mcOutput.getDataManager();
        MonteCarloDataManager newDataManager = (MonteCarloDataManager) createDatabase(mcOutput);
        mcOutput.setDatabaseManager(newDataManager);

        // Connection settings are passed as a suffix to the database connection string.
        newDataManager.connect(";MAX_MEMORY_UNDO=120000;MAX_LOG_SIZE=256;MAX_OPERATION_MEMORY=1194304");

        newDataManager.createTables(getReportDataContext().getReportParameters(), monitor);
        newDataManager.updateParameters(getReportDataContext().getReportParameters());
        String formattedPath = newDataManager.getDatabasePath();

        System.out.println("Filtered path: " + formattedPath);

        getReportDataContext().getReportParameters().putDataProviderParameter("databasePath", formattedPath);

        if (!(this instanceof MonteCarloFilteredAction)) {
            try {
                DatabaseManager.copyTable(oldDataManager, newDataManager, "TimeDataVariCol");
            } catch (SQLException e) {
                //Do nothing
            }
        }

        oldDataManager.close();
    }



    /**
     * On first use the raw data is wrapped, together with MCResults built from the data provider
     * parameters, and the total row count is recorded. Later runs filter the wrapped data again.
     */
    protected FilterInfo.FilterStatus doJob(IProgressMonitor monitor) throws Exception {
        MonteCarloOutput mcOutput = getMCOutput();
        MonteCarloOutputRawData data = mcOutput.getData();

        TreePreferencesCache treePreferencesCache = getTreePreferencesCache(getReportDataContext());
        MonteCarloOutputRawDataFiltered filteredData;
        if (data instanceof MonteCarloOutputRawDataFiltered) {
            filteredData = (MonteCarloOutputRawDataFiltered) data;
        } else {
            MCResults mcResults = mcOutput.createMCResults(getReportDataContext().getReportParameters().getDataProviderParameters());
            filteredData = new MonteCarloOutputRawDataFiltered(data, mcResults);
            ReportFilterPrefs.putTotalNum(treePreferencesCache, data.getRowCt());
        }

        mcOutput.setTreePrefs(getReportDataContext().getTreePreferences());

        FilterInfo filterInfo = getFilterInfo(mcOutput);
        // The filtered data is attached to the output before filtering, then the filtered row
        // count is recorded and the database is rebuilt from it.
        mcOutput.setFilteredData(filteredData);
        filteredData.doFilter(filterInfo);
        ReportFilterPrefs.putFilteredNum(treePreferencesCache, filteredData.getRowCt());
        changeDatabase(mcOutput, monitor);
        return filterInfo.getFilterStatus();
    }

    @Override
    protected void doRun(IProgressMonitor monitor) {

        // A FilterStatus of ERROR becomes a WARNING status, and an exception becomes an ERROR
        // status. Neither counts as OK, so both take the failure branch of the listener below.
        Job filterJob = Job.create("Monte carlo filtering", (monitor1) -> {
            try {
                monitor1.beginTask("Filtering...", 100);
                FilterInfo.FilterStatus status = doJob(monitor1);
                monitor1.worked(100);

                return status != FilterInfo.FilterStatus.ERROR ? Status.OK_STATUS : new Status(IStatus.WARNING, "com.dradalia.treeagepro.ui", "Filtering failed");
            } catch (Exception e) {
                LoggingUtil.getLog().error("", e);
                return new Status(IStatus.ERROR, "com.dradalia.treeagepro.ui", "Filtering failed");
            }
        });

        // This runs only after filtering succeeds. onFinish runs first, and the "filtered" flag is
        // then set from whether a query is present.
        UIJob openEditorJob = UIJob.create(Messages.cmd_ReportAction_openEditorJob_name, (monitor12) -> {
            onFinish.run();

            getReportDataContext().getReportParameters().putReportDesignParameter("filtered", Boolean.toString(getFilterQuery() != null));

            // After the report opens, init is called again on the editor found for this input,
            // with that same input; a PartInitException is only logged.
            openReport(getReportDataContext());

            try {
                IEditorPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findEditor(getReportDataContext());
                part.init(part.getEditorSite(), getReportDataContext());
            } catch (PartInitException e) {
                LoggingUtil.getLog().error("", e);
            }

            return Status.OK_STATUS;
        });

        // onDone fires whatever the result, so onFinish runs on exactly one path: inside
        // openEditorJob on success, or in the finishing UI job otherwise.
        filterJob.addJobChangeListener(IJobChangeListener.onDone(event -> {
            IStatus result = event.getResult();
            if (result.isOK()) {
                openEditorJob.schedule();
                ConsoleManager.getInstance().getCalcConsole().write("Done", true);
            } else {
                UIJob.create("Finishing Filtering", monitor13 -> {
                    onFinish.run();
                }).schedule();
                ConsoleManager.getInstance().getCalcConsole().write(result.getMessage(), true);
            }

        }));
        filterJob.schedule();

    }

    /**
     * changeDatabase casts the result to MonteCarloDataManager, so an override must return that
     * type.
     */
    public MonteCarloBaseDataManager createDatabase(MonteCarloOutput mcOutput) {
        return MonteCarloDataManager.create(mcOutput, mcOutput.getBasicParams());
    }

    @Override
    public void setWorkbenchPart(final IWorkbenchPart editor) {
        // A null part is ignored, so the previously set part stays in place.
        if (editor == null) {
            return;
        }

        super.setWorkbenchPart(editor);
    }

    @Override
    protected String getEnabledTooltip() {
        return "";
    }

    protected String getFilterQuery() {
        return filterQuery;
    }

    public void setFilterQuery(String filterQuery) {
        this.filterQuery = filterQuery;
    }
}
