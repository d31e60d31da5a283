/*
 * Markov subtree node whose branch is chosen by time rather than by probability: each kid's
 * expression is parsed as a time, and the kid with the smallest time gets probability 1 in its
 * per-tunnel cache while the rest get 0. The chosen time is kept in the wrapped state or
 * transition's time cache. Verification performs this choice and records a probability sum of 1.
 * It then descends only into kids whose cached probability reaches the minimum state probability,
 * unless an extended report is requested.
 */
package com.dradalia.treeagepro.analysis.node.markovsubtree.internal;

import com.google.common.collect.Iterables;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.l10n.Messages;
import com.dradalia.treeagepro.analysis.markov.MarkovStateOrTransition;
import com.dradalia.treeagepro.analysis.node.markovsubtree.MarkovSubtreeNode;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBag;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBagFactory;
import com.dradalia.treeagepro.core.util.NodeStrings;

import org.eclipse.osgi.util.NLS;

public class TimeSubtreeNode extends MarkovSubtreeNodeImpl {

    public TimeSubtreeNode(TreeNode treeNode, MarkovStateOrTransition markovStateOrTransition,
                           IAnalysisNodeProxy parentNodeProxy) {
        super(treeNode, markovStateOrTransition, parentNodeProxy);
    }

    // picks the kid with the smallest time; it alone gets probability 1
    private MarkovSubtreeNode doTimeChoice(AnalysisBase.CalcRequirements calcRequirements) {

        int randomTunnel = calcRequirements.getTreeGlobalsCacheCurrent().getMarkovTunnel();

        double minTime = Double.MAX_VALUE;

        MarkovSubtreeNodeImpl winningMarkovSubtreeNode = null;

        // Only kids that are MarkovSubtreeNodeImpl take part; the filter skips any others.
        for (MarkovSubtreeNodeImpl kid : Iterables.filter(getKids(), MarkovSubtreeNodeImpl.class)) {
            // Each kid's cache for the current tunnel is zeroed before its time is parsed, so
            // losers end at 0; on an error return, kids after the failing one keep their previous
            // values.
            kid.setNodeCache(randomTunnel, 0.);

            if (kid.getProbabilityParseable() == null) {
                errorAbsentTimeExpression(calcRequirements, kid);
                return kid;
            }
            ParserBag parserBag = ParserBagFactory.getParserBag(kid, calcRequirements,
                    NodeStrings.whatString(NodeStrings.PWhat.pwhat_timeParse));
            double time = parserBag.parseDouble(kid.getProbabilityParseable());
            if (parserBag.isError()) {
                parserBag.showError(kid.getProbabilityParseable().getValue());
                return kid;
            }
            // A strict comparison keeps the first kid among equal times: times 5, 2, 2 pick the
            // second kid, with minTime 2.
            if (time < minTime) {
                winningMarkovSubtreeNode = kid;
                minTime = (time);
            }
        }
        // Negative minimum times are stored as 0, so -3 becomes 0; if no kid parsed below
        // Double.MAX_VALUE, that value is stored.
        setTimeCache(Math.max(0., minTime));
        // Null when there are no kids, or when no parsed time was below Double.MAX_VALUE.
        if (winningMarkovSubtreeNode != null)
            winningMarkovSubtreeNode.setNodeCache(randomTunnel, 1.);

        return winningMarkovSubtreeNode;
    }

    private static void errorAbsentTimeExpression(AnalysisBase.CalcRequirements calcRequirements,
                                                  MarkovSubtreeNodeImpl node) {
        TreeNode treeNode = node.getTreeNodeMaster();
        // The message names the kid by its trimmed label, or by its name ID when the label is
        // empty.
        calcRequirements.setError(NLS.bind(Messages.absent_time_expression,
                        treeNode.getLabelTrimmed().isEmpty() ? node.getTreeNodeMaster().getNameID()
                                : node.getTreeNodeMaster().getLabelTrimmed()),
                node.getTreeNodeMaster());

    }

    public double getTimeCache() {
        return markovStateOrTransition.getMarkovSubtreeTimeCache();
    }

    private double setTimeCache(double newValue) {
        return markovStateOrTransition.setMarkovSubtreeTimeCache(newValue);
    }

    @Override
    public void verifySubtree(AnalysisBase.CalcRequirements calcRequirements) {
        if (calcRequirements.isError())
            return;

        doTimeChoice(calcRequirements);

        // The sum is exactly 1 because the winner holds 1 and every other kid holds 0.
        if (!calcRequirements.isError())
            calcRequirements.setProbSum(1.);

        if (!calcRequirements.getCheckSumsData().oneGenOnly) {
            double stateMarkovProbMin = calcRequirements.getMarkovInfoData().markovStateProbMin();
            for (IAnalysisNodeProxy kid : getKids()) {
                MarkovSubtreeNode markovSubtreeChild = (MarkovSubtreeNode) kid;
                int tunnel = calcRequirements.getTreeGlobalsCacheCurrent().getMarkovTunnel();

                // With a minimum above 0 and at most 1, only the winning kid passes this test,
                // since losers hold 0; an extended report visits every kid.
                if (calcRequirements.getMarkovInfoData().extendedReport
                        || markovSubtreeChild.getNodeCache(tunnel) >= stateMarkovProbMin)
                    kid.verifySubtree(calcRequirements);
            }
        }
    }

}
