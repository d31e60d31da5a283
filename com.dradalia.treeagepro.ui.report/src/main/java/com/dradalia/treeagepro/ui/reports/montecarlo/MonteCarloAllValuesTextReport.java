/*
 * Paged text report of each Monte Carlo iteration's expected value per strategy. setFields reads
 * sample counts from the report's data-provider parameters to choose the title of the first
 * column. It then declares an integer iteration column, a strategy index header spread across
 * columns, and a double EV value under each strategy column. makeContributions adds the inherited
 * toolbar and menu items and then builds a MonteCarloReportActionInfo from the same parameters.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.dradalia.treeagepro.ui.reports.impl.CustomPagedTableColumnsTextReport;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.montecarlo.actions.MonteCarloReportActionInfo;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.config.ViewerFieldDataType;
import com.dradalia.treeagepro.ui.reports.viewers.config.ViewerFieldDisplayType;

import java.util.Map;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class MonteCarloAllValuesTextReport  extends CustomPagedTableColumnsTextReport
{
	/**
	 * Keys into the data-provider parameter map; their Integer values decide the iteration column
	 * title in setFields.
	 */
	protected static final String NUM_PARALLEL_SETS = "numParallelSets";
	protected static final String NUM_INNER_SAMPLES = "numInnerSamples";
	protected static final String NUM_SAMPLES = "numSamples";
	
	@Override
	public void	makeContributions (final IToolBarManager toolBarMgr, 
		   final IContributionManager menuMgr, 
		  final Composite parent,
		  final ReportHelper reportHelper,
		  final boolean initView) 
	{		
		super.makeContributions(toolBarMgr, menuMgr, parent, reportHelper, initView);
		
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		new MonteCarloReportActionInfo(reportHelper, getReportDataProviderParameters(reportHelper));
	}
	
	@SuppressWarnings("unchecked")
	protected void setFields (ReportHelper reportHelper)
	{
		// The plain iteration title is kept only when there is no parameter map at all.
		String columnTitle = Messages.dlg_MonteCarloAllValuesTextReport_Iteration;
		Map map = (Map)getReportDataProviderParameters(reportHelper);
		if (map != null)
			{
			Integer vi, samples, parallelSets;
			vi = (Integer)map.get(NUM_SAMPLES);
			samples = (Integer)map.get(NUM_INNER_SAMPLES);
			parallelSets = (Integer)map.get(NUM_PARALLEL_SETS);
			
			// The checks run in order: a positive NUM_SAMPLES gives the VOI sample title even when
			// the other counts are also positive. For example, numSamples 0 and numInnerSamples
			// 100 give the sample title. Null or non-positive counts fall through to the next
			// check, ending at the trial title.
			if (vi != null  &&  vi > 0)
				columnTitle = Messages.dlg_MonteCarloAllValuesTextReport_VOI_Sample;
			else
			if (samples != null  &&  samples > 0)
				columnTitle = Messages.dlg_MonteCarloAllValuesTextReport_Sample;
			else
			if (parallelSets != null  &&  parallelSets > 0)
				columnTitle = Messages.dlg_MonteCarloAllValuesTextReport_SetTrials;
			else
				columnTitle = Messages.dlg_MonteCarloAllValuesTextReport_Trial;				
		}
		
		addField (ViewerFieldDataType.Integer,
				  "ITERATION",
				  columnTitle,						
				  ViewerFieldDisplayType.Standard);
		// As a multi-column index header, each strategy becomes its own column header, and the EV
		// field below supplies the value under each one.
		addField (ViewerFieldDataType.String,
				  "STRATEGY",
				  "strategies",						
				  ViewerFieldDisplayType.MultiColumnIndexHeader);
		addField (ViewerFieldDataType.Double,
				  "EV",
				  "ev",
				  ViewerFieldDisplayType.MultiColumnValue);
	}
}
