/*
 * Builds invalid decision trees through TestModels.decisionTree, which takes the two probabilities
 * of Treat's branches, and expects the Rankings constructor itself to throw WrappedNodeException.
 * Each message is checked for the fault text and for the node label or the computed sum.
 */
package com.dradalia.treeagepro.analysis;

import static com.dradalia.treeagepro.analysis.TestModels.decisionTree;
import static com.dradalia.treeagepro.analysis.TestModels.root;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.treeagepro.analysis.reports.basic.Rankings;
import com.dradalia.treeagepro.util.WrappedException;

import org.junit.jupiter.api.Test;

/**
 * An analysis of an invalid model stops with an error naming the fault and the node.
 */
class InvalidModelTest {

	@Test
	void missingProbabilityIsReportedAtItsNode() {
		// A null second probability leaves the "Not cured" branch without one, so the label of
		// that branch appears in the message.
		Exception e = assertThrows(WrappedException.WrappedNodeException.class,
				() -> new Rankings(root(decisionTree("0.3", null))));
		assertTrue(e.getMessage().contains("Probability expression is missing"), e.getMessage());
		assertTrue(e.getMessage().contains("Not cured"), e.getMessage());
	}

	@Test
	void probabilitiesNotSummingToOneAreReported() {
		Exception e = assertThrows(WrappedException.WrappedNodeException.class,
				() -> new Rankings(root(decisionTree("0.3", "0.3"))));
		assertTrue(e.getMessage().contains("do not add up to 1.0"), e.getMessage());
		// 0.3 + 0.3 = 0.6, and the message reports that sum.
		assertTrue(e.getMessage().contains("sum=0.6"), e.getMessage());
	}
}
