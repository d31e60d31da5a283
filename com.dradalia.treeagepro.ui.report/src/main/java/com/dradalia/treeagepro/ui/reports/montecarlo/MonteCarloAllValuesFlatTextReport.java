/*
 * Base flat text report for Monte Carlo data. makeContributions adds a decimal format action and
 * then, depending on the report id, strategy and distribution key sections followed by a payoffs
 * key. getResultSet runs the SQL from getSQLQuery against the report's database manager.
 * Subclasses replace the query and may replace the payoffs key through createPayoffsKey.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.reports.impl.MenuSection;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.montecarlo.actions.MonteCarloReportActionInfo;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;

public class MonteCarloAllValuesFlatTextReport extends MonteCarloReportViewer {
	@Override
	public void makeContributions(IToolBarManager toolBarManager,
			IContributionManager menuManager, Composite composite,
			ReportHelper helper, boolean init) {
		super.makeContributions(toolBarManager, menuManager, composite, helper, init);
		menuManager.add(getDecimalFormatAction(helper));
		MonteCarloReportActionInfo mi = new MonteCarloReportActionInfo(helper, getReportDataProviderParameters(helper));
		String id = helper.getDataContextInput().getReportId();
		// Ids with "dist" get only the distribution key. Ids without "dist" get the strategy key,
		// and also the distribution key if they contain "values"; for example,
		// "montecarlo-all-values" gets both.
		boolean isStrat = !id.contains("dist");
		boolean isDist = !isStrat || id.contains("values");
		final IContributionItem strategyItems[] = mi.getStrategiesKey();		
		if (isStrat) {
			MenuSection strategyKey = new MenuSection(Messages.dlg_MonteCarloAllStatsFlatTextReport_StrategyKey);
			for (IContributionItem strategyKeyItem: strategyItems )
				strategyKey.add(strategyKeyItem);
			menuManager.add(strategyKey);
		}
		if (isDist) {
			final IContributionItem[] distributionKeyItems = mi.getDistributionsKey();
			// An empty distributions key adds no section at all.
			if (distributionKeyItems.length > 0) {
				MenuSection distributionKey = new MenuSection(Messages.dlg_MonteCarloAllStatsFlatTextReport_DistributionsKey);
				for (IContributionItem distKeyItem:distributionKeyItems)
					distributionKey.add(distKeyItem);
				menuManager.add(distributionKey);
			}
		}
		createPayoffsKey(mi, menuManager);
	}
	protected void createPayoffsKey( MonteCarloReportActionInfo mi,
			IContributionManager menuManager) {
		mi.createExtraPayoffsKey(menuManager);
	}
	@Override
	protected ResultSet getResultSet(ReportHelper helper) {
		try {
			ReportParameters parameters = helper.getDataContextInput().getReportParameters();
			return getDatabaseManager(helper).execute(getSQLQuery(parameters));
		} catch (SQLException e) {
			// SQLException is wrapped unchecked because this override declares no checked
			// exceptions.
			throw new RuntimeException(e);
		}
	}

	/**
	 * The default query is read from the "mcAllDataQuery" design parameter; a missing entry yields
	 * null.
	 */
	protected String getSQLQuery(ReportParameters parameters) {
		return (String) parameters.getReportDesignParameters().get("mcAllDataQuery");
	}

}
