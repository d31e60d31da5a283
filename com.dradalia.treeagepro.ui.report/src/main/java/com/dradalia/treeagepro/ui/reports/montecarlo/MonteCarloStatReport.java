/*
 * Text report of Monte Carlo statistics laid out with one row per statistic and one column per
 * strategy or attribute. setFields declares a hidden integer INDEX column, the statistic name, a
 * multi-column header and the value under each header. Only the header's source field depends on
 * the helper: a strategy_attribute column for cost-effectiveness calculation, and the localized
 * strategy-name title otherwise. makeContributions only delegates to the superclass.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.dradalia.treeagepro.ui.reports.impl.CustomTableColumnsTextReport;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.config.ViewerFieldDataType;
import com.dradalia.treeagepro.ui.reports.viewers.config.ViewerFieldDisplayType;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;

public class MonteCarloStatReport extends CustomTableColumnsTextReport
{
	private static final String STRATEGY_ATTRIBUTE = "strategy_attribute";
	private static final String STATISTIC = "statistic";
	private static final String VALUE = "value";

	protected void setFields (final ReportHelper reportHelper)
	{
		reportHelper.getConfig().getId();
		boolean arrangeForTreeTypeMore = reportHelper.isCostEffectivenessCalcMethod();
		String mcStatValue    = null;
		String mcStatName     = null;
		String attributeName  = null;

		// Both branches use the upper-cased VALUE and STATISTIC names, so only attributeName
		// differs between them.
		if (!arrangeForTreeTypeMore)
			{
			mcStatValue    = VALUE.toUpperCase();
			mcStatName     = STATISTIC.toUpperCase();
			attributeName = Messages.SensitivityReport_strategyName.toUpperCase();			
			}
		if (arrangeForTreeTypeMore)
			{
			mcStatValue    = VALUE.toUpperCase();
			mcStatName     = STATISTIC.toUpperCase();
			attributeName = STRATEGY_ATTRIBUTE.toUpperCase();			
			}
		
		// INDEX is never displayed and carries the sort order of the statistic rows.
		addField (ViewerFieldDataType.Integer,
				     "INDEX",
				     "Sort",
				     ViewerFieldDisplayType.Hidden);
			addField (ViewerFieldDataType.String,
				     mcStatName,
				     "Statistic",
				     ViewerFieldDisplayType.Standard);
		
			addField (ViewerFieldDataType.String,
				     attributeName,
				     "Strategy",
				     ViewerFieldDisplayType.MultiColumn);
			addField (ViewerFieldDataType.Double,
				     mcStatValue,
				     "",
				     ViewerFieldDisplayType.MultiColumnValue);
	}
	
	@Override
	public void	makeContributions (IToolBarManager toolBarMgr, IContributionManager menuMgr, 
								   Composite parent,
								   ReportHelper reportHelper,
								   boolean initView) 
	{
		super.makeContributions(toolBarMgr, menuMgr, parent, reportHelper, initView);
	} 
}
