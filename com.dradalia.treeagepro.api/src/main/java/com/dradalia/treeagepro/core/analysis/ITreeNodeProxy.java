/*
 * Declares an analysis view of a tree node. It offers navigation to its parent and children,
 * access to the backing TreeNode, the document, the variable definitions and the EVStore. It also
 * offers queries an evaluator can make, such as branch and state probabilities, nested
 * calculations and string-function results.
 */
package com.dradalia.treeagepro.core.analysis;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.functions.StringParameterFunctions;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;

import java.util.List;

public interface ITreeNodeProxy {

	public ITreeNodeProxy getParent();
	
	public List<ITreeNodeProxy> getKids();
	
	// Tree
	
	public List<VariableDefinition> getDefinitions();
	
	public TreeNode getTreeNodeMaster();
	
	public TreeDocument getDocument();
	
	public EVStore getExpectedValues();
	
	public double getNestedCalculation(int indexOfNode, int iteration, int maxIterations);
	
	public Object getNestedTreeCalculation(Object[] parameters);
	
	public Object getStringFunctionResult(StringParameterFunctions.TreeFuncIDs funcID, Object[] parameters, ParserIdentifierTables table);
	
	public double getBranchProbability(int indexOfNode, int indexOfBranch);
	
	/**
	 * The state is given as an array of branch IDs rather than the single branch index that
	 * getBranchProbability takes.
	 */
	public double getStateProb(int indexOfNode, int[] branchIDs);
	
	public int checkNodeFunctionCount(boolean isTop, int tid);
	
	public boolean isPythonEnabled();
}
