/*
 * Controls one tree-node shape in the decision-tree diagram, from building the figure for the
 * node's type and subtype to tearing it down. Child label views (label, probability, variables,
 * collapser, clone-master index, comment flag, note) are handed to named slots on the node figure,
 * and the figure draws its incoming line from the parent node's anchor. Model notifications drive
 * the updates: a change to node type, subtype or clone attachment swaps the figure in place, and
 * changes to children, parent or document refresh the subtree. Decision and nadir nodes also
 * follow the optimal-path preferences. A cached parent-node part and the semantic helper's child
 * list are shared state, and both are reset as the tree changes.
 */
package com.dradalia.treeagepro.ui.editors.diagram.editparts;

import com.dradalia.model.tree.FlexType;
import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.StructuralUtil;
import com.dradalia.treeagepro.core.util.TreeViewUtil;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.TreeSelectionManager;
import com.dradalia.treeagepro.ui.editors.diagram.actions.AddBranchAction;
import com.dradalia.treeagepro.ui.editors.diagram.commands.DuplicateTreeNodeCommand;
import com.dradalia.treeagepro.ui.editors.diagram.editpolicies.BaseGraphicalNodeEditPolicy;
import com.dradalia.treeagepro.ui.editors.diagram.editpolicies.CollapsibleNodeEditPolicy;
import com.dradalia.treeagepro.ui.editors.diagram.editpolicies.ForwardEditPolicy;
import com.dradalia.treeagepro.ui.editors.diagram.editpolicies.TreeLayoutEditPolicy;
import com.dradalia.treeagepro.ui.editors.diagram.editpolicies.TreeNodeContainerEditPolicy;
import com.dradalia.treeagepro.ui.editors.diagram.editpolicies.TreeNodeNoteDragDropEditPolicy;
import com.dradalia.treeagepro.ui.editors.diagram.editpolicies.TreeNodeSelectionEditPolicy;
import com.dradalia.treeagepro.ui.editors.diagram.editpolicies.TreeNodeSemanticEditPolicy;
import com.dradalia.treeagepro.ui.editors.diagram.figures.ChanceNodeFigure;
import com.dradalia.treeagepro.ui.editors.diagram.figures.DESNodeFigure;
import com.dradalia.treeagepro.ui.editors.diagram.figures.DecisionNodeFigure;
import com.dradalia.treeagepro.ui.editors.diagram.figures.EntryNodeFigure;
import com.dradalia.treeagepro.ui.editors.diagram.figures.LabelNodeFigure;
import com.dradalia.treeagepro.ui.editors.diagram.figures.LogicNodeFigure;
import com.dradalia.treeagepro.ui.editors.diagram.figures.MarkovNodeFigure;
import com.dradalia.treeagepro.ui.editors.diagram.figures.PartSANodeFigure;
import com.dradalia.treeagepro.ui.editors.diagram.figures.StopNodeFigure;
import com.dradalia.treeagepro.ui.editors.diagram.figures.SummationNodeFigure;
import com.dradalia.treeagepro.ui.editors.diagram.figures.TerminalNodeFigure;
import com.dradalia.treeagepro.ui.editors.diagram.figures.TimeNodeFigure;
import com.dradalia.treeagepro.ui.editors.diagram.figures.TreeNodeConnection;
import com.dradalia.treeagepro.ui.editors.diagram.figures.TreeNodeFigure;
import com.dradalia.treeagepro.ui.editors.diagram.figures.WrappingLabelEx;
import com.dradalia.treeagepro.ui.editors.diagram.layout.TreeDiagramScrollingGraphicalViewer;
import com.dradalia.treeagepro.ui.editors.diagram.util.TreeEditUtil;
import com.dradalia.treeagepro.ui.editors.diagram.walker.EditPartVisitor;
import com.dradalia.treeagepro.ui.editors.diagram.walker.TreeVisitor;
import com.dradalia.treeagepro.ui.editors.diagram.walker.TreeWalker;
import com.dradalia.treeagepro.ui.editors.util.DiagramUtil;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;
import com.dradalia.treeagepro.ui.util.Trace;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Cursors;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editpolicies.LayoutEditPolicy;
import org.eclipse.gef.editpolicies.NonResizableEditPolicy;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gmf.runtime.diagram.core.util.ViewType;
import org.eclipse.gmf.runtime.diagram.core.util.ViewUtil;
import org.eclipse.gmf.runtime.diagram.ui.editparts.GraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.ShapeNodeEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editpolicies.ComponentEditPolicy;
import org.eclipse.gmf.runtime.diagram.ui.tools.DragEditPartsTrackerEx;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;

/**
 * Also a TreeWalker: accept drives a depth-first walk over the semantic children of each node
 * part.
 */
public class TreeNodeEditPart extends ShapeNodeEditPart implements TreeWalker {

	/**
	 * Used by getCommand to log each request and the command it produced.
	 */
	private static final Trace TRACE = Trace.getInstance(TreeNodeEditPart.class.getSimpleName());

	/**
	 * Bound to this part for its whole life; its child list is reset in refresh, deactivate,
	 * refreshChildren and on children notifications so the next read matches the model.
	 */
	private final TreeNodeSemanticHelper semantic = new TreeNodeSemanticHelper(this);

	/**
	 * Key of the listener filter removed in deactivate.
	 */
	private static final String INPUT_LISTENER_ID = 
		"Input"; //$NON-NLS-1$

	/**
	 * Order in which switch_primary_child cycles the focused label; index 0, the node label, is
	 * where the cycle restarts whenever primary-label selection is toggled.
	 */
	private static final String[] PRIMARY_LABEL_TAB_ORDER = {
		"TreeNode_Label", "TreeNode_Probability", "TreeNode_Variables" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	};

	/**
	 * Cached part of the semantic parent node, resolved lazily by getParentNodePart and cleared
	 * when a parent or document notification shows it no longer matches the model.
	 */
	private TreeNodeEditPart parentNodePart;
	/**
	 * Index into PRIMARY_LABEL_TAB_ORDER; switchPrimaryChildEditPart keeps it in range with a
	 * modulo.
	 */
	private int primaryLabelIndex;
	/**
	 * Gates both label focus and the switch_primary_child request; while false no label gets
	 * focus.
	 */
	private boolean primaryLabelSelected;
	/**
	 * Non-null only on decision and nadir nodes between activate and deactivate; deactivate nulls
	 * it so the next activate builds and fires a new one.
	 */
	private PropertyChangeListener optimalPathPreferenceListener;
	/**
	 * Built once by getDragFigure and then reused.
	 */
	private TreeNodeFigure dragFigure;
	private int autoNumIdx;
	private int endNodeIdx;

	/**
	 * While true, fireSelectionChanged stays silent for parts whose figure is hidden.
	 */
	private boolean subtreeSelecting;

	/**
	 * Request types that the forward policy installed in createDefaultEditPolicies sends to the
	 * parent part instead of handling here.
	 */
	static final Object[] forvardedPolicies = { "skip_generation", "unskip_generation", "change_node_type", 
		"change_prob_type", "create_clone_master", "destroy_clone_master", "attach_clone", "detach_clone",
		"detach_subtree", "attach_subtree", "load_subtree", "unload_subtree",};

	public TreeNodeEditPart(View model) {
		super(model);
	}

	@Override
	public void refresh() {
		// Order matters: the child list is reset before editability and sizes are recomputed, and
		// the parent is cast to the document part, so this needs a parent.
		semantic.resetChildren();
		refreshEnabled();
		((TreeDocumentTreeEditPart)getParent()).resetGoodNodeFigureSizes();
		super.refresh();
	}

	/**
	 * Clears the document part's temporary active nodes when this part is detached, or when it is
	 * attached to a document that has a clones graph and is not in the middle of a refresh.
	 */
	@Override
	public void setParent(EditPart parent) {
		EditPart oldParent = getParent();
		super.setParent(parent);

		// Casting null is legal, so the cast is safe before the null check below.
		TreeDocumentTreeEditPart tdep = (TreeDocumentTreeEditPart)parent;

		if (parent == null) {
			if (oldParent != null) {
				((TreeDocumentTreeEditPart)oldParent).setTemporaryActiveTreeNodes(null);
			}
		} else if (tdep.getClonesGraph() != null && !tdep.isRefreshing()) {
			tdep.setTemporaryActiveTreeNodes(null);
		}
	}

	/**
	 * Lazily resolved only when the semantic node has a parent and this part is attached;
	 * otherwise null is returned and the lookup is retried on the next call.
	 */
	TreeNodeEditPart getParentNodePart() {
		if (parentNodePart == null && getSemanticNode() != null && getSemanticNode().getParent() != null && getParent() != null) {
			parentNodePart = TreeEditUtil.connectChildParent(this);
		}
		return parentNodePart;
	}

	public TreeNodeSemanticHelper getSemantic() {
		return semantic;
	}

	@Override
	protected void createDefaultEditPolicies() {
		// The connection-handle and decoration policies from the superclass are dropped; all
		// editing policies are installed only when the license mode allows editing, so read-only
		// diagrams get none.
		super.createDefaultEditPolicies();

		removeEditPolicy("ConnectionHandlesPolicy"); //$NON-NLS-1$
		removeEditPolicy("DecorationPolicy"); //$NON-NLS-1$

		if (LicenseModeUtil.canEdit()) {
			installEditPolicy("SemanticPolicy", new TreeNodeSemanticEditPolicy()); //$NON-NLS-1$
			installEditPolicy("GraphicalNodeEditPolicy", new BaseGraphicalNodeEditPolicy()); //$NON-NLS-1$
			installEditPolicy("ContainerEditPolicy", new TreeNodeContainerEditPolicy()); //$NON-NLS-1$

			// installs delete policy
			installEditPolicy("ComponentEditPolicy", createComponentEditPolicy()); //$NON-NLS-1$
			installEditPolicy("LayoutEditPolicy", new TreeNodeLayoutEditPolicy()); //$NON-NLS-1$
			// getParent() is captured here, so this has to run after the part has a parent;
			// addNotify calls this after register.
			installEditPolicy("Forward To Parent Policy", new ForwardEditPolicy(getParent(), forvardedPolicies)); //$NON-NLS-1$
			installEditPolicy("Collapsible Body Policy", new CollapsibleNodeEditPolicy()); //$NON-NLS-1$
			installEditPolicy("Notes Binding", new TreeNodeNoteDragDropEditPolicy(this)); //$NON-NLS-1$
		}
	}

	/**
	 * Creates a delete policy which also deletes the semantic tree node
	 */
	private static ComponentEditPolicy createComponentEditPolicy() {
		ComponentEditPolicy policy = new ComponentEditPolicy() {
			// Returning true makes the delete command also remove the semantic element, not just
			// the view.
			protected boolean shouldDeleteSemantic() {
				return true;
			}
		};
		return policy;
	}

	@Override
	protected void fireChildAdded(EditPart child, int index) {
		// Only delegates to the superclass.
		super.fireChildAdded(child, index);
	}

	/**
	 * @see org.eclipse.gmf.runtime.diagram.ui.editparts.ShapeNodeEditPart#getModelSourceConnections()
	 */
	protected List getModelSourceConnections() {
		// Connections are taken from the notation view of this node.
		return ViewUtil.getSourceConnections(getNotationView());
	}

	/**
	 * @see org.eclipse.gmf.runtime.diagram.ui.editparts.ShapeNodeEditPart#getModelTargetConnections()
	 */
	protected List getModelTargetConnections() {
		return ViewUtil.getTargetConnections(getNotationView());
	}

	/**
	 * @see org.eclipse.gmf.runtime.diagram.ui.editparts.ShapeNodeEditPart#activate()
	 */
	@Override
	public void activate() {
		// Repeated calls are ignored.
		if (isActive()) {
			return;
		}

		// This runs before super.activate, so refreshText inside it returns early during
		// activation.
		refreshInput();

		TreePreferences prefs = EditorsUtil.getTreePreferences(this);
		switch (getSemanticNode().getNodeType()) {
		case DECISION_NODE:
		case NADIR_NODE:
			// Decision and nadir nodes listen to 13 preference keys: calcType, mainPayoff,
			// alwaysShowOptimalPath, optType1 to optType9 and optimalPathMultiAttribute; creating
			// the listener also fires it once.
			createOptimalPathPreferenceListener(prefs);
			prefs.attach("calcType", optimalPathPreferenceListener); //$NON-NLS-1$
			prefs.attach("mainPayoff", optimalPathPreferenceListener); //$NON-NLS-1$
			prefs.attach("alwaysShowOptimalPath", optimalPathPreferenceListener); //$NON-NLS-1$
			for (int i = 1; i < 10; ++i) {
				prefs.attach("optType" + i, optimalPathPreferenceListener); //$NON-NLS-1$
			}
			prefs.attach("optimalPathMultiAttribute", optimalPathPreferenceListener); //$NON-NLS-1$
			break;
		// The cast holds because createNodeFigure always builds a LabelNodeFigure for label nodes.
		case LABEL_NODE:
			((LabelNodeFigure)getFigure()).setExternalSubtreeNode(SemanticUtil
					.isExternalSubtreeNode(getSemanticNode()));
			break;
		default:
			break;
		}

		super.activate();
	}

	/**
	 * @see org.eclipse.gmf.runtime.diagram.ui.editparts.ShapeNodeEditPart#deactivate()
	 */
	@Override
	public void deactivate() {
		if (!isActive()) {
			return;
		}
		TreePreferences prefs = EditorsUtil.getTreePreferences(this);
		// The parent's cached child list must be reset because this child is leaving the tree.
		if (parentNodePart != null) {
			parentNodePart.semantic.resetChildren();
		}
		super.deactivate();
		// Listeners are detached only when prefs and the listener both exist. The
		// field is cleared either way, so the next activate builds a new listener.
		if (prefs != null && optimalPathPreferenceListener != null) {
			prefs.detach("calcType", optimalPathPreferenceListener); //$NON-NLS-1$
			prefs.detach("mainPayoff", optimalPathPreferenceListener); //$NON-NLS-1$
			prefs.detach("alwaysShowOptimalPath", optimalPathPreferenceListener); //$NON-NLS-1$
			for (int i = 1; i < 10; ++i) {
				prefs.detach("optType" + i, optimalPathPreferenceListener); //$NON-NLS-1$
			}
			prefs.detach("optimalPathMultiAttribute", optimalPathPreferenceListener); //$NON-NLS-1$
		}
		optimalPathPreferenceListener = null;

		// Detaching is mirrored by removing the input filter and the connection's anchor listener,
		// so a later activate starts clean.
		removeListenerFilter(INPUT_LISTENER_ID);

		IFigure nodeFigure = getFigure();
		if (nodeFigure instanceof TreeNodeFigure) {
			TreeNodeConnection sourceConnection = ((TreeNodeFigure)nodeFigure).getSourceConnection();
			if (sourceConnection != null) {
				sourceConnection.removeAnchorListener();
			}
		}
		semantic.resetChildren();
	}

	@Override
	protected void refreshVisuals() {
		super.refreshVisuals();

		// Passing true lets labelDeactivate take effect here, unlike the selection-driven
		// refreshes.
		refreshPrimaryLabelSelection(true);
	}

	protected List getModelChildren() {
		Object model = getModel();
		if (model instanceof View) {
			// A fresh list is returned, so changes to the view's children during a refresh don't
			// disturb the caller's iteration; a non-View model gives an empty list.
			return new ArrayList<View>(((View) model).getChildren());
		}
		return Collections.EMPTY_LIST;
	}

	protected void refreshInput() {
		// getParentNodePart needs a parent to resolve a new value, so reattachment here only works
		// if the parent-node part was cached earlier; the detached part joins the same document
		// part as its parent node.
		if (getParent() == null && getParentNodePart() != null) {
			setParent(getParentNodePart().getParent());
		}

		// Text, connection line, probability visibility and external-subtree style are refreshed
		// in that order; the connection step also sets the foreground color.
		refreshText();
		refreshFigureConnection();
		refreshProbability();
		refreshExternalSubtree();
	}

	private void refreshFigureConnection() {
		TreeNodeFigure thisFigure = (TreeNodeFigure)getFigure();
		if (thisFigure == null) {
			return;
		}
		// A node with no semantic element or no parent-node part, such as the root, has no
		// incoming line.
		if (getSemanticNode() == null) {
			thisFigure.removeSourceConnection();
			return;
		}

		TreeNodeEditPart nodePart = getParentNodePart();

		if (nodePart == null) {
			thisFigure.removeSourceConnection();
			return;
		}

		// The flag tells the figure whether the line leaves a Markov node or lies in a Markov
		// tree.
		boolean isOnMarkovNode = DiagramUtil.isMarkovNode(nodePart) || DiagramUtil.isOnMarkovTree(nodePart);

		int lineStyle = SWT.LINE_SOLID;
		TreePreferences pref = EditorsUtil.getTreePreferences(this);

		// The style depends on the parent node being in or heading an external subtree; the
		// preference is matched case-insensitively and an unknown value keeps the solid line.
		if (SemanticUtil.isInExternalSubtree(nodePart.getSemanticNode())
				|| SemanticUtil.isExternalSubtreeNode(nodePart.getSemanticNode())) {
			String mode = pref.get("ExternalSubtreeLineStyle"); //$NON-NLS-1$
			if (PrefConst.V_DOTTED.equalsIgnoreCase(mode)) {
				lineStyle = SWT.LINE_DOT;
			} else if (PrefConst.V_SOLID.equalsIgnoreCase(mode)) {
				lineStyle = SWT.LINE_SOLID;
			} else if (PrefConst.V_DASHED.equalsIgnoreCase(mode)) {
				lineStyle = SWT.LINE_DASH;
			}
		}
		// The line is anchored on the parent's figure, so the parent figure must exist before this
		// child is refreshed.
		thisFigure.setSourceConnection(
				((TreeNodeFigure)nodePart.getFigure()).getSourceConnectionAnchorAt(null),
				lineStyle, isOnMarkovNode, isClone());
		
		refreshForegroundColor();
	}

	/**
	 * Styles this node's own outline; unlike refreshFigureConnection, the preference is compared
	 * case-sensitively, and an unmatched value leaves the current style untouched.
	 */
	private void refreshExternalSubtree() {
		TreePreferences pref = EditorsUtil.getTreePreferences(this);
		if (SemanticUtil.isInExternalSubtree(getSemanticNode())
				&& SemanticUtil.getExternalSubtreeRoot(getSemanticNode()) != null) {
			String mode = pref.get("ExternalSubtreeLineStyle"); //$NON-NLS-1$
			if (PrefConst.V_DOTTED.equals(mode)) {
				getTreeNodeFigure().setLineStyle(SWT.LINE_DOT);
			} else if (PrefConst.V_SOLID.equals(mode)) {
				getTreeNodeFigure().setLineStyle(SWT.LINE_SOLID);
			} else if (PrefConst.V_DASHED.equals(mode)) {
				getTreeNodeFigure().setLineStyle(SWT.LINE_DASH);
			}
		} else {
			// Outside an external subtree, or without a resolvable subtree root, the style is set
			// back to solid only when it differs.
			if (getTreeNodeFigure().getLineStyle() != SWT.LINE_SOLID)
				getTreeNodeFigure().setLineStyle(SWT.LINE_SOLID);
		}
	}

	protected void refreshProbability() {
		// Without a probability label nothing changes.
		WrappingLabelEx probabilityLabel = getTreeNodeFigure().getProbabilityLabel();
		if (probabilityLabel != null) {
			if (StructuralUtil.hasProbability(getSemanticNode())) {
				TreePreferences pref = EditorsUtil.getTreePreferences(this);
				// Shown only when the node has a probability and neither hideAllNodeTexts nor
				// hideProbabilities is set; for example, hideAllNodeTexts false and
				// hideProbabilities true hides it.
				probabilityLabel.setVisible(!pref.getBoolean("hideAllNodeTexts") //$NON-NLS-1$
						&& !pref.getBoolean("hideProbabilities")); //$NON-NLS-1$
			} else {
				probabilityLabel.setVisible(false);
			}
		}
	}

	/**
	 * Clones and nodes inside an external subtree get read-only labels; the probability label also
	 * needs a probability on the node.
	 */
	protected void refreshEnabled() {
		boolean cloned = isClone();
		boolean externalSubtree = SemanticUtil.isInExternalSubtree(getSemanticNode());

		setChildEditable("TreeNode_Label", !cloned && !externalSubtree); //$NON-NLS-1$
		setChildEditable("TreeNode_Probability", StructuralUtil.hasProbability(getSemanticNode()) //$NON-NLS-1$
				&& !cloned && !externalSubtree);
	}

	private void setChildEditable(String visualId, boolean editable) {
		// A missing child, or one that is not a WrapLabelEditPart, is silently skipped.
		IGraphicalEditPart labelEP = getChildBySemanticHint(visualId);
		if (labelEP instanceof WrapLabelEditPart) {
			((WrapLabelEditPart)labelEP).setEditable(editable);
		}
	}

	/**
	 * The node follows its incoming line's default color, and a node without a line, such as the
	 * root, is black.
	 */
	protected void refreshForegroundColor() {
		TreeNodeFigure thisFigure = (TreeNodeFigure)getFigure();
		if (thisFigure != null && thisFigure.getSourceConnection() != null) {
			setForegroundColor(thisFigure.getSourceConnection().getDefaultColor());
		} else {
			setForegroundColor(ColorConstants.black);
		}
	}

	/**
	 * Built once per activation and fired immediately with a null event to set the first arrow;
	 * the handler reads only preferences and ignores the event.
	 */
	protected void createOptimalPathPreferenceListener(final TreePreferences prefs) {
		if (optimalPathPreferenceListener == null) {
			optimalPathPreferenceListener = new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					int arrowType;
					String calcType = prefs.get("calcType"); //$NON-NLS-1$
					// For the simple method the key is built from mainPayoff, so mainPayoff "2"
					// reads optType2; a non-numeric mainPayoff makes parseInt throw
					// NumberFormatException.
					if (PrefConst.V_SIMPLE.equalsIgnoreCase(calcType)) {
						arrowType = getArrowType("optType" //$NON-NLS-1$
								+ Integer.parseInt(prefs.get("mainPayoff"))); //$NON-NLS-1$
					} else if (PrefConst.V_BENEFIT_COST.equalsIgnoreCase(calcType)
							|| PrefConst.V_COST_EFFECTIVENESS.equalsIgnoreCase(calcType)) {
						arrowType = 0;
					} else if (PrefConst.V_MULTI_ATTRIBUTE.equalsIgnoreCase(calcType)) {
						arrowType = getArrowType("optimalPathMultiAttribute"); //$NON-NLS-1$
					} else {
						// Any calculation method other than the four checked here fails loudly
						// rather than leaving the arrow stale.
						throw new AssertionError("Unknown calculation method: " + calcType); //$NON-NLS-1$
					}
					((DecisionNodeFigure)getFigure()).setArrowType(arrowType);
				}

				private int getArrowType(String optTypePrefix) {
					// Compares whether the preference is high with whether this is a decision
					// node; on a match the result is 1 if alwaysShowOptimalPath is set and 0
					// otherwise, and on a mismatch it is 2. A decision node with high gives 0 or
					// 1, and a nadir node with high gives 2.
					return PrefConst.V_HIGH.equalsIgnoreCase(prefs.get(optTypePrefix)) == (getSemanticNode()
							.getNodeType() == NodeType.DECISION_NODE) ? (prefs
							.getBoolean("alwaysShowOptimalPath") ? 1 //$NON-NLS-1$
							: 0)
							: 2;
				}
			};
			optimalPathPreferenceListener.propertyChange(null);
		}
	}

	@Override
	public Command getCommand(Request request) {
		// The request is logged both before and after resolution, so a trace shows which requests
		// produced no command.
		TRACE.log("before request:\n{0}\n", new Object[] { request }); //$NON-NLS-1$
		Command result = super.getCommand(request);
		TRACE.log("after request:\n{0}\ncommand:\n{1}", new Object[] { request.toString(), result }); //$NON-NLS-1$
		return result;
	}

	public TreeNodeFigure createNodeFigure() {
		TreeNodeFigure figure;
		// Figure class comes from node type and subtype; chance and Markov nodes accept only a
		// null or one known subtype and throw on any other, while logic nodes use StopNodeFigure
		// only for STOP_NODE.
		switch (getSemanticNode().getNodeType()) {
		case CHANCE_NODE:
			if (getSemanticNode().getNodeSubtype() == null) {
				figure = new ChanceNodeFigure(this);
			} else if (getSemanticNode().getNodeSubtype() == NodeSubtype.ENTRY_NODE) {
				figure = new EntryNodeFigure(this);
			} else {
				throw new IllegalStateException("Unknown node subtype: " + getSemanticNode().getNodeSubtype()); //$NON-NLS-1$
			}
			break;
		case DECISION_NODE:
		case NADIR_NODE:
			figure = new DecisionNodeFigure(this);
			break;
		case TERMINAL_NODE:
			// The terminal symbol style comes from the showTerminalNodeSymbolsAs preference.
			figure = new TerminalNodeFigure(this, getTerminalNodeFigureType());
			break;
		case MARKOV_NODE:
			if (getSemanticNode().getNodeSubtype() == null) {
				figure = new MarkovNodeFigure(this);
			} else if (getSemanticNode().getNodeSubtype() == NodeSubtype.DES_NODE) {
				figure = new DESNodeFigure(this);
			} else {
				throw new IllegalStateException("Unknown node subtype: " + getSemanticNode().getNodeSubtype()); //$NON-NLS-1$
			}
			break;
		case LOGIC_NODE:
			if (getSemanticNode().getNodeSubtype() == NodeSubtype.STOP_NODE) {
				figure = new StopNodeFigure(this);
			} else {
				figure = new LogicNodeFigure(this);
			}
			break;
		case LABEL_NODE:
			figure = new LabelNodeFigure(this);
			break;
		case SUMMATION_NODE:
			figure = new SummationNodeFigure(this);
			break;
		case TIME_NODE:
			figure = new TimeNodeFigure(this);
			break;
		case PART_SA_NODE:
			figure = new PartSANodeFigure(this);
			break;
		default:
			// Any node type without a case here throws, so a new type needs its own figure case.
			throw new IllegalStateException("Unable to create figure for " + getModel() //$NON-NLS-1$
					+ ". Unknown node type: " + getSemanticNode().getNodeType()); //$NON-NLS-1$
		}
		return figure;
	}

	public TreeNodeFigure getTreeNodeFigure() {
		return (TreeNodeFigure)getFigure();
	}

	/**
	 * Child figures are not added as draw2d children here; each is handed to the matching slot of
	 * the node figure by its view type, and the index is ignored. Unknown view types are left
	 * unattached.
	 */
	@Override
	protected void addChildVisual(EditPart childEditPart, int index) {
		IGraphicalEditPart child = ((IGraphicalEditPart)childEditPart);
		String type = child.getNotationView().getType();
		TreeNodeFigure thisFigure = getTreeNodeFigure();
		IFigure childFigure = child.getFigure();
		// The figure is only given this node figure as parent if it has none yet.
		if (childFigure.getParent() == null) {
			childFigure.setParent(thisFigure);
		}
		if ("TreeNode_Label".equals(type)) { //$NON-NLS-1$
			thisFigure.setNodeLabel((WrappingLabelEx)childFigure);
		} else if ("TreeNode_Probability".equals(type)) { //$NON-NLS-1$
			thisFigure.setProbabilityLabel((WrappingLabelEx)childFigure);
		} else if ("TreeNode_Variables".equals(type)) { //$NON-NLS-1$
			// The old variables label is cleared before the variables part takes over the figure
			// along with the tree node.
			thisFigure.setVariablesLabel(null, false);
			VariablesAndMarkovInfoEditPart varAndMarkovEditPart = (VariablesAndMarkovInfoEditPart)child;
			varAndMarkovEditPart.setTreeNode(getSemanticNode());
			varAndMarkovEditPart.setWrappingLabel((WrappingLabelEx)childFigure);
		} else if ("TreeNode_Collapser".equals(type)) { //$NON-NLS-1$
			thisFigure.setCollapsedMarker(childFigure);
		} else if ("TreeNode_CloneMasterIndex".equals(type)) { //$NON-NLS-1$
			thisFigure.setCloneMasterIndexLabel((WrappingLabelEx)childFigure);
		} else if ("TreeNode_CommentsFlag".equals(type)) { //$NON-NLS-1$
			thisFigure.setCommentFlag(childFigure);
		} else if (ViewType.NOTE.equals(type)) {
			thisFigure.setNote(childFigure);
		}
	}

	@Override
	protected void removeChildVisual(EditPart childEditPart) {
		// Mirrors addChildVisual, clearing the slot that matches the child's view type; the
		// collapser figure is passed on so the figure can remove that specific marker.
		String type = ((IGraphicalEditPart)childEditPart).getNotationView().getType();
		TreeNodeFigure thisFigure = getTreeNodeFigure();
		if ("TreeNode_Label".equals(type)) { //$NON-NLS-1$
			thisFigure.setNodeLabel(null);
		} else if ("TreeNode_Probability".equals(type)) { //$NON-NLS-1$
			thisFigure.setProbabilityLabel(null);
		} else if ("TreeNode_Variables".equals(type)) { //$NON-NLS-1$
			thisFigure.setVariablesLabel(null, false);
		} else if ("TreeNode_Collapser".equals(type)) { //$NON-NLS-1$
			thisFigure.removeCollapsedMarker(((IGraphicalEditPart)childEditPart).getFigure());
		} else if ("TreeNode_CloneMasterIndex".equals(type)) { //$NON-NLS-1$
			thisFigure.setCloneMasterIndexLabel(null);
		} else if ("TreeNode_CommentsFlag".equals(type)) { //$NON-NLS-1$
			thisFigure.setCommentFlag(null);
		} else if (ViewType.NOTE.equals(type)) {
			thisFigure.setNote(null);
		}
	}

	@SuppressWarnings("unchecked")
	protected void refreshText() {
		// Does nothing while inactive, which includes the refreshInput call made during activate
		// and recreateFigure.
		if (!isActive()) {
			return;
		}

		TreePreferences pref = EditorsUtil.getTreePreferences(this);

		// Probability needs both text and probabilities shown; notes depend only on hideAllNotes;
		// the label and clone-master index follow hideAllNodeTexts.
		final boolean textVisible = !pref.getBoolean("hideAllNodeTexts"); //$NON-NLS-1$
		final boolean probabilityVisible = !pref.getBoolean("hideProbabilities") && textVisible; //$NON-NLS-1$
		final boolean notesVisible = !pref.getBoolean("hideAllNotes"); //$NON-NLS-1$

		// A snapshot array is iterated, so changes to the child list made by the refreshes below
		// don't affect the loop.
		EditPart[] childArray = (EditPart[])getChildren().toArray(new EditPart[getChildren().size()]);
		for (final EditPart o : childArray) {
			String type = ((IGraphicalEditPart)o).getNotationView().getType();
			if ("TreeNode_Label".equals(type) || ViewType.NOTE.equals(type) //$NON-NLS-1$
					|| "TreeNode_CloneMasterIndex".equals(type) //$NON-NLS-1$
					|| "TreeNode_Probability".equals(type)) { //$NON-NLS-1$
				if ("TreeNode_Probability".equals(type)) { //$NON-NLS-1$
					((GraphicalEditPart)o).getNotationView().setVisible(probabilityVisible);
				} else if (ViewType.NOTE.equals(type)) {
					((GraphicalEditPart)o).getNotationView().setVisible(notesVisible);
				} else {
					((GraphicalEditPart)o).getNotationView().setVisible(textVisible);
				}
				((GraphicalEditPart)o).refresh();
				// Hidden text still has its view visibility and refresh applied, but refreshChild
				// runs only while text is shown.
				if (textVisible) {
					refreshChild((GraphicalEditPart)o);
				}
			}
		}
	}

	@Override
	public EditPolicy getPrimaryDragEditPolicy() {
		// A new selection policy instance is returned on each call.
		return new TreeNodeSelectionEditPolicy();
	}

	@Override
	public void performRequest(Request request) {
		Object requestType = request.getType();

		// Request types are compared by reference, so the request must carry the same constant or
		// literal string instance.
		if (requestType == REQ_SELECTION) {
			EditPartViewer viewer = getViewer();
			// A plain selection request replaces the whole selection with this part.
			viewer.deselectAll();
			viewer.select(this);
		} else if (requestType == "select_subtree") { //$NON-NLS-1$
			performSelectSubtree();
		} else if (requestType == "switch_primary_child") { //$NON-NLS-1$
			// Switching the focused label is ignored unless the primary label is selected.
			if (primaryLabelSelected) {
				switchPrimaryChildEditPart();
			}
		} else if (requestType == REQ_OPEN) {
			performDoubleClick(request);
		} else
			super.performRequest(request);
	}

	private void performDoubleClick(Request request) {
		// Clones and clone roots ignore double-clicks.
		if (isClone() || SemanticUtil.isCloneRoot(getSemanticNode())) {
			return;
		}

		// Terminal nodes pass the open request to the expected-value part that the document part
		// keeps for this node.
		if (getSemanticNode().getNodeType() == NodeType.TERMINAL_NODE) {
			EditPart parent=getParent();
			if(parent instanceof TreeDocumentTreeEditPart) {
				((TreeDocumentTreeEditPart)parent).getExpectedValue(this).performRequest(request);
			}
			return;			
		}
		TreeDiagramEditor editor = EditorsUtil.getActiveTreeDiagramEditor();
		AddBranchAction addBranchAction = new AddBranchAction(editor);
		// The action gets a selection change before its enablement is checked, and runs only when
		// enabled.
		addBranchAction.selectionChanged(null);
		if (addBranchAction.isEnabled()) {
			addBranchAction.run(null);
		}
	}

	/**
	 * Needs a TreeDiagramScrollingGraphicalViewer whose selection manager is a
	 * TreeSelectionManager; any other viewer raises ClassCastException.
	 */
	protected void performSelectSubtree() {
		((TreeSelectionManager)((TreeDiagramScrollingGraphicalViewer)getViewer()).getSelectionManager())
			.selectSubtree(this);
	}

	protected TreeSelectionManager getSelectionManager() {
		return (TreeSelectionManager)((TreeDiagramScrollingGraphicalViewer)getViewer()).getSelectionManager();
	}

	@Override
	public void setSelected(int selected) {
		// A part that is not selectable can still be deselected.
		if (isSelectable() || selected == SELECTED_NONE) {
			super.setSelected(selected);
		}
	}

	public void setSubtreeSelecting(boolean subtreeSelecting) {
		this.subtreeSelecting = subtreeSelecting;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.gef.EditPart#fireSelectionChanged()
	 */
	@Override
	protected void fireSelectionChanged() {
		// Events are dropped only for hidden figures during a subtree selection; visible parts,
		// and all parts outside subtree selection, still notify.
		if (getFigure().isVisible() || !subtreeSelecting) {
			super.fireSelectionChanged();
		}
	}

	public DragTracker getDragTracker(Request req) {
		// Both flags are captured once when the tracker is created; editing is locked during
		// rollback or when the license forbids editing.
		final boolean lockEditing = EditorsUtil.getActiveTreeDiagramEditor().isRollback() ||
			!LicenseModeUtil.canEdit();
		final boolean isRoot = getSemanticNode() != null && getSemanticNode().isRoot();
		return new DragEditPartsTrackerEx(this) {

			@Override
			protected boolean handleDrag() {
				// Root nodes and locked editors never start or continue a drag.
				if (!isRoot && !lockEditing)
					return super.handleDrag();
				return false;

			}

			@Override
			protected Dimension getDragMoveDelta() {
				// The root always reports a zero move delta, so it cannot be moved.
				if (isRoot)
					return new Dimension();
				return super.getDragMoveDelta();
			}

			@Override
			protected boolean handleDragStarted() {
				if (!isRoot && !lockEditing)
					return super.handleDragStarted();
				return false;
			}

			@Override
			protected Cursor getDefaultCursor() {
				return Cursors.ARROW;
			}

			@Override
			protected String getCommandName() {
				// Non-move drags are named REQ_DROP and moves are named move.
				if (!isMove())
					return REQ_DROP;

				if (isCloneActive() || isMove())
					return "move"; //$NON-NLS-1$
				else
					return "add children"; //$NON-NLS-1$
			}

			@Override
			protected boolean handleButtonUp(int button) {
				// Before the drop finishes, the semantic node under the cursor is stored in the
				// static DuplicateTreeNodeCommand.newParent and the target document part is
				// flagged for renumbering; any exception in this lookup is swallowed so button-up
				// handling still runs.
				try {
					EditPart targetEP = getTargetEditPart();
					if (targetEP != null)
					{ // pass the node under the cursor as the new parent for duplication
						DuplicateTreeNodeCommand.newParent = ((TreeNodeEditPart)((TreeLayoutEditPolicy)(targetEP
								.getEditPolicy("Tree Layout"))) //$NON-NLS-1$
								.getTargetUnderCursor()).getSemanticNode();
						((TreeDocumentTreeEditPart)targetEP).setNeedRenumbering(true);
					}
				} catch (Exception e) {}
				return super.handleButtonUp(button);
			}

			@Override
			protected void addSourceCommands(boolean needMove, CompoundCommand result) {
				Request request = getTargetRequest();
				// The shared target request is retyped to move or drag while each part in the
				// operation set builds its command, then set to REQ_DROP for the target's command.
				request.setType(needMove ? "move" : "drag"); //$NON-NLS-1$ //$NON-NLS-2$
				for (EditPart ep : (List<EditPart>)getOperationSet())
					result.add(ep.getCommand(request));

				request.setType(REQ_DROP);
			}

			@Override
			@SuppressWarnings("restriction")
			protected boolean updateTargetUnderMouse() {
				if (!isTargetLocked()) {
					// Expected-value parts are never made the target, so the previous target is
					// kept over them even though a change is still reported.
					EditPart target = getCurrentViewer().findObjectAtExcluding(getLocation(), getExclusionSet(),
							getTargetingConditional());
					if (target != null) {
						target = target.getTargetEditPart(getTargetRequest());
					}
					boolean changed = getTargetEditPart() != target;
					if (!(target instanceof ExpectedValueEditPart) && changed) {
						// The target is cleared before the new one is set.
						setTargetEditPart(null);
						setTargetEditPart(target);
					}
					return changed;
				} else {
					return false;
				}
			}

			@Override
			protected void performSelection() {
				if (!hasSelectionOccurred()) {
					// mark selection as performed
					setFlag(64, true);
					EditPartViewer viewer = getCurrentViewer();
					TreeNodeEditPart editPart = (TreeNodeEditPart)getSourceEditPart();
					Input input = getCurrentInput();
					// MOD1 selects the whole subtree, added to the selection when Shift is also
					// held; Shift alone toggles this part; a plain click replaces the selection.
					if (input.isModKeyDown(SWT.MOD1)) {
						if (!input.isShiftKeyDown()) {
							viewer.deselectAll();
						}
						editPart.performSelectSubtree();
					} else if (input.isShiftKeyDown()) {
						if (viewer.getSelectedEditParts().contains(editPart)) {
							viewer.deselect(editPart);
						} else {
							viewer.appendSelection(editPart);
						}
					} else {
						viewer.select(getSourceEditPart());
					}
				}
			}
		};
	}

	private void switchPrimaryChildEditPart() {
		// Tries each following label in cyclic order and takes the first that exists and is
		// visible; since i runs up to the array length, the last candidate is the current index.
		// For example, at index 0 with probability hidden, index 1 is skipped and variables at
		// index 2 is chosen.
		for (int i = 1; i <= PRIMARY_LABEL_TAB_ORDER.length; i++) {
			int idx = (primaryLabelIndex + i) % PRIMARY_LABEL_TAB_ORDER.length;
			IGraphicalEditPart ep = getChildBySemanticHint(PRIMARY_LABEL_TAB_ORDER[idx]);
			if (ep != null && ep.getFigure().isVisible()) {
				primaryLabelIndex = idx;
				refreshPrimaryLabelSelection(false);
				break;
			}
		}
	}

	public EditPart getPrimaryChildEditPart() {
		// Null when the current primary label child is missing.
		return getChildBySemanticHint(PRIMARY_LABEL_TAB_ORDER[primaryLabelIndex]);
	}

	public void setPrimaryLabelSelection(boolean primaryLabelSelected) {
		// Only a real change resets the cycle to the node label and refreshes focus.
		if (this.primaryLabelSelected != primaryLabelSelected) {
			this.primaryLabelSelected = primaryLabelSelected;
			primaryLabelIndex = 0;
			refreshPrimaryLabelSelection(false);
		}
	}

	/**
	 * When true, refreshVisuals deactivates the primary labels instead of activating them.
	 */
	boolean labelDeactivate = false;

	private void refreshPrimaryLabelSelection(boolean allowLabelDeactivation) {
		for (int i = 0; i < PRIMARY_LABEL_TAB_ORDER.length; i++) {
			EditPart editPart = getChildBySemanticHint(PRIMARY_LABEL_TAB_ORDER[i]);
			if (!(editPart instanceof WrapLabelEditPart))
				continue;
			WrapLabelEditPart label = (WrapLabelEditPart)editPart;
			// Only the label at primaryLabelIndex gets focus, and only while primary selection is
			// on.
			label.getLabelDelegate().setFocus(primaryLabelSelected && primaryLabelIndex == i);
			// An editable probability label that becomes primary opens direct editing at once.
			if (primaryLabelSelected && primaryLabelIndex == i && label instanceof ProbabilityEditPart && label.isEditable()) {
				label.performDirectEdit(Point.SINGLETON);

			}
			// Apart from the deactivation case, every primary label is made active.
			if (allowLabelDeactivation && labelDeactivate) {
				if (label.isActive())
					label.deactivate();
			} else {
				if (!label.isActive())
					label.activate();
			}
		}
	}

	/**
	 * Swaps the node figure in place: the part is deactivated and unregistered, the view type is
	 * set to the new type's name, a new figure replaces the old one at the same index in the
	 * document content pane, and then the part is registered and reactivated. Reactivation builds
	 * a new optimal-path listener for decision and nadir nodes, and finally the connections are
	 * refreshed so they attach to the new figure.
	 */
	private void recreateFigure(NodeType newNodeType, boolean refreshChildren) {
		deactivate();
		unregisterVisuals();
		getNotationView().setType(newNodeType.getName());
		TreeNodeFigure newFigure = createNodeFigure();
		newFigure.replace((TreeNodeFigure)figure);
		List children = semantic.getDocument().getContentPane().getChildren();
		// Inserting at the old index before removing the old figure keeps the new figure in the
		// same place in the pane's child order.
		children.add(children.indexOf(figure), newFigure);
		children.remove(figure);
		setFigure(newFigure);
		registerVisuals();
		refreshInput();
		refreshChildren(refreshChildren);
		// The expected-value part goes through deactivate, refresh and activate so it picks up the
		// new figure.
		ExpectedValueEditPart expectedEP = ((TreeDocumentTreeEditPart)getParent()).getExpectedValue(this);
		if (expectedEP != null) {
			expectedEP.deactivate();
			expectedEP.refresh();
			expectedEP.activate();
		}

		activate();

		for (ConnectionEditPart connection : (List<ConnectionEditPart>)getSourceConnections()) {
			connection.refresh();
		}
		for (ConnectionEditPart connection : (List<ConnectionEditPart>)getTargetConnections()) {
			connection.refresh();
		}
	}

	/**
	 * Walks semantic child node parts, not this part's own children; each gets its inputs and
	 * child parts refreshed, visible terminal nodes get their expected-value part rebuilt, and the
	 * walk recurses into uncollapsed children only when recursive is true.
	 */
	private void refreshChildren(boolean recursive) {
		TreeDocumentTreeEditPart documentEP = (TreeDocumentTreeEditPart)getParent();
		semantic.resetChildren();
		for (TreeNodeEditPart correspondEP : getSemantic().getChildren()) {
			// Parts whose semantic node is gone are skipped.
			if (correspondEP.getSemanticNode() == null) {
				continue;
			}
			correspondEP.refreshInput();
			for (final Object child : correspondEP.getChildren()) {
				if (child instanceof EditPart) {
					((EditPart)child).refresh();
				}
			}
			if (correspondEP.getNotationView().isVisible()
					&& correspondEP.getSemanticNode().getNodeType().equals(NodeType.TERMINAL_NODE)) {
				ExpectedValueEditPart expectedEP = documentEP.getExpectedValue(correspondEP);
				if (expectedEP != null) {
					expectedEP.deactivate();
					expectedEP.refresh();
					expectedEP.activate();
				}
			}
			if (recursive && !TreeEditUtil.isCollapsed(correspondEP)) {
				correspondEP.refreshChildren(true);
			}
		}
	}

	@Override
	protected void handleNotificationEvent(Notification event) {
		Object feature = event.getFeature();
		// Attaching to a clone master (new value above zero) rebuilds the figure and the whole
		// subtree; detaching only refreshes the expected value.
		if (TreePackage.Literals.TREE_NODE__ATTACH_TO_CLONE_MASTER.equals(feature)) {
			if (event.getNewIntValue() > 0) {
				recreateFigure(getSemanticNode().getNodeType(), true);
			} else {
				ExpectedValueEditPart expectedEP = ((TreeDocumentTreeEditPart)getParent()).getExpectedValue(this);
				if (expectedEP != null) {
					expectedEP.refresh();
				}
			}
		} else if (TreePackage.Literals.TREE_NODE__NODE_TYPE.equals(feature)) {
			// Types are compared by reference; the subtree is refreshed recursively only when
			// Markov is the old or new type, so a chance-to-Markov change recurses while
			// chance-to-decision refreshes one level.
			if (event.getNewValue() != event.getOldValue()) {
				NodeType newType = (NodeType)event.getNewValue();
				if (newType != null) {
					recreateFigure(newType, newType.equals(NodeType.MARKOV_NODE)
							|| NodeType.MARKOV_NODE.equals(event.getOldValue()));
				}
			} else {
				refresh();
			}
		} else if (TreePackage.Literals.TREE_NODE__NODE_SUBTYPE.equals(feature)) {
			if (event.getNewValue() != event.getOldValue()) {
				recreateFigure(getSemanticNode().getNodeType(), true);
			} else {
				refresh();
			}
		} else if (TreePackage.Literals.TREE_NODE__CHILDREN.equals(feature)) {
			// A single child added under a parent whose probability coherency is not DEFAULT gets
			// the override marker added to its comment, before the children are reset and
			// refreshed recursively.
			if (event.getEventType() == Notification.ADD && event.getNewValue() != null) {
				TreeNode child = (TreeNode)event.getNewValue();
				if (child.getParent() != null && child.getParent().getProbCoherency() != FlexType.DEFAULT) {
					child.setComment(decorateProbabilityOverride(child.getComment()));
				}
			}
			semantic.resetChildren();
			refreshChildren(true);
		} else if (TreePackage.Literals.TREE_NODE__PARENT.equals(feature)
				|| TreePackage.Literals.TREE_ELEMENT__DOCUMENT.equals(feature)) {
			// A parent or document change refreshes one level, drops the cached parent part if it
			// no longer matches the semantic parent, and lets refreshInput resolve and redraw the
			// line.
			refreshChildren(false);
			if (parentNodePart != null
					&& (getSemanticNode().getParent() == null || parentNodePart.getSemanticNode() != getSemanticNode()
							.getParent())) {
				parentNodePart = null;
			}
			refreshInput();
		} else if (NotationPackage.Literals.NODE__LAYOUT_CONSTRAINT.equals(feature)) {
			refreshBounds();
		} else if (TreePackage.Literals.TREE_NODE__RESOURCE_PATH.equals(feature)) {
			((LabelNodeFigure)getFigure()).setExternalSubtreeNode(SemanticUtil
					.isExternalSubtreeNode(getSemanticNode()));
		} else if (TreePackage.Literals.TREE_NODE__STRATEGY_EXCLUDED.equals(feature)) {
			// A changed exclusion flag collapses or expands the subtree and marks the incoming
			// line; the Boolean is unboxed, so a null new value would throw.
			if (event.getNewValue() != event.getOldValue()) {
				Boolean val = (Boolean)event.getNewValue();
				performCollapseAction(val);
				performHashAction(val);
			} else
				refresh();
		} else if (TreePackage.Literals.TREE_NODE__PROB_COHERENCY.equals(feature)) {
			if (event.getNewValue() != event.getOldValue()) {
				// Going back to DEFAULT strips the marker from each child's comment, writing only
				// comments that change; any other coherency adds the marker to every child.
				if (((FlexType)event.getNewValue()).equals(FlexType.DEFAULT)) {
					for (Iterator<?> it = getSemanticNode().getChildren().iterator(); it.hasNext();) {
						TreeNode node = (TreeNode)it.next();
						String comment = stripProbabilityOverride(node.getComment());
						if (!comment.equals(node.getComment())) {
							node.setComment(comment);
						}
					}
				} else { // anything other than default probability
					for (Iterator<?> it = getSemanticNode().getChildren().iterator(); it.hasNext();) {
						TreeNode node = (TreeNode)it.next();
						node.setComment(decorateProbabilityOverride(node.getComment()));
					}
				}
			}
		}

		// Text refreshes for clone-master index and transientChildren changes run after the
		// superclass has handled the event.
		super.handleNotificationEvent(event);

		if (TreePackage.Literals.TREE_NODE__CLONE_MASTER_INDEX.equals(feature)) {
			refreshText();
		}
		if (feature instanceof EReference && ((EReference)feature).getName().equals("transientChildren")) { //$NON-NLS-1$
			refreshText();
		}
		// Every notification except one on a reference named element also refreshes the expected
		// value.
		if (feature instanceof EReference && ((EReference)feature).getName().equals("element")) { //$NON-NLS-1$
			;
		} else {
			refreshEV();
		}

	}

	/**
	 * Null becomes an empty string and every occurrence of the marker is removed; for a marker M,
	 * the comment "abc M" becomes "abc " with the separating space kept.
	 */
	private static String stripProbabilityOverride(String commentString) {
		final String substringToRemove = Messages.TreeNodeEditPart_overrideProbString;

		if (commentString == null)
			return ""; //$NON-NLS-1$

		return commentString.replace(substringToRemove, ""); //$NON-NLS-1$
	}

	/**
	 * A null or empty comment becomes the marker alone; a comment that already contains it is
	 * returned unchanged, so repeated calls never stack markers; otherwise one space and the
	 * marker are appended.
	 */
	private static String decorateProbabilityOverride(String commentString) {
		final String substringToAdd = Messages.TreeNodeEditPart_overrideProbString;

		if (commentString == null || commentString.isEmpty())
			return substringToAdd;

		return commentString.contains(substringToAdd) ? commentString : commentString + " " + substringToAdd; //$NON-NLS-1$
	}

	/**
	 * Does nothing when the document part has no expected-value part for this node.
	 */
	private void refreshEV() {
		ExpectedValueEditPart expected = ((TreeDocumentTreeEditPart)getParent()).getExpectedValue(this);
		if (expected != null) {
			expected.refresh();
		}
	}

	@Override
	public Object getAdapter(Class key) {
		// Adapting to TreeNode gives the clone master of the semantic element, not the element
		// itself.
		if (key == TreeNode.class) {
			return ((TreeNode)getNotationView().getElement()).getCloneMaster();
		}
		return super.getAdapter(key);
	}

	public boolean isClone() {
		return TreeViewUtil.isClone(getNotationNode());
	}

	public Node getNotationNode() {
		return (Node)getModel();
	}

	public TreeNode getSemanticNode() {
		// The model is assumed to be a notation Node whose element is a TreeNode; any other model
		// makes these casts throw.
		return (TreeNode)getNotationNode().getElement();
	}

	public boolean isExternalSubtreeNode() {
		return SemanticUtil.isExternalSubtreeNode(getSemanticNode());
	}

	public void accept(TreeVisitor visitor) {
		// The overload is picked by the visitor's runtime type, so an EditPartVisitor supplies its
		// own child lists; the walk starts with no parent at index 0 and level 0.
		if (visitor instanceof EditPartVisitor) {
			doVisit((EditPartVisitor)visitor, null, 0, 0);
		} else {
			doVisit(visitor, null, 0, 0);
		}
	}

	public TreeNodeFigure getDragFigure() {
		// Cached after the first call, so a later change of node type keeps the old figure class.
		if (dragFigure == null) {
			dragFigure = createNodeFigure();
		}
		return dragFigure;
	}

	/**
	 * If aboutVisit returns false the whole subtree, including visit for this node, is skipped. A
	 * node with children gets visitBegin, its children in order with indices from 0, visitEnd with
	 * the child count, then visit; a leaf gets visit then visitEmpty. aboutVisit and visit get
	 * this node's depth, while visitBegin, visitEnd and visitEmpty get depth plus one, so for the
	 * root aboutVisit runs at 0 and visitBegin at 1.
	 */
	private void doVisit(TreeVisitor visitor, TreeNodeEditPart parent, int index, int level) {
		level++;
		if (visitor.aboutVisit(this, parent, index, level - 1)) {
			if (semantic.hasChildren()) {
				visitor.visitBegin(this, level);
				int margin = 0;
				for (TreeNodeEditPart child : semantic.getChildren()) {
					child.doVisit(visitor, this, margin++, level);
				}
				visitor.visitEnd(this, margin, level);
			}
			visitor.visit(this, parent, index, level - 1);
			if (!semantic.hasChildren()) {
				visitor.visitEmpty(this, level);
			}
		}
	}

	/**
	 * Same order as the other doVisit, but children come from the visitor and null entries are
	 * skipped without using up an index.
	 */
	private void doVisit(EditPartVisitor visitor, TreeNodeEditPart parent, int index, int level) {
		level++;
		if (visitor.aboutVisit(this, parent, index, level - 1)) {
			if (visitor.hasChildren(this)) {
				visitor.visitBegin(this, level);
				int margin = 0;
				for (TreeNodeEditPart child : visitor.getChildren(this)) {
					if (child == null) {
						continue;
					}
					child.doVisit(visitor, this, margin++, level);
				}
				visitor.visitEnd(this, margin, level);
			}
			visitor.visit(this, parent, index, level - 1);
			if (!visitor.hasChildren(this)) {
				visitor.visitEmpty(this, level);
			}
		}
	}

	private String getTerminalNodeFigureType() {
		return EditorsUtil.getTreePreferences(this).get("showTerminalNodeSymbolsAs"); //$NON-NLS-1$
	}

	/**
	 * Stored only here; callers set and read both indexes.
	 */
	public int getAutoNumIdx() {
		return autoNumIdx;
	}

	public int getEndNodeIdx() {
		return endNodeIdx;
	}

	public void setAutoNumIdx(int idx) {
		autoNumIdx = idx;
	}

	public void setEndNodeIdx(int idx) {
		endNodeIdx = idx;
	}

	public void performCollapserOpen() {
		// Sent through performRequest, which passes this type to the superclass and its installed
		// policies.
		performRequest(new Request("expand_subtree_once")); //$NON-NLS-1$
	}

	private void performCollapseAction(boolean val) {
		// Acts only when this part has child parts: true collapses an expanded node, false expands
		// a collapsed one, and nodes already in the wanted state are left alone.
		if (!getChildren().isEmpty()) {
			if (!val && TreeEditUtil.isCollapsed(this)) {
				performRequest(new Request("expand_subtree_once")); //$NON-NLS-1$
			} else if (val && !TreeEditUtil.isCollapsed(this)) {
				performRequest(new Request("collapse_subtree")); //$NON-NLS-1$
			}
		}
	}

	private void performHashAction(boolean val) {
		// Flags the incoming line for the exclusion mark and revalidates it.
		TreeNodeConnection connection = ((TreeNodeFigure)getFigure()).getSourceConnection();
		connection.setExcludeStrategyHash(val);
		connection.revalidate();
	}

	public void addNotify() {
		// Registers this part with the viewer first and then installs its policies, so the parent
		// set before addNotify is available to the forward policy.
		register();
		createDefaultEditPolicies();
	}

	@Override
	public String toString() {
		Object model = getModel();
		EObject element;
		// Node parts print name ID, trimmed label and type name before the default text; other
		// models fall back to the default.
		if (model instanceof View && (element = ((View)model).getElement()) instanceof TreeNode) {
			TreeNode node = ((TreeNode)element);
			return "TreeNode: " + node.getNameID() + ", " + node.getLabelTrimmed() + ", " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					node.getNodeType().getName() + " / " + super.toString(); //$NON-NLS-1$
		} else
			return super.toString();
	}

	/**
	 * Layout policy that never becomes a request target and returns no move or create commands;
	 * its child policies show no selection handles, and only note children are decorated.
	 */
	final static class TreeNodeLayoutEditPolicy extends LayoutEditPolicy {

		private TreeNodeLayoutEditPolicy() {
		}

		protected EditPolicy createChildEditPolicy(EditPart child) {
			return new NonResizableEditPolicy() {

				protected List createSelectionHandles() {
					return Collections.EMPTY_LIST;
				}
			};
		}

		protected Command getMoveChildrenCommand(Request request) {
			return null;
		}

		protected Command getCreateCommand(CreateRequest request) {
			return null;
		}

		protected void decorateChild(org.eclipse.gef.EditPart child) {
			if (ViewType.NOTE.equals(((GraphicalEditPart)child).getNotationView().getType())) {
				super.decorateChild(child);
			}
		}

		protected void undecorateChild(org.eclipse.gef.EditPart child) {
			if (ViewType.NOTE.equals(((GraphicalEditPart)child).getNotationView().getType())) {
				super.undecorateChild(child);
			}
		}

		public EditPart getTargetEditPart(Request request) {
			return null;
		}
	}

}
