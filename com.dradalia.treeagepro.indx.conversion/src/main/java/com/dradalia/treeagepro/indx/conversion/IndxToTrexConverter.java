/*
 * Converts an influence diagram held in a ContainerView into a decision tree document, and checks
 * the diagram for problems. The constructors find end nodes, chance or decision nodes without
 * branches, and the first cycle of connections, and store these lists for callers to read.
 * convertToTree then puts the nodes in tree order: deterministic and value nodes first, then
 * chance clusters placed between decisions, and the end node last. Deterministic nodes become
 * variables on the root. createBranches then expands the remaining nodes recursively, one tree
 * level per node, applying arc influences to skip nodes or narrow their branches. The tree and its
 * side maps stay null until convertToTree has run.
 */
package com.dradalia.treeagepro.indx.conversion;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramConnection;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramNode;
import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;
import com.dradalia.treeagepro.indx.model.Branch;
import com.dradalia.treeagepro.indx.model.Influence;
import com.dradalia.treeagepro.indx.model.InfluenceArc;
import com.dradalia.treeagepro.indx.model.InfluenceNode;
import com.dradalia.treeagepro.indx.model.InfluenceNodeType;
import com.dradalia.treeagepro.indx.model.InfluenceType;
import com.dradalia.treeagepro.indx.model.Variable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.eclipse.emf.common.util.URI;

public final class IndxToTrexConverter {

	/**
	 * Diagram whose node views are checked and converted; every view's node is cast to
	 * InfluenceNode.
	 */
	private final ContainerView containerView;

	private TreeDocument tree;
	/**
	 * Maps each tree node to how many sorted nodes were skipped before it was reached; only counts
	 * above zero are stored.
	 */
	private Map<TreeNode, Integer> skipGenerationsMap;
	/**
	 * Maps a sorted-node index to the first child tree node created while expanding that index.
	 */
	private Map<Integer, TreeNode> notesMap;
	private String diagramName;
	/**
	 * After convertToTree this holds only non-deterministic nodes, so index i is tree level i.
	 */
	private List<InfluenceNode> sortedNodes;
	private List<NodeView> recursiveBranches;
	private final List<NodeView> endNodes;
	private final List<NodeView> badBranches;

	/**
	 * Counter for the "Node"+n name IDs. It starts at 1 and is never reset, so a second conversion
	 * continues the numbering.
	 */
	private int nodeCount = 1;

	public IndxToTrexConverter(final ContainerView containerView) {
		this.containerView = containerView;
		// The decoded last URI segment loses its extension here, so "my%20model.indx" becomes "my
		// model".
		diagramName = URI.decode(containerView.eResource().getURI().lastSegment());
		if (diagramName.contains(".")) { //$NON-NLS-1$
			diagramName = diagramName.substring(0, diagramName.lastIndexOf('.'));
		}
		// The checks run eagerly, so their results are ready before any conversion.
		endNodes = generateEndNodes();
		badBranches = checkBranches();
		recursiveBranches = checkRecursion();
	}

	public IndxToTrexConverter(final ContainerView containerView, final URI resourceUri) {
		this.containerView = containerView;
		// Unlike the other constructor, this keeps any extension in the name.
		diagramName = URI.decode(resourceUri.lastSegment());
		endNodes = generateEndNodes();
		badBranches = checkBranches();
		recursiveBranches = checkRecursion();
	}

	public void convertToTree() {
		skipGenerationsMap = new HashMap<>();
		notesMap = new HashMap<>();

		// Takes the first end node in view order; sortNodes moves it to the last position.
		final InfluenceNode endNode = (InfluenceNode) endNodes.get(0).getNode();
		if (endNode == null) {
			return;
		}
		sortedNodes = sortNodes(endNode, containerView.getNodes());

		TreeNode root = null;
		// The root takes its type from the first non-deterministic sorted node, but its label is
		// the diagram name.
		for (final InfluenceNode node : sortedNodes) {
			if (node.getType() != InfluenceNodeType.DETERMINISTIC) {
				root = createTreeNode(node);
				root.setLabel(diagramName);
				break;
			}
		}

		tree = SemanticUtil.createDocument(root);

		// Deterministic nodes become variables defined on the root with their value and
		// sensitivity range. They are removed so that sorted indices match tree levels for
		// createBranches.
		for (final Iterator<InfluenceNode> iterator = sortedNodes.iterator(); iterator.hasNext();) {
			final InfluenceNode node = iterator.next();
			final Variable var = node.getVariable();
			if (node.getType() == InfluenceNodeType.DETERMINISTIC) {
				if (var != null) {
					final com.dradalia.model.tree.Variable treeVariable = SemanticUtil.createVariable(tree, var.getName());
					treeVariable.setLabel(node.getName());
					SemanticUtil.defineVariable(root, treeVariable, var.getValue(), null);
					SemanticUtil.addSensitivityRange(treeVariable, var.getRange().getLowValue(), var.getRange().getHighValue());
				}
				iterator.remove();
			}
		}

		// After the removals, index 0 is the node the root was built from, so the expansion starts
		// from its full branch list with no inherited influences.
		createBranches(root, 0, new HashMap<InfluenceArc, Influence>(), sortedNodes.get(0).getBranches());
	}

	/**
	 * Adds one child under parentNode for each given branch of sortedNodes[index]. Each child
	 * takes the type of the next allowed node, then recurses. Influences gathered on the path so
	 * far travel down in parentInfluences.
	 */
	private void createBranches(final TreeNode parentNode, final int index, final HashMap<InfluenceArc, Influence> parentInfluences, final List<Branch> branches) {
		final InfluenceNode node = sortedNodes.get(index);

		for (final Branch branch : branches) {
			// The branch's position in the node's full list selects the matching entry in each
			// outgoing arc's influence list.
			final int branchIndex = node.getBranches().indexOf(branch);

			int nextIndex = index + 1;
			if (nextIndex == sortedNodes.size()) {
				// The last sorted node's branches end the tree in terminal nodes.
				final TreeNode leaf = createTreeNode(node);
				leaf.setNodeType(NodeType.TERMINAL_NODE);
				leaf.setLabel(node.getBranches().get(branchIndex).getName());
				parentNode.getChildren().add(leaf);
				continue;
			}
			InfluenceNode nextNode = sortedNodes.get(nextIndex);

			// A shallow copy per branch keeps the influences chosen on one branch out of its
			// siblings.
			@SuppressWarnings ("unchecked")
			final HashMap<InfluenceArc, Influence> influences = (HashMap<InfluenceArc, Influence>) parentInfluences.clone();
			for (final DiagramConnection connection : node.getSourceConnections()) {
				final InfluenceArc influenceArc = (InfluenceArc) connection;
				if (!influenceArc.getInfluences().isEmpty()) {
					final Influence influence = influenceArc.getInfluences().get(branchIndex);
					influences.put(influenceArc, influence);
				}
			}

			// Finds the next node and its allowed branches. SKIP moves to the following node,
			// SKIP_ALL jumps to the last node, and CUSTOM keeps only conditioned branches. For
			// example, if the next node has branches a and b and a CUSTOM influence conditions
			// only a, the allowed branches are {a}, and no skip is counted.
			int skipGenerations = 0;
			final List<Branch> allowedBranches = new ArrayList<>();
			for (;;) {
				allowedBranches.addAll(nextNode.getBranches());
				for (final Map.Entry<InfluenceArc, Influence> entry : influences.entrySet()) {
					if (entry.getKey().getTarget() == nextNode) {
						final InfluenceType influenceType = entry.getValue().getType();
						if (influenceType == InfluenceType.SKIP_ALL) {
							nextIndex = sortedNodes.size() - 1;
							allowedBranches.clear();
							skipGenerations = 0;
							break;
						} else if (influenceType == InfluenceType.SKIP) {
							nextIndex += 1;
							allowedBranches.clear();
							skipGenerations += 1;
						} else if (influenceType == InfluenceType.CUSTOM) {
							for (final Iterator<Branch> iterator = allowedBranches.iterator(); iterator.hasNext();) {
								final Branch nextBranch = iterator.next();
								if (!entry.getValue().getConditionedBranches().contains(nextBranch)) {
									iterator.remove();
								}
							}

							if (allowedBranches.isEmpty()) {
								nextIndex += 1;
								skipGenerations += 1;
							}
						}
					}
				}
				// The loop repeats only when the node now selected has branches and none are
				// allowed yet, so its own branches and influences get applied in turn.
				nextNode = sortedNodes.get(nextIndex);
				if (!nextNode.getBranches().isEmpty() && allowedBranches.isEmpty()) {
					continue;
				}
				break;
			}

			// The child takes the next node's type but is labelled with the current node's branch
			// name.
			final TreeNode treeNode = createTreeNode(nextNode);
			treeNode.setLabel(node.getBranches().get(branchIndex).getName());
			if (skipGenerations > 0) {
				skipGenerationsMap.put(treeNode, skipGenerations);
			}
			if (!notesMap.containsKey(index)) {
				notesMap.put(index, treeNode);
			}
			parentNode.getChildren().add(treeNode);

			// Recursion continues from nextIndex, so skipped nodes get no tree level on this path.
			createBranches(treeNode, nextIndex, influences, allowedBranches);
		}
	}

	private TreeNode createTreeNode(final InfluenceNode node) {
		final TreeNode treeNode = TreeFactory.eINSTANCE.createTreeNode();
		// VALUE maps to terminal, DECISION maps to decision, and every other type maps to chance.
		treeNode.setNodeType(node.getType() == InfluenceNodeType.VALUE ? NodeType.TERMINAL_NODE
				: node.getType() == InfluenceNodeType.DECISION ? NodeType.DECISION_NODE : NodeType.CHANCE_NODE);
		treeNode.setNameID("Node" + nodeCount++); //$NON-NLS-1$
		return treeNode;
	}

	/**
	 * Builds the tree order. First come deterministic and value nodes in view order. Then come the
	 * sorted decisions, with the chance nodes that feed each decision placed just before it, and
	 * last the chance nodes that feed no decision. With decisions D0 and D1 and chance node C
	 * pointing at D1, the order is cluster 0, D0, C, D1, cluster 2.
	 */
	private static List<InfluenceNode> sortNodes(final InfluenceNode endNode, final List<NodeView> nodes) {
		final List<NodeView> decisionClusterNodes = new ArrayList<>();
		final List<InfluenceNode> determValueClusterNodes = new ArrayList<>();
		for (final NodeView nodeView : nodes) {
			final InfluenceNode node = (InfluenceNode) nodeView.getNode();
			if (node.getType() == InfluenceNodeType.DECISION) {
				decisionClusterNodes.add(nodeView);
			}
			if (node.getType() == InfluenceNodeType.DETERMINISTIC || node.getType() == InfluenceNodeType.VALUE) {
				determValueClusterNodes.add(node);
			}
		}

		final List<InfluenceNode> decisionOrder = sortOneGroup(decisionClusterNodes);
		// k decisions give k+1 chance clusters; the last one holds chance nodes linked to no
		// decision.
		final List<NodeView>[] chanceClustersBetweenDecisions = new ArrayList[decisionOrder.size() + 1];
		for (int i = 0; i < chanceClustersBetweenDecisions.length; i++) {
			chanceClustersBetweenDecisions[i] = new ArrayList<>();
		}
		for (final NodeView nodeView : nodes) {
			final InfluenceNode node = (InfluenceNode) nodeView.getNode();
			if (node.getType() != InfluenceNodeType.CHANCE) {
				continue;
			}

			int groupIndex = groupOneChanceNode(node, decisionOrder);
			chanceClustersBetweenDecisions[groupIndex].add(nodeView);
		}
		final List<InfluenceNode>[] chanceClustersBetweenDecisionsSorted = new List[decisionOrder.size() + 1];
		for (int i = 0; i < chanceClustersBetweenDecisions.length; ++i) {
			chanceClustersBetweenDecisionsSorted[i] = sortOneGroup(chanceClustersBetweenDecisions[i]);
		}

		final List<InfluenceNode> result = new ArrayList<>(determValueClusterNodes);
		for (int i = 0; i < chanceClustersBetweenDecisionsSorted.length; ++i) {
			result.addAll(chanceClustersBetweenDecisionsSorted[i]);
			if (i != chanceClustersBetweenDecisionsSorted.length - 1) {
				result.add(decisionOrder.get(i));
			}
		}

		// add end node at the end
		result.remove(endNode);
		result.add(endNode);

		// Throws if any view's node fits none of the groups above.
		for (final NodeView nodeView : nodes) {
			if (!result.contains(nodeView.getNode())) {
				throw new RuntimeException("Not all nodes sorted!"); //$NON-NLS-1$
			}
		}

		return result;
	}

	/**
	 * Decisions are scanned in order, so a chance node linked to several decisions joins the
	 * cluster of the earliest one.
	 */
	private static int groupOneChanceNode(final InfluenceNode node, final List<InfluenceNode> decisionOrder) {
		for (int i = 0; i < decisionOrder.size(); ++i) {
			for (final DiagramConnection connection : node.getSourceConnections()) {
				if (connection.getTarget() != decisionOrder.get(i)) {
					continue;
				}

				return i;
			}
		}
		return decisionOrder.size();
	}

	/**
	 * Orders one group. Nodes are first sorted by center x, then by center y. Arcs inside the
	 * group are arranged so that each source's arcs are contiguous and placed ahead of the arcs
	 * leaving their target. Walking these arcs then inserts each missing node next to its partner.
	 */
	private static List<InfluenceNode> sortOneGroup(final List<NodeView> source) {
		final List<InfluenceNode> nodes = source.stream().//
				sorted(Comparator.<NodeView, Integer> comparing(e -> e.getConstraints().x + e.getConstraints().width / 2). //
						thenComparing(e -> e.getConstraints().y + e.getConstraints().height / 2)).//
				map(e -> (InfluenceNode) e.getNode()). //
				toList();

		final List<InfluenceArc> arcs = new ArrayList<>();
		for (final InfluenceNode node : nodes) {
			for (final DiagramConnection connection : node.getSourceConnections()) {
				if (nodes.contains(connection.getTarget())) {
					arcs.add((InfluenceArc) connection);
				}
			}
		}

		// move out arcs to the end, with target node is not from current group
		final List<InfluenceArc> outArcs = new ArrayList<>();
		for (final InfluenceArc arc : arcs) {
			if (!nodes.contains(arc.getTarget())) {
				outArcs.add(arc);
			}
		}
		arcs.removeAll(outArcs);
		arcs.addAll(outArcs);

		final List<InfluenceArc> allArcs = new ArrayList<>();
		// Each arc is placed right after the last arc with the same source, or at the end.
		// floatGroup may then move that source's arcs ahead of the target's arcs.
		for (final InfluenceArc arc : arcs) {
			int sourcePosition = allArcs.size();
			for (int i = allArcs.size() - 1; i >= 0; --i) {
				if (allArcs.get(i).getSource() == arc.getSource()) {
					sourcePosition = i + 1;
					break;
				}
			}
			allArcs.add(sourcePosition, arc);

			floatGroup(arc.getSource(), arc.getTarget(), allArcs, sourcePosition);
		}

		final List<InfluenceNode> result = new ArrayList<>();
		for (final InfluenceArc arc : allArcs) {
			final int sourceNodePos = result.indexOf(arc.getSource());
			final int targetNodePos = result.indexOf(arc.getTarget());

			// A target not yet placed goes to the right of its source. A source not yet placed is
			// then positioned by scanning from the front.
			if (targetNodePos < 0) {
				addNodeToRight((InfluenceNode) arc.getTarget(), sourceNodePos, nodes, allArcs, result);

				if (sourceNodePos < 0) {
					addNodeToRight((InfluenceNode) arc.getSource(), -1, nodes, allArcs, result);
				}
			} else if (sourceNodePos < 0) {
				addNodeToLeft((InfluenceNode) arc.getSource(), targetNodePos, nodes, allArcs, result);
			}
		}

		// Nodes touched by no arc are prepended, walking backwards so that they keep their center
		// order at the front.
		for (int i = nodes.size() - 1; i >= 0; --i) {
			final InfluenceNode node = nodes.get(i);
			if (!result.contains(node)) {
				result.add(0, node);
			}
		}

		return result;
	}

	/**
	 * Starts just after the source and moves right past every node this one should follow
	 * (compareOrder > 0).
	 */
	private static void addNodeToRight(final InfluenceNode node, final int sourcePos, final List<InfluenceNode> nodes, final List<InfluenceArc> allArcs, final List<InfluenceNode> result) {
		int targetNodePos = sourcePos + 1;
		while (targetNodePos < result.size()) {
			final int compare = compareOrder(node, result.get(targetNodePos), nodes, allArcs);
			if (compare > 0) {
				targetNodePos += 1;
			} else {
				break;
			}
		}
		result.add(targetNodePos, node);
	}

	/**
	 * Mirror of addNodeToRight: moves left from the target past every node this one should
	 * precede.
	 */
	private static void addNodeToLeft(final InfluenceNode node, final int targetPos, final List<InfluenceNode> nodes, final List<InfluenceArc> allArcs, final List<InfluenceNode> result) {
		int sourceNodePos = targetPos - 1;
		while (sourceNodePos >= 0) {
			final int compare = compareOrder(node, result.get(sourceNodePos), nodes, allArcs);
			if (compare < 0) {
				sourceNodePos -= 1;
			} else {
				break;
			}
		}
		result.add(sourceNodePos + 1, node);
	}

	/**
	 * A negative result means node1 comes first. A direct arc decides first. Otherwise a decision
	 * comes before a non-decision, and failing that the position in the center-sorted nodes
	 * decides. It throws if neither node is in nodes.
	 */
	private static int compareOrder(final InfluenceNode node1,
			final InfluenceNode node2,
			final List<InfluenceNode> nodes,
			final List<InfluenceArc> allArcs) {

		for (final InfluenceArc arc : allArcs) {
			if (arc.getSource() == node1 && arc.getTarget() == node2) {
				return -1;
			}
			if (arc.getSource() == node2 && arc.getTarget() == node1) {
				return 1;
			}
		}
		final boolean decision1 = node1.getType() == InfluenceNodeType.DECISION;
		final boolean decision2 = node2.getType() == InfluenceNodeType.DECISION;
		if (decision1 ^ decision2) {
			return decision1 ? -1 : 1;
		}
		for (final InfluenceNode node : nodes) {
			if (node == node1) {
				return -1;
			}
			if (node == node2) {
				return 1;
			}
		}

		throw new RuntimeException("Invalid influence nodes comparison"); //$NON-NLS-1$
	}

	// moves the arcs sharing the given source in front of the arc group leaving the given target
	private static void floatGroup(final Object source, final Object target, final List<InfluenceArc> allArcs, final int index) {
		int i = index;
		while (--i >= 0) {
			if (allArcs.get(i).getSource() != source) {
				break;
			}
		}
		// i now sits just before the source's group, so the group spans i+1 to index.
		final int groupLength = index - i;

		boolean outArcFound = false;
		++i;
		for (; --i >= 0;) {
			if (allArcs.get(i).getSource() == target) {
				outArcFound = true;
				break;
			}
		}
		if (!outArcFound) {
			return;
		}
		for (; --i >= 0;) {
			if (allArcs.get(i).getSource() != target) {
				break;
			}
		}
		// i is now the first arc of the target's group, where the source's group will be moved.
		++i;
		final int startFloatIndex = index - groupLength + 1;
		final int endFloat = i;

		final List<InfluenceArc> list = new ArrayList<>(allArcs);
		allArcs.clear();
		for (i = 0; i < endFloat; ++i) {
			allArcs.add(list.get(i));
		}
		for (int j = startFloatIndex; j <= index; ++j) {
			allArcs.add(list.get(startFloatIndex));
			list.remove(startFloatIndex);
		}
		for (; i < list.size(); ++i) {
			allArcs.add(list.get(i));
		}
	}

	/**
	 * Value or chance nodes with no outgoing connections, in view order.
	 */
	private List<NodeView> generateEndNodes() {
		final List<NodeView> nodes = containerView.getNodes();
		final List<NodeView> endNodes = new ArrayList<>();
		for (final NodeView node : nodes) {
			final InfluenceNode inflNode = (InfluenceNode) node.getNode();
			if ((inflNode.getType() == InfluenceNodeType.VALUE || inflNode.getType() == InfluenceNodeType.CHANCE) && inflNode.getSourceConnections().isEmpty()) {
				endNodes.add(node);
			}
		}
		return endNodes;
	}

	/**
	 * Chance or decision nodes with an empty branch list.
	 */
	private List<NodeView> checkBranches() {
		final List<NodeView> nodes = containerView.getNodes();
		final List<NodeView> badNodes = new ArrayList<>();
		for (final NodeView node : nodes) {
			final InfluenceNode inflNode = (InfluenceNode) node.getNode();
			if ((inflNode.getType() == InfluenceNodeType.CHANCE || inflNode.getType() == InfluenceNodeType.DECISION) && inflNode.getBranches().isEmpty()) {
				badNodes.add(node);
			}
		}
		return badNodes;
	}

	/**
	 * Holds the current depth-first path of nodes.
	 */
	private final Stack<DiagramNode> passedNodes = new Stack<DiagramNode>();

	/**
	 * Tries each view as a starting point and returns the first cycle found, or an empty list.
	 */
	private List<NodeView> checkRecursion() {
		List<NodeView> recursiveNodes;
		for (final NodeView node : containerView.getNodes()) {
			recursiveNodes = checkRecursion(node.getNode());
			if (!recursiveNodes.isEmpty()) {
				return recursiveNodes;
			}
		}
		return Collections.emptyList();
	}

	/**
	 * A node without outgoing connections is never pushed. When a target is already on the path,
	 * the views from that target up to the top of the stack form the cycle. For A→B→A with stack
	 * [A, B], the result is the views of A and B.
	 */
	private List<NodeView> checkRecursion(final DiagramNode node) {
		if (!node.getSourceConnections().isEmpty()) {
			passedNodes.push(node);
			for (final DiagramConnection connection : node.getSourceConnections()) {
				final DiagramNode target = connection.getTarget();
				if (passedNodes.contains(target)) {
					final List<NodeView> recursion = new ArrayList<>();
					for (int i = passedNodes.indexOf(target); i < passedNodes.size(); i++) {
						for (final NodeView candidate : containerView.getNodes()) {
							if (candidate.getNode() == passedNodes.get(i)) {
								recursion.add(candidate);
							}
						}
					}
					return recursion;
				}

				final List<NodeView> recursiveNodes = checkRecursion(target);
				if (!recursiveNodes.isEmpty()) {
					return recursiveNodes;
				}
			}
			passedNodes.pop();
		}
		return Collections.emptyList();
	}

	/**
	 * Null until convertToTree has run.
	 */
	public TreeDocument getTree() {
		return tree;
	}

	public Map<TreeNode, Integer> getSkipGenerationsMap() {
		return skipGenerationsMap;
	}

	public Map<Integer, TreeNode> getNotesMap() {
		return notesMap;
	}

	public String getDiagramName() {
		return diagramName;
	}

	/**
	 * After conversion, deterministic nodes are no longer in this list.
	 */
	public List<InfluenceNode> getSortedNodes() {
		return sortedNodes;
	}

	public List<NodeView> getRecursiveBranches() {
		return recursiveBranches;
	}

	public List<NodeView> getEndNodes() {
		return endNodes;
	}

	public List<NodeView> getBadBranches() {
		return badBranches;
	}
}
