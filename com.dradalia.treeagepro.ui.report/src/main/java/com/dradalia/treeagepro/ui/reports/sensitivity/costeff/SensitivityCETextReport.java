/*
 * Shows a one-way cost-effectiveness sensitivity analysis as a text tree and adds menu actions
 * that open its graph reports. fillDataArea gives the tree viewer its label provider, content
 * provider and sorter, then sets the result iterator as input, which makes the content provider
 * read the rows and create the columns before they are sized. makeContributions adds the chart
 * actions only when graphs are requested and the helper reports a cost-effectiveness calculation
 * method. Each chart action carries one of the command ID constants below.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity.costeff;

import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.sensitivity.SensitivityReportAction;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.TextReportViewer;

import java.util.Map;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreePathViewerSorter;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;

public class SensitivityCETextReport extends TextReportViewer {

	
	/**
	 * Command IDs passed to SensitivityReportAction, one per chart type offered in the menu.
	 */
	static final String SENSITIVITY_1WAY_CE_CE_CHART =
		"sensitivity-1way-CE-CE-chart";
	
	static final String SENSITIVITY_1WAY_CE_ICE_CHART =
		"sensitivity-1way-CE-ICE-chart";

	static final String SENSITIVITY_1WAY_CE_IE_CHART =
		"sensitivity-1way-CE-IE-chart";

	static final String SENSITIVITY_1WAY_CE_AE_CHART =
		"sensitivity-1way-CE-AE-chart";

	static final String SENSITIVITY_1WAY_CE_IC_CHART =
		"sensitivity-1way-CE-IC-chart";

	static final String SENSITIVITY_1WAY_CE_AC_CHART =
		"sensitivity-1way-CE-AC-chart";

	static final String SENSITIVITY_1WAY_CE_ANIM_INV =
		"sensitivity-1way-CE-anim-inv";

	
	final String SENSITIVITY_1WAY_CE_ANIM = 
		"sensitivity-1way-CE-anim";


	
	/**
	 * Adds the graph report actions to the menu for cost-effectiveness trees.
	 */
	@Override
	public void makeContributions(final IToolBarManager toolBarManager,
			final IContributionManager menuManager, final Composite parent,
			final ReportHelper helper,
			boolean genGraph) {
		// The base viewer's contributions come first, so the graph group follows them in the menu.
		super.makeContributions(toolBarManager, menuManager, parent, helper,
				genGraph);

		if (genGraph) {
			menuManager.add(new GroupMarker(
					Messages.cmd_SensitivityCETextReport_GraphReports));
			
			String version = "x";
		
			// Outside a cost-effectiveness calculation, only the group marker is added.
			if (helper.isCostEffectivenessCalcMethod()) {
			menuManager.add(new NetBenefitsAction(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow()
							.getActivePage(), helper, "Net Benefits (CE Thresholds)", false));
			menuManager.add(createAction(
					Messages.cmd_SensitivityCETextReport_CE_Animated,
					SENSITIVITY_1WAY_CE_ANIM, helper));
			menuManager.add(createAction(
					Messages.cmd_SensitivityCETextReport_CE_AnimatedAxesInverted,
					SENSITIVITY_1WAY_CE_ANIM_INV, helper));
			
			menuManager.add(createAction(version
					+ Messages.cmd_SensitivityCETextReport_vsAvgCost,
					SENSITIVITY_1WAY_CE_AC_CHART, helper));
			menuManager.add(createAction(version
					+ Messages.cmd_SensitivityCETextReport_vsIncrementalCost,
					SENSITIVITY_1WAY_CE_IC_CHART, helper));
			menuManager.add(createAction(version
					+ Messages.cmd_SensitivityCETextReport_vsAvgEff,
					SENSITIVITY_1WAY_CE_AE_CHART, helper));
			menuManager.add(createAction(version
					+ 	Messages.cmd_SensitivityCETextReport_vsIncrementalEff,
					SENSITIVITY_1WAY_CE_IE_CHART, helper));
			menuManager.add(createAction(version
					+ Messages.cmd_SensitivityCETextReport_vsICER,
					SENSITIVITY_1WAY_CE_ICE_CHART, helper));
			menuManager.add(createAction(version
					+ Messages.cmd_SensitivityCETextReport_vsAvgCE,
					SENSITIVITY_1WAY_CE_CE_CHART, helper));
			}
			
		}
	}

	
	/**
	 * Builds the report tree and stores the formatting parameters for the report design.
	 */
	@Override
	public void fillDataArea(Composite parent, ReportHelper helper) {

		// FillLayout lets the tree fill the whole data area.
		parent.setLayout(new FillLayout());
		Tree tree = new Tree(parent, SWT.NONE);

		String calculationMethod = helper.getCalculationMethod();
		Map parameters = helper.getParameters();

		tree.setHeaderVisible(true);
		tree.setLinesVisible(false);

		TreeViewer treeViewer = new TreeViewer(tree);
		treeViewer.setLabelProvider(getLabelProvider(calculationMethod,
				parameters, helper.getTreePreferences()));
		// The content provider gets the same tree so it can add the columns itself when input
		// arrives.
		treeViewer.setContentProvider(new SensitivityCEReportContentProvider(tree, helper.getTreePreferences()));
		treeViewer.setSorter(getSorter());
		// Level 2 shows each variable value already expanded to its strategy rows.
		treeViewer.setAutoExpandLevel(2);
		// Providers and sorter must be set first: setting the input makes the viewer call
		// getElements, which reads every row and builds the columns.
		treeViewer.setInput(getResultIterator(helper));
		// Sizing runs after the input is set, since the columns exist only once getElements has
		// run.
		autosizeColumns(treeViewer, tree);
		// The preferences and a regional numeric formatter are stored as report design parameters
		// so the report design can format values.
		helper.getDataContextInput().getReportParameters().putReportDesignParameter("PREF_SET",
				helper.getTreePreferences());
		helper.getDataContextInput().getReportParameters().putReportDesignParameter("NUMERIC_FORMATTING",
				new NumericFormatting(helper.getTreePreferences().getRegionalSettings()));
	}

	protected ViewerSorter getSorter() {
		return new TreePathViewerSorter() {
			// The tree path is ignored; siblings at both levels are ordered by compareItems.
			public int compare(Viewer viewer, TreePath parentPath,
					Object e1, Object e2) {
				return SensitivityCETextReport.this.compareItems(e1, e2);
			}
		};
	}

	/**
	 * Compares parent items by variable value and children by cost.
	 */
	public int compareItems(Object e1, Object e2) {
		// Boxed values let both levels share one compareTo call.
		Double o1 = Double.valueOf(0.0);
		Double o2 = Double.valueOf(0.0);
		if (e1 instanceof SensitivityCEReportItem
				&& e2 instanceof SensitivityCEReportItem) {
			o1 = ((SensitivityCEReportItem) e1).getVar();
			o2 = ((SensitivityCEReportItem) e2).getVar();
		} else if (e1 instanceof SensitivityCEReportItemChild
				&& e2 instanceof SensitivityCEReportItemChild) {
			o1 = ((SensitivityCEReportItemChild) e1).getCost();
			o2 = ((SensitivityCEReportItemChild) e2).getCost();
		} else
			return 0;
		// Example: parents at 0.5 and 1.0 sort 0.5 first, and children costing 200 and 150 sort
		// the 150 row first; Double.compareTo places -0.0 before 0.0 and NaN last.
		return o1.compareTo(o2);
	}

	protected IBaseLabelProvider getLabelProvider(String calculationMethod,
			Map<String, Object> parameters,
			TreePreferencesCache treePrefCache) {
		return new SensitivityCEReportLabelProvider(calculationMethod,
				parameters, treePrefCache);
	}

	protected IAction createAction(String text, String commandId,
			ReportHelper helper) {
		// Each action is bound to the active workbench page and the report's data context input,
		// so a workbench window must be active when it is created.
		return new SensitivityReportAction(text, commandId, PlatformUI
				.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
				helper.getDataContextInput());
	}
}
