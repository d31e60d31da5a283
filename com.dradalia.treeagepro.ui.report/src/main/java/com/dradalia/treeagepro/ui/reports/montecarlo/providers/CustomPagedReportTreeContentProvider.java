package com.dradalia.treeagepro.ui.reports.montecarlo.providers;

import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovFullReportSettings;
import com.dradalia.treeagepro.ui.reports.impl.CustomPagedTreeColumnsTextReport;
import com.dradalia.treeagepro.ui.reports.impl.ITreeReportItem;
import com.dradalia.treeagepro.ui.reports.impl.ReportPagingProvider;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import java.util.Map;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.api.IResultIterator;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * Base content provider for paged report trees. It positions a BIRT result iterator on one page of
 * rows, and creates the tree columns once, from the first page loaded.
 */
public abstract class CustomPagedReportTreeContentProvider implements ITreeContentProvider {

	protected Tree tree;
	protected Map<String, Object> parameters;
	protected ReportPagingProvider pagingProvider;
	
	protected int maxRows;
	protected int currentRow;
	
	protected boolean columnsCreated;
	private CustomPagedTreeColumnsTextReport report;
	protected ReportHelper helper;
	
	/**
	 * The tree and paging provider are taken from the report only here. setReport later replaces
	 * the report reference alone.
	 */
	public CustomPagedReportTreeContentProvider(CustomPagedTreeColumnsTextReport report, ReportHelper helper) {
		
		this.helper = helper;
		tree = report.getTree();
		this.report = report;
		parameters = helper.getParameters(); // first try to get the parameters from the report helper
		if (parameters.isEmpty()) { // if the helper has none, get them from the report
			parameters = report.getReportDataProviderParameters(helper);
		}
		pagingProvider = report.getPagingProvider();
	}

	
	/**
	 * Calls next() skip + 1 times because a fresh iterator sits before row 0. This leaves the
	 * first row of the page current: skip 1000 stops on row 1000. It stops quietly if rows run out
	 * or BIRT fails. length becomes the row limit, and 0 means no limit.
	 */
	public void setRange(IResultIterator runTimeIterator, int skip, int length) throws BirtException {
		
		maxRows = length;
		
		currentRow = 0;
		for (int i = 0; i <= skip; i++)
			try {
				if (!runTimeIterator.next())
					return;
			} catch (BirtException e) {
				return;
			}
	}
	
	/**
	 * True once more than maxRows rows have been counted. Subclasses increment currentRow before
	 * asking, so exactly maxRows rows are kept.
	 */
	public boolean isOutOfRange() {
		if (maxRows == 0)
			return false;

		if (currentRow > maxRows)
			return true;

		return false;
	}

	protected void checkPage(IResultIterator runTimeIterator, ITreeReportItem item) {
		
		// Row count and columns are computed only for the first page. Later calls just refresh the
		// navigation.
		if(!columnsCreated) {
			pagingProvider.navigation.numberOfRows = pagingProvider.getNumberOfRows(runTimeIterator);
			createColumns(item);
			columnsCreated = true;
			pagingProvider.navigation.cleanGotoText();
		}
		
		pagingProvider.navigation.update();
	}
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
	public void dispose() {}

	protected Tree getTree() {
		return tree;
	}
	
	protected abstract void createColumns(ITreeReportItem item);

	protected void createColumnsPair(String entityName, TreePreferencesCache  treePrefs) {
		
		// The trailing space separates the entity name from the payoff name in each header.
		entityName += " ";
		
		// Cost-effectiveness trees get separate cost and effectiveness columns named from the
		// tree's payoff settings. Other trees get a single reward column.
		if (helper.isCE()) {
			
			int costIndex = treePrefs.costPayoffCE();
			int effIndex = treePrefs.effectivenessPayoffCE();
			String costColName = entityName + treePrefs.getPayoffName(costIndex, "Cost");
			String effColName = entityName + treePrefs.getPayoffName(effIndex, "Eff");
			
			
			createColumn(tree, costColName, 80);
			createColumn(tree, effColName, 80);
		}
		else
			createColumn(tree, entityName + "reward", 80);
	}
	
	/**
	 * The six columns every quick Markov report starts with, in the order the quick label
	 * provider reads them: stage, state, probability, then state, stage and cumulative reward.
	 */
	protected void createMarkovQuickReportColumns(ITreeReportItem item) {
		TreePreferencesCache treePrefs = helper.getTreePreferences();
		createColumn(tree, Messages.MarkovReport_stage_c1, 40);
		createColumn(tree, Messages.MarkovQuickReport_state_c4, 80);
		createColumn(tree, Messages.MarkovQuickReport_probability_c5, 60);
		createColumnsPair(Messages.MarkovReport_state, treePrefs);
		createColumnsPair(Messages.MarkovReport_stage, treePrefs);
		createColumnsPair(Messages.MarkovReport_cumulative, treePrefs);
	}

	/**
	 * The full Markov report's columns, laid out as MarkovFullDBReportLabelProvider fills them:
	 * stage or state, probability, then (per state) the state's reward and (for CE) an empty
	 * column, the stage values unless only cumulative ones are shown, and the cumulative values
	 * unless only stage ones are shown. A CE tree gets a cost and an effectiveness column for
	 * each value.
	 */
	protected void createMarkovFullReportColumns(ITreeReportItem item, MarkovFullReportSettings settings) {
		TreePreferencesCache treePrefs = helper.getTreePreferences();
		createColumn(tree, Messages.MarkovReport_stage_c1, 40);
		createColumn(tree, Messages.MarkovQuickReport_probability_c5, 60);
		if (settings.getRewards() != MarkovFullReportSettings.Rewards.CUMULATIVE_ONLY && settings.isPerState()) {
			createColumnsPair(Messages.MarkovReport_state, treePrefs);
			if (!helper.isCE()) {
				// The non-CE stage reward sits in the second per-state column.
				createColumnsPair(Messages.MarkovReport_stage, treePrefs);
				createColumnsPair(Messages.MarkovReport_cumulative, treePrefs);
				return;
			}
		}
		if (settings.getRewards() != MarkovFullReportSettings.Rewards.CUMULATIVE_ONLY) {
			createColumnsPair(Messages.MarkovReport_stage, treePrefs);
		}
		if (settings.getRewards() != MarkovFullReportSettings.Rewards.STAGE_ONLY) {
			createColumnsPair(Messages.MarkovReport_cumulative, treePrefs);
		}
	}

	protected void createColumn(Tree table, String name, int width) {

		TreeColumn column2 = new TreeColumn(table, SWT.NONE);
		column2.setText(name);
		column2.setResizable(true);
		column2.setWidth(width);
	}

	public void setReport(CustomPagedTreeColumnsTextReport report) {
		this.report = report;
	}

	public CustomPagedTreeColumnsTextReport getReport() {
		return report;
	}

	public ReportHelper getHelper() {
        return helper;
    }
	
}
