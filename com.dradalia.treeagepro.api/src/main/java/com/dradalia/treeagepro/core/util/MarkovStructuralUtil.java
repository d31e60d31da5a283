/*
 * Answers structural questions about the Markov and DES parts of a decision tree: finding the node
 * an analysis starts from, walking parents to the enclosing Markov or DES node, classifying nodes
 * as states, absorbing states, jumps or transitions, searching subtrees for node types, and
 * resolving Markov state names or bindings to 1-based state indexes. Most checks walk parent links
 * upward, while the hasNode searches recurse down through children. State index lookups compare
 * labels in upper case, and binding names carry a leading '=' prefix.
 */
package com.dradalia.treeagepro.core.util;

import com.google.common.base.Strings;
import com.google.common.collect.Streams;
import com.dradalia.model.tree.MarkovBinding;
import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.impl.TreeElementImpl;
import com.dradalia.treeagepro.core.analysis.ITreeNodeProxy;
import com.dradalia.treeagepro.core.util.model.MarkovStateBindingInfo;
import com.dradalia.treeagepro.report.ReportParameters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;

public final class MarkovStructuralUtil {
	
	private MarkovStructuralUtil(){}
	
	/**
	 * A state name starting with this character names a binding, resolved through
	 * MarkovStateBindingInfo instead of being matched against state labels.
	 */
	private static final String BINDING_PREFIX = "=";
	public static enum TunnelBindType{
		tbind_crossover("Tunnel Crossover"),
		tbind_normal(null),
		tbind_variable("Tunnel Variable"),
		tbind_table("Tunnel Table"),
		tbind_bad(null)
		;

		public final String bindingName;
		private TunnelBindType(String name){bindingName = name;}
		
		/**
		 * Returns twelve names in this order: the crossover name, "Tunnel Table C1" through
		 * "Tunnel Table C10", then the variable name.
		 */
		public static String[] getTunnelStateBindingNames(){
			ArrayList<String> list = new ArrayList<>();
			list.add(tbind_crossover.bindingName);
			for(int i = 0; i < 10; i++){
				list.add(tbind_table.bindingName + " C" + (i + 1));
			}
			list.add(tbind_variable.bindingName);
			return list.toArray(new String[]{});
		}
	}
	
	

	public static List<TreeNode> getMarkovNodes(TreeDocument treeDocument){
		return StructuralUtil.getNodesByType(treeDocument, NodeType.MARKOV_NODE);
	}
	
	/**
	 * With no id, the active root itself is returned if it is a Markov, Chance or Label node.
	 * Otherwise the active root's tree is searched breadth-first for the first node with that name
	 * ID; a Markov node is accepted even inside another Markov subtree because that check comes
	 * first, while a Chance or Label node inside a Markov subtree is rejected. Every failure
	 * throws IllegalArgumentException.
	 */
	public static TreeNode findMarkovNode(TreeDocument doc, String ofNodeId){
		TreeNode node = null;
		
		if(ofNodeId == null){
			node = doc.getActiveRootNode();
			
			if(node.getNodeType() != NodeType.MARKOV_NODE &&
					node.getNodeType() != NodeType.CHANCE_NODE &&
					node.getNodeType() != NodeType.LABEL_NODE){
				throw new IllegalArgumentException("The root node must be a Markov, Chance or Label node");
			}
		}else{
			node = Streams.stream(
					SemanticUtil.TREE_NODE_SEMANTIC_TRAVERSER.breadthFirst(doc.getActiveRootNode()))
				.filter(x -> x.getNameID().equals(ofNodeId))
				.findFirst()
				.orElseThrow(() -> new IllegalArgumentException("Node with id " + ofNodeId + " doesn't exist"));
			
			if(node.getNodeType() == NodeType.MARKOV_NODE){
				// Markov Node is OK
			}else if(MarkovStructuralUtil.isOnMarkovSubtree(node)){
				throw new IllegalArgumentException("Cannot run Markov analysis from the node with id " + ofNodeId + " because it is a Markov subtree node");
			}else if(node.getNodeType() == NodeType.CHANCE_NODE || node.getNodeType() == NodeType.LABEL_NODE){
				// Chance & Label Nodes are OK
			}else{
				throw new IllegalArgumentException("The analysis node must be a Markov, Chance or Label node");
			}
		}
		
		return node;
	}
	
	
	/**
	 * Returns the 1-based position of the state whose trimmed upper-case label matches, counting
	 * every child of the nearest Markov node at or above the given node, or 0 for a null, empty or
	 * unmatched name. With children Well, Sick, Dead, "sick" with upper false becomes "SICK" and
	 * gives 2. A name starting with '=' is resolved to the binding's target and looked up again as
	 * already upper case, and an unknown binding gives 0.
	 */
	public static int getStateIndexFromName(ITreeNodeProxy node, String stateName, boolean upper){
		String state = stateName;
		int index = 0;
		if(state == null || state.isEmpty()) return index;
		if(!upper)
			state = state.toUpperCase();
		if(state.charAt(0) == BINDING_PREFIX.charAt(0)){
			MarkovStateBindingInfo markovStateBindingInfo = MarkovStateBindingInfo.find(state.substring(1), node, false, null);
			if(markovStateBindingInfo != null)
				return getStateIndexFromName(node, markovStateBindingInfo.getPointsToU(), true);
		}else{
			String stateName2 = TreeElementImpl.removeNewLines(state);
			int cnt = 1;
			ITreeNodeProxy markovNode = MarkovStructuralUtil.findRootMarkovNode(node);
			for(ITreeNodeProxy kid : markovNode.getKids()){
				if(stateName2.equals(kid.getTreeNodeMaster().getLabelTrimmed().toUpperCase())){
					index = cnt;
					break;
				}
				cnt++;
			}
		}
		return index;
	}
	
	public static Optional<Integer> getStateIndex(ITreeNodeProxy node){
		ITreeNodeProxy current = node;
		
		// Walk up until the parent is a Markov node; the child under it is the state
		while(current.getParent() != null){
			ITreeNodeProxy parentNode = current.getParent();
			if(isMarkovNode(parentNode.getTreeNodeMaster())){
				// indexOf is 0-based, so the first state gives 1.
				int index = parentNode.getKids().indexOf(current) + 1;
				return Optional.of(index);
			}
			current = parentNode;
		}
		
		return Optional.empty();
	}
	
	/**
	 * Unlike getMarkovRoot, the node itself counts, so a Markov node returns itself; null when no
	 * Markov node is at or above it.
	 */
	public static TreeNode findRootMarkovNode(TreeNode node){
		TreeNode n = node;
		while(n != null && !n.getNodeType().equals(NodeType.MARKOV_NODE)){
			n = n.getParent();
		}
		return n;
	}
	
	public static ITreeNodeProxy findRootMarkovNode(ITreeNodeProxy node){
		ITreeNodeProxy n = node;
		while(n != null && !n.getTreeNodeMaster().getNodeType().equals(NodeType.MARKOV_NODE)){
			n = n.getParent();
		}
		return n;
	}
	
	/**
	 * Lists the labelled, non-entry children of tunnelNode in child order, then every binding name
	 * found on defBindingNode and its ancestors, each prefixed with '=' and sorted among
	 * themselves. A name seen on a nearer node hides the same name, ignoring case, further up.
	 * Either argument may be null.
	 */
	public static List<String> getMarkovStatesList(TreeNode tunnelNode, TreeNode defBindingNode){
		ArrayList<String> states = new ArrayList<>();
		if(tunnelNode != null){
			for(Object o : tunnelNode.getChildren()){
				TreeNode node2 = (TreeNode)o;
				String label = node2.getLabelTrimmed();
				if(node2.getNodeSubtype() != NodeSubtype.ENTRY_NODE && label != null && !label.trim().isEmpty()){
					states.add(label);
				}
			}
		}
		ArrayList<String> bindings = new ArrayList<>();
		ArrayList<String> searched = new ArrayList<>();
		TreeNode parent = defBindingNode;
		while(parent != null){
			EList<MarkovBinding> lst = parent.getMarkovStateBindingsOrNull();
			// The parent is advanced before the null check, so a node without bindings neither
			// ends nor stalls the walk.
			parent = parent.getParent();
			if(lst == null) continue;
			for(MarkovBinding pBinding : lst){
				String bindingName = pBinding.getName();
				
				String nameU = bindingName.toUpperCase();
				if(searched.contains(nameU)) continue;
				searched.add(nameU);
				bindingName = "=" + bindingName;
				bindings.add(bindingName);
			}
		}
		if(bindings.size() != 0){
			Collections.sort(bindings);
			states.addAll(bindings);
		}
			
		return states;
	}
	
	/**
	 * A state is a direct child of a Markov node that is not an entry node.
	 */
	public static boolean isMarkovState(TreeNode node){
		if((node.getParent() != null) && (node.getParent().getNodeType().equals(NodeType.MARKOV_NODE))){
			if(node.getNodeSubtype() != NodeSubtype.ENTRY_NODE){
				return true;
			}
		}
		return false;
	}
	
	public static boolean isMarkovAbsorbingState(TreeNode node){
		if(isMarkovState(node)){
			if(node.getNodeType().equals(NodeType.TERMINAL_NODE)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A terminal node deeper inside a Markov subtree, not directly under the Markov node.
	 */
	public static boolean isMarkovJumpTerminalNode(TreeNode node){
		if((node.getNodeType().equals(NodeType.TERMINAL_NODE)) && (isOnMarkovSubtree(node))){
			if(!node.getParent().getNodeType().equals(NodeType.MARKOV_NODE)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Includes entry nodes directly under a Markov node, since they are not states.
	 */
	public static boolean isMarkovJumpOrTransition(TreeNode node){
		if((isOnMarkovSubtree(node)) && (!isMarkovState(node))){
			return true;
		}
		return false;
	}
	
	/**
	 * The node itself is tested first, so a node of the given type returns true.
	 */
	public static boolean hasParentOfType(TreeNode node, NodeType type){
		TreeNode n = node;
		while(n != null){
			if(n.getNodeType() == type) return true;
			n = n.getParent();
		}
		return false;
	}
	
	public static boolean hasNodeChildOfType(List<TreeNode> children, NodeType type){
		return hasNodeChildWhere(children, child -> child.getNodeType() == type);
	}
	
	public static boolean hasNodeChildOfSubtype(List<TreeNode> children, NodeSubtype subtype){
		return hasNodeChildWhere(children, child -> child.getNodeSubtype() == subtype);
	}
	
	/**
	 * Depth-first over every descendant of the listed nodes; the owner of the list is not tested.
	 */
	public static boolean hasNodeChildWhere(List<TreeNode> children, Predicate<TreeNode> predicate){
		for(TreeNode child : children){
			if(predicate.test(child) || hasNodeChildWhere(child.getChildren(), predicate)){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Checks only the listed nodes, without descending.
	 */
	public static boolean hasNodeOfSubtype(List<TreeNode> nodes, NodeSubtype subtype){
		for(TreeNode node : nodes){
			if(node.getNodeSubtype() == subtype){
				return true;
			}
		}
		
		return false;
	}
	
	public static boolean hasMarkovNodeChild(TreeNode node){
		return hasMarkovNodeChild(node, null);
	}
	
	/**
	 * The ignored child and its whole subtree are skipped, and the node passed in is not itself
	 * tested.
	 */
	public static boolean hasMarkovNodeChild(TreeNode node, TreeNode ignoreChild){
		for(Object o : node.getChildren()){
			TreeNode pChild = (TreeNode)o;
			if((pChild != ignoreChild) && ((pChild.getNodeType() == NodeType.MARKOV_NODE) || (hasMarkovNodeChild(pChild, ignoreChild)))){
				return true;
			}
		}
		return false;
	}
	
	public static boolean isMarkovNode(TreeNode node)
	{
		if ((node!=null) && (node.getNodeType() == NodeType.MARKOV_NODE))
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns the nearest strict ancestor that is a Markov node, so for a Markov node it is the
	 * enclosing one, and null when none exists.
	 */
	public static TreeNode getMarkovRoot(TreeNode node){
		if(node == null) return null;
		
		if(node.getParent() == null) return null;
		
		TreeNode pParent = node.getParent();
		if(pParent.getNodeType().equals(NodeType.MARKOV_NODE)){
			return pParent;
		}
		
		return getMarkovRoot(pParent);
	}
	
	/**
	 * Same walk as getMarkovRoot, matching the DES subtype instead of the Markov type.
	 */
	public static TreeNode getDESRoot(TreeNode node){
		if(node == null) return null;
		
		if(node.getParent() == null) return null;
		
		TreeNode pParent = node.getParent();
		if(pParent.getNodeSubtype() == NodeSubtype.DES_NODE){
			return pParent;
		}
		
		return getDESRoot(pParent);
	}
	
	public static boolean isOnMarkovSubtree(TreeNode node){
		// A node with no EMF container is never reported as on a subtree.
		if((node == null) || (node.eContainer() == null)){
			return false;
		}
		
	    if (getMarkovRoot(node) != null)
	    {
	    	return true;
	    }
	    
		return false;
	}
	
	public static boolean isOnPureMarkovSubtree(TreeNode node){
		if((node == null) || (node.eContainer() == null)){
			return false;
		}
		
		TreeNode markovRoot = getMarkovRoot(node);
	    if (markovRoot!= null)
	    {
	    	// Pure means the enclosing Markov node has no subtype set.
	    	if(markovRoot.getNodeSubtype() == null){
	    		return true;
	    	}	    	
	    }
	    
		return false;
	}
	
	public static boolean isOnDESSubtree(TreeNode node){
		if((node == null) || (node.eContainer() == null)){
			return false;
		}
		
	    if (getDESRoot(node) != null)
	    {
	    	return true;
	    }
	    
		return false;
	}
	
	public static boolean isMarkovOrOnMarkov(TreeNode node){
		if(!isMarkovNode(node) && !isOnMarkovSubtree(node)){
			return false;
		}
		return true;
	}
	
	public static boolean isDESOrOnDES(TreeNode node){
		if(node.getNodeSubtype() == NodeSubtype.DES_NODE || isOnDESSubtree(node)){
			return true;
		}
		return false;
	}
	
	/**
	 * A terminal node directly under a PART_SA_NODE.
	 */
	public static boolean isPartSAState(TreeNode node)
	{
		if (node.getNodeType() == NodeType.TERMINAL_NODE && node.getParent() != null && node.getParent().getNodeType() == NodeType.PART_SA_NODE)
		{
			return true;
		}
		return false;
	}
	
	public static void addMarkovPartSAInfo(ReportParameters params, TreeNode partSANode)
	{
		EMap<String, String> attributes = partSANode.getAttributes();
		String statesToSurvival = attributes.get("StatesToSurvival");
		String statesCNSurvival = attributes.get("StatesToSurvivalColumns");
		// Both attributes are copied only when both are non-empty; otherwise params are left
		// unchanged.
		if (!Strings.isNullOrEmpty(statesToSurvival) && !Strings.isNullOrEmpty(statesCNSurvival))
		{
			params.putDataProviderParameter("StatesToSurvival", statesToSurvival);
			params.putDataProviderParameter("StatesToSurvivalColumns", statesCNSurvival);
		}
	}
}
