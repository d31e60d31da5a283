/*
 * Chart viewer for PartSA survival curves that adds one toolbar action to toggle the crossover
 * threshold lines. The threshold list comes from the "thresholds" report design parameter. Each
 * run of the action swaps that parameter between the original list and an empty list, then
 * refreshes the report helper and the viewer so the chart is redrawn.
 */
package com.dradalia.treeagepro.ui.reports.partsa;

import com.google.common.collect.ImmutableList;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.ChartReportViewer;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;

public final class PartSASurvivalReport extends ChartReportViewer {

    @Override
    public void makeContributions(IToolBarManager mngr, IContributionManager manager, Composite parent,
            final ReportHelper reportHelper, boolean isEMFContext) {
        super.makeContributions(mngr, manager, parent, reportHelper, isEMFContext);

        Map reportDesignParams = reportHelper.getParameters();
        List<Map<String, Object>> thresholds = (List<Map<String, Object>>) reportDesignParams.get("thresholds");

        // The parameter is expected to be a non-null list. The toggle is only added when there is
        // at least one threshold.
        if (!thresholds.isEmpty()) {
            // The lines are shown at first, so the initial label offers to hide them, and the hide
            // field starts false.
            Action svgAction = new Action(crossoverLineText(thresholds, true)) {
                private boolean hide;

                @Override
                public void run() {
                    // Trace: on the first run hide is false, so the label becomes "Show…", the
                    // thresholds are replaced by an empty list and hide becomes true. On the
                    // second run the label returns to "Hide…", the list is restored and hide
                    // becomes false.
                    setText(crossoverLineText(thresholds, hide));

                    // The items are removed and re-added with updates in between so the manager
                    // redraws and shows the changed label.
                    IContributionItem[] actions = manager.getItems();
                    manager.removeAll();
                    manager.update(true);
                    for (IContributionItem action : actions) {
                        manager.add(action);
                    }
                    manager.update(true);

                    reportDesignParams.put("thresholds", hide ? thresholds : ImmutableList.of());
                    viewer.getReportHelper().refresh();
                    viewer.refresh();

                    hide = !hide;
                }
            };

            manager.add(svgAction);
        }
    }

    private static String crossoverLineText(List<Map<String, Object>> thresholds, boolean hide) {
        // StringUtil.getNounForm chooses the wording of "Line" from the threshold count.
        return (hide ? "Hide" : "Show") + " Crossover " + StringUtil.getNounForm(thresholds.size(), "Line");
    }
}
