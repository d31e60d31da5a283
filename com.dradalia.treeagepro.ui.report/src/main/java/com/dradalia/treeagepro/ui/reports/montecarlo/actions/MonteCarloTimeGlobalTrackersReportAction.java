/*
 * Report action whose only behaviour is passing the fixed label "Time Report" and the report id
 * "montecarlo-time-globaltrackers" to its analysis-database base class, together with the page and
 * editor input.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.actions;

import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.ui.reports.AnalysisDatabaseReportAction;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;

import org.eclipse.ui.IWorkbenchPage;

public class MonteCarloTimeGlobalTrackersReportAction extends AnalysisDatabaseReportAction
{
    protected MonteCarloTimeGlobalTrackersReportAction(IWorkbenchPage page, IReportContextEditorInput<AnalysisParams> editor) {
        super("Time Report", "montecarlo-time-globaltrackers", page, editor);
    }
}
