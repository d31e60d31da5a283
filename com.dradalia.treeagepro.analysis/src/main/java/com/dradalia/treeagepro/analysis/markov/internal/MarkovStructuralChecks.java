/*
 * Prepares and releases the runtime structure of one Markov analysis node. Setup checks state
 * labels and subtree structure, renews jumps, wires transition nodes to the Markov node and
 * expands tunnel states. The node's init status is kept on the node as an ordinal of markovInit.
 * initMarkovMain runs these steps in order under a lock on the node, and doneMarkov reverses them.
 * Each per-state walk is a callback given to ForAllTreeNodeProxies.run, which continues while the
 * callback's keepGoing returns true.
 */
package com.dradalia.treeagepro.analysis.markov.internal;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.AnalysisBase.CalcRequirements;
import com.dradalia.treeagepro.analysis.markov.MarkovState;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.DESAnalysisNode;
import com.dradalia.treeagepro.analysis.node.MarkovAnalysisNode;
import com.dradalia.treeagepro.analysis.node.internal.TreeNodeFacade;
import com.dradalia.treeagepro.analysis.node.markovsubtree.MarkovSubtreeNode;
import com.dradalia.treeagepro.analysis.util.internal.ForAllTreeNodeProxies;
import com.dradalia.treeagepro.core.analysis.ITreeNodeProxy;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;

import java.util.ArrayList;
import java.util.List;

public class MarkovStructuralChecks {

	/**
	 * Stored on the node by ordinal (initedByMonte 0, notInited 1, initedNormally 2, fakeMonte 3),
	 * so reordering the constants changes what stored values mean.
	 */
	public enum markovInit { initedByMonte, notInited, initedNormally, fakeMonte }

	final MarkovAnalysisNode markovNode;

	/**
	 * Written by setMDP and by CheckMarkovStruct.setMDP; checkStates resets it to false on every
	 * structure check.
	 */
	private boolean isMDP;

	public MarkovStructuralChecks(final TreeNodeFacade markovProxy) {
		// The facade's proxy must be a MarkovAnalysisNode or this cast throws ClassCastException.
		this((MarkovAnalysisNode) markovProxy.getTreeNodeProxy());
	}
	
	public MarkovStructuralChecks(final MarkovAnalysisNode mp) {
		markovNode = mp;
	}

	/**
	 * Returns true if the node already counts as initialized or if every setup step succeeds. On
	 * failure it tears down a normal init, records an error and throws unless an error was already
	 * recorded. Example: with byMC and isFake false and status notInited, the target is 1, the
	 * node is marked initedNormally and the setup steps run.
	 */
	public boolean initMarkovMain(final CalcRequirements cr, final boolean byMC, final boolean isFake) {
		// Unlocked fast exit: a fake status always returns at once, and a Monte Carlo status does
		// so for non-MC callers.
		if ((!byMC && markovNode.getMarkovInitCt() == markovInit.initedByMonte.ordinal())
				|| (markovNode.getMarkovInitCt() == markovInit.fakeMonte.ordinal())) {
			return true;
		}

		// Concurrent callers on the same node serialize here, so setup runs once per status
		// change.
		synchronized (markovNode) {
			// re-check now that we hold the lock
			if ((!byMC && markovNode.getMarkovInitCt() == markovInit.initedByMonte.ordinal())
					|| (markovNode.getMarkovInitCt() == markovInit.fakeMonte.ordinal())) {
				return true;
			}

			// Monte Carlo and fake states are stored only once setup has run.
			final int targetInitCt = byMC ? markovInit.initedByMonte.ordinal()
					: (isFake ? markovInit.fakeMonte.ordinal() : markovNode.getMarkovInitCt());

			try {
			// Setup is skipped when the target is initedNormally; control then falls to the
			// failure path below.
			if (targetInitCt != markovInit.initedNormally
					.ordinal()) {

				// Only a normal call starting from notInited marks the node initedNormally before
				// setup; Monte Carlo and fake statuses are written in the finally block.
				if (targetInitCt == markovInit.notInited
						.ordinal()) {
					markovNode.setMarkovInitCt(markovInit.initedNormally
							.ordinal());
				}

				// Transition wiring and tunnel expansion run only after the subtree check passes.
				renewJumps(cr);
				if (checkMarkovSubtree(cr)) {
					setUpTransitionNodes();
					prepareTunnels();
					// DES nodes skip the tunnel crossover check.
					if (markovNode instanceof DESAnalysisNode
							|| TunnelBindingInfo.checkTunnelCrossovers(cr,
									markovNode, null)) {
						return true;
					}
				} // end state is good
			}// end normal init
			} finally {
				// Runs on success, early fall-through or exception, so later calls see the Monte
				// Carlo or fake status whatever setup did.
				if (byMC || isFake) {
					markovNode.setMarkovInitCt(targetInitCt);
				}
			}
		}// end synchronized block

		// Reached only on failure; a partial normal setup is undone, while Monte Carlo and fake
		// statuses are left in place.
		if (markovNode.getMarkovInitCt() == markovInit.notInited.ordinal()
				|| markovNode.getMarkovInitCt() == markovInit.initedNormally
						.ordinal()) {
			doneMarkov(false);
		}

		// When a step such as the subtree check already set an error, no exception is thrown and
		// false is returned.
		if (!cr.isError()) {
			cr.setError("Unable to initialize Markov structure.",
					markovNode);
			throw new RuntimeException(cr.getErrorData().getErrorDetails());
		}

		return false;
	}

	/**
	 * Each state's subtree is walked with that state as the context object; a walk stops once a
	 * node's renewJumps returns 0 or less.
	 */
	private void renewJumps(final CalcRequirements cr) {
		for (final MarkovState state : markovNode.getStates()) {
			final MarkovStateImpl ms = (MarkovStateImpl) state;
			ForAllTreeNodeProxies.run(new RenewJumpsCallBack(cr), ms, ms, true);
		}
	} 

	private static final class RenewJumpsCallBack implements ForAllTreeNodeProxies.MarkovSubtreeActionFunc {
		/**
		 * Holds the last renewJumps result; any positive value keeps the walk going.
		 */
		private int go = 1;
		private final CalcRequirements cr;
		
		public RenewJumpsCallBack(CalcRequirements cr) {
			this.cr = cr;
		}
		
		@Override
		public boolean keepGoing() {
			if (go > 0)
				return true;
			
			return false;
		}

		@Override
		public void myMethod(MarkovStateOrTransitionImpl aNode, Object state) {
			go = aNode.renewJumps((MarkovState) state, cr);
		}
	}

	/**
	 * Points every node in each state's subtree at this Markov node; tearDownTransitionNodes
	 * passes null to undo it.
	 */
	private void setUpTransitionNodes() {
		for (final MarkovState state : markovNode.getStates()) {
			final MarkovStateImpl ms = (MarkovStateImpl) state;
			ForAllTreeNodeProxies.run(new SetUpTransitionNodesCallBack(), ms,
					markovNode, true);
		}
	}

	private void tearDownTransitionNodes() {
		for (final MarkovState state : markovNode.getStates()) {
			final MarkovStateImpl ms = (MarkovStateImpl) state;
			ForAllTreeNodeProxies.run(new TearDownTransitionNodesCallBack(), ms,
					null, true);
		}
	}

	/**
	 * Does nothing for Monte Carlo callers or when the node has no facade. Otherwise it clears
	 * parse trees and values, resets the status to notInited unless it is initedByMonte, collapses
	 * tunnels and then unwires transition nodes.
	 */
	public void doneMarkov(final boolean isMC) {
		if (!isMC && markovNode.getTreeNodeFacade() != null) {
			markovNode.clearParseTrees();
			markovNode.resetTrackerParseables();
			markovNode.resetValues();

			if (markovNode.getMarkovInitCt() != markovInit.initedByMonte
					.ordinal()) {
				markovNode.setMarkovInitCt(markovInit.notInited.ordinal());
			}

			unprepareTunnels();
			tearDownTransitionNodes();
		}
	}

	/**
	 * Carries the first structural error and the offending node between checkStates and the
	 * subtree callbacks; as an inner class its setMDP writes the enclosing isMDP.
	 */
	public final class CheckMarkovStruct {
		/**
		 * Must be set whenever errIndex leaves me_noError, because checkMarkovSubtree dereferences
		 * it to build the message.
		 */
		MarkovStateOrTransitionImpl badNode = null;

		private MarkovStructureError errIndex = MarkovStructureError.me_noError;

		private CheckMarkovStruct() {
		}

		public void setErrIndex(final MarkovStructureError errIndex) {
			this.errIndex = errIndex;
		}

		public MarkovStructureError getErrIndex() {
			return errIndex;
		}
		
		public void setMDP(final boolean mdp) {
			isMDP =mdp;
		}		
	}

	/**
	 * Driving proxies are set up first, and their exceptions propagate. For the rest, a
	 * RuntimeException is rethrown only if cr holds an error, and other exceptions are logged.
	 * Every proxy must be a TreeNodeFacade.
	 */
	public static void initMarkovs(final CalcRequirements cr,
			final AnalysisNode analysisNode,
			final List<ITreeNodeProxy> treeNodeProxies,
			final List<ITreeNodeProxy> drivingMarkovProxies) {
		for (final ITreeNodeProxy m : drivingMarkovProxies) {
			final MarkovStructuralChecks markovstructuralchecks = new MarkovStructuralChecks(
					(TreeNodeFacade) m);
			markovstructuralchecks.initMarkovMain(cr, true, false);
		}

		for (final ITreeNodeProxy m : treeNodeProxies) {
			if (!drivingMarkovProxies.contains(m)) {
				final MarkovStructuralChecks markovstructuralchecks = new MarkovStructuralChecks(
						(TreeNodeFacade) m);
				try {
					markovstructuralchecks.initMarkovMain(cr, true, false);
				} catch (final RuntimeException e) {
					if (cr.isError())
						throw e;
				} catch (final Exception e) {
					LoggingUtil.getLog().error("", e);
				}
			}
		}
	}

	/**
	 * Every proxy is torn down; a RuntimeException escapes only when the proxy is in
	 * drivingProxies.
	 */
	public static void doneWithMarkovs(final List<ITreeNodeProxy> markovProxies,
			final List<ITreeNodeProxy> drivingProxies) {
		for (final ITreeNodeProxy m : markovProxies) {
			final MarkovStructuralChecks markovstructuralchecks = new MarkovStructuralChecks(
					(TreeNodeFacade) m);
			try {
				markovstructuralchecks.doneMarkov(false);
			} catch (final RuntimeException e) {
				// only failures at driving Markov nodes are passed on
				if (drivingProxies.contains(m))
					throw e;
			}
		}
	}

	/**
	 * State labels are checked first, and the subtree walk runs only if they pass. Each walk stops
	 * at the first node whose checkStructure returns false. A found error becomes a message on cr
	 * tied to the bad node's proxy, and the result is true only when no error was found.
	 */
	private boolean checkMarkovSubtree(final CalcRequirements cr) {
		final CheckMarkovStruct cm = new CheckMarkovStruct();

		if (checkStates(cm)) {
			for (final MarkovState state : markovNode.getStates()) {
				final MarkovStateImpl ms = (MarkovStateImpl) state;
				ForAllTreeNodeProxies.run(new CheckMarkovSubtreeCallBack(), ms, cm, true);
			}
		}

		if (cm.getErrIndex() != MarkovStructureError.me_noError) {
			final StringBuilder msg = new StringBuilder();
			switch (cm.getErrIndex()) {
			case me_stateLeadsNowhere:
				msg.append("The Markov model is incomplete. All paths must end in terminal nodes.");
				break;
			case me_noStateName:
				msg.append("A Markov state must have a label.");
				break;
			case me_decisNodesNotAllowed:
				msg.append("Markov nodes not allowed in a Markov subtree; use Node() function instead.");
				break;
			case me_emptyInitialProb:
				msg.append("The initial state probability at the selected node is empty. Please assign a value indicating the portion of the cohort that begins in this state.");
				break;
			case me_emptyStateJumpProb:
				msg.append("The transition probability at the selected node is empty.");
				break;
			case me_suppressedCloneJump:
				msg.append("A transition node is a clone. Clone suppression cannot be left on during analysis of some models; choose Edit > Clones... to turn off suppression.");
				break;
			case me_unresolvedStateJump:
				msg.append("The indicated transition at this terminal node is unknown/broken. Please reselect a jump-to state for this transition node.");
				break;
			case me_duplicateStateName:
				msg.append("The same name cannot be used for more than one Markov state.");
				break;
			case me_tunnelBindConflict:
				msg.append("One state cannot use both tunnel table and tunnel variable bindings.");
				break;
			case me_tunnelTerminal:
				msg.append("Absorbing states may not be tunnel states.");
				break;
			case me_tunnelBindState:
				msg.append("There is a problem with the binding used at the selected node. Please go to the problem binding and use Options > Markov Bindings to redo it.");
				break;
			default:
				break;
			}

			msg.append("\r\n");
			msg.append("\r\n");

			final MarkovSubtreeNode markovProxy = cm.badNode.getMarkovProxy();
			final TreeNode tn = markovProxy.getTreeNodeMaster();
			// A clone root shown while the document compresses clones is reported as a hidden
			// clone copy.
			if (SemanticUtil.isCloneRoot(tn)
					&& markovNode.getTreeDocumentProxy().getPreferences()
							.isCompressClones()) {
				msg.append(" Error at a hidden clone copy of node: \"");
			} else {
				msg.append(" Error at node: \"");
			}

			msg.append(tn.getLabelTrimmed());
			msg.append("\".");
			cr.setError("Markov Structure Error: " + msg, markovProxy);
		}

		return (cm.getErrIndex() == MarkovStructureError.me_noError ? true
				: false);
	}

	private static class CheckMarkovSubtreeCallBack implements
			ForAllTreeNodeProxies.MarkovSubtreeActionFunc {
		boolean go = true;

		@Override
		public boolean keepGoing() {
			return go;
		}

		@Override
		public void myMethod(final MarkovStateOrTransitionImpl aNode, final Object struct) {			
			go = aNode.checkStructure((CheckMarkovStruct) struct);
		}
	}

	public static enum MarkovStructureError {
		me_noError, me_stateLeadsNowhere, me_unresolvedStateJump, 
		me_emptyInitialProb, me_decisNodesNotAllowed, 
		me_emptyStateJumpProb, me_noStateName, me_duplicateStateName,
		me_suppressedCloneJump, me_tunnelBindConflict, me_tunnelTerminal, me_tunnelBindState
	}

	/**
	 * Labels are compared upper-cased, so states labelled Well, Sick and WELL fail as
	 * me_duplicateStateName at the third. A null or empty label gives me_noStateName. After an
	 * error is set, the next iteration breaks on a nonzero ordinal, so only the first error is
	 * kept.
	 */
	private boolean checkStates(final CheckMarkovStruct cmStruct) {
		final List<String> states = new ArrayList<String>();
		for (final MarkovState state : markovNode.getStates()) {
			final MarkovStateImpl ms = (MarkovStateImpl) state;
			if ((cmStruct.getErrIndex().ordinal() > 0))
				break;

			final TreeNode element = ms.getMarkovProxy().getTreeNodeMaster();
			String stateLabel = null;
			if (element != null && element.getLabel() != null)
				stateLabel = element.getLabel().toUpperCase();

			if (stateLabel != null && !stateLabel.isEmpty()) {
				if (states.contains(stateLabel)) {
					cmStruct.badNode = ms;
					cmStruct.setErrIndex(MarkovStructureError.me_duplicateStateName);
					continue;
				}
				states.add(stateLabel);
			} else {
				cmStruct.badNode = ms;
				cmStruct.setErrIndex(MarkovStructureError.me_noStateName);
			}
		}
		
		setMDP(false);
		return (cmStruct.getErrIndex() == MarkovStructureError.me_noError ? true: false);
	}

	private static class SetUpTransitionNodesCallBack implements ForAllTreeNodeProxies.MarkovSubtreeActionFunc {
		@Override
		public boolean keepGoing() {
			return true;
		}

		@Override
		public void myMethod(final MarkovStateOrTransitionImpl aNode, final Object markov) {

			final MarkovAnalysisNode mp = (MarkovAnalysisNode) markov;
			aNode.setUpTransitionNodes(mp);
		}
	}

	private static class TearDownTransitionNodesCallBack implements ForAllTreeNodeProxies.MarkovSubtreeActionFunc {
		@Override
		public boolean keepGoing() {
			return true;
		}

		@Override
		public void myMethod(final MarkovStateOrTransitionImpl aNode, final Object markov) {
			aNode.setUpTransitionNodes(null);
		}
	}

	/**
	 * Only states whose tunnel maximum exceeds 1 are walked, and each node resets its tunnel jump
	 * with its own state as context.
	 */
	private void prepareTunnels() {
		if (markovNode.getTotalTunnels() == 0)
			return;

		for (final MarkovState state : markovNode.getStates()) {
			final MarkovStateImpl ms = (MarkovStateImpl) state;
			if (ms.getTunnelMaxTempStates() > 1)
				ForAllTreeNodeProxies.run(new PrepareTunnelsCallBack(), ms, ms, true);
		}
	}

	private static final class PrepareTunnelsCallBack implements
			ForAllTreeNodeProxies.MarkovSubtreeActionFunc {
		@Override
		public boolean keepGoing() {
			return true;
		}

		@Override
		public void myMethod(final MarkovStateOrTransitionImpl aNode, final Object state) {
			aNode.resetOneTunnelJump(state);
		}
	}

	/**
	 * Sums tunnel maxima above 1; states with maxima 1, 3 and 4 give 7.
	 */
	public static int getTotalTunnels(final MarkovAnalysisNode mapr) {
		int total = 0;
		for (final MarkovState msa : mapr.getStates()) {
			final int max = msa.getTunnelMaxTempStates();
			if (max > 1)
				total += max;
		}
		return total;
	}

	/**
	 * Collapses every state, including states whose tunnels were never expanded.
	 */
	private void unprepareTunnels() {
		for (final MarkovState state : markovNode.getStates()) {
			final MarkovStateImpl ms = (MarkovStateImpl) state;
			ms.collapseTunnels();
		}
	}

	public void setMDP(final boolean mDP) {
		isMDP = mDP;
	}
	
	public boolean isMDP() {
		return isMDP;
	}	
}
