/*
 * Filters Monte Carlo output for a report that has already been packaged, and rebuilds its
 * database from the filtered rows. Unlike its parent, it wraps the raw data without creating
 * MCResults, copies the time data into the filtered data itself, and records the "filtered" design
 * flag inside the job.
 */
package com.dradalia.treeagepro.ui.report.actions.montecarlo;

import com.dradalia.treeagepro.analysis.montecarlo.FilterInfo;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarloOutputRawData;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarloOutputRawDataFiltered;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.preferences.ReportFilterPrefs;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IWorkbenchPage;

public class MonteCarloFilteredAction extends MonteCarloPackagedAction {

    public MonteCarloFilteredAction(IWorkbenchPage page, IReportContextEditorInput<?> reportInput, Runnable onFinish) {
        super(page, reportInput, onFinish);
    }

    @Override
    protected FilterInfo.FilterStatus doJob(IProgressMonitor monitor) throws Exception {
        MonteCarloOutput mcOutput = getMCOutput();
        MonteCarloOutputRawData data = mcOutput.getData();

        TreePreferencesCache treePreferencesCache = getTreePreferencesCache(getReportDataContext());
        MonteCarloOutputRawDataFiltered filteredData;

        // Data that is already filtered is filtered again in place, so the total row count
        // recorded the first time is kept.
        if (data instanceof MonteCarloOutputRawDataFiltered) {
            filteredData = (MonteCarloOutputRawDataFiltered) data;
        } else {
            filteredData = new MonteCarloOutputRawDataFiltered(data);
            ReportFilterPrefs.putTotalNum(treePreferencesCache, data.getRowCt());

            // Time data is copied here because the parent's changeDatabase skips copying the
            // TimeDataVariCol table for this class.
            filteredData.copyTimeData(data);
        }

        FilterInfo filterInfo = getFilterInfo(mcOutput);
        filteredData.doFilter(filterInfo);
        ReportFilterPrefs.putFilteredNum(treePreferencesCache, filteredData.getRowCt());
        mcOutput.setFilteredData(filteredData);
        changeDatabase(mcOutput, monitor);

        // The flag is "true" only when the filter info holds a query.
        getReportDataContext().getReportParameters().putReportDesignParameter("filtered",  Boolean.toString(filterInfo.getFilterQuery() != null));
        return filterInfo.getFilterStatus();
    }

}
