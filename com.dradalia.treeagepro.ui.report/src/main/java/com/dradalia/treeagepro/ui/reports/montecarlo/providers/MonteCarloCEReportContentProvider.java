/*
 * Builds the cost-effectiveness Monte Carlo tree: each iteration becomes a parent row, and each
 * strategy in it a child carrying cost, effectiveness and NMB. createItem reads one result row,
 * finds or makes the parent for its iteration and the child for its strategy, and overwrites the
 * child's values. getSortedItems returns the parents ordered by iteration.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.providers;

import com.dradalia.treeagepro.ui.reports.impl.CustomPagedTreeColumnsTextReport;
import com.dradalia.treeagepro.ui.reports.impl.ITreeReportItem;
import com.dradalia.treeagepro.ui.reports.montecarlo.actions.MonteCarloReportActionUtils;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import java.util.Arrays;
import java.util.HashMap;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.api.IResultIterator;

public class MonteCarloCEReportContentProvider extends MonteCarloBaseContentProvider {

	/**
	 * Parents keyed by iteration, rebuilt for each page.
	 */
	private HashMap<Integer, MonteCarloCEReportItem> items;
	private static final String NMB = "NMB";
	private static final String COST = "Cost";
	private static final String COST_UPPER = COST.toUpperCase();
	private static final String EFF = "Eff";
	private static final String EFF_UPPER = EFF.toUpperCase();

	public MonteCarloCEReportContentProvider(CustomPagedTreeColumnsTextReport report, ReportHelper helper) {
		super(report, helper);
	}

	@Override
	protected void createColumns(ITreeReportItem item) {
		createColumn(getTree(),
				MonteCarloReportActionUtils.getIterationTitle(getReport().getReportDataProviderParameters(getHelper())), 50);
		createColumn(getTree(), "Strategy", 110);
		createColumn(getTree(), "Cost", 90);
		createColumn(getTree(), "Eff", 80);
		createColumn(getTree(), "NMB", 90);
	}

	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof MonteCarloCEReportItem) {
			return ((MonteCarloCEReportItem) parentElement).getChildren().values().toArray();
		}
		return null;
	}

	@Override
	protected MonteCarloReportItem[] getSortedItems() {
		MonteCarloCEReportItem[] array = new MonteCarloCEReportItem[items.size()];
		items.values().toArray(array);
		Arrays.sort(array);
		return array;
	}

	@Override
	protected MonteCarloCEReportItem createItem(MonteCarloReportItem item, IResultIterator runTimeIterator)
		throws BirtException {
			// A null item marks the first row of a getElements pass, so the previous page's map is
			// dropped.
			if (item == null) {
				items = new HashMap<Integer, MonteCarloCEReportItem>();
			}

			int iterationNum = runTimeIterator.getInteger(ITERATION_UPPER);
			Integer strategyNum = runTimeIterator.getInteger(STRATEGY_UPPER);
			double cost = runTimeIterator.getDouble(COST_UPPER);
			double eff = runTimeIterator.getDouble(EFF_UPPER);
			double value = runTimeIterator.getDouble(NMB);

			// Values are read before the count rises, so the row just past the page is read but
			// not stored, and the previous parent is returned unchanged.
			currentRow++;
			if(isOutOfRange()) {return (MonteCarloCEReportItem) item;}

			MonteCarloCEReportItem parent = null;
			MonteCarloCEReportItem.MonteCarloCEReportItemChild child = null;

			if (items.get(iterationNum) != null) {
				parent = items.get(iterationNum);
			}
			else {
				parent = new MonteCarloCEReportItem(iterationNum);
				items.put(iterationNum, parent);
			}

			if (parent.getChildren() != null ) child = parent.getChild(strategyNum);

			// The child constructor adds itself to the parent's map. Rows (1,0), (1,1), (2,0) give
			// parent 1 with strategies 0 and 1 and parent 2 with strategy 0; a repeated pair
			// updates the existing child.
			if (child == null) {
				child = new MonteCarloCEReportItem.MonteCarloCEReportItemChild(parent, strategyNum);
			}

			child.setValue(value);
			child.setCost(cost);
			child.setEffectiveness(eff);

			return parent;
		}

}
