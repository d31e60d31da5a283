/*
 * Implements four probability functions, PathProb, StateProb, TransProb and BranchProb, as one
 * CustomOperation class with one registered instance per enum constant; evaluate switches on that
 * constant. Every call first reads the tunnel value and the thread index from keywords, then
 * passes them to node proxy queries; the tunnel value is nonzero only for nodes on a Markov
 * subtree. Path and transition probabilities come from getPathProbBetween, which multiplies branch
 * probabilities up the ancestor chain.
 */
package com.dradalia.treeagepro.functions;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.collections.immutable.PMap;
import com.dradalia.treeagepro.console.IParsingConsoleInfo;
import com.dradalia.treeagepro.core.analysis.ITreeNodeProxy;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;
import com.dradalia.treeagepro.evaluation.CustomOperation;
import com.dradalia.treeagepro.evaluation.Operation;
import com.dradalia.treeagepro.evaluation.OperationTable;
import com.dradalia.treeagepro.evaluation.VariableTable;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.identifiers.TreeSpecialKeywordInt;
import com.dradalia.treeagepro.parser.ITreeGlobalsCache;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.List;
import java.util.Optional;

public final class PathProbabilityFunctions extends CustomOperation {

	private final PathProbabilityFunctionID fi;

	private PathProbabilityFunctions(PathProbabilityFunctionID id) {
		// A single argument layout fixes the count to that layout's size; StateProb's three
		// layouts (0, 1 or 2 states) pass no fixed count.
		super(id.funcName, id.args, id.args.size() > 1 ? Optional.empty() : Optional.of(id.args.get(0).size()));
		this.fi = id;
	}
	
	public static enum PathProbabilityFunctionID {
		FN_PATH_PROB("PathProb"),		// Returns the probability of the current path.
		FN_STATE_PROB("StateProb", List.of(), List.of("state"), List.of("stateFrom", "stateTo")),
		FN_TRANS_PROB("TransProb"),
		FN_BRANCH_PROB("BranchProb");
		
		public final String funcName;
		private final List<List<String>> args;

		private PathProbabilityFunctionID(String funcName) {
			this.funcName = funcName;
			this.args = List.of(List.of());
		}

		private PathProbabilityFunctionID(String funcName, List<String> noArgs, List<String> oneArg, List<String> twoArgs) {
			this.funcName = funcName;
			this.args = List.of(noArgs, oneArg, twoArgs);
		}
	}
	
	
	public static PMap<String, Operation> addFunctions(PMap<String, Operation> functions) {
		for (PathProbabilityFunctionID id : PathProbabilityFunctionID.values()) {
			// Each function is keyed by its lowercased name, and the map returned by put is
			// carried into the next iteration.
			functions = functions.put(id.funcName.toLowerCase(), new PathProbabilityFunctions(id));
		}
		return functions;
	}
	
	/**
	 * Outside a Markov subtree the _tunnel keyword is not read and 0 is used.
	 */
	private static int getTunnel(ITreeNodeProxy currentNode, ParserIdentifierTables tables) {
		int tunnel = 0;
		if (MarkovStructuralUtil.isOnMarkovSubtree(currentNode.getTreeNodeMaster())) {
			TreeSpecialKeywordInt _tunnel = (TreeSpecialKeywordInt) tables.getKeyword("_tunnel");
			tunnel = _tunnel.getValueRawInt();
		}
		return tunnel;
	}
	
	
	
	
	
	/**
	 * Climbs to the tree's absolute root, with no document boundary, then follows 1-based branch
	 * indices. It returns null if an index is out of range or if the descent ends on the current
	 * node. A null index array returns the root only when the root is the current node.
	 */
	private static ITreeNodeProxy getCalcNode(ITreeNodeProxy currentNode, int[] branchIndexes) {
		// move to the root node, then descend through the provided set of branch indices
		ITreeNodeProxy foundNode = currentNode;
		while (foundNode.getParent() != null) {
			foundNode = foundNode.getParent();
		}
		int branchIndex = 0;
		TreeNode tunnelOrMarkovNode = null;
        if (branchIndexes != null) {
			for (int subscript : branchIndexes) {
				branchIndex = subscript;
				if (branchIndex < 1 || branchIndex > foundNode.getKids().size()) { // if out of range
					branchIndex = 0;
					break;
				} else {
					if (tunnelOrMarkovNode == null) {
						TreeNode m = foundNode.getTreeNodeMaster();
						if (m.getNodeType().equals(NodeType.MARKOV_NODE)) { 
							tunnelOrMarkovNode = m;
						}
					}
					foundNode = foundNode.getKids().get(branchIndex - 1);
				}
     		}
        	if (branchIndex > 0) {
	        	if (foundNode == currentNode
	        		|| (tunnelOrMarkovNode != null && foundNode.getParent() != tunnelOrMarkovNode)){
	        		branchIndex = 0;
	        	}
        	}
        }
        else {
        	if (currentNode == foundNode) { // if we move to the same node (no branch labels = current node)
        		branchIndex = -1;   		
        	}
        }
        
        if (branchIndex != 0) {
        	return foundNode;
        }
    
		return null;
	}
	
	/**
	 * Walks from currentNode toward the root, multiplying in a node's branch probability only when
	 * its parent is a chance, logic or time node; decision and other parents contribute 1. The
	 * walk stops at the root, once the product reaches 0, or on arriving at relativeNode, whose
	 * own branch probability is not included. For example, two chance branches of 0.5 and 0.3 on
	 * the path give 0.15.
	 */
	public static double getPathProbBetween(ITreeNodeProxy currentNode, ITreeNodeProxy relativeNode, int tunnel, int threadIndex) {
        NodeType parentNodeType;
        ITreeNodeProxy parentNode;

        double product = 1;

        parentNode = currentNode.getParent();
        while ((parentNode != null) && (product > 0) && currentNode != relativeNode) {
            parentNodeType = parentNode.getTreeNodeMaster().getNodeType();
            if ((parentNodeType == NodeType.CHANCE_NODE) || (parentNodeType == NodeType.LOGIC_NODE) || (parentNodeType == NodeType.TIME_NODE)) {
                product *= currentNode.getBranchProbability(tunnel, threadIndex);
            }
            currentNode = parentNode;
            parentNode = currentNode.getParent();
        }
        return product;
    }
	
	@Override
	public Object evaluate(Object[] args, VariableTable _varTable, OperationTable _funcTable, ITreeNodeProxy currentNode,
			ParserIdentifierTables tables, ITreeGlobalsCache globalsCache, IParsingConsoleInfo parsingConsole, int analysisDecimalPrecision) {
		
		final int tunnel = getTunnel(currentNode, tables);
		TreeSpecialKeywordInt _thread_index = (TreeSpecialKeywordInt)tables.getKeyword("_thread_index");
		int threadIndex = _thread_index.getValue().intValue();

		switch(fi) { 
			case FN_PATH_PROB : {
		        if (args.length > 0) {
		        	// Arguments are branch indices from the root; an invalid path raises
		        	// IllegalArgumentException rather than EvaluationException.
		        	currentNode = getCalcNode(currentNode, MathUtils.mapArrayToInt(args));
		        	if (currentNode == null) {
		        		throw new IllegalArgumentException("Invalid branch indices for function: " + fi.funcName);
		        	}
		        }
				return getPathProbBetween(currentNode, null, tunnel, threadIndex);
			}
			//////////////////////////////////////////////////////////////////////////////////
			case FN_STATE_PROB : {
				int[] stateNumbers = null;
		        if (args.length > 0) {
		        	stateNumbers = MathUtils.mapArrayToInt(args);
				}
		        // With no arguments a null state array is passed; one or two numbers name the
		        // state, or the from and to states.
		        return currentNode.getStateProb(tunnel, stateNumbers);
			}
			case FN_BRANCH_PROB : {
	        	return currentNode.getBranchProbability(tunnel, threadIndex);
			}
			case FN_TRANS_PROB : {
		        // Climbs until the parent is a Markov node, so markovRoot is the state branch
		        // above the current node, and the product covers only the branches below that
		        // state. The walk relies on such a Markov ancestor existing.
		        ITreeNodeProxy markovRoot = currentNode;
		        while (markovRoot.getParent().getTreeNodeMaster().getNodeType() != NodeType.MARKOV_NODE){
		        	markovRoot = markovRoot.getParent();
		        }
		        return getPathProbBetween(currentNode, markovRoot, tunnel, threadIndex);
			}
			default : throw new UnsupportedOperationException("Unsupported function: " + fi.funcName);
		}
	}
	
}
