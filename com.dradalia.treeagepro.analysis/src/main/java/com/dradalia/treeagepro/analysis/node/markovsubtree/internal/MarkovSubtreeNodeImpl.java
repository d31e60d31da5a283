/*
 * Analysis-side node for a branch inside a Markov subtree, shared by the summation, terminal and
 * time variants. Its probability, time and optimals caches, its cache index and its document proxy
 * are all reached through the MarkovStateOrTransitionImpl it wraps. Branch probabilities are
 * parsed from the node's probability expression and written into that per-tunnel cache, once per
 * tunnel when tunnels are in use, and siblings and parents later read them back. serialize and
 * deserialize hand the kids to the document's clone-subtree manager, detaching and reattaching
 * their parent links around that call.
 */
package com.dradalia.treeagepro.analysis.node.markovsubtree.internal;

import com.dradalia.model.tree.Probability;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.markov.MarkovState;
import com.dradalia.treeagepro.analysis.markov.MarkovStateOrTransition;
import com.dradalia.treeagepro.analysis.markov.internal.MarkovStateOrTransitionImpl;
import com.dradalia.treeagepro.analysis.markov.internal.MarkovSubtreeOptimalsCache;
import com.dradalia.treeagepro.analysis.node.internal.TreeNodeFacade;
import com.dradalia.treeagepro.analysis.node.markovsubtree.MarkovSubtreeNode;
import com.dradalia.treeagepro.analysis.node.proxy.AnalysisNodeBase;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBag;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBagFactory;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.analysis.util.internal.CheckSums;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.core.util.NodeStrings;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.List;

public abstract class MarkovSubtreeNodeImpl extends AnalysisNodeBase implements MarkovSubtreeNode {
    // this ref is set to null while serialized;
    // it is set again when deserialized
    private IAnalysisNodeProxy parentNodeProxy;

    /**
     * Wrapped state or transition; every cache getter and setter below delegates to it, and
     * getTreeDocumentProxy goes through its Markov root.
     */
    protected MarkovStateOrTransitionImpl markovStateOrTransition;

    MarkovSubtreeNodeImpl(TreeNode treeNode, MarkovStateOrTransition markovStateOrTransition,
                          IAnalysisNodeProxy parentNodeProxy) {
        this.parentNodeProxy = parentNodeProxy;
        // Must be assigned before getTreeDocumentProxy is called a few steps below, since that
        // lookup goes through this field's Markov root.
        this.markovStateOrTransition = (MarkovStateOrTransitionImpl) markovStateOrTransition;
        TreeNodeFacade.create(treeNode, this);

        // The parseable is built with the document's numeric formatting; clearParseTrees rebuilds
        // it the same way.
        probabilityParseable = treeNodeFacade.getProbabilityParseable(getTreeDocumentProxy().getNumericFormatting());
        List modifications = treeNodeFacade.getModifications();
        // A per-thread holder for tracker parseables is created only when the master node carries
        // modifications; otherwise the field is left untouched.
        if (modifications != null && !modifications.isEmpty())
            trackerParseables = new ThreadLocal<>();
    }

    @Override
    public void deserialize() {
        // Parent links of the kids are restored only when the clone-subtree manager reports that
        // it deserialized them; the cast requires every kid to be a MarkovSubtreeNodeImpl.
        if (getTreeDocumentProxy().getGlobals().getCloneSubtreeManager().deserialize(this, kids)) {
            for (IAnalysisNodeProxy kid : kids)
                ((MarkovSubtreeNodeImpl) kid).parentNodeProxy = this;

        }
    }

    @Override
    public void serialize() {
        // Parent links are cut before the kids are handed over, matching the field note that the
        // reference is null while serialized; deserialize sets them again.
        for (IAnalysisNodeProxy kid : kids)
            ((MarkovSubtreeNodeImpl) kid).parentNodeProxy = null;

        // The master tree node's kid list is emptied too, after a null check because
        // getTreeNodeKids may return null.
        if (treeNodeFacade.getTreeNodeKids() != null)
            treeNodeFacade.getTreeNodeKids().clear();

        getTreeDocumentProxy().getGlobals().getCloneSubtreeManager().serialize(this, kids);
    }

    @Override
    public void resetValues() {
        // nothing
    }

    @Override
    public void clearParseTrees() {
        probabilityParseable = treeNodeFacade.getProbabilityParseable(getTreeDocumentProxy().getNumericFormatting());

        // Parse trees of the wrapped state or transition are dropped along with this node's own
        // parseable.
        markovStateOrTransition.clearParseTrees();
    }

    @Override
    public void setParentNode(IAnalysisNodeProxy parentNodeProxy) {
        this.parentNodeProxy = parentNodeProxy;
    }

    @Override
    public IAnalysisNodeProxy getParentNode() {
        return parentNodeProxy;
    }

    @Override
    public TreeDocumentProxy getTreeDocumentProxy() {
        return markovStateOrTransition.getMarkovRoot().getTreeDocumentProxy();
    }

    @Override
    public int getCacheIndex() {
        // The index lives on the wrapped state or transition, so setMarkovSubtreeCacheIndex and
        // this getter share one value.
        return markovStateOrTransition.getMarkovSubtreeCacheIndex();
    }

    public void setMarkovSubtreeCacheIndex(int index) {
        markovStateOrTransition.setMarkovSubtreeCacheIndex(index);
    }

    @Override
    public double getNodeCache(int tunnel) {
        return markovStateOrTransition.getMarkovSubtreeProbCache(tunnel);
    }

    @Override
    public double getNodeCacheNoTunnel() {
        return markovStateOrTransition.getMarkovSubtreeProbCacheNoTunnel();
    }

    public double setNodeCache(int tunnel, double newValue) {
        return markovStateOrTransition.setMarkovSubtreeProbCache(tunnel, newValue);
    }

    public double setNodeCacheNoTunnel(double newValue) {
        return markovStateOrTransition.setMarkovSubtreeProbCacheNoTunnel(newValue);
    }

    @Override
    public MarkovSubtreeOptimalsCache getNodeOptimalsCache(int tunnel) {
        return markovStateOrTransition.getMarkovSubtreeOptimalsCache(tunnel);
    }

    @Override
    public MarkovState getStateAncestor() {
        return markovStateOrTransition.getState();
    }

    @Override
    public boolean needKids() {
        // True only while kids have not been built yet and the master node has children.
        return kids == null && !getTreeNodeMaster().getChildren().isEmpty();
    }

    @Override
    public int checkNodeFunctionCount(boolean summation, int funcCount) {
        return 0;
    }

    @Override
    public void verifySubtree(AnalysisBase.CalcRequirements calcRequirements) {
        // An earlier error stops verification. An empty kid list records a no-branches error but
        // does not return; with oneGenOnly set, recursion into the kids is skipped.
        if (calcRequirements.isError())
            return;
        if (kids.isEmpty())
            CheckSums.errorMsg(calcRequirements, CheckSums.probErr.prob_noBranchesErr, this, 0.);
        if (calcRequirements.getCheckSumsData().oneGenOnly)
            return;
        for (IAnalysisNodeProxy kid : kids) {
            kid.verifySubtree(calcRequirements);
        }
    }

    /**
     * Opens a debug-console context only when calcRequirements is non-null, a parseable exists and
     * parse output goes to debug; it returns the master's Probability or null, and probEndContext
     * does nothing for null, so the two calls stay paired.
     */
    private Probability probStartContext(AnalysisBase.CalcRequirements calcRequirements, ParserBag parserBag) {
        Probability probability = null;
        if (calcRequirements != null && probabilityParseable != null && calcRequirements.isOutputParsingToDebug()) {

            probability = treeNodeFacade.getTreeNodeMaster().getProb();

            if (probability != null) {
                parserBag.getDebugConsole().startContext(probability);
                parserBag.getDebugConsole().titleLine(probability);
            }
        }

        return probability;
    }

    private static void probEndContext(ParserBag parserBag, Probability probability, double ret) {
        if (probability != null) {
            parserBag.getDebugConsole().resultLine(probability, ret);
            parserBag.getDebugConsole().endContext(probability);
        }
    }

    /**
     * With tunnels above 0 the expression is parsed once per tunnel index, with gMarkovTunnel set
     * to that index; each result is cached under its tunnel and the sum is returned, so tunnels =
     * 3 giving 0.1, 0.2 and 0.3 returns 0.6. With tunnels = 0 it is parsed once, cached under the
     * current tunnel, and a negative result not very close to zero sets an error.
     */
    public double calcBranchProb(AnalysisBase.CalcRequirements calcRequirements, int tunnels) {
        int tunnel = calcRequirements.getTreeGlobalsCacheCurrent().getMarkovTunnel();

        ParserBag parserBag = ParserBagFactory.getParserBag(this, calcRequirements,
                NodeStrings.whatString(NodeStrings.PWhat.pwhat_probParse));

        double ret = 0;

        if (tunnels != 0) {
            try {
                for (int tunnelCurrent = 0; tunnelCurrent < tunnels; tunnelCurrent++) {

                    calcRequirements.getTreeGlobalsCacheCurrent().getIdentifierTables().gMarkovTunnel
                            .setValueRawInt(tunnelCurrent);

                    Probability probability = probStartContext(calcRequirements, parserBag);

                    double newRet = parserBag.parseDouble(probabilityParseable);
                    // On a parse error that tunnel's result is returned at once; later tunnels are
                    // neither parsed nor cached.
                    if (parserBag.isError()) {
                        String src = probabilityParseable == null ? "" : probabilityParseable.getValue();
                        parserBag.showError(src);
                        probEndContext(parserBag, probability, newRet);
                        return newRet;
                    }
                    probEndContext(parserBag, probability, newRet);
                    ret += newRet;

                    setNodeCache(tunnelCurrent, newRet);
                }
                return ret;
            } finally {
                // The finally block puts gMarkovTunnel back to 0 on every exit from the loop,
                // including the early error return.
                calcRequirements.getTreeGlobalsCacheCurrent().getIdentifierTables().gMarkovTunnel.setValueRawInt(0); // makes
                // value=0
            }
        }

        Probability probability = probStartContext(calcRequirements, parserBag);

        double newRet = parserBag.parseDouble(probabilityParseable);
        if (parserBag.isError()) {
            String src = probabilityParseable == null ? "" : probabilityParseable.getValue();
            parserBag.showError(src);
            probEndContext(parserBag, probability, newRet);
            return newRet;
        }
        // negative probabilities are an error
        if (newRet < 0 && !MathUtils.veryCloseToZero(newRet)) {
            // The value is still returned after the error is set, and it is not cached.
            calcRequirements.setError("The probability of the node is negative: " + newRet, this);
            probEndContext(parserBag, probability, newRet);
            return newRet;

        }
        probEndContext(parserBag, probability, newRet);
        ret += newRet;

        setNodeCache(tunnel, newRet);

        return ret;
    }

    @Override
    public double evalProb(AnalysisBase.CalcRequirements calcRequirements, boolean forceEval) {
        if (calcRequirements.isError())
            return 0.;

        double val = 0;
        int tunnel = calcRequirements.getTreeGlobalsCacheCurrent().getMarkovTunnel();

        // When calcRequirements asks for the cache, the stored value for the current tunnel is
        // returned without parsing.
        if (calcRequirements.evalProbReturnCache())
            return getNodeCache(tunnel);

        // For a remainder branch each sibling's expression is parsed and subtracted from 1, so
        // siblings parsing to 0.2 and 0.3 leave 0.5. Siblings are found through parentNodeProxy,
        // so the parent link must be set.
        if (probabilityParseable.isProbRemainder()) {
            // remainder: one minus the siblings' probabilities
            val = 1.0;

            for (IAnalysisNodeProxy kid : parentNodeProxy.getKids()) {
                if (this != kid) {
                    ParserBag parserBag = ParserBagFactory.getParserBag(kid, calcRequirements,
                            NodeStrings.whatString(NodeStrings.PWhat.pwhat_probParse));
                    val -= parserBag.parseDouble(kid.getProbabilityParseable());
                    if (parserBag.isError()) {
                        parserBag.showError(kid.getProbabilityParseable().getValue());
                        // Any parse error returns 0 without writing the cache.
                        return 0.;
                    }
                }
            }
        } else {
            ParserBag parserBag = ParserBagFactory.getParserBag(this, calcRequirements,
                    NodeStrings.whatString(NodeStrings.PWhat.pwhat_probParse));
            val = parserBag.parseDouble(probabilityParseable);
            if (parserBag.isError()) {
                parserBag.showError(probabilityParseable.getValue());
                return 0.;
            }
        }
        setNodeCache(tunnel, val);
        return val;
    }

    @Override
    public MarkovStateOrTransitionImpl getMarkovStateOrTransition() {
        return markovStateOrTransition;
    }

    @Override
    public EVStore getExpectedValues() {
        // Expected values come from tunnel 0's optimals cache, first future entry.
        return getNodeOptimalsCache(0).getFutureEVs().get(0);
    }

    @Override
    public double getBranchProbability(int tunnel, int ignored) {
        // The second argument is not used; the value is the per-tunnel cache.
        return getNodeCache(tunnel);
    }

    @Override
    public double getStateProb(int queryIndex, int[] path, MarkovStateOrTransition markovStateOrTransition) {
        // The lookup is delegated to the Markov root with this node's own state or transition, not
        // the argument; negative results are clamped to 0, so -0.02 becomes 0.
        double ret = this.markovStateOrTransition.getMarkovRoot().getStateProb(queryIndex, path,
                this.markovStateOrTransition);
        return ret < 0 ? 0. : ret;
    }

    @Override
    public boolean isNonCoherent(AnalysisBase.CalcRequirements calcRequirements) {
        return false;
    }

    @Override
    public int getTunnelMaxTempStates() {
        return markovStateOrTransition.getTunnelMaxTempStates();
    }
}
