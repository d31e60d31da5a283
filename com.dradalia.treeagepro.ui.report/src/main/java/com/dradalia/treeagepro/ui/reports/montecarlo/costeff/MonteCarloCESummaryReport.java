/*
 * Shows Monte Carlo cost-effectiveness summary statistics in an SWT tree. setFields declares the
 * columns and their widths, and createTreeViewer builds the tree, attaches the inherited
 * comparator, label and content providers, and then feeds it the result iterator.
 * makeContributions adds a filtering toolbar action and Monte Carlo menu actions, then requeries.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.costeff;

import com.dradalia.treeagepro.ui.reports.impl.CustomTreeColumnsTextReport;
import com.dradalia.treeagepro.ui.reports.impl.ITreeReportItem;
import com.dradalia.treeagepro.ui.reports.montecarlo.actions.MonteCarloCEReportActionInfo;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.config.ViewerFieldDataType;
import com.dradalia.treeagepro.ui.reports.viewers.config.ViewerFieldDisplayType;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

public class MonteCarloCESummaryReport extends CustomTreeColumnsTextReport  {
	
	
	/**
	 * Filled by setFields, so getColumnWidth must not run before setFields.
	 */
	private int[] columnWidths;
	
	
	@Override
	public void makeContributions(IToolBarManager toolBarManager,
			IContributionManager menuManager, Composite parent,
			ReportHelper helper, boolean forceAction) {
		
		super.makeContributions(toolBarManager, menuManager, parent, helper,
				forceAction);
		
		//Add filtering action
		MonteCarloActionContributor.addReportFilteringAction(toolBarManager, parent, helper.getDataContextInput(), this);
		// The action info builds its menu actions from the helper and the data provider parameters
		// of this report.
		new MonteCarloCEReportActionInfo(helper, getReportDataProviderParameters(helper)).makeMonteCarloActions(menuManager, this);
		// The requery runs only after the filtering and menu actions are registered.
		requery(helper);
	}
	
	@Override
	protected void createTreeViewer(Composite parent, ReportHelper helper) {
		// A bordered tree with both scroll bars, its header shown and its grid lines hidden.
		setTree(new Tree(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL));
		getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		getTree().setHeaderVisible(true);
		getTree().setLinesVisible(false);

		
		
		setTreeViewer(new TreeViewer(getTree()));
		// Level 2 expands each top-level item so its direct children show once the input is set.
		getTreeViewer().setAutoExpandLevel(2);
		getTreeViewer().setComparator(getComparator());
		getTreeViewer().setLabelProvider(getLabelProvider());
		getTreeViewer().setContentProvider(getContentProvider(helper));
		// The input is set last because a JFace viewer needs its content provider before it
		// receives input.
		getTreeViewer().setInput(getResultIterator(helper));
	}

	@Override
	protected void setFields(ReportHelper helper) {

		
		// Four widths for column indexes 0 to 3; getColumnWidth gives higher indexes the last
		// width.
		columnWidths = new int[] { 80, 90, 150, 100 };
		addField(ViewerFieldDataType.Integer, "INDEX_7",
				"Sort", ViewerFieldDisplayType.Hidden, 0);

		addField(ViewerFieldDataType.String,
				"ATTRIBUTENAME", "Attribute",
				ViewerFieldDisplayType.Standard, 0);

		addField(ViewerFieldDataType.Integer, "INDEX",
				"Sort", ViewerFieldDisplayType.Hidden, 1);

		addField(ViewerFieldDataType.Integer, "INDEX_6",
				"Sort", ViewerFieldDisplayType.Hidden, 1);

		addField(ViewerFieldDataType.String, "STATISTIC",
				"Statistic", ViewerFieldDisplayType.Standard, 1);

		// STRATEGY and VALUE share the final argument 2 and are marked MultiColumn and
		// MultiColumnValue.
		addField(ViewerFieldDataType.String, "STRATEGY",
				"Strategy", ViewerFieldDisplayType.MultiColumn, 2);

		addField(ViewerFieldDataType.Double, "VALUE", "",
				ViewerFieldDisplayType.MultiColumnValue, 2);
		
	}

	@Override
	protected int getColumnWidth(int index) {
		// The index is clamped to the last width: index 6 gives min(3, 6) = 3, which is 100, while
		// a negative index throws.
		return columnWidths[Math.min(columnWidths.length-1, index)];
	}

	@Override
	protected void createColumns(ITreeReportItem reportItem, ReportHelper helper) {
		super.createColumns(reportItem, helper);
	}
	
	

}
