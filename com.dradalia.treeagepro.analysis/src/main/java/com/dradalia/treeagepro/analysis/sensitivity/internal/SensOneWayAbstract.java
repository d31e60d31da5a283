/*
 * Flattens a dimension's variables into a list of strings. The list starts with a count, then
 * gives each variable's name, low and high bound, followed by the nodes where it is defined. Each
 * node is written as its path and trimmed label.
 */
package com.dradalia.treeagepro.analysis.sensitivity.internal;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;

import java.util.List;

public class SensOneWayAbstract {
	final static String docDefaultHint = "$$ Doc Default $$";
	final static String riskPrefHint = "$$ Risk Pref $$";

	/**
	 * Writes the node count, then two entries per resolvable node. A node with no analysis node
	 * gets the single risk-preference placeholder instead.
	 */
	public static void nodeVarsToAbstract(List<String> ret, List<TreeNode> treeNodes) {
		ret.add(Integer.toString(treeNodes.size()));
		for (TreeNode tnm : treeNodes) {
			AnalysisNode an = TreeNodeProxyUtilities.getAnalysisNode(tnm);
			if (an == null) {
				System.err.println("TODO - will this null check work");
				ret.add(SensOneWayAbstract.riskPrefHint);
			} else {
				ret.add(TreeNodeProxyUtilities.writePathToNode(an, null, false));
				ret.add(an.getLabelTrimmed());
			}
		}
	}

	public static void sensDimensionToAbstract(SensDimension sensDim, List<String> ret, boolean skipFirstSensVar) {
		int sensVarIndex = 0;
		// When skipFirstSensVar is set, output starts at the second variable, so the main variable
		// at index 0 is left out.
		if (skipFirstSensVar) {
			sensVarIndex++;
		}
		SensVar sv;
		int numSensVars = sensDim.numSensVars();

		ret.add(Integer.toString(numSensVars));
		while (sensVarIndex < numSensVars) {
			sv = sensDim.getSensVar(sensVarIndex++);
			ret.add(sv.getVarName());
			ret.add(Double.toString(sv.getLow()));
			ret.add(Double.toString(sv.getHigh()));
			SensOneWayAbstract.nodeVarsToAbstract(ret, sv.getDefineAt());
		}
	}

}
