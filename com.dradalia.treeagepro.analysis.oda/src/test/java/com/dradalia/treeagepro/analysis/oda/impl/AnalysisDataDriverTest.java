/*
 * Builds a two-strategy decision tree in memory, wraps its root analysis node in SimpleParams, and
 * passes it in the connection's application context under PROP_ANALYSIS_PARAMS before opening.
 * From that connection, one test prepares the rankings data set and reads it row by row, both by
 * column name and by 1-based column index. The other test checks that preparing an unknown ID
 * fails straight away with an OdaException that names the ID.
 */
package com.dradalia.treeagepro.analysis.oda.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.Payoff;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.reports.basic.SimpleParams;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;

import java.util.Map;

import org.eclipse.datatools.connectivity.oda.IConnection;
import org.eclipse.datatools.connectivity.oda.IQuery;
import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.junit.jupiter.api.Test;

/**
 * The analysis data driver as BIRT calls it: a connection given the analysis parameters in its application
 * context, a data set whose query text names the analysis.
 */
class AnalysisDataDriverTest {

	/**
	 * Short alias for the model factory that every node, payoff and document here is built from.
	 */
	private static final TreeFactory F = TreeFactory.eINSTANCE;

	/** Treat (0.3 -> 100, 0.7 -> 50: EV 65) against Wait (60). */
	private static SimpleParams decisionTree() {
		// The decision root has neither a probability nor a payoff of its own.
		TreeNode root = node(null, NodeType.DECISION_NODE, "Choice", null, null);
		TreeNode treat = node(root, NodeType.CHANCE_NODE, "Treat", null, null);
		node(treat, NodeType.TERMINAL_NODE, "Cured", "0.3", "100");
		node(treat, NodeType.TERMINAL_NODE, "Not cured", "0.7", "50");
		// A branch of the decision node needs no probability; the decision picks between Treat and
		// Wait.
		node(root, NodeType.TERMINAL_NODE, "Wait", null, "60");
		TreeDocument doc = F.createTreeDocument();
		doc.getPreferenceSets().add(F.createTreePreferencesSet());
		doc.getRoots().add(root);
		return new SimpleParams(TreeDocumentProxy.getAdapter(doc).getRootAnalysisNode());
	}

	/**
	 * Builds one node and appends it to the parent, so the order of calls fixes branch order:
	 * Treat ends up before Wait. Null prob or payoff leaves that part unset.
	 */
	private static TreeNode node(TreeNode parent, NodeType type, String label, String prob, String payoff) {
		TreeNode n = F.createTreeNode();
		n.setNodeType(type);
		n.setLabel(label);
		if (prob != null) {
			n.setProb(F.createProbability());
			n.getProb().setValue(prob);
		}
		if (payoff != null) {
			Payoff p = F.createPayoff();
			// The payoff goes in set 1, the set that holds these EVs.
			p.setSet(1);
			p.setValue(payoff);
			n.getPayoffs().add(p);
		}
		if (parent != null) {
			parent.getChildren().add(n);
		}
		return n;
	}

	/**
	 * The connection gets no properties; the analysis parameters reach it only through the
	 * application context, set before open.
	 */
	private static IConnection open() throws OdaException {
		IConnection connection = new AnalysisDataDriver().getConnection(null);
		connection.setAppContext(Map.of(AnalysisDataDriver.PROP_ANALYSIS_PARAMS, decisionTree()));
		connection.open(null);
		return connection;
	}

	@Test
	void rankingsDataSetReturnsTheStrategiesByExpectedValue() throws OdaException {
		IQuery query = open().newQuery(null);
		query.prepare("rankings");
		// ODA columns are 1-based, so rank, name and EV sit at 1, 2 and 3.
		assertEquals("name", query.getMetaData().getColumnName(2));
		IResultSet rows = query.executeQuery();
		assertTrue(rows.next());
		assertEquals(1, rows.getInt("rank"));
		assertEquals("Treat", rows.getString("name"));
		// 0.3 * 100 + 0.7 * 50 = 65, which puts Treat first.
		assertEquals(65.0, rows.getDouble("EV"), 1e-9);
		assertTrue(rows.next());
		// Read by index this time: column 2 is name and column 3 is EV.
		assertEquals("Wait", rows.getString(2));
		assertEquals(60.0, rows.getDouble(3), 1e-9);
		// Exactly two rows, one per branch of the decision.
		assertFalse(rows.next());
	}

	@Test
	void unknownAnalysisIsRefused() throws OdaException {
		IQuery query = open().newQuery(null);
		// The refusal comes at prepare, so no metadata or execution is ever reached.
		OdaException refused = assertThrows(OdaException.class, () -> query.prepare("no-such-analysis"));
		assertTrue(refused.getMessage().contains("no-such-analysis"));
	}
}
