/*
 * Links the tree model to the analysis engine: each facade pairs one master TreeNode with one
 * analysis node proxy, passing value queries to the proxy and structural queries to the master.
 * findProxyChildren expands a node into child proxies, choosing Markov, DES, plain or proxy
 * factories and reading children from the clone master when one is set. Because the master
 * reference is transient, a deserialized tree needs rebuildDeserializedTree run on its root facade
 * before any master is read. Nested node-function and tree() evaluations also start here, through
 * NodeFunctionAnalysis and TreeFunctionAnalysis.
 */
package com.dradalia.treeagepro.analysis.node.internal;

import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.Probability;
import com.dradalia.model.tree.TrackerModification;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.analysis.markov.MarkovState;
import com.dradalia.treeagepro.analysis.markov.internal.MarkovStateImpl;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.MarkovAnalysisNode;
import com.dradalia.treeagepro.analysis.node.markovsubtree.MarkovSubtreeNode;
import com.dradalia.treeagepro.analysis.node.markovsubtree.internal.MarkovSubtreeFactory;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.parser.internal.ParseableAnalyze;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.core.analysis.ITreeNodeProxy;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.StructuralUtil;
import com.dradalia.treeagepro.functions.StringParameterFunctions;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.util.CalculationErrorData;
import com.dradalia.treeagepro.util.WrappedException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.util.EList;

public final class TreeNodeFacade implements ITreeNodeProxy, Serializable
{
	private static final long serialVersionUID = 9108098575247931454L;

	private final IAnalysisNodeProxy analysisNodeProxy;
	/**
	 * Not serialized, so it is null after deserialization until rebuildDeserializedTree fills it
	 * in from the parent's master.
	 */
	private transient TreeNode treeNodeMaster;
	
	/**
	 * Cache of the kids' facades, built on the first getKids call; it stays as built unless
	 * replaced through setTreeNodeKids.
	 */
	private ArrayList<ITreeNodeProxy> treeNodeKids;
	private boolean isCloneCopy;

	/**
	 * Create a TreeNodeFacade for a Markov Subtree, using a Markov Subtree
	 * analysis node.
	 */
	public static void create(TreeNode treeNodeMaster, MarkovSubtreeNode markovSubtreeNode)
	{
		TreeNodeFacade treeNodeFacade = new TreeNodeFacade(treeNodeMaster, markovSubtreeNode);		
		// The Markov subtree node's parent is not set here, so the constructor's clone-copy check
		// sees whatever parent the node already had.
		markovSubtreeNode.setTreeNodeFacade(treeNodeFacade);
	}
	
	/**
	 * A TreeNodeFacade wraps the master TreeNode so that analysis calculations are
	 * separated from the master model. Creates the facade for the analysis node and
	 * attaches the node to the given parent.
	 */
	public static void create(TreeNode treeNodeMaster, AnalysisNode analysisNode, AnalysisNode parent)
	{
		TreeNodeFacade treeNodeFacade = new TreeNodeFacade(treeNodeMaster, analysisNode);		
		analysisNode.setTreeNodeFacade(treeNodeFacade);
		// The parent is set after the constructor has run, so the clone-copy check in the
		// constructor used the node's previous parent, not this one.
		analysisNode.setParentNode(parent);
	}
	
	public static List<IAnalysisNodeProxy> findProxyChildren(IAnalysisNodeProxy analysisNodeProxy)
	{
		TreeNodeFacade treeNodeFacade = (TreeNodeFacade)analysisNodeProxy.getTreeNodeFacade();
		TreeNode relatedModelTreeNode = treeNodeFacade.getTreeNodeMaster();
		
		// Terminal nodes never get child proxies; the shared empty list returned here is
		// immutable.
		if (relatedModelTreeNode.getNodeType().equals(NodeType.TERMINAL_NODE))
		{
			return Collections.emptyList();
		}

		TreeNode masterNode = relatedModelTreeNode.getCloneMaster();

		ArrayList<IAnalysisNodeProxy> childProxies = new ArrayList<IAnalysisNodeProxy>();
		// for attached subtrees, we use the clone master to the find the base subtree.

		// Report a clone master whose node type differs from the attach node as a calculation error
		if ( masterNode != null && !masterNode.getNodeType().equals(relatedModelTreeNode.getNodeType()) )
		{
			// A mismatch aborts the whole expansion; the thrown WrappedNodeException carries the
			// attach node as the error node.
			String msg = String.format("Unable to evaluate cloned subtree.%n%nClone master node type:%n%n\t\"%s\"%n\t== %s%n%ndoes not match node where copy is attached:%n%n\t\"%s\"%n\t== %s",
					masterNode.getLabelTrimmed(), masterNode.getNodeType().getName(),
					relatedModelTreeNode.getLabelTrimmed(), relatedModelTreeNode.getNodeType().getName());
			CalculationErrorData ced = new CalculationErrorData(msg);
			ced.getErrorNodes().add(relatedModelTreeNode);
			throw new WrappedException.WrappedNodeException(null, ced);
		}
		
		// With a clone master the children come from the master's subtree, but the exclusion test
		// below still checks whether the attach node is a decision node.
		List<TreeNode> childrenToProcess = masterNode != null ?
			(List<TreeNode>)masterNode.getChildren() : 
			(List<TreeNode>)relatedModelTreeNode.getChildren();
			
		for (TreeNode child : childrenToProcess)
		{
			// strategy-excluded children of decision nodes are skipped
			if (child.isStrategyExcluded() && SemanticUtil.isDecisionNode(relatedModelTreeNode))
			{
				continue;
			}

			IAnalysisNodeProxy childN = null;
			if (analysisNodeProxy instanceof MarkovAnalysisNode)
			{
				childN = MarkovSubtreeFactory.createMarkovStateNode(child, (MarkovAnalysisNode)analysisNodeProxy);

				// The parent of a state node is set here explicitly; the other branches leave it
				// to their factories.
				childN.setParentNode(analysisNodeProxy);
			}
			else if (analysisNodeProxy instanceof MarkovSubtreeNode)
			{
				MarkovSubtreeNode markovSubtreeNode = (MarkovSubtreeNode)analysisNodeProxy;

				// Prefer the state ancestor; getMarkovStateOrTransition() may return a
				// transition rather than a state
				MarkovState ms = ((markovSubtreeNode.getStateAncestor() != null)) ? 
														markovSubtreeNode.getStateAncestor()
													:	
														(MarkovState)markovSubtreeNode.getMarkovStateOrTransition();

				// The Markov root's subtype picks the factory: null gives an ordinary Markov
				// subtree node and DES_NODE gives a DES subtree node; any other subtype leaves
				// childN null, so that child is dropped.
				NodeSubtype subtype = ms.getMarkovRoot().getTreeNodeFacade().getTreeNodeMaster().getNodeSubtype();
				if (subtype == null)
				{
					childN = MarkovSubtreeFactory.createMarkovSubtreeNode(child, (MarkovSubtreeNode)analysisNodeProxy,
							(MarkovStateImpl)ms);
				}
				else if (subtype == NodeSubtype.DES_NODE)
				{
					// create DESSubTreeNode
					childN = MarkovSubtreeFactory.createDESSubtreeNode(child, (MarkovSubtreeNode)analysisNodeProxy,
							(MarkovStateImpl)ms);					
				}
			}
			else if (masterNode == null && !treeNodeFacade.isCloneCopy)
			{
				// A plain analysis node is built only outside clones; a node with a clone master,
				// or one whose facade is a clone copy, gets a proxy node instead.
				childN = AnalysisNodeImpl.createAnalysisNode(child, (AnalysisNodeImpl)analysisNodeProxy);
			}
			else
			{
				childN = AnalysisNodeImpl.createProxyNode(child, (AnalysisNodeImpl)analysisNodeProxy);
			}

			if (childN != null)
				childProxies.add(childN);
		}
		childProxies.trimToSize();
		return childProxies;
    }	
	
	 /**
	  * The parent's master must already be set. Kids are matched to master children by position,
	  * skipping strategy-excluded children of decision nodes as findProxyChildren does, using the
	  * master, or its clone master when attached, and so on depth-first.
	  */
	 public static void rebuildDeserializedTree(TreeNodeFacade parent)
	 {
		 // The index into the master's children moves forward once per kid plus once per skipped
		 // excluded child; for example, under a decision node with masters [A excluded, B, C] and
		 // two kids, the first kid skips A and takes B, and the second takes C.
		 int treeNodeMasterKidIndex = 0;
		 for (IAnalysisNodeProxy proxy : parent.analysisNodeProxy.getKids())
		 {
			 TreeNodeFacade facade = (TreeNodeFacade) proxy.getTreeNodeFacade();
			 
			 TreeNode master = parent.treeNodeMaster;
			// attached subtrees take their children from the clone master
			 if (master.getAttachToCloneMaster() > 0)
			 {
				treeNodeMasterKidIndex = skipExcludedChildren(master.getCloneMaster().getChildren(), master, treeNodeMasterKidIndex);
				facade.treeNodeMaster = master.getCloneMaster().getChildren().get(treeNodeMasterKidIndex++);
			 }
			 else
			 {
				treeNodeMasterKidIndex = skipExcludedChildren(master.getChildren(), master, treeNodeMasterKidIndex);
				facade.treeNodeMaster = master.getChildren().get(treeNodeMasterKidIndex++);
			}
			 rebuildDeserializedTree(facade);
		 }
	 }
	
	private static int skipExcludedChildren(List<?> children, TreeNode attachNode, int index)
	{
		// Moves forward only past excluded children of a decision node; for any other attach node
		// the index is returned unchanged.
		while (SemanticUtil.isDecisionNode(attachNode) && ((TreeNode)children.get(index)).isStrategyExcluded())
		{
			index++;
		}
		return index;
	}

	private TreeNodeFacade()
	{
		isCloneCopy = false;
		analysisNodeProxy = null;
		treeNodeMaster = null;
	}

	private TreeNodeFacade(TreeNode treeNode, IAnalysisNodeProxy analysisNodeProxy)
	{
		this.treeNodeMaster = treeNode;
		this.analysisNodeProxy = analysisNodeProxy;

		// detect when we're at a clone base.
		isCloneCopy = false;

		if (analysisNodeProxy != null)
		{
			IAnalysisNodeProxy parent = analysisNodeProxy.getParentNode();
			if (parent != null)
			{
				TreeNodeFacade parentTreeNodeFacade = (TreeNodeFacade)parent.getTreeNodeFacade();

				// A node is a clone copy when its parent is one, or when the parent's facade wraps
				// a different analysis node than the parent itself (getParent() returns that same
				// facade), so clone-copy status passes down to every descendant.
				if (parentTreeNodeFacade.isCloneCopy())
					isCloneCopy = true;

				else if (parent != this.getParent().analysisNodeProxy)
					isCloneCopy = true;
			}
		}
	}


	///////////////////////////////////////////////////////////////////////////
	//
	//	Pass thru to AnalysisNode
	//
	///////////////////////////////////////////////////////////////////////////
	public EVStore getExpectedValues()
	{
		return analysisNodeProxy.getExpectedValues();
	}

	public double getBranchProbability(int type, int stateIndex)
	{
		return analysisNodeProxy.getBranchProbability(type, stateIndex);
	}
	
	public TreeNode getTreeNodeMaster()
	{
		return treeNodeMaster;
	}
	
	public TreeNodeFacade getParent()
	{
		// Null for a root node or for a facade built without a proxy.
		if (analysisNodeProxy != null && analysisNodeProxy.getParentNode() != null)
		{
			return ((TreeNodeFacade)analysisNodeProxy.getParentNode().getTreeNodeFacade());
		}
		return null;
	}
	
	/**
	 * Return the variable definitions of this node, or an empty list if there are none.
	 */
	public List<VariableDefinition> getDefinitions()
	{
		@SuppressWarnings("unchecked")
        EList<VariableDefinition> definitions = treeNodeMaster.getVariableDefinitionsOrNull();
		// The master returns null rather than an empty list when it has no definitions.
		if (definitions == null)
		{
			return Collections.emptyList();
		}
		else
		{
			return definitions;
		}
	}
	
	public List<TrackerModification> getModifications()
	{
		// Unlike getDefinitions, this can return null when the master has no tracker
		// modifications.
		return treeNodeMaster.getTrackerModificationsOrNull();
	}
	
	public TreeDocument getDocument()
    {
    	return treeNodeMaster.getDocument();
    }

	/**
	 * Return the TreeDocumentProxy of the topmost ancestor that has one,
	 * otherwise that of this node's document.
	 */
	public TreeDocumentProxy getTreeDocumentAdapter()
	{
		// The recursion climbs to the root first; since TreeFunctionAnalysis sets a nested
		// document's root parent to the calling node, nodes in a nested tree resolve to the
		// caller's document proxy while they are attached.
		if (analysisNodeProxy != null && analysisNodeProxy.getParentNode() != null)
		{
			TreeNodeFacade parentsTreeNodeFacade = (TreeNodeFacade)(analysisNodeProxy.getParentNode().getTreeNodeFacade());
			TreeDocumentProxy tda = parentsTreeNodeFacade.getTreeDocumentAdapter();
			if (tda != null)
				return tda;
		}

		return TreeDocumentProxy.getAdapter(treeNodeMaster.getDocument());
	}
	
	
	public IAnalysisNodeProxy getTreeNodeProxy()
	{
		return analysisNodeProxy;
	}
	
	public ArrayList<ITreeNodeProxy> getKids()
	{
		// Filled only once, from the proxy's kids at the time of the first call.
		if (treeNodeKids == null)
		{
				treeNodeKids = new ArrayList<ITreeNodeProxy>();
				Iterator<IAnalysisNodeProxy> it = analysisNodeProxy.getKids().iterator();
				while(it.hasNext())
				{
					treeNodeKids.add(it.next().getTreeNodeFacade());
				}
		}
		
		return treeNodeKids;
	}
	
	public boolean isCloneCopy()
	{
		return isCloneCopy;
	}

	public ParseableAnalyze getProbabilityParseable(NumericFormatting nf)
	{
		// Null both when this node type carries no probability and when none has been entered.
		if (StructuralUtil.hasProbability(treeNodeMaster))
		{
			Probability p = treeNodeMaster.getProb();

			if (p != null)
			{
				return ParseableAnalyze.getInstance(p, nf);
			}
		}
		return null;
	}
	
	public double getNestedCalculation(int type, int subtype, int state)
	{
		NodeFunctionAnalysis na;
		// Subtype 0 selects the plain node function; any other subtype runs the trials variant
		// with that subtype and state.
		if (subtype == 0)
			na = new NodeFunctionAnalysis((AnalysisNodeImpl)analysisNodeProxy, type);
		else
			na = new NodeFunctionTrialsAnalysis((AnalysisNodeImpl)analysisNodeProxy, type, subtype, state);
		return na.doNodeFunc();
	}
	
	public double getStateProb(int stateId, int[] paths)
	{
		// The third argument is always null from this path.
		return analysisNodeProxy.getStateProb(stateId,paths,null);
	}
	
	public Object getNestedTreeCalculation(Object[] params)
	{
		TreeFunctionAnalysis na = new TreeFunctionAnalysis((AnalysisNode)analysisNodeProxy, params);
		// Returns the nested tree's result as a Double, or throws EvaluationException when the
		// tree argument is empty or the referenced tree cannot be loaded.
		return na.doTreeFunc();
	}
	

	public Object getStringFunctionResult(StringParameterFunctions.TreeFuncIDs chunk, Object[] params,
											ParserIdentifierTables pit)
	{
		Object retVal = null;
		// Only these two IDs are handled; any other ID returns null.
		switch (chunk)
		{
			case FN_COMMAND		:	retVal = StringParameterTreeFunctions.doCommandFunction(params, pit, getDocument()); break;
			case FN_STATEINDEX	:	retVal = StringParameterTreeFunctions.doStateIndexFunction(this, params); break;
		}

		return retVal;
	}
	
	public int checkNodeFunctionCount(boolean disableDynamicCache, int lastState)
	{
		return analysisNodeProxy.checkNodeFunctionCount(disableDynamicCache, lastState);
	}
	
	public void setTreeNodeKids(ArrayList<ITreeNodeProxy> treeNodeKids)
	{
		this.treeNodeKids = treeNodeKids;
	}
	
	public ArrayList<ITreeNodeProxy> getTreeNodeKids()
	{
		// Null until getKids or setTreeNodeKids has filled the cache.
		return treeNodeKids;
	}
	
	public boolean isPythonEnabled() 
	{
		// Reads the preference from this node's own document proxy, not from the ancestor-resolved
		// proxy of getTreeDocumentAdapter.
		return analysisNodeProxy.getTreeDocumentProxy().getPreferences().isPythonEnabled();
	}
	
	}
