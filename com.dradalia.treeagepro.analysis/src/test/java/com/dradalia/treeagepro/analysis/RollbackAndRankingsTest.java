/*
 * Checks roll-back, run through TreeDocumentProxy.toggleRollback, and rankings, run through
 * Rankings, on small decision trees. The tests look at the EV stored at the root, the optimal
 * flags on its branches and the order of strategies. The roll-back test also builds two more trees
 * with preferences changed through TreePreferencesUtils. One is a maximin roll-back on benefit
 * less cost. The other has a linear risk function that cannot cover a negative payoff, and there
 * toggleRollback must throw WrappedNodeException.
 */
package com.dradalia.treeagepro.analysis;

import static com.dradalia.treeagepro.analysis.TestModels.branch;
import static com.dradalia.treeagepro.analysis.TestModels.decisionTree;
import static com.dradalia.treeagepro.analysis.TestModels.document;
import static com.dradalia.treeagepro.analysis.TestModels.node;
import static com.dradalia.treeagepro.analysis.TestModels.prefs;
import static com.dradalia.treeagepro.analysis.TestModels.root;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.reports.basic.DecisionInfo;
import com.dradalia.treeagepro.analysis.reports.basic.Rankings;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.util.WrappedException;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

/**
 * Expected-value roll-back and rankings on Treat (0.3 -> 100, 0.7 -> 50, EV 65) against Wait (60).
 */
class RollbackAndRankingsTest {

	@Test
	void rollbackComputesEachNodesExpectedValueAndMarksTheOptimalBranch() {
		TreeDocument doc = decisionTree("0.3", "0.7");
		TreeDocumentProxy proxy = TreeDocumentProxy.getAdapter(doc);
		// toggleRollback switches roll-back on and returns the calculation requirements, which
		// carry any error found.
		AnalysisBase.CalcRequirements req = proxy.toggleRollback(new NullProgressMonitor());

		assertFalse(req.isError());
		assertTrue(proxy.isRollbackOn());
		AnalysisNode choice = proxy.getRootAnalysisNode();
		assertEquals(65.0, choice.getEVStore().getEV(), 1e-9);
		// Branches come back in the order they were added: Treat first, Wait second.
		IAnalysisNodeProxy treat = choice.getKids().get(0);
		IAnalysisNodeProxy wait = choice.getKids().get(1);
		// Treat's 65 beats Wait's 60, so only Treat is flagged optimal.
		assertTrue(((AnalysisNode) treat).isOptimal());
		assertFalse(((AnalysisNode) wait).isOptimal());

		// Maximin on benefit (payoff 1) less cost (payoff 2): Treat's worst, 50 - 10, beats Wait's
		// 30 - 5, so the root holds Treat's benefit and cost.
		TreeNode choiceNode = node(NodeType.DECISION_NODE, "Choice");
		TreeNode treatNode = branch(choiceNode, NodeType.CHANCE_NODE, "Treat", null);
		branch(treatNode, NodeType.TERMINAL_NODE, "Cured", "0.3", "100", "10");
		branch(treatNode, NodeType.TERMINAL_NODE, "Not cured", "0.7", "50", "10");
		branch(choiceNode, NodeType.TERMINAL_NODE, "Wait", null, "30", "5");
		TreeDocument maximin = document(choiceNode);
		TreePreferencesSet p = prefs(maximin);
		// Benefit-cost mode reads payoff 1 as benefit and payoff 2 as cost; two payoffs are
		// enabled so that the second one is read.
		TreePreferencesUtils.setPref(p, "calcType", "ct_benCost");
		TreePreferencesUtils.setPref(p, "bcBenPayoff", "1");
		TreePreferencesUtils.setPref(p, "bcCostPayoff", "2");
		TreePreferencesUtils.setNumberOfEnabledPayoff(p, 2);
		TreePreferencesUtils.setPref(p, "rollbackCalc", "rbc_maximin");
		TreeDocumentProxy maximinProxy = TreeDocumentProxy.getAdapter(maximin);
		assertFalse(maximinProxy.toggleRollback(new NullProgressMonitor()).isError());
		EVStore chosen = maximinProxy.getRootAnalysisNode().getEVStore();
		// Maximin keeps Treat's worst outcome, not its expectation: the root holds benefit 50 and
		// cost 10, net 40, whereas Treat's expected benefit would be 65.
		assertEquals(40.0, chosen.getEV(), 1e-9);
		assertEquals(50.0, chosen.getEff(), 1e-9);
		assertEquals(10.0, chosen.getCost(), 1e-9);

		// A linear utility function given from 0 has no utility for a payoff of -10: an error, not
		// a crash.
		TreeDocument utility = document(node(NodeType.DECISION_NODE, "Choice"));
		// The decision node passed to document is the document's only root, so branches hang off
		// it.
		TreeNode risky = branch(utility.getRoots().get(0), NodeType.CHANCE_NODE, "Treat", null);
		branch(risky, NodeType.TERMINAL_NODE, "Cured", "0.3", "100");
		branch(risky, NodeType.TERMINAL_NODE, "Not cured", "0.7", "-10");
		branch(utility.getRoots().get(0), NodeType.TERMINAL_NODE, "Wait", null, "60");
		TreePreferencesUtils.setPref(prefs(utility), "useRiskFunction", "true");
		TreePreferencesUtils.setPref(prefs(utility), "riskFunction", "vNonConstantRisk");
		// Tab-separated points on separate lines, (0, 0) and (100, 1); -10 lies below the first
		// point.
		TreePreferencesUtils.setPref(prefs(utility), "LinearSegPoints", "0\t0\n100\t1");
		WrappedException.WrappedNodeException error = assertThrows(WrappedException.WrappedNodeException.class,
				() -> TreeDocumentProxy.getAdapter(utility).toggleRollback(new NullProgressMonitor()));
		// The node error's message is compared word for word.
		assertEquals("Unable to evaluate non-constant risk preference function", error.getMessage());
	}

	@Test
	void rankingsOrderStrategiesByExpectedValue() {
		// decisionTree takes the probabilities of Treat's two outcomes; 0.3 and 0.7 give the base
		// case, 65 against 60.
		DecisionInfo info = new Rankings(root(decisionTree("0.3", "0.7"))).getDecisionInfo();
		// Strategies are sorted by descending EV, so the higher value comes first.
		assertEquals("Treat", info.getStrategiesSorted().get(0).getName());
		assertEquals(65.0, info.getStrategiesSorted().get(0).getEV(), 1e-9);
		assertEquals("Wait", info.getStrategiesSorted().get(1).getName());
		assertEquals(60.0, info.getStrategiesSorted().get(1).getEV(), 1e-9);

		// A higher cure probability keeps the order but moves Treat's value: 0.9*100 + 0.1*50.
		assertEquals(95.0, new Rankings(root(decisionTree("0.9", "0.1"))).getDecisionInfo()
				.getStrategiesSorted().get(0).getEV(), 1e-9);
		// Below 0.2 waiting is better.
		assertEquals("Wait", new Rankings(root(decisionTree("0.1", "0.9"))).getDecisionInfo()
				.getStrategiesSorted().get(0).getName());
	}
}
