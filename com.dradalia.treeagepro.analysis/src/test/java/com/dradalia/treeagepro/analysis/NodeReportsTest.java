/*
 * JUnit creates a fresh instance for each test, so the field initializers rebuild the whole tree
 * every time. The constructor then adds the two definitions of x and wraps the tree in a document
 * before any test runs. The tests reach that tree either through
 * TreeNodeProxyUtilities.getAnalysisNode for a single node or through the document's root analysis
 * node. From there they drive the path-probability, over/under, payoff-range, EVPI, distribution,
 * expression and path-string code, and trace each result back to the numbers in this tree.
 */
package com.dradalia.treeagepro.analysis;

import static com.dradalia.treeagepro.analysis.TestModels.branch;
import static com.dradalia.treeagepro.analysis.TestModels.define;
import static com.dradalia.treeagepro.analysis.TestModels.document;
import static com.dradalia.treeagepro.analysis.TestModels.node;
import static com.dradalia.treeagepro.analysis.TestModels.root;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.NodeEvaluator;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.reports.basic.OverUnderProb;
import com.dradalia.treeagepro.analysis.reports.basic.PayoffRange;
import com.dradalia.treeagepro.analysis.reports.basic.SimpleEVPI;
import com.dradalia.treeagepro.analysis.reports.probdist.ProbDistParams;
import com.dradalia.treeagepro.analysis.reports.probdist.ProbabilityDistributionAnalysis;
import com.dradalia.treeagepro.analysis.reports.probdist.ProbabilityDistributionFactory;
import com.dradalia.treeagepro.graph.histogram.ProbDistDataItem;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The quick node reports, as the diagram's actions run them: Treat (Cured 0.3 -> 100; Not cured 0.7 -> Second try
 * 0.5 -> 80, Give up 0.5 -> 40), EV 72, against Wait (65). x is 2 at the root and 5 from Not cured down.
 */
class NodeReportsTest {

	/**
	 * The branch calls append children in field order, so Treat is Choice's first branch and Wait
	 * its second.
	 */
	private final TreeNode choice = node(NodeType.DECISION_NODE, "Choice");
	private final TreeNode treat = branch(choice, NodeType.CHANCE_NODE, "Treat", null);
	private final TreeNode cured = branch(treat, NodeType.TERMINAL_NODE, "Cured", "0.3", "100");
	private final TreeNode notCured = branch(treat, NodeType.CHANCE_NODE, "Not cured", "0.7");
	private final TreeNode secondTry = branch(notCured, NodeType.TERMINAL_NODE, "Second try", "0.5", "80");
	/**
	 * The "#" probability takes what is left after its sibling: 1 - 0.5, so Give up's path
	 * probability is 0.7 * 0.5 = 0.35.
	 */
	private final TreeNode giveUp = branch(notCured, NodeType.TERMINAL_NODE, "Give up", "#", "40");
	private final TreeNode wait = branch(choice, NodeType.TERMINAL_NODE, "Wait", null, "65");

	NodeReportsTest() {
		// x is 2 at the root and redefined as 5 at Not cured, so nodes under Not cured see 5 and
		// all others see 2.
		define(choice, "x", "2");
		define(notCured, "x", "5");
		// Wraps the finished tree in a document, which choice.getDocument() returns in the tests.
		document(choice);
	}

	private static AnalysisNode analysis(TreeNode n) {
		return TreeNodeProxyUtilities.getAnalysisNode(n);
	}

	@Test
	void pathProbabilityMultipliesTheBranchProbabilitiesFromTheRoot() {
		// Treat = 0.3 * 100 + 0.7 * (0.5 * 80 + 0.5 * 40) = 30 + 42 = 72, which beats Wait's 65,
		// so the root takes 72.
		assertEquals(72.0, root(choice.getDocument()).calcSubtreeEVs(analysis(choice).setCalcReq(null)), 1e-12);
		// 0.7 for Not cured times 0.5 for Give up gives 0.35.
		assertEquals(0.35, analysis(giveUp).recalculatePathProb(null, false), 1e-12);
		assertEquals(0.3, analysis(cured).recalculatePathProb(null, false), 1e-12);
	}

	@Test
	void overUnderProbabilityAndPayoffRangeReadTheOutcomesBelowANode() {
		// the tree's _ZERO_EQUIVALENT_EV: an outcome within 0.5 of the target counts as equal to it
		Variable zeroEV = TestModels.F.createVariable();
		// The variable is declared on the document and given its value at the root, so it is in
		// scope everywhere below.
		zeroEV.setNameID("_ZERO_EQUIVALENT_EV");
		choice.getDocument().getVariables().add(zeroEV);
		define(choice, "_ZERO_EQUIVALENT_EV", "0.5");
		AnalysisNode at = analysis(treat);
		// The outcomes under Treat are 100 (0.3), 80 (0.35) and 40 (0.35); against target 70, 100
		// and 80 are over (0.65) and 40 is under (0.35).
		OverUnderProb ou = new OverUnderProb(new OverUnderProb.OverUnderParams(at, 70, false, null), null);
		assertEquals(0.65, ou.getOverProb(), 1e-12);
		assertEquals(0.35, ou.getUnderProb(), 1e-12);
		// the target itself counts as over unless it is included below
		assertEquals(0.3, new OverUnderProb(new OverUnderProb.OverUnderParams(at, 80, true, null), null).getOverProb(), 1e-12);
		// With the flag false, 80 counts as over along with 100: 0.3 + 0.35 = 0.65.
		assertEquals(0.65, new OverUnderProb(new OverUnderProb.OverUnderParams(at, 80, false, null), null).getOverProb(), 1e-12);
		// 80 is within 0.5 of 80.3
		assertEquals(0.65, new OverUnderProb(new OverUnderProb.OverUnderParams(at, 80.3, false, null), null).getOverProb(), 1e-12);

		// The extremes of the three outcomes below Treat are 40 and 100.
		PayoffRange range = new PayoffRange(at, null);
		assertEquals(40, range.getLow());
		assertEquals(100, range.getHigh());
	}

	@Test
	void evpiIsTheGainOfKnowingTheChanceOutcomeBeforeDeciding() {
		// perfect information: cured -> Treat (100), not cured -> Wait (65): 0.3 * 100 + 0.7 * 65 = 75.5
		assertNull(SimpleEVPI.checkStructureErrors(List.of(treat)));
		SimpleEVPI evpi = new SimpleEVPI(List.of(treat), choice, null);
		assertFalse(evpi.isError());
		// The report lays out its working with CRLF line breaks and clamps at zero; 75.5 - 72 =
		// 3.5 is positive, so the clamp has no effect here.
		assertTrue(evpi.getReport().contains("Max(0; (75.5 - 72))\r\n\r\n = 3.5"), evpi.getReport());
	}

	@Test
	void probabilityDistributionListsEachOutcomeWithItsPathProbability() {
		AnalysisNode at = analysis(choice);
		ProbabilityDistributionAnalysis dist = new ProbabilityDistributionFactory()
			.doProbDist(new ProbDistParams(List.of(at), false), true, null);
		assertFalse(dist.isError());
		ProbDistDataItem[] items = dist.getProbDistDataList().get(0).getValues();
		assertEquals(3, items.length);
		// Outcomes come back in ascending order of value, each with its path probability. Their
		// mean is Treat's 72, which the deviations 32, 8 and 28 below are measured from.
		double[][] expected = {{40, 0.35}, {80, 0.35}, {100, 0.3}};
		for (int i = 0; i < 3; i++) {
			assertEquals(expected[i][0], items[i].getValue(), 1e-12);
			assertEquals(expected[i][1], items[i].getProb(), 1e-12);
		}
		// sqrt(0.35 * 32^2 + 0.35 * 8^2 + 0.3 * 28^2) = sqrt(616)
		assertEquals(Math.sqrt(616), new ProbabilityDistributionFactory().getStandardDeviation(at, null), 1e-9);
	}

	@Test
	void anExpressionIsEvaluatedWithTheDefinitionsInScopeAtTheNode() {
		AnalysisNode rootNode = root(choice.getDocument());
		// At Give up, x is 5 (from Not cured): 5 * 10 + 1 = 51.
		assertEquals(51.0, ((Number) new NodeEvaluator(rootNode, giveUp, null).evaluate("x * 10 + 1")).doubleValue(), 1e-12);
		// Wait is outside Not cured, so x is the root's 2: 2 * 10 + 1 = 21.
		assertEquals(21.0, ((Number) new NodeEvaluator(rootNode, wait, null).evaluate("x * 10 + 1")).doubleValue(), 1e-12);
		NodeEvaluator bad = new NodeEvaluator(rootNode, wait, null);
		// y is never defined; evaluate records the error in the evaluator's error data and the
		// test reads it back instead of catching an exception.
		bad.evaluate("y + 1");
		assertTrue(bad.getErrorData() != null && bad.getErrorData().isError());
	}

	@Test
	void anExpressionWithAnalysisDataIsEvaluatedAtTheNodeAsked() {
		AnalysisNode rootNode = root(choice.getDocument());
		// setCalcReq gives the root its analysis data, which the next line checks before
		// evaluating against it.
		rootNode.setCalcReq(null);
		assertTrue(rootNode.getAnalysisData() != null);
		// With analysis data present, x still resolves at the node asked: Give up sees 5, giving
		// 51.
		assertEquals(51.0, new NodeEvaluator(rootNode, giveUp, null).evaluateNumeric("x * 10 + 1", false, null), 1e-12);
	}

	@Test
	void aPathToTheTwelfthBranchReadsBackToIt() {
		TreeNode options = node(NodeType.DECISION_NODE, "Options");
		TreeNode twelfth = null;
		// Twelve branches, so the last one's index takes two digits.
		for (int i = 1; i <= 12; i++) {
			twelfth = branch(options, NodeType.TERMINAL_NODE, "Option " + i, null, "1");
		}
		document(options);
		String path = TreeNodeProxyUtilities.writePathToNode(analysis(twelfth), null, true);
		// The path is the 1-based branch index after "$", and reading it back from the root must
		// return the same node.
		assertEquals("$12", path);
		assertSame(analysis(twelfth), TreeNodeProxyUtilities.readPathToNode(analysis(options), path));
	}
}
