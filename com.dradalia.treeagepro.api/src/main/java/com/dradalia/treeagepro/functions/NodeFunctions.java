/*
 * Implements the expression function Node, which returns a numeric value for a node. With only an
 * attribute argument it reads the current node's stored expected values; with further arguments it
 * finds another node by 1-based branch indices from the top of the current document and asks that
 * node for a nested calculation. evaluate chooses between these two paths and wraps both in paired
 * checkNodeFunctionCount calls for the current thread index, so the exit call is made even when an
 * exception escapes.
 */
package com.dradalia.treeagepro.functions;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.collections.immutable.PMap;
import com.dradalia.treeagepro.console.IParsingConsoleInfo;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.core.analysis.ITreeNodeProxy;
import com.dradalia.treeagepro.evaluation.CustomOperation;
import com.dradalia.treeagepro.evaluation.EvaluationException;
import com.dradalia.treeagepro.evaluation.Operation;
import com.dradalia.treeagepro.evaluation.OperationTable;
import com.dradalia.treeagepro.evaluation.VariableTable;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.identifiers.TreeSpecialKeywordInt;
import com.dradalia.treeagepro.parser.ITreeGlobalsCache;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.List;
import java.util.Optional;

public final class NodeFunctions extends CustomOperation {
	
	////////////////////////////////////////////////////
	// negative parameters to function "Node".
	
	private static final int calcCE_getCost_paramValue		= -1;
	private static final int useCache_getEff_paramValue		= -2;
	
	private static final int useCache_getCost_paramValue	= -11;
	private static final int calcCE_getEff_paramValue		= -12;
	
	/**
	 * Attribute codes accepted as the first argument. The negative values select cost or
	 * effectiveness, and the calc and cache variants are treated alike when reading cached values;
	 * 0 makes the function return 0 without any lookup.
	 */
	public static enum NodeFuncAttr {
		skipCalc(0),			// no attributes
		calcCE_getCost(calcCE_getCost_paramValue),
		useCache_getEff(useCache_getEff_paramValue),
		useCache_getCost(useCache_getCost_paramValue),
		calcCE_getEff(calcCE_getEff_paramValue);
		
		public final int paramValue;
		
		private NodeFuncAttr(int paramValue) { this.paramValue = paramValue; }
	}
	
	private NodeFunctions() {
		// Registers the name with two argument layouts: a lone attribute, or an attribute, a
		// method and any number of branch indices.
		super("Node", List.of(List.of("attr"), List.of("attr", "method", "index1", "index2", "...")), Optional.empty());
	}
	
	
	// -------------------------------------------------------------------------
	// Function management
	// -------------------------------------------------------------------------
	
	public static PMap<String, Operation> addFunctions(PMap<String, Operation> functions) {
		// Adds the function under the lowercase key; callers must keep the map that is returned.
		return functions.put("node", new NodeFunctions());
	}
	
	@Override
	public Object evaluate(Object[] params, VariableTable vTable, OperationTable fTable, ITreeNodeProxy currentNode, ParserIdentifierTables tables,  
			ITreeGlobalsCache globalsCache, IParsingConsoleInfo parsingConsole, int analysisDecimalPrecision) {
		// Find the first argument for all this
		if (params.length == 0) {
			throw new EvaluationException("Wrong number of arguments for function Node");
		}
		// The attribute is converted to an int first, and a zero attribute returns at once, before
		// the thread index is read or the node counter is touched.
		int attr = MathUtils.checkedCast((Number) params[0]);
		if (attr == 0) {
			return 0;
		}
		
		TreePreferences treePref = tables.getTreePreferences();
		TreeSpecialKeywordInt theKeyword = (TreeSpecialKeywordInt) tables.getKeyword("_thread_index");
		int threadIndex = theKeyword.getValueRawInt();
		
		try {
			// Marks entry into a Node call for this thread; the finally block makes the matching
			// exit call even when the lookup throws.
			currentNode.checkNodeFunctionCount(true, threadIndex);
			
			double retVal;
			if (params.length == 1) {
				// Use cache
				retVal = getCachedNodeValue(attr, treePref, currentNode);
			} else {
				// Do it!
				retVal = doNodeFunction(params, params.length-1, attr, currentNode);
			}
			
			return retVal;
		} finally {
			currentNode.checkNodeFunctionCount(false, threadIndex);
		}
	}
	
	/**
	 * Resolves attr against the node's EVStore under the tree preferences. Attributes above
	 * getMaxAttrToCalc are rejected. The four negative codes return effectiveness or cost only
	 * under the cost-effectiveness method. Attribute 1 returns the plain EV under the simple
	 * method when extra attributes are off, and any attr of 1 or more is served by getExtra when
	 * extra attributes are on. Every other case throws: for example, attr -1 without the
	 * cost-effectiveness method falls past the switch, fails the attr >= 1 test and ends in the
	 * exception.
	 */
	private static double getCachedNodeValue(int attr, TreePreferences treePref, ITreeNodeProxy currentNode) {
		if (attr <= treePref.getMaxAttrToCalc()) {
			boolean optiCE = treePref.isCostEffectivenessCalcMethod();
			boolean simple = treePref.isSimpleCalcMethod();
			
			EVStore vStore = currentNode.getExpectedValues();
			switch (attr) {
				case calcCE_getEff_paramValue:
				case useCache_getEff_paramValue:
					if (optiCE) return vStore.getEff();
					break;
					
				case calcCE_getCost_paramValue:
				case useCache_getCost_paramValue:
					if (optiCE) return vStore.getCost();
					break;
					
				case 1:
					if (simple && !treePref.getReportExtraAttr()) {
						return vStore.getEV();
					}
					break;
			}
			
			if (treePref.getReportExtraAttr() && attr >= 1) {
				// "Extra attributes" mode is on; allow returning other "attr".
				return vStore.getExtra(attr);
			}
		}
		
		// Default:  out of range exception
		throw new EvaluationException("Argument out of range in function Node");
	}

	/**
	 * Returns the node named by the branch indices in params[2] onward. It starts at the highest
	 * ancestor still in the current document and takes child index-1 at each level. It returns
	 * null when an index is below 1 or above the child count, or when the path leads back to the
	 * current node. With no indices, the top node is returned only if it is the current node
	 * itself. The first Markov node passed on the way is remembered for the check after the loop.
	 */
	private static ITreeNodeProxy getCalcNode(Object[] params, int offset, ITreeNodeProxy currentNode) {
		ITreeNodeProxy foundNode;

		// move to the top node of the current document, then descend through the provided set of branch indices
		foundNode = currentNode;
		while (foundNode.getParent() != null && foundNode.getDocument() == foundNode.getParent().getDocument()) {
			foundNode = foundNode.getParent();
		}
		int branchIndex = 0;
		TreeNode tunnelOrMarkovNode = null;
        if (offset != 0) {
			for (int iLevel = 0; iLevel < offset; iLevel++) {
				int subscript = 2 + iLevel;
				branchIndex = MathUtils.checkedCast((Number) params[subscript]);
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
	        		|| (tunnelOrMarkovNode != null && foundNode.getParent() != tunnelOrMarkovNode)
	        		|| isOnSubtree(currentNode, foundNode)){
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
	

	private static boolean isOnSubtree(ITreeNodeProxy fromNode, ITreeNodeProxy toNode) {
	    return false;    // remote subtree node access is not supported
	}
	
	private static double doNodeFunction(Object[] params, int offset, int attr, ITreeNodeProxy currentNode) {
		// The method argument encodes column and row as the integer part and the first decimal
		// digit: 2.3 gives columnNumber 2 and rowNumber round(10*0.2999…) = 3, the rounding
		// absorbing the float error.
		double node = ((Number)params[1]).doubleValue();
		// branch indices start after the attribute and method arguments
		offset--;
		int columnNumber = (int)node;
		int rowNumber = (int)Math.round(10*(node - columnNumber));
		
		ITreeNodeProxy calcNode = getCalcNode(params, offset, currentNode);
		if (calcNode == null) {
			throw new EvaluationException("Branch argument out of range");
		}
		
		return calcNode.getNestedCalculation(attr, columnNumber, rowNumber);
	}
}
