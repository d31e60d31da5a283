/*
 * Collects, for one variable, the analysis nodes whose tree node defines it, mapping each node to
 * its definition in defs. The concrete subclass first checks the start node, then walks up to the
 * nearest defining ancestor, then descends recursively through all children.
 */
package com.dradalia.treeagepro.analysis.sensitivity.internal;

import com.dradalia.model.tree.Parseable;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.util.WrappedException;

import org.eclipse.emf.common.util.BasicEMap;
import org.eclipse.emf.common.util.EMap;

public abstract class SensitivityVariablesCollector
{
	private final Variable variable;

	protected SensitivityVariablesCollector(Variable variable) {
		this.variable = variable;
	}

	/**
	 * Filled only through collectSingleVar; getDefinitions hands out this same map rather than a
	 * copy.
	 */
	protected BasicEMap<IAnalysisNodeProxy, Parseable> defs = new BasicEMap<>();
	
	public EMap<IAnalysisNodeProxy, Parseable> getDefinitions() {
		return defs;
	}

	/**
	 * Stops at the first ancestor that defines the variable, so only the nearest enclosing
	 * definition is recorded; the start node itself is not checked here.
	 */
	protected void collectParentsVars(IAnalysisNodeProxy node) {
		IAnalysisNodeProxy current = node.getParentNode();

		while (current != null) {
			if (collectSingleVar(current)) {
				break;
			}
			current = current.getParentNode();
		}
	}

	/**
	 * Recursion keeps going below a child whether or not it defined the variable, so deeper nested
	 * definitions are collected too; clone roots end the descent.
	 */
	protected void collectSubtreeVars(IAnalysisNodeProxy node) {
		// don't collect if we're at a clone root
		if (SemanticUtil.isCloneRoot(node.getTreeNodeMaster())) {
			return;
		}

		for (IAnalysisNodeProxy curNode : node.getKids()) {

			try { 		
				collectSingleVar(curNode);
			}
			catch(WrappedException.WrappedNodeException wne) {
				continue;
			}
			catch (Exception e) {
				LoggingUtil.getLog().error("", e);
				continue;
			}

			collectSubtreeVars(curNode);
		}
	}

	/**
	 * Putting the same node again replaces its earlier entry.
	 */
	protected boolean collectSingleVar(IAnalysisNodeProxy curNode)
	{
		VariableDefinition d = curNode.getTreeNodeMaster().findVariableDefinition(variable);
		if (d != null) {
			defs.put(curNode, d);
			return true;
		}
		else {
			return false;
		}
	}
		
	public static class VariablesCollectorLeftAndRight extends SensitivityVariablesCollector
	{
		public VariablesCollectorLeftAndRight(IAnalysisNodeProxy initial, Variable variable) {
			super(variable);
			collectSingleVar(initial);
			collectParentsVars(initial);
			collectSubtreeVars(initial);
		}
	}

}
