/*
 * Represents one child state of a Markov node: its index among its siblings, its model data,
 * whether it is absorbing (a terminal node) and how many tunnel slots it has. Per-thread cache
 * objects live in an array reached through getThreadData. Each state reads a run starting at
 * markovStateCacheIndex, with slot i for tunnel i, and collapseTunnels sums the tunnel slots into
 * the slot just past them. Reward expressions are looked up by payoff set and reward type in the
 * state's reward list, with a zero default. Static helpers build and strip tunnel-suffixed names
 * and relink states after deserialization.
 */
package com.dradalia.treeagepro.analysis.markov.internal;

import com.dradalia.model.tree.MarkovAnalysisData;
import com.dradalia.model.tree.MarkovNonAbsorbingStateData;
import com.dradalia.model.tree.MarkovStateData;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.Parseable;
import com.dradalia.model.tree.StateRewards;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.markov.MarkovState;
import com.dradalia.treeagepro.analysis.markov.MarkovStateCache;
import com.dradalia.treeagepro.analysis.node.MarkovAnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.parser.internal.ParseableAnalyze;
import com.dradalia.treeagepro.analysis.util.internal.AnalysisUtilities;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.util.DoubleRef;

import org.eclipse.emf.common.util.EList;

public class MarkovStateImpl extends MarkovStateOrTransitionImpl implements MarkovState
{
    private final Integer stateIndex;
    private MarkovAnalysisNode markovNode;
    /**
     * This is the start offset of this state's slots in the thread's cache array;
     * setMarkovStateCacheIndex must set it before any cache getter is used.
     */
    private int markovStateCacheIndex;
    protected MarkovAnalysisData stateData;
    private final boolean isAbsorbingState;
    /**
     * Always at least 1, and exactly 1 for absorbing states.
     */
    private final int tunnelMax;

    private static final String baseMarkovTunnelStr = "_Tun_";
    private static final int tunnelAdjust = 1;

    /**
     * After deserialization, pairs the root's states in order with the master node's children, or
     * the clone master's children when the master has none. It then restores each state's root
     * pointer and model data and re-parents the root's kids. States and children must be in the
     * same order, with at least as many children as states.
     */
    static public void rebuildDeserializedTree(MarkovAnalysisNode root)
    {
        TreeNode parent = root.getTreeNodeMaster();
        EList<TreeNode> parentConnectorVector = parent.getChildren();
        if (parentConnectorVector.isEmpty())
            parentConnectorVector = parent.getCloneMaster().getChildren();
        int connectorIndex = 0;
        for (MarkovState state : root.getStates())
        {
            MarkovStateImpl stateNode = (MarkovStateImpl)state;
            TreeNode childNode = parentConnectorVector.get(connectorIndex++);
            stateNode.markovNode = root;
            stateNode.stateData = childNode.getMarkovData();
        }

        for (IAnalysisNodeProxy atn : root.getKids())
            atn.setParentNode(root);
    }

    public MarkovStateImpl(TreeNode stateConnector, MarkovAnalysisNode markovRoot)
    {
        super(null);
        markovNode = markovRoot;
        // This is the connector's position among its parent's children; rebuildDeserializedTree
        // depends on the same ordering.
        stateIndex = stateConnector.getParent().getChildren().indexOf(stateConnector);
        stateData = stateConnector.getMarkovData();
        isAbsorbingState = (stateConnector.getNodeType() == NodeType.TERMINAL_NODE);
        // Non-absorbing states read the configured tunnel count, raised to at least 1; for
        // example, a configured 0 gives 1.
        tunnelMax = (isAbsorbingState) ? 1 :  Math.max(1, ((MarkovNonAbsorbingStateData)stateData).getTunnelMaxTempStates());
    }

    @Override
    public int getTunnelMaxTempStates()
    {
        return tunnelMax;
    }

    @Override
    public Integer getStateIndex()
    {
        return stateIndex;
    }

    @Override
    public MarkovAnalysisNode getMarkovRoot()
    {
        return markovNode;
    }

    @Override
    public boolean isMarkovState()
    {
        return true;
    }

    public void setMarkovStateCacheIndex(int markovStateCacheIndex)
    {
        this.markovStateCacheIndex = markovStateCacheIndex;
    }

    @Override
    public MarkovStateCache getMarkovStateCache(int tunnelIndex)
    {
        // For example, a cache index of 10 with tunnel 2 reads array element 12.
        return getThreadData().getMarkovStateCacheList()[markovStateCacheIndex + tunnelIndex];
    }

    @Override
    public MarkovStateCache getMarkovStateCacheNoTunnel()
    {
        return getThreadData().getMarkovStateCacheList()[markovStateCacheIndex];
    }

    @Override
    public boolean isTempStatesCalcInitialProbs()
    {
        if (isAbsorbingState)
            return false;

        MarkovNonAbsorbingStateData data = (MarkovNonAbsorbingStateData) stateData;
        return data.isTempStatesCalcInitialProbs();
    }

    /**
     * Uses the first reward entry whose set equals categoryNumber. Startup DES rewards wrap the
     * Parseable itself; other types wrap its text value, or an empty string when that typed entry
     * is null. With no matching set, the shared zero reward is returned.
     */
    private ParseableAnalyze getRewardParseable(int categoryNumber, MarkovStateRewardType type)
    {
        MarkovStateData data = (MarkovStateData)stateData;
        for (StateRewards rewards : data.getRewards())
        {
            int indexCardinal = rewards.getSet();
            if (indexCardinal != categoryNumber)
                continue;

            Parseable parseable = getRewardByType(rewards, type);

            NumericFormatting numericFormatting = getMarkovProxy().getTreeDocumentProxy().getNumericFormatting();
            if (type == MarkovStateRewardType.STARTUP_DES_REWARD)
                return ParseableAnalyze.getInstance(parseable, numericFormatting);
            else
            {
                String value = (parseable == null) ? "" : parseable.getValue();
                return ParseableAnalyze.getInstance(value, numericFormatting);
            }
        }

        return MarkovAnalysisUtil.DEFAULT_ZERO_REWARD;
    }

    private static Parseable getRewardByType(StateRewards rewards, MarkovState.MarkovStateRewardType type)
    {
        return switch (type)
        {
        case INITIAL_REWARD -> rewards.getInit();
        case FINAL_REWARD -> rewards.getFinal();
        case INCREMENTAL_REWARD -> rewards.getIncr();
        case TIME_REWARD -> rewards.getRate();
        case STARTUP_DES_REWARD -> rewards.getStartup();
        case STARTUP_WCC_REWARD -> rewards.getStartup();
        case EVENT_REWARD -> rewards.getFixed();
        case CYCLE_REWARD -> rewards.getRate();
        // Any type not listed above throws MatchException.
        default -> throw new MatchException(null, null);
        };
    }

    @Override
    ParseableAnalyze getMarkovReward(MarkovStateRewardType type, int payoffSet)
    {
        // A negative payoff set selects the document's simple payoff preference.
        if (payoffSet < 0)
        {
            payoffSet = getMarkovProxy().getTreeDocumentProxy().getPreferences().simplePayoff();
        }

        return getRewardParseable(payoffSet, type);
    }

    double calcOneMultiAttributeReward(AnalysisBase.CalcRequirements requirements, MarkovStateRewardType type, EVStore totalReward, EVStore normalizeReward, DoubleRef currentAmt)
    {
        // The callback receives a payoff set number and evaluates this state's reward of the given
        // type for that set; combining the results is left to calculatePayoffs.
        return AnalysisUtilities.calculatePayoffs(requirements, totalReward, normalizeReward, false, currentAmt, setReward ->
        {
            ParseableAnalyze parseable = getMarkovReward(type, setReward);
            return MarkovAnalysisUtil.calcOneMarkovReward(this, requirements, parseable, setReward, type, currentAmt);
        });
    }

    @Override
    public double markovCumProb(AnalysisBase.CalcRequirements requirements)
    {
        // A state contributes no transition probability of its own, so this is always 0.
        return 0.;
    }

    /**
     * Tunnel names are 1-based: makeTunnelName("Sick", 0) gives "Sick_Tun_1".
     */
    public static String makeTunnelName(String tunnelBaseName, int index)
    {
        return tunnelBaseName + baseMarkovTunnelStr + (index + tunnelAdjust);
    }

    public static String unMakeTunnelName(String tunnel)
    {
        // Cuts at the first _Tun_ marker, so "Sick_Tun_1" gives "Sick"; names without the marker
        // come back unchanged.
        int pos = tunnel.indexOf(baseMarkovTunnelStr);
        if (pos > -1)
            tunnel = tunnel.substring(0, pos);
        return tunnel;
    }

  /**
   * Is this an absorbing state
   *
   * @return
   *         true if absorbing
   */
    @Override
    public boolean isAbsorbingState()
    {
        return isAbsorbingState;
    }

    // bubble up probs and ev
    public void collapseTunnels()
    {
        // A state with a single tunnel slot has nothing to collapse.
        int numTunnels = getTunnelMaxTempStates();
        if (numTunnels > 1)
        {

            // The summary slot sits just after the tunnel slots; for example, with 3 tunnels it is
            // offset 3 and slots 0 to 2 feed it.
            MarkovStateCache tunnelState = getMarkovStateCache(numTunnels);
            for (int ii = 0; ii < numTunnels; ii++)
            {
                MarkovStateCache loopTunnel = getMarkovStateCache(ii);
                // Only total rewards and last-stage probabilities are summed, and they are added
                // to the summary slot's existing values rather than replacing them.
                tunnelState.totalRwd.incr(loopTunnel.totalRwd);
                tunnelState.setLastStageProb(tunnelState.getLastStageProb() + loopTunnel.getLastStageProb());
            }
        }
    }


    @Override
    public void pushJumpProb(AnalysisBase.CalcRequirements requirements, boolean isTunnel, double minProbToCalc)
    {
        // Adds slot 0's last-stage probability to its own accumulated probability; the tunnel flag
        // and threshold are not read here.
        MarkovStateCache nonTunnel = getMarkovStateCache(0);
        nonTunnel.setAccumProb(nonTunnel.getAccumProb() + nonTunnel.getLastStageProb());
    }

    public void setMarkovNode(MarkovAnalysisNode markovNode)
    {
        this.markovNode = markovNode;
    }

}
