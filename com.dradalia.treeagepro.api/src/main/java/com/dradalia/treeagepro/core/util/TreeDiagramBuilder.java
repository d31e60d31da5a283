/*
 * Builds a GMF notation diagram for a tree document. The constructor creates the diagram with a
 * container for node views and one for expected-value views. build walks the active tree
 * depth-first, making a view and an expected-value view for each node and recording every view by
 * model element and by layer. It also collects views for clone copies. Afterwards it appends those
 * clone views, adds one vertical guide per layer and finally a notes container. insertNote looks
 * up views recorded by build, and save writes the document and diagram to a file resource.
 */
package com.dradalia.treeagepro.core.util;

import com.dradalia.model.tree.Parseable;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreeNode;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.BasicEMap;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.diagram.core.util.ViewType;
import org.eclipse.gmf.runtime.notation.Alignment;
import org.eclipse.gmf.runtime.notation.Bounds;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.DiagramStyle;
import org.eclipse.gmf.runtime.notation.Guide;
import org.eclipse.gmf.runtime.notation.LayoutConstraint;
import org.eclipse.gmf.runtime.notation.MeasurementUnit;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.NotationFactory;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.ShapeStyle;

public class TreeDiagramBuilder {
	protected final static NotationFactory NOTATION_FACTORY = NotationFactory.eINSTANCE;

	/**
	 * This flag is passed to createCloneNodes as showContent; while it stays false, copies are
	 * built visible and not expanded.
	 */
	protected boolean collapse = false;

	protected final TreeDocument treeDocument;

	protected final Diagram diagram;

	/**
	 * Every node view, and afterwards every clone view, becomes a child of this container.
	 */
	protected final Node treeDocumentTree;
	protected Node treeDocumentNotes;
	protected final List<TreeNode> treeNodes;

	/**
	 * Each node's expected-value view is inserted here, one per processed node.
	 */
	protected Node treeExpectedValues;
	/**
	 * processNode fills this map from each model node to its view; insertNote reads it.
	 */
	public final Map<TreeElement, Node> nodes;
	/**
	 * Clone views are gathered during the walk and inserted into the tree container only after all
	 * regular views.
	 */
	protected final List<Node> cloneNodes;
	/**
	 * The list index is the layer; each inner list holds that layer's views in visit order and
	 * becomes one vertical guide.
	 */
	protected List<List<Node>> nodeMaps;

	/** Specifies whether operation in this builder should skip creating views for copies of clones. */
	protected boolean hideCloneCopies;

	public TreeDiagramBuilder(TreeDocument treeDocument) {
		this.treeDocument = treeDocument;
		this.diagram = createDiagram(treeDocument);
		this.treeDocumentTree = createTreeDocumentTree();
		this.treeExpectedValues = createTreeExpectedValues();
		this.treeNodes = treeDocument.getActiveNodes();

		// The node container is added to the diagram before the expected-value container.
		diagram.insertChild(treeDocumentTree);
		diagram.insertChild(treeExpectedValues);

		nodes = new HashMap<>();
		cloneNodes = new ArrayList<>();
		nodeMaps = new ArrayList<>();
	}

	/**
	 * This returns the builder for chaining, and it must be called before build to take effect.
	 */
	public TreeDiagramBuilder hideCloneCopyes() {
		hideCloneCopies = true;

		return this;
	}

	public void build() {
		final TreeNode rootNode = treeDocument.getActiveRootNode();
		if (rootNode != null) {
			// The root goes into layer 0; with no active root, build still adds the diagram style
			// and the notes container.
			doNode(rootNode, true, 0, 0);
		}

		// Clone views follow every regular node view inside the tree container.
		for (Node cloneNode : cloneNodes) {
			treeDocumentTree.insertChild(cloneNode);
		}

		diagram.getStyles().add(createDiagramStyle(nodeMaps));

		// The notes container is created last, so it is the diagram's final child.
		treeDocumentNotes = createTreeDocumentNotes();
		diagram.insertChild(treeDocumentNotes);
	}

	/**
	 * Creates views for the given node and, recursively, for its children.
	 * @param node to process
	 * @param generation index of the layer the node view is put into
	 */
	protected void doNode(TreeNode node, boolean expanded, int width, int generation) {
		Node result = processNode(node, false, expanded, generation);

		if (!node.getChildren().isEmpty()) {
			width++;
			// The gap from TreeViewUtil pushes children further right: with gap 2, a node in layer
			// 1 puts its children in layer 4.
			int gap = TreeViewUtil.getGenerationGap(result);

			for (Iterator j = node.getChildren().iterator(); j.hasNext();) {
				TreeNode child = (TreeNode) j.next();
				doNode(child, true, width, generation + gap + 1);
			}
		}
	}

	protected Node processNode(TreeNode node, boolean inClone, boolean expanded, int generation) {
		// Set probability to null if it is an empty string
		Parseable prob = node.getProb();
		// An empty probability string is removed from the model node itself before its view is
		// created.
		if (prob != null && "".equals(prob.getValue())) { //$NON-NLS-1$
			node.setProb(null);
		}

		Node treeNodeView = createTreeNode(node, inClone, expanded);
		// A node visited again replaces its earlier view in the map.
		nodes.put(node, treeNodeView);

		// Add to document diagram
		treeDocumentTree.insertChild(treeNodeView);
		// Add its EV sign
		treeExpectedValues.insertChild(createExpectedValue(treeNodeView));

		// Put node within layer
		while (generation >= nodeMaps.size()) {
			nodeMaps.add(new ArrayList<>());
		}
		nodeMaps.get(generation).add(treeNodeView);

		// Copies are built only for a node whose clone master is another node, and only when
		// hideCloneCopies is off.
		if (!hideCloneCopies && node.getCloneMaster() != null && node.getCloneMaster() != node) {
			createCloneNodes(node.getCloneMaster(), treeNodeView, cloneNodes, collapse);
		}

		return treeNodeView;
	}

	public void save(String fileName) throws IOException {
		// The file name is turned into an OS path and then into a file URI for the new resource.
		TreeDiagramResource resource = TreeDiagramResourceFactory.createTreeDiagramResource(URI.createFileURI(new Path(fileName).toOSString()));
		EList lst = resource.getContents();
		lst.add(treeDocument);
		lst.add(diagram);
		// Both the document and the diagram go into the same resource, so one file holds the model
		// and its notation.
		resource.save(null);

		// After saving, the resource is unloaded, removed from its resource set and disposed, so
		// saving leaves nothing loaded.
		resource.unload();
		resource.getResourceSet().getResources().remove(resource);
		resource.dispose();
	}

	public Diagram getDiagram() {
		return this.diagram;
	}

	private static Diagram createDiagram(TreeDocument document) {
		final Diagram result = NOTATION_FACTORY.createDiagram();
		result.setElement(document);
		result.setMeasurementUnit(MeasurementUnit.HIMETRIC_LITERAL);

		// View.Type actually
		result.setType(document.eClass().getName());

		return result;
	}

	private static Node createTreeDocumentTree() {
		final Node result = createNode("TreeDocument_Tree");
		result.getStyles().add(createShapeStyle(0));
		result.setLayoutConstraint(createBounds());

		return result;
	}

	private static Node createTreeExpectedValues() {
		// The colour -1 produces a shape style with no line colour, because createShapeStyle skips
		// negative values.
		return createNode(null, "TreeExpectedValues", createBounds(), -1);
	}

	protected static Bounds createBounds(int x, int y) {
		final Bounds result = createBounds();
		result.setX(x);
		result.setY(y);

		return result;
	}

	protected static Bounds createBounds() {
		return NOTATION_FACTORY.createBounds();
	}

	public void insertNote(String text, TreeNode node) {
		// Only build fills the map, so for a node without a view treeNode is null and the
		// insertion at the end throws a NullPointerException.
		final Node treeNode = nodes.get(node);

		final Node noteNode = createNode(null, ViewType.NOTE);
		final Node noteDocNode = createNode(null, "Description"); //$NON-NLS-1$
		noteNode.insertChild(noteDocNode);
		noteNode.setLayoutConstraint(createBounds());

		final List styles = noteNode.getStyles();
		styles.add(createShapeStyle(text, 0xCBFFFF, 0x66CCFF, 1));
		styles.add(NOTATION_FACTORY.createTextStyle());
		styles.add(NOTATION_FACTORY.createLineTypeStyle());

		treeNode.insertChild(noteNode);
	}

	protected static Node createNode(EObject kind, String view, LayoutConstraint layout, int color) {
		final Node result = createNode(kind, view, color, true);
		result.setLayoutConstraint(layout);

		return result;
	}

	/**
	 * A null colour adds no shape style, and visibility is touched only when it is false.
	 */
	protected static Node createNode(EObject kind, String view, Integer bgColor, boolean visible) {
		final Node result = createNode(kind, view);
		if (bgColor != null) {
			final ShapeStyle style = createShapeStyle(bgColor);
			result.getStyles().add(style);
		}
		if (!visible) {
			result.setVisible(false);
		}

		return result;
	}

	public static Node createNode(EObject element, String view) {
		final Node result = createNode(view);
		result.setElement(element);

		return result;
	}

	protected static Node createNode(String view, boolean visible) {
		final Node result = createNode(view);
		result.setVisible(visible);

		return result;
	}

	public static Node createNode(String view) {
		final Node result = NOTATION_FACTORY.createNode();
		result.setType(view);

		return result;
	}

	public static Node createTreeNode(TreeNode node, boolean expanded, boolean visible) {
		// The colour argument becomes the shape style's line colour, so node views get line colour
		// 0.
		final Node result = createNode(node, node.getNodeType().getName(), 0, visible);

		result.insertChild(createNode("TreeNode_Label"));
		// The probability child is visible only when StructuralUtil reports that the node has a
		// probability.
		result.insertChild(createNode("TreeNode_Probability", StructuralUtil.hasProbability(node)));
		result.insertChild(createNode("TreeNode_Variables"));
		// The collapser shows only for a node with children that is either expanded or itself
		// invisible.
		result.insertChild(createNode("TreeNode_Collapser", (expanded || !visible) && node.getChildren().size() > 0));

		// The clone-master-index child is added only when that index is set and greater than 0.
		if (node.isSetCloneMasterIndex() && node.getCloneMasterIndex() > 0) {
			result.insertChild(createNode("TreeNode_CloneMasterIndex"));
		}

		return result;
	}

	public static ShapeStyle createShapeStyle(String text, int fillColor, int lineColor, int lineWidth) {
		final ShapeStyle result = createShapeStyle(lineColor);
		result.setDescription(text);
		result.setFillColor(fillColor);
		result.setLineWidth(lineWidth);

		return result;
	}

	private static ShapeStyle createShapeStyle(int lineColor) {
		final ShapeStyle result = NOTATION_FACTORY.createShapeStyle();
		// A negative colour leaves the line colour unset.
		if (lineColor >= 0) {
			result.setLineColor(lineColor);
		}

		return result;
	}

	@SuppressWarnings("unchecked")
	protected DiagramStyle createDiagramStyle(List<List<Node>> generations) {
		final DiagramStyle result = NOTATION_FACTORY.createDiagramStyle();
		for (int i = 0; i < generations.size(); i++) {
			// Guides are numbered from 1, so layer 0 sits at position 173 and layer 2 at 519.
			result.getVerticalGuides().add(createGuide(i + 1, generations.get(i)));
		}

		return result;
	}

	protected Guide createGuide(int i, List<Node> generation) {
		final Guide result = NOTATION_FACTORY.createGuide();
		result.setPosition(i * 173);

		for (Iterator j = generation.iterator(); j.hasNext();) {
			final Node node = (Node) j.next();
			@SuppressWarnings("unchecked")
			final BasicEMap.Entry entry = (BasicEMap.Entry) NOTATION_FACTORY.create(NotationPackage.eINSTANCE.getNodeEntry());
			entry.setKey(node);
			entry.setValue(Alignment.RIGHT_LITERAL);

			result.getNodeMap().add(entry);
		}

		return result;
	}

	protected Node createTreeDocumentNotes() {
		return createNode(null, "TreeDocument_Notes", null, true);
	}

	/**
	 * Creates view for ExpectedValue element for given node.
	 * @param node node for which to create ExpectedValues diagram node.
	 * @return the created node
	 */
	public static Node createExpectedValue(Node node) {
		// The expected-value view's element is the node's view, not the model node, placed at
		// offset (120, -168).
		Node result = createNode(node, "ExpectedValue", createBounds(120, -168), 0);

		Node descr = createNode("Description");
		result.insertChild(descr);

		return result;
	}

	/**
	 * This is a stack frame for the iterative clone walk: the view built for a node, and idx as
	 * the index of the next child to visit.
	 */
	private static class CloneStackItem {
		private final Node view;
		private final TreeNode node;
		private int idx = 0;

		private CloneStackItem(Node view, TreeNode node) {
			this.view = view;
			this.node = node;
		}
	}

	/**
	 * The master's subtree is walked depth-first with an explicit stack, creating one view per
	 * descendant. When a popped node is itself a clone, its frame is replaced by one that walks
	 * its master's children under the same view. Views are collected in post-order, and the root
	 * view is never added. Example: master with children A and B pushes A, pops and adds A, pushes
	 * B, pops and adds B, then pops the master with an empty stack and stops.
	 */
	private static void createCloneNodes(TreeNode master, Node rootView, List<Node> cloneViews, boolean showContent) {
		final ArrayDeque<CloneStackItem> stack = new ArrayDeque<>();
		stack.push(new CloneStackItem(rootView, master));

		while (!stack.isEmpty()) {
			final CloneStackItem current = stack.peek();
			// Only the first child is pushed here; each later child is pushed when its previous
			// sibling is popped.
			if (current.idx == 0 && !current.node.getChildren().isEmpty()) {
				final Node cloneView = createTreeNode(current.node.getChildren().get(current.idx), showContent, !showContent);
				stack.push(new CloneStackItem(cloneView, current.node.getChildren().get(current.idx)));
				current.idx++;
			} else {
				final CloneStackItem popped = stack.pop();
				if (!stack.isEmpty()) {
					// A copied node that is itself a clone keeps its view but walks its master's
					// children instead of its own.
					if (popped.node.getCloneMaster() != null && popped.node.getCloneMaster() != popped.node) {
						stack.push(new CloneStackItem(popped.view, popped.node.getCloneMaster()));
					} else {
						cloneViews.add(popped.view);
						final CloneStackItem parent = stack.peek();
						// When idx reaches the child count, nothing is pushed and the parent is
						// popped on the next pass.
						if (parent.idx < parent.node.getChildren().size()) {
							final Node cloneView = createTreeNode(parent.node.getChildren().get(parent.idx), showContent, !showContent);
							stack.push(new CloneStackItem(cloneView, parent.node.getChildren().get(parent.idx)));
							parent.idx++;
						}
					}
				}
			}
		}
	}
}
