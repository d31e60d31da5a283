package com.dradalia.treeagepro.analysis;

import static com.dradalia.treeagepro.analysis.TestModels.branch;
import static com.dradalia.treeagepro.analysis.TestModels.costEffectiveness;
import static com.dradalia.treeagepro.analysis.TestModels.document;
import static com.dradalia.treeagepro.analysis.TestModels.node;
import static com.dradalia.treeagepro.analysis.TestModels.root;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.reports.basic.Rankings;
import com.dradalia.treeagepro.analysis.reports.costeffect.CEDecisionInfo;
import com.dradalia.treeagepro.analysis.reports.costeffect.CEStrategy;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

/**
 * Cost-effectiveness on five strategies (cost, effectiveness): A (100, 1), B (300, 0.8) costs more
 * and does less than A, E (350, 1.2), C (400, 2), D (1000, 2.5). The frontier is A, C (ICER 300),
 * D (ICER 1200); E's ICER against A (1250) exceeds C's against E, so E is extendedly dominated.
 */
class CostEffectivenessTest {

	static TreeDocument ceTree(String wtp) {
		TreeNode root = node(NodeType.DECISION_NODE, "Choice");
		branch(root, NodeType.TERMINAL_NODE, "A", null, "100", "1");
		branch(root, NodeType.TERMINAL_NODE, "B", null, "300", "0.8");
		branch(root, NodeType.TERMINAL_NODE, "E", null, "350", "1.2");
		branch(root, NodeType.TERMINAL_NODE, "C", null, "400", "2");
		branch(root, NodeType.TERMINAL_NODE, "D", null, "1000", "2.5");
		return costEffectiveness(document(root), wtp);
	}

	@Test
	void rankingsFindDominanceAndIncrementalRatios() {
		CEDecisionInfo info = (CEDecisionInfo) new Rankings(root(ceTree("1000"))).getDecisionInfo();
		Map<String, CEStrategy> byName = new HashMap<>();
		for (CEStrategy s : info.getStrategiesAllTables()) {
			byName.putIfAbsent(s.getName(), s);
		}
		assertEquals(CEDecisionInfo.DominanceType.dom_none, byName.get("A").getDominanceType());
		assertEquals(CEDecisionInfo.DominanceType.dom_dominated, byName.get("B").getDominanceType());
		assertEquals(CEDecisionInfo.DominanceType.dom_extDom, byName.get("E").getDominanceType());
		assertEquals(300.0, byName.get("C").getIncrCE(), 1e-9);
		assertEquals(1200.0, byName.get("D").getIncrCE(), 1e-9);
	}

	@Test
	void rollbackChoosesTheStrategyWithTheHighestNetMonetaryBenefit() {
		// NMB = WTP * eff - cost: at 1000, C (1600) beats D (1500) and A (900); at 2000, D (4000)
		// beats C (3600).
		assertEquals("C", optimal(ceTree("1000")));
		assertEquals("D", optimal(ceTree("2000")));
		// the expected value at the root (as the Expected Value action runs it) reports a WTP that
		// does not parse as an error
		AnalysisNode badWtp = root(ceTree("noSuchVariable"));
		AnalysisBase.CalcRequirements req = badWtp.setCalcReq(null);
		badWtp.calcSubtreeEVs(req);
		assertTrue(req.isError());
	}

	private static String optimal(TreeDocument doc) {
		TreeDocumentProxy proxy = TreeDocumentProxy.getAdapter(doc);
		assertTrue(!proxy.toggleRollback(new NullProgressMonitor()).isError());
		return proxy.getRootAnalysisNode().getNodeCache().getOptimals().get(0).getTreeNodeMaster().getLabel();
	}
}
