package com.dradalia.treeagepro.analysis;

import static com.dradalia.treeagepro.analysis.TestModels.decisionTree;
import static com.dradalia.treeagepro.analysis.TestModels.root;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.reports.basic.DecisionInfo;
import com.dradalia.treeagepro.analysis.reports.basic.Rankings;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;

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
		AnalysisBase.CalcRequirements req = proxy.toggleRollback(new NullProgressMonitor());

		assertFalse(req.isError());
		assertTrue(proxy.isRollbackOn());
		AnalysisNode choice = proxy.getRootAnalysisNode();
		assertEquals(65.0, choice.getEVStore().getEV(), 1e-9);
		IAnalysisNodeProxy treat = choice.getKids().get(0);
		IAnalysisNodeProxy wait = choice.getKids().get(1);
		assertTrue(((AnalysisNode) treat).isOptimal());
		assertFalse(((AnalysisNode) wait).isOptimal());
	}

	@Test
	void rankingsOrderStrategiesByExpectedValue() {
		DecisionInfo info = new Rankings(root(decisionTree("0.3", "0.7"))).getDecisionInfo();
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
