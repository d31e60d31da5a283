/*
 * Turns a database result iterator into a two-level tree for the cost-effectiveness Markov report.
 * Consecutive rows with the same stage value become one stage item, and each of those rows becomes
 * a state child. setRange positions the iterator and sets the page limit before getElements reads.
 * The inherited currentRow and maxRows counters, advanced through newRow, decide where the page
 * ends.
 */
package com.dradalia.treeagepro.ui.reports.cohort.impl;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.reports.impl.CustomPagedTreeColumnsTextReport;
import com.dradalia.treeagepro.ui.reports.impl.ITreeReportItem;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.montecarlo.providers.CustomPagedReportTreeContentProvider;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.api.IResultIterator;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Tree;

public class MarkovQuickDBReportCEContentProvider 
	extends CustomPagedReportTreeContentProvider {

	private Integer extraPayoffsCount;
	
	public MarkovQuickDBReportCEContentProvider(
			CustomPagedTreeColumnsTextReport report, ReportHelper h) {
		super(report, h);
		// Count of extra payoff attributes, read from the data provider parameters. A missing
		// value becomes 0, which turns off the extra columns and the extra-payoff constructors.
		this.extraPayoffsCount = (Integer) h.getDataContextInput()
				.getReportParameters().getDataProviderParameters()
				.get("extraPayoffs");
		if (extraPayoffsCount==null)
			extraPayoffsCount = 0;
		
		// Raises the inherited row limit so an unpaged read is not cut short; setRange replaces it
		// with the page's count.
		maxRows = 999999;
	}
	
	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof MarkovDBReportCEItem)
			return ((MarkovDBReportCEItem) parentElement).getStates().toArray();
		return null;
	}

	@Override
	public Object getParent(Object element) {
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		if (element instanceof MarkovDBReportCEItem) {
			if (((MarkovDBReportCEItem) element).getStates().size() > 0)
				return true;
		}
		return false;
	}

	
	protected void createColumns(ITreeReportItem item) {
		final Tree tree = getTree();
		TreePreferencesCache treePrefs = getHelper().getTreePreferences();
		
		// The label provider's indices follow this order: 0 stage, 1 state, 2 probability, 3–4
		// state cost and effectiveness, 5–8 stage and cumulative cost, then stage and cumulative
		// effectiveness.
		createColumn(tree, Messages.MarkovReport_stage_c1, 40);
		createColumn(tree, Messages.MarkovQuickReport_state_c4, 80);
		createColumn(tree, Messages.MarkovQuickReport_probability_c5, 60);
		final int costPayoffCE = treePrefs.costPayoffCE();
		final int effPayoffCE = treePrefs.effectivenessPayoffCE();
		final String payoffCostName = treePrefs.getPayoffName(costPayoffCE, "Cost");
		final String payoffEffName = treePrefs.getPayoffName(effPayoffCE, "Eff");
		createColumn(tree, Messages.MarkovReport_state+" "+payoffCostName, 80);
		createColumn(tree, Messages.MarkovReport_state+" "+payoffEffName, 80);
		createColumn(tree, Messages.MarkovReport_stage+ " "+payoffCostName, 80);
		createColumn(tree, Messages.MarkovReport_cumulative+ " "+payoffCostName, 80);
		createColumn(tree, Messages.MarkovReport_stage+ " "+payoffEffName, 80);
		createColumn(tree, Messages.MarkovReport_cumulative+ " "+payoffEffName, 80);
		
		// Extra payoffs are numbered from 1. Each first gets one state column, then a stage and
		// cumulative pair; with two extras this adds columns 9–10 and then 11–14.
		for (int x = 0; x < extraPayoffsCount; x++) {
			int pVal = x + 1;
			String payoffName = treePrefs.getPayoffName(pVal, "Attr." + pVal);
			createColumn(tree, Messages.MarkovReport_state + " "+ payoffName,80);
		}
		for (int x = 0; x < extraPayoffsCount; x++) {
			int pVal = x + 1;
			String payoffName = treePrefs.getPayoffName(pVal, "Attr." + pVal);
			createColumn(tree, Messages.MarkovReport_stage + " "+ payoffName,80);
			createColumn(tree, Messages.MarkovReport_cumulative + " "+ payoffName,80);
		}
	}

	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof IResultIterator) {
			IResultIterator ri = (IResultIterator) inputElement;
			List<MarkovDBReportCEItem> l = new LinkedList<MarkovDBReportCEItem>();
			MarkovDBReportCEItem item = null;
			try {
				// Reads the iterator to its end. Once the page is full, createItem keeps returning
				// the same item and later rows are ignored.
				while (ri.next()) {
					item = createItem(item, ri, l);
				}
				// The last stage item is only added here, since createItem stores an item only
				// when the next stage starts.
				if (item != null && !isOutOfRange())
					l.add(item);
			} catch (BirtException e) {
				LoggingUtil.getLog().error("", e);
			} catch (Exception e) {
				LoggingUtil.getLog().error("", e);
			}
			checkPage(ri, item);
			return l.toArray();
		}
		return null;
	}
	
	public boolean newRow() {
		currentRow++;
		return (!isOutOfRange());
	}
	
	private MarkovDBReportCEItem createItem(MarkovDBReportCEItem item,
			IResultIterator ri, List<MarkovDBReportCEItem> l)
			throws BirtException {
		int currStage = ri
				.getInteger(Messages.MarkovReport_rsStage.toUpperCase());
		
		if (item == null) 
			if (extraPayoffsCount == 0)
				item = new MarkovDBReportCEItem(currStage, ri, helper);
			else 
				item = new MarkovDBReportCEItem(currStage, ri, helper, extraPayoffsCount);

		else if (currStage != item.getStage()) {
			// A stage change closes the current item: it is stored unless the page is already
			// full. newRow then advances the row count, and if that passes the limit the old item
			// is returned without starting a new one.
			if (isOutOfRange())
				return item;
			l.add(item);
			if (!newRow())
				return item;

			if (extraPayoffsCount == 0)
				item = new MarkovDBReportCEItem(currStage, ri, helper);
			else 	
				item = new MarkovDBReportCEItem(currStage, ri, helper, extraPayoffsCount);
		}

		
		if (extraPayoffsCount == 0)
			item.getStates().add(new MarkovDBReportCEItemChild(ri, helper));
		else 
			item.getStates().add(new MarkovDBReportCEItemChild(ri, helper, extraPayoffsCount));

		return item;
	}

	@Override
	public void dispose() {

	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

	}

	/**
	 * Expects the iterator to already sit on a row, since the stage is read before any next call.
	 * Skips forward until start stage changes have been seen; for stages 0,0,1,1,2 and start 2 it
	 * stops on the first row of stage 2. Returns early, logging any BirtException, if the rows run
	 * out.
	 */
	@Override
	public void setRange(IResultIterator ri, int start, int count)
			throws BirtException {
		maxRows = count;
		currentRow = 0;
		int currStage = ri.getInteger(Messages.MarkovReport_rsStage);
		int firstStage = currStage;
		for (int i = 0; i < start;) {
			int nextStage;
			try {
				if (!ri.next())
					return;
				nextStage = ri.getInteger(Messages.MarkovReport_rsStage);
			} catch (BirtException e) {
				LoggingUtil.getLog().error("", e);
				return;
			}
			if (nextStage != currStage) {
				i++;
				currStage = nextStage;
			}
		}
	}

}
