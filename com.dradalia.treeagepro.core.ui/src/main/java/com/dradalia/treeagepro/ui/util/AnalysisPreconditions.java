/*
 * Gates an analysis run. verifyEV warns the user through a dialog when the tree samples
 * distributions per trial or per Markov cycle or has trackers, unless a stored preference says to
 * skip the check; it can save that preference inside an EMF transaction. checkNodeExclusion walks
 * from a node up through its ancestors.
 */
package com.dradalia.treeagepro.ui.util;

import com.google.common.collect.FluentIterable;
import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.DistributionSamplingRate;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;

import java.util.Arrays;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

public final class AnalysisPreconditions {
    private AnalysisPreconditions() {

    }

    /**
     * Returns true for a null document or preferences set, when the skip preference is set, or
     * when nothing triggers the warning. Otherwise it returns whether the user pressed OK. Must
     * run on the UI thread, since Display.getCurrent supplies the dialog's shell.
     */
    public static boolean verifyEV(final TreeDocument treeDocument) {
        if (treeDocument != null && treeDocument.getActivePreferencesSet() != null) {
            final boolean skipEVMicrosimCheck = TreePreferencesUtils.getBoolean(treeDocument.getActivePreferencesSet(),
                    "skipEVMicrosimulationCheck");
            if (skipEVMicrosimCheck) {
                return true;
            }
            final boolean usesMicrosimulation = FluentIterable.from(treeDocument.getDistributions())
                    .transform(DistributionSampler::getSamplingRate)
                    .anyMatch(Arrays.asList(DistributionSamplingRate.SAMPLE1ST_ORDER_TRIALS,
                            DistributionSamplingRate.SAMPLE_MARKOV_CYCLE)::contains);
            final boolean hasTrackers = !treeDocument.getTrackers().isEmpty();
            if (usesMicrosimulation || hasTrackers) {
                final MicrosimulationWarningDialog dialog = new MicrosimulationWarningDialog(
                        Display.getCurrent().getActiveShell());
                final boolean resultOK = Window.OK == dialog.open();
                // The skip flag is saved only when the user confirms and ticks the checkbox. If
                // saving fails, the error is logged and the result is still true.
                if (resultOK && dialog.doNotShowAgain) {
                    try {
                        EMFUtil.doInTransaction(treeDocument, false,
                                () -> TreePreferencesUtils.setPrefBoolean(treeDocument.getActivePreferencesSet(),
                                        "skipEVMicrosimulationCheck", true));
                    } catch (final RuntimeException re) {
                        LoggingUtil.getLog().error("", re);
                    }
                }
                return resultOK;
            }
        }
        return true;
    }

    /**
     * Recurses up through getParent until it reaches a node with no parent, so an excluded
     * ancestor blocks every node under it. The node must not be null.
     */
    public static void checkNodeExclusion(final TreeNode node) {
        if (node.isStrategyExcluded()) {
            throw new RuntimeException("Cannot run analysis on excluded strategy.\n"
                    + "Include the strategy by right click on the node and select Include in the analysis.\n"
                    + "Try running analysis again.");
        }
        if (node.getParent() != null) {
            checkNodeExclusion(node.getParent());
        }
    }
}
