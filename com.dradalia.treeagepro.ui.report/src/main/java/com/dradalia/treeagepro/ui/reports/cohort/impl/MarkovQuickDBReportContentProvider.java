/*
 * Turns a database result iterator into a two-level tree for the quick Markov report. Consecutive
 * rows sharing a stage value form one stage item whose children are its state rows. The base
 * columns come from createMarkovQuickReportColumns, and extra payoff columns are appended after
 * them. setRange positions the iterator and sets the page size before getElements reads, and the
 * inherited currentRow and maxRows counters, advanced through newRow, decide where the page ends.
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

public class MarkovQuickDBReportContentProvider extends CustomPagedReportTreeContentProvider {

	/**
	 * Read from the "extraPayoffs" data provider parameter; null becomes 0, giving no extra
	 * columns or values.
	 */
	private Integer extraPayoffsCount;
	
	public MarkovQuickDBReportContentProvider(
			CustomPagedTreeColumnsTextReport report, ReportHelper h) {
		super(report, h);
		this.extraPayoffsCount = (Integer) h.getDataContextInput()
				.getReportParameters().getDataProviderParameters()
				.get("extraPayoffs");
		if (extraPayoffsCount==null)
			extraPayoffsCount = 0;
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof MarkovDBReportItem)
			return ((MarkovDBReportItem) parentElement).getStates().toArray();
		return null;
	}

	@Override
	public Object getParent(Object element) {
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		if (element instanceof MarkovDBReportItem) {
			if (((MarkovDBReportItem) element).getStates().size() > 0)
				return true;
		}
		return false;
	}

	
	protected void createColumns(ITreeReportItem item) {
		final Tree tree = getTree();
		createMarkovQuickReportColumns(item);
		
		TreePreferencesCache treePrefs = getHelper().getTreePreferences();
		// Each extra payoff, numbered from 1, gets one state column, then a stage and cumulative
		// pair. The label provider maps these by offset from column 5.
		for (int x = 0; x < extraPayoffsCount; x++) {
			int pVal = x + 1;
			String payoffName = treePrefs.getPayoffName(pVal, "Attr. " + pVal);
			createColumn(tree, Messages.MarkovReport_state + " "+payoffName, 80);
		}
		for (int x = 0; x < extraPayoffsCount; x++) {
			int pVal = x + 1;
			String payoffName = treePrefs.getPayoffName(pVal, "Attr. " + pVal);
			createColumn(tree, Messages.MarkovReport_stage + " "+ payoffName,80);
			createColumn(tree, Messages.MarkovReport_cumulative + " "+ payoffName,80);
		}
	}

	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof IResultIterator) {
			IResultIterator ri = (IResultIterator) inputElement;
			List<MarkovDBReportItem> l = new LinkedList<MarkovDBReportItem>();
			MarkovDBReportItem item = null;
			try {
				while (ri.next()) {
					item = createItem(item, ri, l);
				}
				// The final stage item is added here, as createItem only stores an item when the
				// stage changes. Only BirtException is caught, so unchecked exceptions propagate
				// to the caller.
				if (item != null && !isOutOfRange())
					l.add(item);
			} catch (BirtException e) {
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
	
	private MarkovDBReportItem createItem(MarkovDBReportItem item,
			IResultIterator ri, List<MarkovDBReportItem> l)
			throws BirtException {
		int currStage = ri
				.getInteger(Messages.MarkovReport_rsStage.toUpperCase());
		if (item == null) {
			item = new MarkovDBReportItem(currStage, ri, helper, extraPayoffsCount);
		} else if (currStage != item.getStage()) {
			// On a stage change the finished item is stored unless the page is full. If newRow
			// then passes the limit, the old item is returned and later rows are skipped.
			if (isOutOfRange())
				return item;
			l.add(item);
			if (!newRow())
				return item;
			item = new MarkovDBReportItem(currStage, ri, helper, extraPayoffsCount);
		}

		item.getStates().add(new MarkovDBReportItemChild(ri, helper, extraPayoffsCount));
		return item;
	}

	@Override
	public void dispose() {

	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

	}

	/**
	 * Expects the iterator on a row and advances until start stage changes are seen; stages
	 * 0,0,1,2 with start 2 stop on the stage 2 row. Running out of rows or a BirtException returns
	 * quietly.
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
				return;
			}
			if (nextStage != currStage) {
				i++;
				currStage = nextStage;
			}
		}
	}

}
