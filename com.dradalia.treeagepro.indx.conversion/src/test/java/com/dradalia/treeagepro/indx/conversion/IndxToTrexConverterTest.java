/*
 * Tests IndxToTrexConverter on influence diagrams built in memory. The constructor places a
 * container view and its model in one resource. The node and arc helpers then add model elements,
 * with a view for each node. Each test builds a converter from the view and checks its analysis
 * (loops, bad branches, end nodes) or the decision tree that convertToTree produces.
 */
package com.dradalia.treeagepro.indx.conversion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;
import com.dradalia.treeagepro.diagram.viewmodel.ViewFactory;
import com.dradalia.treeagepro.indx.model.Branch;
import com.dradalia.treeagepro.indx.model.Container;
import com.dradalia.treeagepro.indx.model.IndxFactory;
import com.dradalia.treeagepro.indx.model.InfluenceArc;
import com.dradalia.treeagepro.indx.model.InfluenceNode;
import com.dradalia.treeagepro.indx.model.InfluenceNodeType;
import com.dradalia.treeagepro.indx.model.InfluenceType;
import com.dradalia.treeagepro.indx.model.ValueRange;
import com.dradalia.treeagepro.indx.model.Variable;
import com.dradalia.treeagepro.indx.model.impl.InfluenceAdapter;

import java.util.List;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;
import org.junit.jupiter.api.Test;

class IndxToTrexConverterTest {
	private static final IndxFactory F = IndxFactory.eINSTANCE;

	private final Container container = F.createContainer();
	private final ContainerView view = ViewFactory.eINSTANCE.createContainerView();

	/**
	 * JUnit creates a new instance for each test method, so every test starts from an empty
	 * container and view.
	 */
	IndxToTrexConverterTest() {
		// As the editor holds a diagram: view and model in one .indx resource, the adapter keeping influences.
		view.setContainer(container);
		// The root label checked later, "Therapy choice", matches this file name with %20 decoded
		// and ".indx" removed.
		Resource resource = new ResourceImpl(URI.createURI("mem:/Therapy%20choice.indx"));
		resource.getContents().add(view);
		resource.getContents().add(container);
		container.eAdapters().add(new InfluenceAdapter(container));
	}

	/**
	 * Each branch name becomes a Branch, in order. The view is placed at the given x, with y fixed
	 * at 100 and a size of 60 by 40, so nodes given different x values lie side by side.
	 */
	private InfluenceNode node(String name, InfluenceNodeType type, int x, String... branches) {
		InfluenceNode n = F.createInfluenceNode();
		n.setName(name);
		n.setType(type);
		for (String b : branches) {
			Branch branch = F.createBranch();
			branch.setName(b);
			n.getBranches().add(branch);
		}
		container.getNodes().add(n);
		NodeView nodeView = ViewFactory.eINSTANCE.createNodeView();
		nodeView.setNode(n);
		nodeView.setConstraints(new Rectangle(x, 100, 60, 40));
		view.getNodes().add(nodeView);
		return n;
	}

	/**
	 * Adding the arc to the container lets the adapter create its influences. The test reads these
	 * by index, one for each source branch.
	 */
	private InfluenceArc arc(InfluenceNode source, InfluenceNode target) {
		InfluenceArc a = F.createInfluenceArc();
		a.setSource(source);
		a.setTarget(target);
		container.getConnections().add(a);
		return a;
	}

	private static List<String> labels(TreeNode node) {
		return node.getChildren().stream().map(TreeNode::getLabel).toList();
	}

	/** Job: an influence diagram built through the model's factory converts to a decision tree. */
	@Test
	void diagramConvertsToTree() {
		InfluenceNode treat = node("Treat", InfluenceNodeType.DECISION, 100, "Drug", "Surgery");
		InfluenceNode outcome = node("Outcome", InfluenceNodeType.CHANCE, 300, "Well", "Sick");
		// Cost shares Outcome's x, but only its variable reaches the tree. It never appears in the
		// sorted nodes checked below.
		InfluenceNode cost = node("Cost", InfluenceNodeType.DETERMINISTIC, 300);
		InfluenceNode utility = node("Utility", InfluenceNodeType.VALUE, 500);
		Variable variable = F.createVariable();
		variable.setName("cost");
		variable.setValue("100");
		variable.setRange(new ValueRange(50, 150));
		container.getVariables().add(variable);
		cost.setVariable(variable);
		// Surgery skips the outcome node.
		arc(treat, outcome).getInfluences().get(1).setType(InfluenceType.SKIP);
		arc(outcome, utility);
		arc(cost, utility);

		IndxToTrexConverter converter = new IndxToTrexConverter(view);
		// An acyclic diagram gives empty loop and bad-branch lists. The first end node is the
		// value node Utility.
		assertEquals(List.of(), converter.getRecursiveBranches());
		assertEquals(List.of(), converter.getBadBranches());
		assertEquals(utility, converter.getEndNodes().get(0).getNode());
		converter.convertToTree();

		// The sorted nodes are Treat, Outcome and Utility, in arc order, without Cost.
		assertEquals(List.of(treat, outcome, utility), converter.getSortedNodes());
		TreeDocument tree = converter.getTree();
		TreeNode root = tree.getRoots().get(0);
		assertEquals("Therapy choice", root.getLabel());
		assertEquals(NodeType.DECISION_NODE, root.getNodeType());
		assertEquals(List.of("Drug", "Surgery"), labels(root));
		TreeNode drug = root.getChildren().get(0);
		TreeNode surgery = root.getChildren().get(1);
		assertEquals(NodeType.CHANCE_NODE, drug.getNodeType());
		assertEquals(List.of("Well", "Sick"), labels(drug));
		assertEquals(NodeType.TERMINAL_NODE, drug.getChildren().get(0).getNodeType());
		assertEquals(NodeType.TERMINAL_NODE, surgery.getNodeType());
		// The skip on the Surgery influence makes Surgery a terminal directly under the root. The
		// map records one skipped generation for it.
		assertEquals(1, converter.getSkipGenerationsMap().get(surgery));
		assertEquals(drug, converter.getNotesMap().get(0));

		com.dradalia.model.tree.Variable treeVariable = tree.getVariables().get(0);
		assertEquals("cost", treeVariable.getNameID());
		assertEquals("Cost", treeVariable.getLabel());
		assertEquals("100", root.findVariableDefinition(treeVariable).getValue());
		// The tree variable keeps the model name "cost" and takes the node's name "Cost" as its
		// label. Its value "100" is defined at the root, and the range 50..150 gives a high value
		// of 150.
		assertEquals(150, treeVariable.getSensitivityRanges().get(0).getHighValue());
	}

	/** A chance end node's branches end the tree in terminal nodes. */
	@Test
	void chanceEndNodeEndsInTerminals() {
		// With no value node, the chance node Outcome is itself the end node, so its branches
		// close the tree.
		InfluenceNode treat = node("Treat", InfluenceNodeType.DECISION, 100, "Drug", "Surgery");
		arc(treat, node("Outcome", InfluenceNodeType.CHANCE, 300, "Well", "Sick"));

		IndxToTrexConverter converter = new IndxToTrexConverter(view);
		converter.convertToTree();
		TreeNode drug = converter.getTree().getRoots().get(0).getChildren().get(0);
		assertEquals(List.of("Well", "Sick"), labels(drug));
		assertEquals(NodeType.TERMINAL_NODE, drug.getChildren().get(0).getNodeType());
	}

	/** An influence loop is reported, so the editor refuses to convert. */
	@Test
	void loopIsReported() {
		InfluenceNode a = node("A", InfluenceNodeType.CHANCE, 100, "a1");
		InfluenceNode b = node("B", InfluenceNodeType.CHANCE, 300, "b1");
		InfluenceNode value = node("V", InfluenceNodeType.VALUE, 500);
		arc(a, b);
		arc(b, a);
		arc(b, value);

		// A to B and B to A form a loop that is reported in the order A, B. A separate converter
		// shows that the loop is not also counted as a bad branch.
		List<NodeView> loop = new IndxToTrexConverter(view).getRecursiveBranches();
		assertEquals(List.of(a, b), loop.stream().map(NodeView::getNode).toList());
		assertTrue(new IndxToTrexConverter(view).getBadBranches().isEmpty());
	}
}
