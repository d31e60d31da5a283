/*
 * Holds a tree node's name, type and subtype, plus two Markov attribute strings. getNodeInfo walks
 * down from a label node through first children until it reaches a non-label node or a childless
 * label. The two StatesToSurvival attributes are copied only when that node is a Markov node.
 * Name, type and subtype always come from the node passed in, not from the node reached by the
 * walk.
 */
package com.dradalia.treeagepro.analysis.montecarlo;

import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeNode;

import java.io.Serializable;
import java.util.Objects;

public final class NodeInfo implements Serializable {

	private final String name;
	private final NodeType nodeType;
	private final NodeSubtype nodeSubtype;
	private final String statesToSurvivalColumns;
	private final String statesToSurvival;

	public NodeInfo(String name, NodeType nodeType, NodeSubtype nodeSubtype) {
		this(name, nodeType, nodeSubtype, null, null);
	}

	private NodeInfo(String name, NodeType nodeType, NodeSubtype nodeSubtype, String statesToSurvivalColumns,
			String statesToSurvival) {
		// Name and type must be non-null or a NullPointerException is thrown. Subtype and both
		// attribute strings may be null; the public constructor passes null for the attributes.
		this.name = Objects.requireNonNull(name);
		this.nodeType = Objects.requireNonNull(nodeType);
		this.nodeSubtype = nodeSubtype;
		this.statesToSurvivalColumns = statesToSurvivalColumns;
		this.statesToSurvival = statesToSurvival;
	}

	public static NodeInfo getNodeInfo(TreeNode node) {
		return getNodeInfo(node, node.getLabelTrimmed());
	}

	public static NodeInfo getNodeInfo(TreeNode node, String name) {
		TreeNode trueNode = node;
		// Example: a label whose first child is a label whose first child is a Markov node
		// resolves to that Markov node.
		while (trueNode.getNodeType() == NodeType.LABEL_NODE && !trueNode.getChildren().isEmpty()) {
			trueNode = trueNode.getChildren().get(0);
		}

		if (trueNode.getNodeType() == NodeType.MARKOV_NODE) {
			// The String casts below throw ClassCastException if an attribute holds a value of
			// another type.
			Object statesToSurvivalColumns = trueNode.getAttributes().get("StatesToSurvivalColumns");
			Object statesToSurvival = trueNode.getAttributes().get("StatesToSurvival");
			return new NodeInfo(
					name,
					node.getNodeType(),
					node.getNodeSubtype(),
					(String) statesToSurvivalColumns,
					(String) statesToSurvival);
		}
		return new NodeInfo(name, node.getNodeType(), node.getNodeSubtype());
	}

	public String getName() {
		return name;
	}

	public NodeType getNodeType() {
		return nodeType;
	}

	public NodeSubtype getNodeSubtype() {
		return nodeSubtype;
	}

	public String getStatesToSurvivalColumns() {
		return statesToSurvivalColumns;
	}

	public String getStatesToSurvival() {
		return statesToSurvival;
	}

	@Override
	public String toString() {
		// The Markov attribute strings are left out of this text.
		return "NodeInfo(" +
				"name=" + this.name + ", " +
				"nodeType=" + this.nodeType + ", " +
				"nodeSubtype=" + this.nodeSubtype + ")";
	}
}
