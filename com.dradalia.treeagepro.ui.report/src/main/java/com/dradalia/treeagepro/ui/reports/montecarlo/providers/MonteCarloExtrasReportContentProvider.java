/*
 * Builds a paged tree of Monte Carlo extra-attribute results. Each row of the BIRT iterator holds
 * an iteration, a strategy, an attribute number and a value. Each createItem call reads one row
 * and files the value under a parent for its iteration and a child for its strategy.
 * getSortedItems returns the parents sorted, and getChildren returns each parent's sorted
 * children. Columns are iteration, strategy, then one column per extra payoff.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.providers;

import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.reports.impl.CustomPagedTreeColumnsTextReport;
import com.dradalia.treeagepro.ui.reports.impl.ITreeReportItem;
import com.dradalia.treeagepro.ui.reports.montecarlo.actions.MonteCarloReportActionUtils;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.api.IResultIterator;

public class MonteCarloExtrasReportContentProvider extends MonteCarloBaseContentProvider {

	/**
	 * Parents keyed by iteration number; replaced by a new map whenever createItem receives a null
	 * item.
	 */
	private HashMap<Integer, MonteCarloExtrasReportItem> items;

	private static final String VALUE = "VAL";
	private static final String ATTRIBUTE = "ATTRIBUTE";

	/**
	 * Sets both the number of payoff columns and the number of value slots given to each new
	 * parent.
	 */
	private final int extraPayoffsCt;
	private ArrayList<String> names;

	public MonteCarloExtrasReportContentProvider(CustomPagedTreeColumnsTextReport report,
			ReportHelper helper, Integer extraPayoffsCt) {
		super(report, helper);
		this.extraPayoffsCt = extraPayoffsCt;
	}

	@Override
	protected void createColumns(ITreeReportItem item) {
		createColumn(getTree(),
				MonteCarloReportActionUtils.getIterationTitle(getReport().getReportDataProviderParameters(getHelper())), 50);
		createColumn(tree, "Strategy", 110);
		TreePreferencesCache treePrefs = getHelper().getTreePreferences();
		// Payoff numbers are 1-based to match ATTRIBUTE. With extraPayoffsCt 2, columns are named
		// from payoffs 1 and 2, or "Attr. 1" and "Attr. 2" as fallbacks.
		for (int i=0; i< extraPayoffsCt; i++) {
			String payoffName = treePrefs.getPayoffName(i+1, "Attr. " + (i+1));
			createColumn(tree, payoffName, 50);
		}
	}

	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof MonteCarloExtrasReportItem) {
			return ((MonteCarloExtrasReportItem) parentElement).getSortedChildren();
		}
		return null;
	}

	@Override
	protected MonteCarloExtrasReportItem[] getSortedItems() {
		MonteCarloExtrasReportItem[] array = new MonteCarloExtrasReportItem[items.size()];
		items.values().toArray(array);
		// Order comes from the items' own natural ordering.
		Arrays.sort(array);
		return array;
	}

	@Override
	protected MonteCarloExtrasReportItem createItem(MonteCarloReportItem item, IResultIterator runTimeIterator)
			throws BirtException {
		// A null item marks the first row of a page, so each page starts with an empty map.
		if (item == null) {
			items = new HashMap<Integer, MonteCarloExtrasReportItem>();
		}

		int iterationNum = runTimeIterator.getInteger(ITERATION_UPPER);
		Integer strategyNum = runTimeIterator.getInteger(STRATEGY_UPPER);
		int attribute = runTimeIterator.getInteger(ATTRIBUTE);
		double value = runTimeIterator.getDouble(VALUE);

		// Counted after reading. The first row past the limit is dropped, and the previous parent
		// is returned unchanged.
		currentRow++;
		if(isOutOfRange()) {return (MonteCarloExtrasReportItem) item;}

		MonteCarloExtrasReportItem parent = null;
		MonteCarloExtrasReportItem.MonteCarloExtrasReportItemChild child = null;

		// There is one parent per iteration and one child per strategy, and a repeated iteration,
		// strategy and attribute overwrites the earlier value.
		if (items.get(iterationNum) != null) {
			parent = items.get(iterationNum);
		}
		else {
			parent = new MonteCarloExtrasReportItem(iterationNum, extraPayoffsCt);
			items.put(iterationNum, parent);
		}

		if (parent.getChildren() != null ) child = parent.getChild(strategyNum);

		if (child == null) {
			child = new MonteCarloExtrasReportItem.MonteCarloExtrasReportItemChild(parent, strategyNum);
		}

		// ATTRIBUTE is 1-based and must lie in 1..extraPayoffsCt. Attribute 1 lands in slot 0,
		// which is shown in column 2. Attributes absent from the page stay 0.0.
		child.setFinalValue(attribute - 1, value);
		return parent;
	}

}
