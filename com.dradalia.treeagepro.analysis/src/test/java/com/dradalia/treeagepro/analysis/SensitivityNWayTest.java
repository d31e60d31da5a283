/*
 * Runs an N-way sensitivity analysis over a three-by-three grid of inputs and checks every
 * rolled-back combination. It builds the two-strategy tree from TestModels, makes the Cured payoff
 * depend on g, and declares and defines pCure and g at the root. It then runs the analysis and
 * reads each row of the index matrix back into input values. The expected payoffs are recomputed
 * from those values.
 */
package com.dradalia.treeagepro.analysis;

import static com.dradalia.treeagepro.analysis.TestModels.F;
import static com.dradalia.treeagepro.analysis.TestModels.decisionTree;
import static com.dradalia.treeagepro.analysis.TestModels.define;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.analysis.node.internal.AnalysisNodeImpl;
import com.dradalia.treeagepro.analysis.requirements.AnalysisRequirementsImpl;
import com.dradalia.treeagepro.analysis.sensitivity.EVs;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivityNWayAnalysis;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * N-way sensitivity as the spreadsheet job runs it: pCure (0.1, 0.3, 0.5) and the cured payoff gain g (0, 10, 20)
 * in every combination; Treat is (pCure) * (100 + g) + (1 - pCure) * 50, Wait 60.
 */
class SensitivityNWayTest {

	@Test
	void everyCombinationOfTheInputsIsRolledBack() {
		TreeDocument doc = decisionTree("pCure", "1 - pCure");
		// Root child 0 is Treat and its child 0 is Cured, so only the cured payoff gains g.
		doc.getActiveRootNode().getChildren().get(0).getChildren().get(0).getPayoffs().get(0).setValue("100 + g");
		for (String name : new String[] {"pCure", "g"}) {
			Variable v = F.createVariable();
			v.setNameID(name);
			doc.getVariables().add(v);
		}
		// These base definitions give the tree valid values; the analysis replaces them with each
		// grid value in turn.
		define(doc.getActiveRootNode(), "pCure", "0.3");
		define(doc.getActiveRootNode(), "g", "0");
		// The test reads index column 0 as pCure and column 1 as g, which is the insertion order a
		// LinkedHashMap keeps.
		Map<String, List<Double>> inputs = new LinkedHashMap<>();
		inputs.put("pCure", List.of(0.1, 0.3, 0.5));
		inputs.put("g", List.of(0.0, 10.0, 20.0));

		TreeDocumentProxy proxy = TreeDocumentProxy.getAdapter(doc);
		SensitivityNWayAnalysis nWay = new SensitivityNWayAnalysis((AnalysisNodeImpl) proxy.getRootAnalysisNode(),
			new AnalysisRequirementsImpl(proxy, proxy.getRootAnalysisNode()), inputs, List.of(1));
		nWay.run();

		int[][] index = nWay.getIndexMatrix();
		EVs[] values = nWay.getValuesMatrix();
		// Three pCure values times three g values gives nine combinations.
		assertEquals(9, index.length);
		for (int row = 0; row < 9; row++) {
			double p = inputs.get("pCure").get(index[row][0]);
			double g = inputs.get("g").get(index[row][1]);
			// For example, p 0.5 and g 20 give 0.5 * 120 + 0.5 * 50 = 85; the first argument 0 is
			// checked against Treat and 1 against Wait.
			assertEquals(p * (100 + g) + (1 - p) * 50, values[row].getPayoff(0, 0), 1e-9);
			assertEquals(60, values[row].getPayoff(1, 0), 1e-9);
		}
	}
}
