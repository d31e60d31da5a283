/*
 * Builds each Markov subtree proxy together with the state or transition object it stands for, and
 * links the two both ways. Each public method first creates the model object: a Markov transition,
 * a DES transition, or a Markov state. It then hands that object to createProxyNode, which picks
 * the proxy class from the tree node's type. Finally it calls setMarkovSubtreeNodeProxy so the
 * model object can reach its proxy. Terminal nodes get the jump variant of the transition.
 */
package com.dradalia.treeagepro.analysis.node.markovsubtree.internal;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.markov.internal.DESJumpTransition;
import com.dradalia.treeagepro.analysis.markov.internal.DESTransition;
import com.dradalia.treeagepro.analysis.markov.internal.MarkovJumpTransition;
import com.dradalia.treeagepro.analysis.markov.internal.MarkovStateImpl;
import com.dradalia.treeagepro.analysis.markov.internal.MarkovStateOrTransitionImpl;
import com.dradalia.treeagepro.analysis.markov.internal.MarkovTransition;
import com.dradalia.treeagepro.analysis.node.MarkovAnalysisNode;
import com.dradalia.treeagepro.analysis.node.markovsubtree.MarkovSubtreeNode;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;

/**
 * Creates the Markov subtree proxy nodes together with the Markov state or
 * transition each one stands for.
 */
public final class MarkovSubtreeFactory {
	
	/**
	 * 
	 * @param nodeParam
	 * @param ancestorStateProxy 
	 * @param ancestorAnalysisNode 
	 * @return proxy node linked to a new transition (a jump transition for
	 * terminal nodes)
	 */
	public static MarkovSubtreeNode createMarkovSubtreeNode(TreeNode nodeParam, 
															MarkovSubtreeNode ancestorStateProxy, 
															MarkovStateImpl ancestorAnalysisNode) { 
		// Terminal nodes get a jump transition and every other type a plain transition. Both
		// receive the ancestor state proxy and the ancestor state.
		MarkovTransition tn = ((nodeParam.getNodeType() == NodeType.TERMINAL_NODE) ?
			    new MarkovJumpTransition(nodeParam, ancestorStateProxy, ancestorAnalysisNode) :
				new MarkovTransition(nodeParam, ancestorStateProxy, ancestorAnalysisNode) );
		
		MarkovSubtreeNodeImpl ret = createProxyNode(nodeParam, tn, ancestorStateProxy);
		// The back link can only be set after the proxy exists, and the proxy's constructor needs
		// the transition first.
		tn.setMarkovSubtreeNodeProxy(ret);
		return ret;
	}
	
	public static MarkovSubtreeNode createDESSubtreeNode(TreeNode nodeParam, 
														 MarkovSubtreeNode ancestorStateProxy, 
														 MarkovStateImpl ancestorAnalysisNode) { 
		// The DES transition receives only the ancestor state. The ancestor state proxy is still
		// used as the new proxy's parent.
		DESTransition det = (nodeParam.getNodeType() == NodeType.TERMINAL_NODE ?
				new DESJumpTransition(nodeParam, ancestorAnalysisNode) :
					new DESTransition(nodeParam, ancestorAnalysisNode) );

		MarkovSubtreeNodeImpl msti = createProxyNode(nodeParam, det, ancestorStateProxy);
		det.setMarkovSubtreeNodeProxy(msti);
		return msti;
	}
	
	/**
	 * 
	 * @param nodeParam
	 * @param ancestorStateProxy 
	 * @return proxy node linked to a new Markov state
	 */
	public static MarkovSubtreeNode createMarkovStateNode(TreeNode nodeParam, 
														  MarkovAnalysisNode ancestorStateProxy) {
		// A ClassCastException from building the state or its proxy is rethrown as a
		// RuntimeException. Its message tells the user to reset the node's type, and the original
		// exception is not attached as the cause.
		try {
			MarkovStateImpl state = new MarkovStateImpl(nodeParam, ancestorStateProxy);
			MarkovSubtreeNodeImpl ret = createProxyNode(nodeParam, state, ancestorStateProxy);
			state.setMarkovSubtreeNodeProxy(ret);
			return ret;
		} catch( ClassCastException e ) {
			throw new RuntimeException("'" + nodeParam.getLabelTrimmed() + "' (" + 
									   nodeParam.getNameID() + ") may be missing" +
									   " required Markov information.\n\n" +
				"To reset the node, try changing its node type to " + 
				nodeParam.getNodeType().getName() + " again.");
		}
	}
	
	/**
	 * 
	 * @param nodeParam
	 * @param masterTransition
	 * @param parentProxy 
	 * @return proxy node matching the node type; terminal for any other type
	 */
	private static MarkovSubtreeNodeImpl createProxyNode(TreeNode nodeParam,
														 MarkovStateOrTransitionImpl masterTransition, 
														 IAnalysisNodeProxy parentProxy) {
		MarkovSubtreeNodeImpl msni = null;
		// Any type not listed below, terminal nodes included, gets a TerminalMarkovSubtreeNode.
		switch( nodeParam.getNodeType() ) {
			case CHANCE_NODE:  msni = new ChanceMarkovSubtreeNode(nodeParam, masterTransition, parentProxy); 
							   break;
			case DECISION_NODE: msni = new DecisionMarkovSubtreeNode(nodeParam, masterTransition, parentProxy); 
							   break;
			case LOGIC_NODE:  msni = new LogicMarkovSubtreeNode(nodeParam, masterTransition, parentProxy); 
			   				   break;
			case LABEL_NODE:  msni =  new LabelMarkovSubtreeNode(nodeParam, masterTransition, parentProxy); 
			   				   break;
			case SUMMATION_NODE: msni = new SummationMarkovSubtreeNode(nodeParam, masterTransition, parentProxy); 
							   break;
			case TIME_NODE:
				   			   msni = new TimeSubtreeNode(nodeParam, masterTransition, parentProxy); 
						   break;
			
			default: 		   msni = new TerminalMarkovSubtreeNode(nodeParam, masterTransition, parentProxy); 
				   			   break;
		}
			
		return msni;
	}
}
