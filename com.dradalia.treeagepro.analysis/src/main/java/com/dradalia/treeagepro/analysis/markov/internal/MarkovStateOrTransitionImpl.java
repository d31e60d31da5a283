package com.dradalia.treeagepro.analysis.markov.internal;

import com.google.common.base.Strings;
import com.dradalia.model.tree.DESJumpTransitionData;
import com.dradalia.model.tree.MarkovAnalysisData;
import com.dradalia.model.tree.MarkovJumpTransitionData;
import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.Parseable;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.markov.MarkovState;
import com.dradalia.treeagepro.analysis.markov.MarkovStateOrTransition;
import com.dradalia.treeagepro.analysis.node.MarkovAnalysisNode;
import com.dradalia.treeagepro.analysis.node.markovsubtree.MarkovSubtreeNode;
import com.dradalia.treeagepro.analysis.node.markovsubtree.internal.MarkovSubtreeNodeImpl;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.parser.internal.ParseableAnalyze;
import com.dradalia.treeagepro.analysis.threads.ThreadLocalData;
import com.dradalia.treeagepro.analysis.threads.ThreadLocalStorage;
import com.dradalia.treeagepro.core.analysis.ITreeNodeProxy;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;

public abstract class MarkovStateOrTransitionImpl implements
		MarkovStateOrTransition {
	private int markovSubtreeCacheIndex;
	private final MarkovStateImpl state;
	private MarkovSubtreeNodeImpl markovProxy;
	protected MarkovStructuralUtil.TunnelBindType tunnelBind = MarkovStructuralUtil.TunnelBindType.tbind_normal;

	protected MarkovStateOrTransitionImpl(final MarkovState state) {
		this.state = (MarkovStateImpl) state;

	}

	/**
	 * The caches are kept per thread and per tree document, so the same index in two analysis
	 * threads refers to separate storage. This needs the subtree proxy to be set first.
	 */
	protected ThreadLocalData getThreadData() {
		return (ThreadLocalData) ThreadLocalStorage.getData(getMarkovProxy()
				.getTreeDocumentProxy());
	}

	/**
	 * This is called by the analysis thread to assign every
	 * markovSubtreeNodeProxy an index into a list that stores the cache
	 * information. Called before calculations begin.
	 */
	public void setMarkovSubtreeCacheIndex(final int index) {
		// Must be assigned before any cache getter or setter runs, since all of them offset from
		// this index.
		markovSubtreeCacheIndex = index;
	}

	@Override
	public int getMarkovSubtreeCacheIndex() {
		return markovSubtreeCacheIndex;
	}

	/**
	 * Get the stored probability for this branch.
	 * 
	 * @param angle
	 *            the tunneling angle (e.g. 0, -1, +1)
	 * @return the stored value. The semantics of this value will be determined
	 *         by the type of the branch. If it is a tunnel parent, the
	 *         probability is for one tunnelling loop; if it is a tunnel entry
	 *         node the value is for the single-path of the entire tunnel.
	 */
	@Override
	public double getMarkovSubtreeProbCache(final int angle) {
		// Neighbouring tunnel angles use neighbouring slots. With index 5, angle -1 reads slot 4
		// and angle +1 reads slot 6, so slots on both sides of the index must belong to this node.
		return getThreadData().getMarkovSubtreeProbCacheList().get(
				markovSubtreeCacheIndex + angle);
	}

	// does not apply to ancestors of tunnels (should be faster; won't
	// attempt to push values from other tunnel angles
	@Override
	public double getMarkovSubtreeProbCacheNoTunnel() {
		return getThreadData().getMarkovSubtreeProbCacheList().get(
				markovSubtreeCacheIndex);
	}

	public double getMarkovSubtreeTimeCache() {
		return getThreadData().getMarkovSubtreeTimeCacheList().get(
				markovSubtreeCacheIndex);
	}

	public MarkovSubtreeOptimalsCache getMarkovSubtreeOptimalsCache(
			final int angle) {
		return getThreadData().getMarkovSubtreeOptimalsCacheList()[markovSubtreeCacheIndex
				+ angle];
	}

	public MarkovSubtreeOptimalsCache getMarkovSubtreeOptimalsCacheNoTunnel() {
		return getThreadData().getMarkovSubtreeOptimalsCacheList()[markovSubtreeCacheIndex];
	}

	/**
	 * Store the passed value for future retrieval; return the value that was
	 * passed in.
	 * 
	 * @param angle
	 *            the tunneling angle (e.g. 0, -1, +1)
	 * @param value
	 *            the value to store
	 * @return the value that was passed in
	 */
	public double setMarkovSubtreeProbCache(final int angle,
			final double value) {
		getThreadData().getMarkovSubtreeProbCacheList().put(
				markovSubtreeCacheIndex + angle, value);

		// Returning the stored value lets a caller compute, cache and return a result in one
		// expression.
		return value;
	}

	// does not apply to ancestors of tunnels (should be faster; won't
	// attempt to push values from other tunnel angles
	public double setMarkovSubtreeProbCacheNoTunnel(final double value) {
		getThreadData().getMarkovSubtreeProbCacheList().put(
				markovSubtreeCacheIndex, value);

		return value;
	}

	public double setMarkovSubtreeTimeCache(final double value) {
		getThreadData().getMarkovSubtreeTimeCacheList().put(
				markovSubtreeCacheIndex, value);
		return value;
	}

	public void setMarkovSubtreeNodeProxy(final MarkovSubtreeNode proxy) {
		markovProxy = (MarkovSubtreeNodeImpl) proxy;
	}

	public final MarkovSubtreeNodeImpl getMarkovProxy() {
		return markovProxy;
	}

	public final ITreeNodeProxy getTreeNode() {
		return markovProxy.getTreeNodeFacade();
	}

	public boolean isMarkovState() {
		return false;
	}

	public boolean isEntryState() {
		if (markovProxy.getSubtype() == NodeSubtype.ENTRY_NODE)
			return true;
		return false;
	}

	public int getTunnelMaxTempStates() {
		return state != null ? state.getTunnelMaxTempStates() : 0;
	}

	protected void setTunnelBindType(
			final MarkovStructuralUtil.TunnelBindType type) {
		// A type with a higher ordinal than the current one replaces it, and a lower one is
		// ignored. Any type at or below tbind_normal always overwrites, so passing it resets the
		// binding.
		if ((type.ordinal() > tunnelBind.ordinal())
				|| (type.ordinal() <= MarkovStructuralUtil.TunnelBindType.tbind_normal
						.ordinal()))
			tunnelBind = type;
	}

	// overloaded by MarkovState
	@Override
	public abstract double markovCumProb(AnalysisBase.CalcRequirements req);

	public int renewJumps(MarkovState parent,
			AnalysisBase.CalcRequirements req) {
		return 1;
	}

	public void resetOneTunnelJump(Object me) {
	}

	public void setUpTransitionNodes(MarkovAnalysisNode mktree) {
	}

	/**
	 * Nodes that are not jump nodes throw here, so checkStructure only calls this for terminal
	 * nodes that have an owning state.
	 */
	MarkovJumpCache getMarkovJumpCache() {
		throw new UnsupportedOperationException("Not a jump node");
	}

	/**
	 * A null state is taken to mean this object is itself a MarkovState.
	 */
	protected MarkovStateOrTransition getParentState() {
		// return parent of a transition, or self if state
		return state == null ? (MarkovState) this : state;
	}

	public final IAnalysisNodeProxy getParent() {
		return markovProxy.getParentNode();
	}

	public void pushJumpProb(AnalysisBase.CalcRequirements req,
			boolean isOtherContextJump, double prob) {
	}

	public MarkovAnalysisNode getMarkovRoot() {
		return state.getMarkovRoot();
	}

	public final MarkovStateImpl getState() {
		return state;
	}

	ParseableAnalyze getMarkovReward(MarkovState.MarkovStateRewardType type,
			int stageNum) {
		throw new UnsupportedOperationException();
	}

	public void clearParseTrees() {

	}

	public void resetJumps(int context) {
	}

	public void resetCache() {
	}

	/**
	 * Only the first matching condition in the else-if chain is recorded, so the order of the
	 * checks decides which error is reported.
	 */
	public final boolean checkStructure(
			MarkovStructuralChecks.CheckMarkovStruct param) {
		// stop after first error
		if (param.getErrIndex().ordinal() > 0)
			return false;

		// badNode is set before checking, so if an error is recorded here it points at this node.
		param.badNode = this;
		NodeType ty = markovProxy.getType();
		if (ty == NodeType.DECISION_NODE)
			param.setMDP(true);
		// A childless non-terminal node is reported as a suppressed clone jump when it is a clone
		// root, and as leading nowhere otherwise.
		if ((ty != NodeType.TERMINAL_NODE) && (markovProxy.getKids().isEmpty())) {
			// node with no children, not terminal
			if (SemanticUtil.isCloneRoot(markovProxy.getTreeNodeMaster()))
				param.setErrIndex(MarkovStructuralChecks.MarkovStructureError.me_suppressedCloneJump);
			else
				param.setErrIndex(MarkovStructuralChecks.MarkovStructureError.me_stateLeadsNowhere);
		} else if (ty == NodeType.MARKOV_NODE) {
			// sanity check
			param.setErrIndex(MarkovStructuralChecks.MarkovStructureError.me_decisNodesNotAllowed);
		} else if ((isMarkovState())
				&& (!isEntryState())
				// not first state
				&& (isProbEmpty()))
			// missing probability
			param.setErrIndex(MarkovStructuralChecks.MarkovStructureError.me_emptyInitialProb);
		else if ((ty == NodeType.TERMINAL_NODE) && (getState() != null)
				&& (getMarkovJumpCache().getMarkovJumpIndex(0) == 0)) {

			String jump;
			final MarkovAnalysisData mkdata = getTreeNode()
					.getTreeNodeMaster().getMarkovData();
			// Any data that is not Markov jump data is treated as DES jump data.
			if (mkdata instanceof MarkovJumpTransitionData)
				jump = Strings
						.nullToEmpty(((MarkovJumpTransitionData) mkdata)
								.getMarkovJumpStateTrimmed());
			else
				jump = Strings.nullToEmpty(((DESJumpTransitionData) mkdata)
						.getDESJumpStateTrimmed());

			// A jump text starting with '=' is reported as a tunnel bind state error before any
			// bind conflict is considered.
			if ((!jump.isEmpty()) && (jump.charAt(0) == '='))
				param.setErrIndex(MarkovStructuralChecks.MarkovStructureError.me_tunnelBindState);
			else if (tunnelBind == MarkovStructuralUtil.TunnelBindType.tbind_bad) {
				param.setErrIndex(MarkovStructuralChecks.MarkovStructureError.me_tunnelBindConflict);
			} else
				param.setErrIndex(MarkovStructuralChecks.MarkovStructureError.me_unresolvedStateJump);
		}
		// Returns true only when no error has been recorded, including errors left from earlier
		// nodes.
		return (param.getErrIndex() == MarkovStructuralChecks.MarkovStructureError.me_noError);
	}

	private boolean isProbEmpty() {
		// does the underying NodeBranch prob field have no text?
		final Parseable probMaster = getMarkovProxy().getTreeNodeMaster()
				.getProb();
		// Both a missing prob and prob text that is empty count as empty.
		if ((probMaster != null) && (!probMaster.getValue().isEmpty()))
			return false;
		return true;
	}
}
