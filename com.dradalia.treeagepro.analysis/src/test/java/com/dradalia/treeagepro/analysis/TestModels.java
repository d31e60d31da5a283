/*
 * Static builders assemble small tree documents through the shared factory. node and branch create
 * nodes and attach each child to its parent, define adds variable definitions, and document wraps
 * a root together with one fresh preference set. decisionTree and markovModel compose these
 * builders. costEffectiveness edits the document's active preference set, and root adapts a
 * finished document to its root analysis node.
 */
package com.dradalia.treeagepro.analysis;

import com.dradalia.model.tree.MarkovJumpTransitionData;
import com.dradalia.model.tree.MarkovNonAbsorbingStateData;
import com.dradalia.model.tree.MarkovStateData;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.StateRewards;
import com.dradalia.model.tree.TerminationCondition;
import com.dradalia.model.tree.Payoff;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;

/**
 * Small models built through the tree model's factory, as the editor builds them.
 */
final class TestModels {

	/**
	 * One factory instance serves every builder, so all model objects come from the same tree
	 * package.
	 */
	static final TreeFactory F = TreeFactory.eINSTANCE;

	private TestModels() {
	}

	static TreeDocument document(TreeNode root) {
		TreeDocument doc = F.createTreeDocument();
		// Each document gets one new preference set beside its root; costEffectiveness later edits
		// the active set through prefs.
		doc.getPreferenceSets().add(F.createTreePreferencesSet());
		doc.getRoots().add(root);
		return doc;
	}

	static TreePreferencesSet prefs(TreeDocument doc) {
		return doc.getActivePreferencesSet();
	}

	/** Cost-effectiveness: payoff 1 is cost, payoff 2 effectiveness, at the given WTP. */
	static TreeDocument costEffectiveness(TreeDocument doc, String wtp) {
		TreePreferencesSet p = prefs(doc);
		TreePreferencesUtils.setPref(p, "calcType", "ct_costEff");
		TreePreferencesUtils.setPref(p, "ceCostPayoff", "1");
		TreePreferencesUtils.setPref(p, "ceEffPayoff", "2");
		// Two payoffs are enabled to match the cost payoff 1 and effectiveness payoff 2 set just
		// above.
		TreePreferencesUtils.setNumberOfEnabledPayoff(p, 2);
		TreePreferencesUtils.setPref(p, "willingnessToPay", wtp);
		return doc;
	}

	static TreeNode node(NodeType type, String label) {
		TreeNode n = F.createTreeNode();
		n.setNodeType(type);
		n.setLabel(label);
		return n;
	}

	static TreeNode branch(TreeNode parent, NodeType type, String label, String prob, String... payoffs) {
		TreeNode n = node(type, label);
		// A null probability leaves the node without one, as for the decision's Treat and Wait
		// branches.
		if (prob != null) {
			n.setProb(F.createProbability());
			n.getProb().setValue(prob);
		}
		for (int i = 0; i < payoffs.length; i++) {
			Payoff p = F.createPayoff();
			// Payoff sets are numbered from 1, so payoffs[0] goes to set 1 and payoffs[1] to set
			// 2.
			p.setSet(i + 1);
			p.setValue(payoffs[i]);
			n.getPayoffs().add(p);
		}
		parent.getChildren().add(n);
		return n;
	}

	/**
	 * The definition is attached to the given node, so its scope is that node's subtree, such as
	 * the root in the sensitivity test.
	 */
	static void define(TreeNode at, String variable, String value) {
		VariableDefinition d = F.createVariableDefinition();
		d.setVariable(variable);
		d.setValue(value);
		at.getDefinitions().add(d);
	}

	/** Treat (chance: pCure -> 100, pFail -> 50) against Wait (terminal 60). */
	static TreeDocument decisionTree(String pCure, String pFail) {
		TreeNode root = node(NodeType.DECISION_NODE, "Choice");
		TreeNode treat = branch(root, NodeType.CHANCE_NODE, "Treat", null);
		// Probabilities are expression text, so callers can pass names such as "pCure" and "1 -
		// pCure".
		branch(treat, NodeType.TERMINAL_NODE, "Cured", pCure, "100");
		branch(treat, NodeType.TERMINAL_NODE, "Not cured", pFail, "50");
		branch(root, NodeType.TERMINAL_NODE, "Wait", null, "60");
		return document(root);
	}

	/**
	 * Markov model: everyone starts Well; each cycle 10% die (Well -> Dead), the rest stay; Well
	 * earns 1 per cycle (payoff 1); the process stops when _stage reaches the given count.
	 */
	static TreeDocument markovModel(String stages) {
		TreeNode markov = node(NodeType.MARKOV_NODE, "Cohort");
		TerminationCondition term = F.createTerminationCondition();
		term.setSet(1);
		// The condition is built by concatenation: stages "5" gives "_stage >= 5".
		term.setValue("_stage >= " + stages);
		markov.getTerminations().add(term);

		// Well starts with probability "1" and Dead with "0", so the whole cohort begins in Well.
		TreeNode well = branch(markov, NodeType.CHANCE_NODE, "Well", "1");
		MarkovNonAbsorbingStateData wellData = F.createMarkovNonAbsorbingStateData();
		wellData.getRewards().add(rewards("0", "1", "0"));
		well.setMarkovData(wellData);
		// Jump transitions name their target state by its label, so "Well" and "Dead" must match
		// the branch labels.
		jump(branch(well, NodeType.TERMINAL_NODE, "Stay", "0.9"), "Well");
		jump(branch(well, NodeType.TERMINAL_NODE, "Die", "0.1"), "Dead");

		TreeNode dead = branch(markov, NodeType.TERMINAL_NODE, "Dead", "0");
		MarkovStateData deadData = F.createMarkovStateData();
		deadData.getRewards().add(rewards("0", "0", "0"));
		dead.setMarkovData(deadData);
		return document(markov);
	}

	/** Payoff 1 rewards of a state: on entry, each cycle, and at the end. */
	private static StateRewards rewards(String init, String incr, String fin) {
		// Only payoff set 1 is filled; Well passes incr "1" to earn 1 per cycle, and Dead passes
		// all zeros.
		StateRewards r = F.createStateRewards();
		r.setSet(1);
		r.getInitOrAdd().setValue(init);
		r.getIncrOrAdd().setValue(incr);
		r.getFinalOrAdd().setValue(fin);
		return r;
	}

	private static void jump(TreeNode transition, String state) {
		MarkovJumpTransitionData data = F.createMarkovJumpTransitionData();
		data.setMarkovJumpState(state);
		transition.setMarkovData(data);
	}

	/**
	 * The analysis side works through the proxy adapter rather than the raw model.
	 */
	static AnalysisNode root(TreeDocument doc) {
		return TreeDocumentProxy.getAdapter(doc).getRootAnalysisNode();
	}
}
