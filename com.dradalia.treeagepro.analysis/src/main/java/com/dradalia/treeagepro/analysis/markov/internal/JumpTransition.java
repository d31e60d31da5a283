/*
 * Holds a Markov transition's jump target: the target name, whether it names a tunnel binding
 * variable, a cache of jump indexes, and the resolved target state. The expected order is as
 * follows. resetCache creates and sizes the cache. renewJumps resolves the name to an absolute
 * state index and stores it in slot 0. setUpTransitionNodes turns that index into a state from the
 * parent's list. getJumpToTunnelIndex then picks the tunnel state to enter. Passing a null parent
 * to setUpTransitionNodes tears all of this down.
 */
package com.dradalia.treeagepro.analysis.markov.internal;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.markov.MarkovState;
import com.dradalia.treeagepro.analysis.markov.MarkovStateOrTransition;
import com.dradalia.treeagepro.analysis.node.MarkovAnalysisNode;
import com.dradalia.treeagepro.analysis.node.internal.TreeNodeFacade;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBag;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBagFactory;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;
import com.dradalia.treeagepro.util.WrappedException;

import java.io.Serializable;

final class JumpTransition implements Serializable {

    /**
     * Null until resetCache runs; resetJumps, renewJumps, setUpTransitionNodes and
     * getJumpToTunnelIndex dereference it without checking.
     */
    private MarkovJumpCache markovJumpCache;
    // this variable also used for caching, even though it has nothing to do with markovJumpIndex
    private MarkovState jumpNode;
    private String jumpTo;
    /**
     * Computed only from the constructor's string; renewJumps replaces jumpTo but does not
     * recompute this flag.
     */
    private final boolean jumpToBinding;

    JumpTransition(String jumpTo) {
        // jumpTo must be non-null, since isEmpty is called on it directly.
        this.jumpTo = jumpTo;
        // a leading '=' marks a tunnel binding variable
        jumpToBinding = !jumpTo.isEmpty() &&
                            jumpTo.charAt(0) == '=';

    }

    void resetCache(final MarkovState markovstate) {
        // The cache is sized by the owning state's maximum number of tunnel temp states and is
        // reused across calls.
        final int tunnelMaxTempStates = markovstate.getTunnelMaxTempStates();
        if(markovJumpCache == null) {
            markovJumpCache = new MarkovJumpCache();
        }
        markovJumpCache.resetMarkovJumpIndex(tunnelMaxTempStates);
    }

    /*
         * reset the jump indexes
         */
    void resetJumps(final int maxStates) {
        // Slot i gets -(i+2), meaning "go to tunnel state i+1". With maxStates 3, the slots are
        // -2, -3, -3, so each state advances one step and the last state stays put.
        for(int i = 0; i < maxStates - 1; i++) {
            markovJumpCache.setMarkovJumpIndex(i, -(i + 2));
        }
        // last tunnel state; 0 for a 1 state tunnel node
        markovJumpCache.setMarkovJumpIndex(maxStates - 1, maxStates > 1 ? -maxStates : 0);
    }

    MarkovState getJumpNode() {
        return jumpNode;
    }

    boolean hasJumpToBinding() {
        return jumpToBinding;
    }

    int renewJumps(MarkovStateOrTransitionImpl markov, final String jumpTo,
                           final AnalysisBase.CalcRequirements requirements) {
        this.jumpTo = jumpTo;
        // Assumes the transition's tree node is a TreeNodeFacade.
        final TreeNodeFacade img = (TreeNodeFacade) markov.getTreeNode();
        final IAnalysisNodeProxy nodeProxy = img.getTreeNodeProxy();

        // A DES transition clears its own cache before its jump indexes are rebuilt.
        if(markov instanceof DESTransition) {
            markov.resetCache();
        }
        markov.setTunnelBindType(MarkovStructuralUtil.TunnelBindType.tbind_normal);

        // This fills slot 0 with its default, which is then overwritten below once the name
        // resolves.
        resetJumps(markov.getTunnelMaxTempStates());

        // The resolved index is 1-based, and 0 means the name matched no state.
        final int jumpToNodeAbsoluteIndex = MarkovStructuralUtil.getStateIndexFromName(img, this.jumpTo, false);
        if(jumpToNodeAbsoluteIndex == 0) {
            final StringBuilder sb = new StringBuilder();
            sb.append("Unable to set jump state \"").append(this.jumpTo).append("\" for: ").
                    append(TreeNodeProxyUtilities.getEventPlusNodeID(markov.getMarkovProxy()));
            TreeNodeProxyUtilities.appendClonePath(sb, nodeProxy);
            // The error is recorded on the requirements before throwing, so the exception carries
            // the same error data.
            requirements.setError(sb.toString(), nodeProxy);
            throw new WrappedException.WrappedNodeException(null, requirements.getErrorData());
        }

        markovJumpCache.setMarkovJumpIndex(0, jumpToNodeAbsoluteIndex);
        return jumpToNodeAbsoluteIndex;
    }

    void setUpTransitionNodes(final MarkovStateOrTransitionImpl impl,
                              final MarkovAnalysisNode markovParent) {
        if(markovParent == null) {
            tearDownTransitionNodes(impl);
            return;
        }

        // A positive slot 0 is a 1-based index into the parent's states. A non-positive value
        // leaves jumpNode as it was, which serves as the cached target.
        final int jumpToNodeTempIndex = markovJumpCache.getMarkovJumpIndex(0);
        if(jumpToNodeTempIndex > 0) {
            // jumpTo points to a Markov state
            jumpNode = markovParent.getStates().get(jumpToNodeTempIndex - 1);
        }
    }

    private void tearDownTransitionNodes(final MarkovStateOrTransitionImpl impl) {
        jumpNode = null;
        impl.setTunnelBindType(MarkovStructuralUtil.TunnelBindType.tbind_normal);
        markovJumpCache = null;
    }

    // returns 0-based tunnel state index
    int getJumpToTunnelIndex(final MarkovStateOrTransition impl,
                             final AnalysisBase.CalcRequirements requirements,
                             final int startState) {

        int index = 0;
        // Requires setUpTransitionNodes to have set jumpNode. The result stays 0 unless slot 0 is
        // non-positive and the target has more than one tunnel state.
        final int jumpToNodeTempIndex = markovJumpCache.markovJumpIndex[0];
        final int nMaxTunnelStates = jumpNode.getTunnelMaxTempStates();
        if(jumpToNodeTempIndex <= 0 && nMaxTunnelStates > 1) {
            if(jumpToNodeTempIndex < 0) {    // -2, -3...
                // Decodes the negative encoding from resetJumps: a slot value of -3 gives tunnel
                // index 2.
                index = -markovJumpCache.markovJumpIndex[startState] - 1;
            } else
            {
                if(jumpToNodeTempIndex == 0) {
                    if(markovJumpCache.jumpVariable == null)  // treat a missing binding variable as an empty string
                    {
                        markovJumpCache.jumpVariable = "";
                    }
                    final ParserBag parserBag = ParserBagFactory.getParserBag(impl.getMarkovProxy(), requirements, "tunnel binding variable");
                    final double value = parserBag.parseDouble(markovJumpCache.jumpVariable);
                    // If the binding variable fails to parse, the first tunnel state, index 0, is
                    // used.
                    if(parserBag.showError(markovJumpCache.jumpVariable)) {
                        // just pick the first state
                        return index;
                    }
                    // The value is capped at the tunnel count, truncated, converted to 0-based and
                    // floored at 0. With 3 states: 5 gives 2, 2.7 gives 1, and 0 gives 0.
                    index = Math.max((value > nMaxTunnelStates ? nMaxTunnelStates : (int) value) - 1, 0); //1 based==>0 based
                }
            }
        }
        return index;
    }

    MarkovJumpCache getMarkovJumpCache() {
        return markovJumpCache;
    }

    String getJumpTo() {
        // Returns an empty string in place of null.
        return jumpTo == null ? "" : jumpTo;
    }
}
