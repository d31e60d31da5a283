/*
 * Builds the small UI pieces shared by the Monte Carlo report actions. It picks a localized
 * iteration label from the analysis parameters. It turns distribution, extra-payoff and strategy
 * lists into disabled menu entries that act as a read-only key. It also provides parameter edit
 * actions. Each of these makes sure the report's data-provider parameter map has an entry for its
 * key, then opens a text dialog on that same map and key.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.actions;

import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
import com.dradalia.treeagepro.analysis.reports.util.MonteCarloLists;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.dialogs.AbstractTextAreaDialog;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jface.action.AbstractGroupMarker;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

public class MonteCarloReportActionUtils {
    /**
     * Missing, null or non-positive counts fall through to the Trial label; a value stored under
     * one of these keys that is not an Integer fails the cast with ClassCastException.
     */
    public static String getIterationTitle(Map<String, Object> params) {
        Integer numSamples = (Integer) params.get("numSamples");
        Integer numInnerSamples = (Integer) params.get("numInnerSamples");
        Integer numParallelSets = (Integer) params.get("numParallelSets");
        String iterName = Messages.dlg_MonteCarloReportActionInfo_Trial;

        // The first positive count wins in this order, so numSamples=3 with numInnerSamples=5
        // gives VOISample, while numSamples=0 with numInnerSamples=5 gives Sample.
        if (numSamples != null && numSamples > 0) {
            iterName = Messages.dlg_MonteCarloReportActionInfo_VOISample;
        } else if (numInnerSamples != null && numInnerSamples > 0) {
            iterName = Messages.dlg_MonteCarloReportActionInfo_Sample;
        } else if (numParallelSets != null && numParallelSets > 0) {
            iterName = Messages.dlg_MonteCarloReportActionInfo_SetOfTrials;
        }

        return iterName;
    }

    /**
     * Returns one entry per index in the sample-these array, and an empty array when that array is
     * null.
     */
    public static IContributionItem[] getDistributionsKey(MonteCarloLists monteCarloLists)
    {
        ArrayList<String> distDeclNamesDisplay = monteCarloLists.getDistNamesDisplay();
        int [] sampleThisDistIndexes = monteCarloLists.getSampleTheseDistIndexes();

        final int droppedVOISteps = sampleThisDistIndexes != null ? sampleThisDistIndexes.length : 0;
        IContributionItem[] result = new IContributionItem[droppedVOISteps];

        // One disabled menu entry per sampled distribution
        for(int i = 0; i < droppedVOISteps; i++)
        {
            // Names are read by position i rather than by the distribution index, so the
            // display-name list must hold at least as many entries as the index array, or get
            // throws IndexOutOfBoundsException.
            final String name = distDeclNamesDisplay.get(i);

            // The marker id pairs the distribution index with its name, while fill adds a single
            // disabled menu item showing just the name.
            result[i] = new AbstractGroupMarker("DIST " + sampleThisDistIndexes[i] + " => " + name) {
                public boolean isEnabled() {
                    return false;
                }
                public void fill(Menu menu, int index)
                {
                    MenuItem menuItem = new MenuItem(menu, SWT.NONE);
                    menuItem.setEnabled(false);
                    menuItem.setText(name);
                }
            };
        }
        return result;
    }

    /**
     * Entries with an empty name are skipped, and the result follows the map's own iteration
     * order.
     */
    public static List<IContributionItem> getExtraPayoffsKey(Map<Integer, String> extraPayoffsNames) {
        List<IContributionItem> result = extraPayoffsNames.entrySet().stream()
                .filter(payoffName -> !payoffName.getValue().isEmpty())
                .map(payoffName -> new AbstractGroupMarker("ATTR_ " + payoffName.getKey() + " => " + payoffName.getValue()) {
                    public boolean isEnabled() {
                        return false;
                    }
                    public void fill(Menu menu, int index) {
                        MenuItem menuItem = new MenuItem(menu, SWT.NONE);
                        menuItem.setEnabled(false);
                        menuItem.setText(payoffName.getValue());
                    }
                }).collect(Collectors.toList());

        return result;
    }

    /**
     * The array is sized by the map, so the strategy keys must be exactly 1..n; any key of 0 or
     * above n throws ArrayIndexOutOfBoundsException.
     */
    public static IContributionItem[] getStrategiesKey(Map<Integer, NodeInfo> strategies) {
        final IContributionItem[] result = new IContributionItem[strategies.size()];
        for (Map.Entry<Integer, NodeInfo> strategy: strategies.entrySet()) {
            // The 1-based key becomes the slot, so keys {1,2,3} fill slots 0,1,2 in key order
            // whatever order the map iterates in.
            result[strategy.getKey() - 1] = new AbstractGroupMarker(
                    "STRATEGY ".concat(Integer.toString(strategy.getKey())).concat(" => ").concat(strategy.getValue().getName())) {
                public boolean isEnabled() {
                    return false;
                }
                public void fill(Menu menu, int index) {
                    MenuItem menuItem = new MenuItem(menu, SWT.NONE);
                    menuItem.setEnabled(false);
                    menuItem.setText(strategy.getValue().getName());
                }
            };
        }
        return result;
    }

    /**
     * Subclasses supply the dialog title and label and may switch to a multi-line text area; the
     * action text comes from the constructor's label.
     */
    public static abstract class ParameterEditAction extends Action
    {
        protected Shell shell;
        protected String key;
        protected ReportHelper helper;


        public ParameterEditAction(ReportHelper helper, Shell shell, String key, String label)
        {
            setText(label);
            this.shell = shell;
            this.key = key;
            this.helper = helper;

            // A missing or null entry for key is set to an empty string before any dialog opens,
            // while an existing value, even an empty one, is kept.
            ReportParameters reportParameters = helper.getDataContextInput().getReportParameters();
            if ( reportParameters.getDataProviderParameters().get(key) == null )
            {
                reportParameters.getDataProviderParameters().put(key, "");
            }
        }


        protected abstract String getTitle();

        protected abstract String getLabel();

        protected boolean isTextArea()
        {
            return false;
        }

        @Override
        public void run()
        {
            // Passes the same parameter map the constructor seeded, together with key; the
            // anonymous dialog is always editable and takes its label from the enclosing action.
            new AbstractTextAreaDialog(shell, isTextArea(), getTitle(), helper.getDataContextInput().getReportParameters().getDataProviderParameters(), this.key)
            {
                protected boolean isEditable()
                {
                    return true;
                }
                protected String getLabel()
                {
                    return ParameterEditAction.this.getLabel();
                }
            }.open();
        }
    }

    /**
     * Uses the analysis-comment message for the action text, the title and the label, with a
     * multi-line text area.
     */
    public static class CommentParameterEditAction extends ParameterEditAction
    {
        public CommentParameterEditAction(ReportHelper helper, Shell shell, String key)
        {
            super(helper, shell, key, Messages.dlg_AnalysisComment);
        }

        protected String getTitle()
        {
            return Messages.dlg_AnalysisComment;
        }

        protected String getLabel()
        {
            return Messages.dlg_AnalysisComment;
        }

        @Override
        protected boolean isTextArea()
        {
            return true;
        }
    }

}
