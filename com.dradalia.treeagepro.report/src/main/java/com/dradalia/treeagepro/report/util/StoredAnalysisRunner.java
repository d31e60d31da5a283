package com.dradalia.treeagepro.report.util;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.tree.ITreeCalculationPreferences;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.oi.impl.IStoredAnalysisRunner;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import org.eclipse.core.runtime.Assert;
import org.eclipse.osgi.util.NLS;

/**
 * Contains the report job queue for a tree document. There is one runner for each tree document, kept in
 * {@link #runners}.
 */
public abstract class StoredAnalysisRunner implements IStoredAnalysisRunner {

    /** Queue of report analyses waiting to run or running. */
    protected Queue<IStoredAnalysisLink> analysisChain = new LinkedList<>();

    /** Tree document the analyses run on. */
    protected TreeDocument treeDocument;

    /**
     * Registry of runners keyed by tree document. shutdown() asserts that this map holds the
     * runner being shut down.
     */
    protected static final Map<TreeDocument, StoredAnalysisRunner> runners = new HashMap<>();

    /**
     * Only the link at the head of the queue is updated, which clears its analysis and removes it.
     * Links behind it stay queued. Returns null if the document has no runner.
     */
    public static StoredAnalysisRunner stopAny(TreeDocument treeDocument) {
        StoredAnalysisRunner manager = runners.get(treeDocument);
        if (manager != null) {
            IStoredAnalysisLink link;
            synchronized (manager.analysisChain) {
                link = manager.analysisChain.peek();
            }
            if (link != null)
                link.update(null, null);
        }
        return manager;
    }

    public StoredAnalysisRunner(TreeDocument td) {
        treeDocument = td;
    }

    /**
     * Determine if analysis chain contains a report analysis from stored analysis prefs with the same name as the one
     * given.
     *
     * @param link of report analysis to potentially be added
     * @return true if analysis chain contains a report analysis from stored analysis prefs with the same name as given
     */
    public boolean analysisChainContains(IStoredAnalysisLink link) {
        boolean foundIt = false;

        synchronized (analysisChain) {
            // Links are matched by stored-analysis name, and only the first match is considered.
            for (Iterator iter = analysisChain.iterator(); iter.hasNext(); ) {
                IStoredAnalysisLink current = (IStoredAnalysisLink) iter.next();
                if (link.getStoredAnalysis() == null || current.getStoredAnalysis() == null)
                    continue;
                if (link.getStoredAnalysis().getName().equals(current.getStoredAnalysis().getName())) {
                    foundIt = current.getStoredAnalysis() != null;
                    break;
                }
            }
        }

        return foundIt;
    }

    /**
     * Adds the link to the queue, schedules its job if it is the only one queued, and then pauses until the
     * analysis disappears from the queue.
     *
     * @param link report job to be added to the queue
     */
    public void run(IStoredAnalysisLink link) {
        boolean analysisNotReadyYet;

        synchronized (analysisChain) {
            // add() on the LinkedList always returns true, so the job is scheduled only when this
            // link is alone in the queue. The link must be a StoredAnalysisLink or the cast
            // throws.
            if ((analysisNotReadyYet = (analysisChain.add((StoredAnalysisLink) link) && analysisChain.size() == 1))) {
                getJob((StoredAnalysisLink) link).schedule();
            }
        }

        // The caller's thread blocks, checking every 250 ms, until update() removes the link. If
        // interrupted, it logs the error and returns without waiting further.
        try {
            while (analysisChainContains(link)) Thread.sleep(250);
            return;
        } catch (InterruptedException e) {
            LoggingUtil.getLog().error("", e);
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Fetches the analysis node's calculated EV unless the tree is cost-effectiveness enabled,
     * in which case it fetches cost and effectiveness values.
     *
     * @param analysisNode subtree root we would like the EV or cost and effectiveness for
     * @return bound message with EV, if non cost-effectiveness, otherwise with cost and effectiveness values.
     */
    public String getExpectedValueResult(AnalysisNode analysisNode) {
        ITreeCalculationPreferences pref = analysisNode.getTreeDocumentProxy().getPreferences();
        double result;
        String answer;

        // Cost-effectiveness trees report cost and effectiveness instead of a single EV.
        if (!pref.isCE()) {
            result = analysisNode.calcSubtreeEVs(null);

            answer = getSingleResult(analysisNode, result, false);
        }
        else
            answer = getCostEffResult(analysisNode, pref);

        return answer;
    }

    /**
     * Determines the alternate cost and effectiveness report message to be displayed for a cost-effective enabled tree.
     * @param node analysis node of subtree to determine cost and effectiveness values for
     * @param pref tree preferences for formatting cost and effectiveness values, for assumed cost-effectiveness enabled tree
     * @return bound message with node name, cost and effectiveness values of the given subtree root
     */
    private static String getCostEffResult(AnalysisNode node, ITreeCalculationPreferences pref) {
        final Object[] args = new Object[3];

        // This runs the calculation before cost and effectiveness are read from the node cache.
        // The returned value is not needed.
        node.calcSubtreeEVs(null);

        int i = 0;
        args[ i++ ] = StringUtil.nz(node.getLabelTrimmed());
        args[ i++ ] = pref.getNF().formatEV(node.getNodeCache().getCostNow(), true);
        args[ i ] = pref.getNF().formatEV(node.getNodeCache().getEffNow(), true);

        return NLS.bind("At node {0}:\n\tCost = {1}\n\tEff = {2}", args);
    }

    private static String getSingleResult(AnalysisNode analysisNode, double result, boolean isProbabilityChanceNode) {
        ITreeCalculationPreferences pref = analysisNode.getTreeDocumentProxy().getPreferences();
        // The only caller passes false, so probability formatting is never used from this class.
        String formattedResult = isProbabilityChanceNode ? pref.getNF().formatProb(result, true)
                : pref.getNF().formatEV(result, true);
        return NLS.bind("Stored analysis at node {0} = {1}", StringUtil.nz(analysisNode.getLabelTrimmed()),
                formattedResult);
    }

    @Override
    public Queue<IStoredAnalysisLink> getAnalysisChain() { return analysisChain; }

    @Override
    public TreeDocument getTreeDocument() {
        return treeDocument;
    }

    // removes this runner from the registry and clears its queue.
    public void shutdown() {
        // The remove runs inside the assertion's argument, so it happens even when assertions are
        // off. The queue is cleared after that, which also ends any polling in run().
        Assert.isTrue(this == runners.remove(treeDocument));
        analysisChain.clear();
    }

}
