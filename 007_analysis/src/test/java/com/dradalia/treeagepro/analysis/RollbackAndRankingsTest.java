package com.dradalia.treeagepro.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.reports.basic.DecisionInfo;
import com.dradalia.treeagepro.analysis.reports.basic.Rankings;
import com.dradalia.treeagepro.analysis.reports.basic.Strategy;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;

import org.junit.jupiter.api.Test;

/**
 * Expected-value roll-back and rankings on a small decision tree built through the tree model:
 * Treat (chance: 0.3 -> 100, 0.7 -> 50, EV 65) and Wait (terminal 60).
 */
class RollbackAndRankingsTest {

	private static final TreeFactory F = TreeFactory.eINSTANCE;

	static TreeNode node(NodeType type, String label) {
		TreeNode n = F.createTreeNode();
		n.setNodeType(type);
		n.setLabel(label);
		return n;
	}

	static TreeNode branch(TreeNode parent, NodeType type, String label, String prob, String payoff) {
		TreeNode n = node(type, label);
		if (prob != null) {
			n.setProb(F.createProbability());
			n.getProb().setValue(prob);
		}
		if (payoff != null) {
			var p = F.createPayoff();
			p.setSet(1);
			p.setValue(payoff);
			n.getPayoffs().add(p);
		}
		parent.getChildren().add(n);
		return n;
	}

	static TreeDocument decisionTree(String probHigh, String probLow) {
		TreeDocument doc = F.createTreeDocument();
		TreeNode root = node(NodeType.DECISION_NODE, "Choice");
		doc.getRoots().add(root);
		TreeNode treat = branch(root, NodeType.CHANCE_NODE, "Treat", null, null);
		branch(treat, NodeType.TERMINAL_NODE, "Cured", probHigh, "100");
		branch(treat, NodeType.TERMINAL_NODE, "Not cured", probLow, "50");
		branch(root, NodeType.TERMINAL_NODE, "Wait", null, "60");
		return doc;
	}

	static AnalysisNode root(TreeDocument doc) {
		return TreeDocumentProxy.getAdapter(doc).getRootAnalysisNode();
	}

	@Test
	void rankingsRollBackExpectedValuesAndPickTheBest() {
		Rankings rankings = new Rankings(root(decisionTree("0.3", "0.7")));
		DecisionInfo info = rankings.getDecisionInfo();
		Strategy best = info.getStrategiesSorted().get(0);
		assertEquals("Treat", best.getName());
		assertEquals(65.0, best.getEV(), 1e-9);
		assertEquals(60.0, info.getStrategiesSorted().get(1).getEV(), 1e-9);
	}

	@Test
	void missingOrNonCoherentProbabilitiesAreReportedAsErrors() {
		Rankings missing = new Rankings(root(decisionTree("0.3", null)));
		assertTrue(missing.isError());
		assertNull(missing.getDecisionInfo());

		Rankings nonCoherent = new Rankings(root(decisionTree("0.3", "0.3")));
		assertTrue(nonCoherent.isError());
	}
}
