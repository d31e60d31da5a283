/*
 * Wraps a TreeNode so that its structure, variable definitions, owning document and Python
 * preference can be read through ITreeNodeProxy. The calculation and function methods return NaN,
 * 0 or null, or throw UnsupportedOperationException. Child and parent proxies are built lazily:
 * the constructor only sizes the child list, getKids fills it on first use and links each child
 * back to this proxy, and getParent wraps the parent node on demand. Once the child list is filled
 * it is reused, so later changes to the node's children are not seen.
 */
package com.dradalia.treeagepro.util;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.core.analysis.ITreeNodeProxy;
import com.dradalia.treeagepro.functions.StringParameterFunctions;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.EList;

/**
 * <br>
 * TreeNodeInheritanceProxy is a wrapper around a TreeNode object to
 * expose its structure and definitions through ITreeNodeProxy.
 * Calculation methods are not supported.
 */
public class TreeNodeInheritanceProxy implements ITreeNodeProxy {
	
	/**
	 * Unlike the public constructor, this one always creates an empty child list. getKids
	 * therefore builds proxies from whatever children the node has at its first call, even if it
	 * had none when wrapped.
	 */
	public static final class TreeNodeParentInheritanceProxy extends TreeNodeInheritanceProxy {
		
		public TreeNodeParentInheritanceProxy(TreeNode treeNode) {
			this.treeNode = treeNode;
			children = new ArrayList<ITreeNodeProxy>();
		}
		
	}
	
	/**
	 * Actual node held here
	 */
	protected TreeNode treeNode;
	/**
	 * Set by getKids on the child proxies it creates, or filled in lazily by getParent.
	 */
	protected TreeNodeInheritanceProxy parentNode;
	/**
	 * Null means the node had no children at construction, and getKids then returns an empty list.
	 * An empty list means the child proxies are not built yet.
	 */
	protected List<ITreeNodeProxy> children;
	
	/**
	 * Leaves all fields null for subclasses that assign them themselves.
	 */
	protected TreeNodeInheritanceProxy() {
		
	}
	
	/**
	 * Constructor
	 * 
	 * @param treeNode The Tree Node
	 */
	public TreeNodeInheritanceProxy(TreeNode treeNode) {
		this.treeNode = treeNode;
		if(treeNode.getChildren().size() > 0) {
			children = new ArrayList<ITreeNodeProxy>(treeNode.getChildren().size());
		}
	}

	/**
	 * Calculation queries are not evaluated here: this one yields NaN, and the next three yield 0,
	 * null and 0.
	 */
	@Override
	public double getNestedCalculation(int bufferCalcIndex, int bufferOutputIdx, int bufferTypeTestIdx) {
		return Double.NaN;
	}

	@Override
	public double getStateProb(int idx, int[] intC) {
		return 0;
	}

	@Override
	public EVStore getExpectedValues() {
		return null;
	}

	@Override
	public double getBranchProbability(int index, int bufferTypeTestIdx) {
		return 0;
	}

	@Override
	public TreeDocument getDocument() {
		return treeNode.getDocument();
	}

	@Override
	public List<VariableDefinition> getDefinitions() {
		EList<VariableDefinition> rtn = treeNode.getVariableDefinitionsOrNull();
		// Returns the node's own list when it has one, otherwise an immutable empty list, so
		// callers never receive null.
		return rtn == null? Collections.<VariableDefinition> emptyList() : rtn;
	}

	@Override
	public List<ITreeNodeProxy> getKids() {
		if(children == null) {
			return Collections.emptyList();
		}
		if(children.isEmpty()) {
			for(TreeNode child : treeNode.getChildren()) {
				TreeNodeInheritanceProxy childProxy = new TreeNodeInheritanceProxy(child);
				childProxy.parentNode = this;
				children.add(childProxy);
			}
		}
		return children;
	}

	@Override
	public TreeNodeInheritanceProxy getParent() {
		// The parent is wrapped in a new proxy with no link back to this one, so its getKids
		// builds fresh child proxies.
		if(parentNode == null && treeNode.getParent() != null) {
			parentNode = new TreeNodeInheritanceProxy(treeNode.getParent());
		}
		return parentNode;
	}

	@Override
	public TreeNode getTreeNodeMaster() {
		return treeNode;
	}

	@Override
	public Object getNestedTreeCalculation(Object[] args) {
		throw new UnsupportedOperationException("Tree-type function is undefined.");
	}

	@Override
	public Object getStringFunctionResult(StringParameterFunctions.TreeFuncIDs functionCode,
			Object[] arguments, ParserIdentifierTables tables) {
		throw new UnsupportedOperationException("String-type function is undefined.");
	}

	@Override
	public int checkNodeFunctionCount(boolean isNode, int bufferIndex) {
		throw new UnsupportedOperationException("Node-type function is undefined.");
	}
	
	@Override
    public boolean isPythonEnabled() {
        // Python counts as enabled unless the document's preference cache holds true for the
        // volatile flag python.disabled.
        return !TreePreferencesRegistry.getTreePreferences( getDocument() ).getPrefsCache()
                .getVolatileBoolean( "python.disabled" );
    }

}
