/*
 * Lets a DES event node move the cohort to another state by forwarding every cache, jump and setup
 * call to one JumpTransition. The jump target name is read from this node's DES jump data at
 * construction and read again from the master node on each renewJumps call.
 */
package com.dradalia.treeagepro.analysis.markov.internal;

import com.google.common.base.Strings;
import com.dradalia.model.tree.DESJumpTransitionData;
import com.dradalia.model.tree.MarkovAnalysisData;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.markov.MarkovState;
import com.dradalia.treeagepro.analysis.node.MarkovAnalysisNode;

/**
 * Class providing state jump behavior for DES states.
 * 
 * The jump transitions of a DES-mode event are implemented inside this class,
 * delegating to a {@link JumpTransition}.
 */
public class DESJumpTransition extends DESTransition {

	private final JumpTransition jumpTransition;

	public DESJumpTransition(TreeNode treeNode, MarkovState state) {
		super(treeNode, state);
		this.jumpTransition = new JumpTransition(getDESJump(treeNode.getMarkovData()));
	}
	
	private static String getDESJump(MarkovAnalysisData markovData) {
		// The cast requires the node's Markov data to be DESJumpTransitionData, or a
		// ClassCastException is thrown; a null trimmed name becomes an empty string.
		return Strings.nullToEmpty(((DESJumpTransitionData)markovData).getDESJumpStateTrimmed());
	
	}

	@Override
	public void resetCache() {
		jumpTransition.resetCache(getState());
	}

	@Override
	public void resetJumps(int i) {
		jumpTransition.resetJumps(i);
	}

	public MarkovState getJumpNode() {
		return jumpTransition.getJumpNode();
	}

	@Override
	public int renewJumps(MarkovState parentMarkovNode, AnalysisBase.CalcRequirements cr) {
		// Renewal reads the master node's jump name, not this node's, so the target follows the
		// master.
		TreeNode masterNode = getTreeNode().getTreeNodeMaster();
		return jumpTransition.renewJumps(this, getDESJump(masterNode.getMarkovData()), cr);
	}

	@Override
	public void setUpTransitionNodes(MarkovAnalysisNode parentSubtreeRoot) {
		jumpTransition.setUpTransitionNodes(this, parentSubtreeRoot);
	}

	@Override
	MarkovJumpCache getMarkovJumpCache() {
		return jumpTransition.getMarkovJumpCache();
	}

}
