/*
 * Base class for EVPI text reports. It adds a menu action that opens the details report, picking
 * the report id by whether the helper reports a CE analysis. It also supplies two column factories
 * that read a value by position from a SimpleReportItem row. Subclasses provide the query and
 * decide which columns to build.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.report.ReportColumn;
import com.dradalia.treeagepro.ui.reports.AnalysisDatabaseReportAction;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.DBTextReportViewer;

import java.util.Map;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public abstract class MCEVPIReport extends MonteCarloReportViewer
{
	@Override
	public void makeContributions(IToolBarManager toolBar, IContributionManager menu, Composite area, ReportHelper reportHelper,
		boolean contextPresent)
	{
		// The workbench's active page is passed to createAction, which ties the action to that
		// page.
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// When isCE() is true the action uses the "montecarlo-EVPI-text-CE" id; otherwise it uses
		// "montecarlo-EVPI-text".
		menu.add(AnalysisDatabaseReportAction.createAction("EVPI\\EVPPI Details", (reportHelper.isCE()) ? "montecarlo-EVPI-text-CE" : "montecarlo-EVPI-text", activePage, reportHelper));
	}

	protected ReportColumn<DBTextReportViewer.SimpleReportItem> getNumberColumn(ReportHelper reportHelper, String header, int index, NumericFormatInfo formatInfo)
	{
		// The cell at index must hold a Number, so any numeric type that JDBC returns works. The
		// formatting helper is looked up each time a cell is formatted.
		return new ReportColumn<>(header, SWT.NONE, item -> reportHelper.getTreePreferences().getNumericFormattingHelper().format(((Number) item.row()[index]).doubleValue(), formatInfo));
	}

	protected ReportColumn<DBTextReportViewer.SimpleReportItem> getStrategyColumn(String header, int index, Map<Integer, NodeInfo> strategiesMap)
	{
		return new ReportColumn<>(header, SWT.NONE, item -> {
			// Ids missing from the map fall back to the number itself, so an id of 7 with no entry
			// is shown as "7".
			int strategyId = ((Number) item.row()[index]).intValue();
			NodeInfo strategy = strategiesMap.get(strategyId);
			return (strategy == null) ? Integer.toString(strategyId) : strategy.getName();
		});
	}
}
