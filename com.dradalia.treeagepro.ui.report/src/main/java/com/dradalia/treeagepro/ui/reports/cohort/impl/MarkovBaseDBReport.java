/*
 * Builds the menu of text and chart reports for a Markov cohort analysis, and the tree that shows
 * its database rows. makeContributions reads the calculation method from the helper and adds
 * either the cost-effectiveness or the reward versions of the reports. createTreeViewer joins the
 * content and label providers that subclasses supply to a new tree, gives it a result iterator as
 * input, and then expands the first top-level rows. createChartAction is the static factory that
 * every chart entry here goes through.
 */
package com.dradalia.treeagepro.ui.reports.cohort.impl;

import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.reports.AnalysisDatabaseReportAction;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.impl.CustomPagedTreeColumnsTextReport;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import org.eclipse.birt.data.engine.api.IResultIterator;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("restriction")
public abstract class MarkovBaseDBReport extends CustomPagedTreeColumnsTextReport {


    @Override
    public void makeContributions(IToolBarManager toolBarManager, IContributionManager menuManager, Composite parent, ReportHelper helper, boolean commandsOnly) {

        // The base contributions are added first, so its entries come before the text and chart
        // groups added below.
        super.makeContributions(toolBarManager, menuManager, parent, helper, commandsOnly);

        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

        final IReportContextEditorInput reportInput = helper.getDataContextInput();

        String analysisMethodName = helper.getCalculationMethod();

        // Summary (Text) reports
        menuManager.add(new Separator("Text Reports"));

        // equalsIgnoreCase ignores case, so any casing of the cost-effectiveness value selects the
        // "-CE" summary design. A null method name matches nothing and falls to the plain summary.
        if (PrefConst.V_COST_EFFECTIVENESS.equalsIgnoreCase(analysisMethodName)) {
            menuManager.add(AnalysisDatabaseReportAction.createAction("Summary Report", "markov-cohort-summary-CE", page, helper));
        } else {
            menuManager.add(AnalysisDatabaseReportAction.createAction("Summary Report", "markov-cohort-summary", page, helper));
        }

        // graph reports
        menuManager.add(new Separator(Messages.MarkovReport_charts));

        // Preferences
        TreePreferencesCache prefs = getHelper().getTreePreferences();

        // The state probability chart and the survival action are added in both modes; only the
        // charts after them depend on the method.
        menuManager.add(AnalysisDatabaseReportAction.createAction(Messages.MarkovReport_rptStateProbability, "markov-graph-state-probability", page, helper));

        menuManager.add(new MarkovSurvivalAction(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), helper));

        String key;
        // In cost-effectiveness mode each label is the localized stage or cumulative word, a
        // space, then the payoff name that prefs returns for the CE cost or effectiveness payoff,
        // with "Cost" or "Eff" as the second argument. For example, a stage word "Stage" and a
        // payoff name "Dollars" give "Stage Dollars".
        if (PrefConst.V_COST_EFFECTIVENESS.equalsIgnoreCase(analysisMethodName)) {
            // Cost effectiveness
            key = new StringBuilder(Messages.MarkovReport_stage).append(" ").toString() + prefs.getPayoffName(prefs.costPayoffCE(), "Cost");
            menuManager.add(createChartAction(key, "markov-graph-stage-cost", helper));

            key = new StringBuilder(Messages.MarkovReport_stage).append(" ").toString() + prefs.getPayoffName(prefs.effectivenessPayoffCE(), "Eff");
            menuManager.add(createChartAction(key, "markov-graph-stage-effectiveness", helper));

            key = new StringBuilder(Messages.MarkovReport_cumulative).append(" ").toString() + prefs.getPayoffName(prefs.costPayoffCE(), "Cost");
            menuManager.add(createChartAction(key, "markov-graph-total-cost", helper));

            key = new StringBuilder(Messages.MarkovReport_cumulative).append(" ").toString() + prefs.getPayoffName(prefs.effectivenessPayoffCE(), "Eff");
            menuManager.add(createChartAction(key, "markov-graph-total-effectiveness", helper));
        } else {
            // Other methods get three reward charts in place of the four cost and effectiveness
            // charts.
            menuManager.add(createChartAction(Messages.MarkovReport_rptStateReward, "markov-graph-state-reward", helper));
            menuManager.add(createChartAction(Messages.MarkovReport_rptStageReward, "markov-graph-stage-reward", helper));
            menuManager.add(createChartAction(Messages.MarkovReport_rptTotalReward, "markov-graph-total-reward", helper));
        }
    }

    @Override
    protected void createTreeViewer(Composite inputComp, ReportHelper helper) {

        // The helper is stored before the viewer is built, so any later getHelper call sees it.
        setHelper(helper);
        setTree(new Tree(inputComp, SWT.NONE));

        // Filling and grabbing in both directions lets the tree take all the space of its grid
        // cell.
        GridData treeGridData = new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL);
        treeGridData.grabExcessVerticalSpace = true;
        treeGridData.grabExcessHorizontalSpace = true;
        getTree().setLayoutData(treeGridData);

        getTree().setHeaderVisible(true);
        getTree().setLinesVisible(false);
        treeViewer = new TreeViewer(getTree());

        treeViewer.setContentProvider(getContentProvider(helper));

        IBaseLabelProvider labelProvider = getLabelProvider(helper);
        treeViewer.setLabelProvider(labelProvider);
        // Level 0 means the viewer expands nothing by itself; expandTopRows does the expanding
        // once input is set.
        treeViewer.setAutoExpandLevel(0);

        IResultIterator iterator = getResultIterator(helper);

        // Input is set only after both providers are in place, because setting it makes the viewer
        // ask them for rows.
        treeViewer.setInput(iterator);

        // Expansion has to follow setInput, since the tree items do not exist before it.
        expandTopRows();
    }

    /**
     * Expands at most the first 20 top-level rows, each two levels deep, and leaves every later
     * row collapsed.
     */
    private void expandTopRows() {
        try {
            for (int i = 0; i < 20; i++) {
                TreeItem item = treeViewer.getTree().getItem(i);
                if (item == null) {
                    break;
                }
                Object element = item.getData();
                // Each tree item carries its model element as data, and expandToLevel is given
                // that element rather than the item.
                treeViewer.expandToLevel(element, 2);
            }
        } catch (Exception e) {
            // fewer than 20 top-level items: getItem fails past the last one
        }

    }

    /**
     * The active page is looked up on each call, so the action is bound to whichever window is
     * active when it is created.
     */
    public static IAction createChartAction(final String key, final String id, final ReportHelper helper) {
        return new MarkovReportChartAction(key, id, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), helper.getDataContextInput());
    }

}
