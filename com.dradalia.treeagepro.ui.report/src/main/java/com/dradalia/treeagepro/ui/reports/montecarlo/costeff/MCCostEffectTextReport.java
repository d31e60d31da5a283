/*
 * Turns a BIRT result iterator into the rows of a Monte Carlo cost-effectiveness text table, which
 * replace the inherited mainTable. Each row whose SUBSET is "all" becomes a new item; any other
 * row only relabels the first earlier item with the same ORIGORDER.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.costeff;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.reports.costeff.CostEffectTextReport;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.api.IResultIterator;

/**
 * Text viewer implementation of Cost-Effectiveness Report. 
 *
 */
public class MCCostEffectTextReport extends CostEffectTextReport {

	@Override
	protected void processData(IResultIterator resultIterator) {
		mainTable = fillCostEffDataEx(resultIterator, prefs);
	}

	
	public static List<CostEffReportItem> fillCostEffDataEx(IResultIterator resultIterator, TreePreferencesCache prefs) {
		List<CostEffReportItem> items = new ArrayList<CostEffReportItem>();

		try {

			while (resultIterator.next()) {
				
				// SUBSET must not be null here, since equals is called on the returned string.
				if (resultIterator.getString("SUBSET").equals("all")) {
					
					CostEffReportItem item = new CostEffReportItem();
					item.name = resultIterator.getString("STRATEGYNAME");
					item.cost = resultIterator.getDouble("COST");
					item.eff = resultIterator.getDouble("EFF");
					item.incrCost = resultIterator.getDouble("INCRCOST");
					item.incrEff = resultIterator.getDouble("INCREFF");
					// The ratio is derived rather than read: cost 1200 and eff 4 give 300, while
					// an eff of 0 gives an infinite or NaN double.
					item.costEff = item.cost / item.eff;
					item.incrCE = resultIterator.getDouble("INCRCE");
					item.order = resultIterator.getInteger("ORIGORDER");
					item.subset = "all";
					item.payoffs = getPayoffsValues(resultIterator, prefs, "payoff".toUpperCase());
					items.add(item);
				} else {
					// only the first strategy with the same original order gets the subset
					for (CostEffReportItem ceItem : items) {
						// Only items already added are searched, so a subset row that comes before
						// its "all" row changes nothing.
						if (ceItem.order == resultIterator.getInteger("ORIGORDER")) {
							ceItem.subset = resultIterator.getString("SUBSET");
							break;
						}
					}
				}
			}

		} catch (BirtException e) {
			// The error is logged, and the items built before it are still returned.
			LoggingUtil.getLog().error("", e);
		}

		return items;
	}

}
