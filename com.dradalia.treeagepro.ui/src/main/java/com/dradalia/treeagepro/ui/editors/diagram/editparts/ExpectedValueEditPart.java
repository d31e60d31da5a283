/*
 * Shows a tree node's expected value or rollback text in a box in the tree diagram, and opens
 * payoff editing when the box is opened. The constructor finds the semantic TreeNode through the
 * node's own view. Visibility combines an outside terminal-column flag, a decision flag that
 * refresh recomputes from preferences and node type, and a per-view hide style. Rollback mode
 * changes the label parser, alignment, border, opacity and whether selection events are passed on.
 * Activation adds notification filters on payoffs, the payoff list, jump state or clone-master
 * fields, and each of them refreshes the text child.
 */
package com.dradalia.treeagepro.ui.editors.diagram.editparts;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.Payoff;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;
import com.dradalia.treeagepro.core.util.NodeStrings;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.TreeViewUtil;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.dialogs.JumpStateDialog;
import com.dradalia.treeagepro.ui.dialogs.MultiPayoffsDialog;
import com.dradalia.treeagepro.ui.dialogs.PayoffsDialog;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.editpolicies.ForwardEditPolicy;
import com.dradalia.treeagepro.ui.editors.diagram.figures.WrappingLabelEx;
import com.dradalia.treeagepro.ui.editors.diagram.parsers.ExpectedValueLabelParser;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.FontDataEx;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.diagram.core.listener.NotificationListener;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.TextCompartmentEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editpolicies.EditPolicyRoles;
import org.eclipse.gmf.runtime.diagram.ui.editpolicies.OpenEditPolicy;
import org.eclipse.gmf.runtime.diagram.ui.editpolicies.SemanticEditPolicy;
import org.eclipse.gmf.runtime.diagram.ui.internal.editparts.TextEditPart;
import org.eclipse.gmf.runtime.diagram.ui.l10n.DiagramColorRegistry;
import org.eclipse.gmf.runtime.draw2d.ui.graphics.ColorRegistry;
import org.eclipse.gmf.runtime.draw2d.ui.internal.figures.LineBorderEx;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.gmf.runtime.notation.BooleanValueStyle;
import org.eclipse.gmf.runtime.notation.Bounds;
import org.eclipse.gmf.runtime.notation.FontStyle;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * An edit part occupying the EV/Rollback of a node.
 *
 */
public class ExpectedValueEditPart extends TextEditPart {

	/**
	 * Key of the payoff-list filter. With a payoff's hashCode appended, it is also the key of that
	 * payoff's own filter, so removing a filter needs the same hashCode.
	 */
	private static final String PAYOFF = "payoff_";
	private static final String JUMP_STATE = "jumpState";
	/**
	 * Text searched for with contains() in the label; when found, the label is drawn in italics
	 * and in the error color.
	 */
	private static final String UNDEFINED_MESSAGE = "Enter payoff";

	public final static int CREATION_X = 5;
	public final static int CREATION_Y = -7;
	/**
	 * A width and height of -1 leave the size unset, which activateAutoResize treats as free to
	 * autosize.
	 */
	public final static Dimension CREATION_SIZE = new Dimension(-1, -1);
	/**
	 * Key of a BooleanValueStyle on the notation view; when it is true, setVisibility hides the
	 * box.
	 */
	public static final String HIDE_ROLLBACK_BOX_STYLE = "hide_rollback";

	/**
	 * Set from outside through setTerminalColumnFlag, and set back to true when rollback mode is
	 * turned off.
	 */
	private boolean terminalColumnFlag = true;
	/**
	 * Recomputed on every refresh(); false hides the box.
	 */
	private boolean decisionFlag = true;
	private boolean rollbackMode = false;
	private final TreeNode treeNode;
	/**
	 * Filled lazily by getTreeNodeEditPart(), so it is null until the first lookup.
	 */
	private TreeNodeEditPart treeNodeEP;
	/**
	 * Static, so every instance shares it; used as the foreground color while the payoff is
	 * undefined.
	 */
	private static final Color ERRORTEXTCOLOR = ColorRegistry.getInstance().getColor(NodeStrings.ERRORCOLORRGB);

	public ExpectedValueEditPart(View view) {
		super(view);
		// The EV view's element is itself a View, the tree node's view, and that view's element is
		// the TreeNode.
		treeNode = (TreeNode) ((View) this.getNotationView().getElement()).getElement();
	}

	@Override
	protected void createDefaultEditPolicies() {
		// Only the semantic policy is installed here; the open policy is added when the text child
		// arrives.
		SemanticEditPolicy semanticPolicy = new SemanticEditPolicy();
		installEditPolicy("SemanticPolicy", semanticPolicy);
	}

	/**
	 * Strips the default edit policies from the text child and, when editing is
	 * allowed, forwards open requests to it.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void fireChildAdded(EditPart childEditPart, int index) {

		if (childEditPart instanceof TextCompartmentEditPart) {
			childEditPart.removeEditPolicy(EditPolicyRoles.DIRECT_EDIT_ROLE);
			childEditPart.removeEditPolicy(EditPolicyRoles.POPUPBAR_ROLE);
			childEditPart.removeEditPolicy(EditPolicyRoles.DECORATION_ROLE);
			childEditPart.removeEditPolicy(EditPolicyRoles.PROPERTY_HANDLER_ROLE);
			childEditPart.removeEditPolicy(EditPolicyRoles.CONNECTION_HANDLES_ROLE);
			// Without edit permission no open policy is installed, so opening the box does
			// nothing.
			if (LicenseModeUtil.canEdit()) {
				// Passes "open" requests made on this box to the text child, so they reach
				// EVOpenEditPolicy.
				installEditPolicy("Forward To Child EditPart Policy", new ForwardEditPolicy(childEditPart,
						"open"));
				childEditPart.installEditPolicy(EditPolicyRoles.OPEN_ROLE, new EVOpenEditPolicy());
			}
		}
		super.fireChildAdded(childEditPart, index);
	}

	/**
	 * Returns no command in rollback mode, inside an external subtree, or on a clone, which blocks
	 * payoff editing in those cases.
	 */
	private class EVOpenEditPolicy extends OpenEditPolicy {

		@Override
		protected Command getOpenCommand(Request request) {

			if (rollbackMode || SemanticUtil.isInExternalSubtree(treeNode) || getTreeNodeEditPart().isClone()) {
				return null;
			}
			return getOpenTerminalCommand(treeNode);
		}
	}

	/**
	 * Returns the open command for <b>EV</b>.
	 */
	private Command getOpenTerminalCommand(TreeNode terminalNode) {
		OpenPayoffsCommand cmd = new OpenPayoffsCommand(getEditingDomain(),
				Messages.cmd_OpenPayoffDialogComand_name, Collections.emptyList());
		// The proxy lets the GEF command stack run the GMF transactional command; the list of
		// affected files is empty.
		return new ICommandProxy(cmd);
	}

	/**
	 * This command opens the payoff editor for the selected nodes.
	 */
	private class OpenPayoffsCommand extends AbstractTransactionalCommand {

		public OpenPayoffsCommand(TransactionalEditingDomain domain, String label, List affectedFiles) {
			super(domain, label, affectedFiles);
		}

		@Override
		protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {

			// The nodes to edit come from the active editor's selection, not only from this box's
			// node.
			TreeDiagramEditor editor = EditorsUtil.getActiveTreeDiagramEditor();
			boolean locked = editor.isLocked();
			List<?> selection = editor.getDiagramEditPart().getViewer().getSelectedEditParts();
			// When this preference is on, selected nodes that are not terminal are also edited.
			boolean allowNonTerminal = TreePreferencesUtils.getBoolean(
					treeNode.getDocument().getActivePreferencesSet(),
					"allowPayoffsPriorToTerminalNodes");
			// Keeps only TreeNodeEditParts whose views are not clones, maps them to their
			// TreeNodes, and drops non-terminals unless allowed; EV boxes in the selection are
			// dropped too. Example: two terminals and one chance node selected with the preference
			// off gives two nodes.
			List<TreeNode> openList = selection.stream().filter(x -> x instanceof TreeNodeEditPart)
					.filter(x -> !TreeViewUtil.isClone((Node) ((EditPart) x).getModel())).map(
							x -> (TreeNode) ((View) ((EditPart) x).getModel()).getElement())
					.filter(x -> allowNonTerminal || x.getNodeType() == NodeType.TERMINAL_NODE)
					.collect(Collectors.toList());
			Dialog dialog = getTerminalNodeDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					treeNode, openList, locked);
			// A null dialog means editing does not apply here; the result is still OK and no
			// autosize is done.
			if (dialog != null) {
				// On cancel no autosize is done and a cancelled result is returned.
				if (dialog.open() == Dialog.CANCEL) {
					return CommandResult.newCancelledCommandResult();
				}
				// The dialog may have changed the text, so the box is sized again.
				activateAutoResize();
			}

			return CommandResult.newOKCommandResult();
		}
	}

	/**
	 * The order of checks matters. A node on a Markov subtree gets either no dialog (its parent is
	 * a Markov node, or the editor is locked) or a jump-state dialog. Next, a node that is part of
	 * a state gets no dialog. Otherwise more than one node gives the multi-node dialog, and
	 * anything else opens the single dialog on this box's own node, even when openList is empty.
	 */
	private static Dialog getTerminalNodeDialog(Shell shell, TreeNode terminalNode, List<TreeNode> openList,
			boolean locked) {
		if (MarkovStructuralUtil.isOnMarkovSubtree(terminalNode)) {
			if (terminalNode.getParent().getNodeType() == NodeType.MARKOV_NODE || locked) {
				return null;
			}
			return new JumpStateDialog(shell, terminalNode);
		}
		if (MarkovStructuralUtil.isPartSAState(terminalNode)) {
			return null;
		}
		if (openList.size() > 1) {
			return new MultiPayoffsDialog(shell, openList, locked);
		}
		return new PayoffsDialog(shell, terminalNode, locked);
	}

	/**
	 * Requests auto-size on the EV unless its bounds already have a fixed width or
	 * height.
	 */
	private void activateAutoResize() {
		int height, width;
		Object constraint = ((Node) this.getNotationView()).getLayoutConstraint();
		if (constraint instanceof Bounds) {
			height = ((Bounds) constraint).getHeight();
			width = ((Bounds) constraint).getWidth();
			// A non-negative width or height means a fixed size that must be kept. Example: width
			// 120 and height -1 returns here. A constraint that is not Bounds always autosizes.
			if (height >= 0 || width >= 0) {
				return;
			}
		}
		performRequest(new Request("autosize"));
	}

	@Override
	protected void setVisibility(boolean vis) {
		// All three flags must be true before the notation view's style is looked at.
		boolean flag = vis && terminalColumnFlag && decisionFlag;
		// For a clone copy while clones are hidden, the style checks are skipped and the flag
		// stays true.
		if (flag && !showCloneCopy()) {
			// check markov rollback hide flag
			BooleanValueStyle style = (BooleanValueStyle) getNotationView()
					.getNamedStyle(NotationPackage.Literals.BOOLEAN_VALUE_STYLE, HIDE_ROLLBACK_BOX_STYLE);
			// True for Markov jump or transition nodes, except jump terminal nodes.
			boolean markovFlag = MarkovStructuralUtil.isMarkovJumpOrTransition(treeNode)
					&& !MarkovStructuralUtil.isMarkovJumpTerminalNode(treeNode);
			// vis and terminalColumnFlag are already known to be true here, so this resets the
			// flag from the hide style alone.
			flag = style == null || !style.isBooleanValue();
			flag = flag && !markovFlag && decisionFlag;
			// Markov nodes hidden by markovFlag are shown again when both numbering preferences
			// are on, even if the hide style is set. Example: style absent, markovFlag true, both
			// preferences true gives a visible box.
			if (!flag && markovFlag) {
				TreePreferences prefs = EditorsUtil.getTreePreferences(this);
				// restore rollback if needed
				if (prefs.getBoolean("numberAllNodes")
						&& prefs.getBoolean("automaticNodeNumbering")) {
					flag = true;
				}
			}
		}
		super.setVisibility(flag);
	}

	/**
	 * True only for a clone copy (non-null clone master) while the clones graph hides clones; it
	 * relies on the grandparent being a TreeDocumentEditPart.
	 */
	public boolean showCloneCopy() {
		return treeNode.getCloneMaster() != null
				&& ((TreeDocumentEditPart) getParent().getParent()).getTreeDocumentEditPart().getClonesGraph()
						.isHideClones();
	}

	public void setTerminalColumnFlag(boolean value) {
		// Refreshes only on a real change.
		if (terminalColumnFlag != value) {
			terminalColumnFlag = value;
			refreshVisibility();
		}
	}

	public boolean isDecisionFlag() {
		return decisionFlag;
	}

	@Override
	protected void refreshFont() {
		// Works only on a text compartment child; a missing child is written to stderr.
		if (!(getPrimaryChildEditPart() instanceof TextCompartmentEditPart)) {
			if (getPrimaryChildEditPart() == null) {
				System.err.println(this);
			}
			return;
		}
		// The child is refreshed first so that the label text is current for the "Enter payoff"
		// check below.
		getPrimaryChildEditPart().refresh();
		IFigure figure = ((IGraphicalEditPart) getPrimaryChildEditPart()).getFigure();
		if (figure == null) {
			return;
		}
		BooleanValueStyle isCustomFont = (BooleanValueStyle) getNotationView()
				.getNamedStyle(NotationPackage.Literals.BOOLEAN_VALUE_STYLE, "custom_font");
		FontStyle fontStyle = (FontStyle) getNotationView().getStyle(NotationPackage.eINSTANCE.getFontStyle());

		FontData fd;
		// The font comes from the EV font preference, or else from the diagram's default font.
		// Only when the view has custom_font set to true and a FontStyle are the view's own font
		// settings used.
		if (isCustomFont == null || fontStyle == null || !isCustomFont.isBooleanValue()) {
			TreePreferences prefs = EditorsUtil.getTreePreferences(this);
			String fontDataStr = prefs.getEVFontData();
			if (fontDataStr != null) {
				fd = new FontDataEx(fontDataStr).getFontData();
			} else {
				fd = PreferenceConverter.getFontData(
						(IPreferenceStore) getDiagramPreferencesHint().getPreferenceStore(),
						"Appearance.defaultFont");
			}
		} else {
			// Bold and italic are each mapped to their SWT bit and combined with OR.
			fd = new FontData(fontStyle.getFontName(), fontStyle.getFontHeight(),
					((fontStyle.isBold() ? SWT.BOLD : SWT.NORMAL)) | ((fontStyle.isItalic() ? SWT.ITALIC : SWT.NORMAL)));
		}
		WrappingLabelEx label = (WrappingLabelEx) figure;
		label.setTextWrap(true);
		label.setTextAlignment(PositionConstants.TOP);
		// Rollback values are centered; otherwise text is left-aligned.
		if (rollbackMode) {
			label.setAlignment(PositionConstants.TOP | PositionConstants.CENTER);
			label.setTextJustification(PositionConstants.CENTER);
		} else {
			label.setAlignment(PositionConstants.TOP | PositionConstants.LEFT);
			label.setTextJustification(PositionConstants.LEFT);
		}
		// Clearing strikeout and underline, and the italic for an undefined payoff, happen only
		// where FontDataEx reports that the Windows style is supported.
		if (FontDataEx.isWinStyleSupported()) {
			FontDataEx.setStrikeOut(fd, (byte) 0);
			FontDataEx.setUnderline(fd, (byte) 0);
			// set italic for "Enter payoff" message
			if (label.getText().contains(UNDEFINED_MESSAGE)) {
				fd.setStyle(fd.getStyle() | SWT.ITALIC);
			}
		}

		// The font is made through the part's JFace resource manager, which owns it.
		figure.setFont(getResourceManager().createFont(FontDescriptor.createFrom(fd)));
		figure.repaint();
	}

	@Override
	protected void fireActivated() {
		super.fireActivated();
		// Refreshing visuals once active applies the font color after the child exists.
		refreshVisuals();
	}

	@Override
	protected void refreshVisuals() {
		super.refreshVisuals();
		refreshFontColor();
	}

	protected void refreshFontColor() {
		if (!(getPrimaryChildEditPart() instanceof TextCompartmentEditPart)) {
			if (getPrimaryChildEditPart() == null) {
				System.err.println(this);
			}
			return;
		}
		IFigure figure = ((IGraphicalEditPart) getPrimaryChildEditPart()).getFigure();
		if (figure == null) {
			return;
		}
		BooleanValueStyle isCustomFont = (BooleanValueStyle) getNotationView()
				.getNamedStyle(NotationPackage.Literals.BOOLEAN_VALUE_STYLE, "custom_font");
		FontStyle fontStyle = (FontStyle) getNotationView().getStyle(NotationPackage.Literals.FONT_STYLE);
		String text = ((WrappingLabelEx) figure).getText();
		// The error color for an undefined payoff comes first, ahead of any custom font color.
		// Otherwise the preference color is used, unless custom_font is true with a FontStyle.
		if (text.contains(UNDEFINED_MESSAGE)) {
			figure.setForegroundColor(ERRORTEXTCOLOR);
		} else if (isCustomFont == null || fontStyle == null || !isCustomFont.isBooleanValue()) {
			TreePreferences prefs = EditorsUtil.getTreePreferences(this);
			String fontDataStr = prefs.getEVFontData();
			figure.setForegroundColor(new FontDataEx(fontDataStr).getColor());
		} else {
			figure.setForegroundColor(
					DiagramColorRegistry.getInstance().getColor(fontStyle.getFontColor()));
		}
		figure.repaint();
	}

	@Override
	protected void refreshVisibility() {
		View model = getNotationView();
		// The box follows the visibility of its tree node's view; when no such view is found,
		// nothing changes.
		View treeNodeView = TreeViewUtil.getTreeNodeForEV(getDiagramView(), model);
		// do nothing, if not applicable for edit part
		if (treeNodeView != null) {
			setVisibility(treeNodeView.isVisible());
		}
	}

	@Override
	protected void fireSelectionChanged() {
		// Selection events are passed on only in rollback mode.
		if (rollbackMode) {
			super.fireSelectionChanged();
		}
	}

	@Override
	public DragTracker getDragTracker(Request request) {
		TreeNodeEditPart mainEP = getTreeNodeEditPart();
		if (mainEP != null) {
			// The selection is copied because deselect changes it during the loop. Only EV boxes
			// and their children stay selected, so the drag moves only EV boxes.
			List selection = new ArrayList(mainEP.getViewer().getSelectedEditParts());
			for (Object obj : selection) {
				EditPart part = (EditPart) obj;
				if (!(part instanceof ExpectedValueEditPart) && !(part.getParent() instanceof ExpectedValueEditPart)) {
					mainEP.getViewer().deselect(part);
				}
			}
		}
		return super.getDragTracker(request);
	}

	public void setRollbackMode(boolean rollbackMode) {
		if (this.rollbackMode != rollbackMode) {
			this.rollbackMode = rollbackMode;
			// The parser is switched so the text changes with the mode; refresh() then recomputes
			// the border and decision flag.
			TextCompartmentEditPart primaryChild = (TextCompartmentEditPart) getPrimaryChildEditPart();
			((ExpectedValueLabelParser) primaryChild.getParser()).setRollbackMode(rollbackMode);
			refresh();
			if (!rollbackMode) {
				// Leaving rollback mode shows the box again in the terminal column.
				setTerminalColumnFlag(true);
			}
			// The box is filled only in rollback mode and when it has text.
			getNodeFigure().setOpaque(rollbackMode && !primaryChild.getEditText().isEmpty());
		}
	}

	public boolean isRollbackMode() {
		return rollbackMode;
	}

	@Override
	public void activate() {
		// Listeners are added before super.activate().
		if (treeNode != null) {
			payoffChange();
			jumpChange();
		}
		super.activate();
	}

	@Override
	public void refresh() {
		super.refresh();
		// Without a semantic node, the decision flag and border keep their old values.
		if (this.getTreeNodeEditPart().getSemanticNode() == null) {
			return;
		}
		TreePreferences prefs = TreePreferencesRegistry
				.getTreePreferences(this.getTreeNodeEditPart().getSemanticNode().getDocument());
		boolean displayEV = prefs.getBoolean("displayEV");
		// True for a decision node, a direct child of a decision node, or a terminal node.
		boolean isDecisionOrTerminal = treeNode.getNodeType() == NodeType.DECISION_NODE
				|| (treeNode.getParent() != null && treeNode.getParent().getNodeType() == NodeType.DECISION_NODE)
				|| treeNode.getNodeType() == NodeType.TERMINAL_NODE;
		// False only when displayEV is on, the node is not a hidden clone, and
		// isDecisionOrTerminal is false. Example: a chance node under a chance parent with
		// displayEV on is hidden.
		decisionFlag = !displayEV || showCloneCopy() || isDecisionOrTerminal;
		TextCompartmentEditPart rollbackEP = (TextCompartmentEditPart) getPrimaryChildEditPart();
		// && binds tighter than ||. A border is drawn in rollback mode with text on anything but a
		// jump terminal. It is also drawn outside rollback mode when payoff names are shown boxed,
		// and either the node is a terminal without payoffs shown below it or all nodes are
		// numbered.
		boolean setBorder = !MarkovStructuralUtil.isMarkovJumpTerminalNode(treeNode) && rollbackMode
				&& rollbackEP != null && !rollbackEP.getEditText().isEmpty()
				// payoff plus EV, better be boxed!
				|| !rollbackMode && prefs.getBoolean("displayPayoffsName")
						&& prefs.getBoolean("displayPayoffsBoxed")
						&& (treeNode.getNodeType() == NodeType.TERMINAL_NODE
								&& !prefs.getBoolean("displayActivePayoffsBelowTerminalNodes")
								|| prefs.getBoolean("numberAllNodes"));
		getNodeFigure().setBorder(setBorder ? new LineBorderEx() : null);
	}

	private void jumpChange() {
		// For jump terminals, the feature watched on the Markov data depends on whether the node
		// is on a DES subtree.
		if (treeNode.getNodeType() == NodeType.TERMINAL_NODE
				&& MarkovStructuralUtil.isMarkovJumpTerminalNode(treeNode)) {
			addListenerFilter(JUMP_STATE, notification -> getPrimaryChildEditPart().refresh(), treeNode.getMarkovData(),
					MarkovStructuralUtil.isOnDESSubtree(treeNode)
							? TreePackage.Literals.DES_JUMP_TRANSITION_DATA__DES_JUMP_STATE
							: TreePackage.Literals.MARKOV_JUMP_TRANSITION_DATA__MARKOV_JUMP_STATE);
		} else if (treeNode.getAttachToCloneMaster() > 0) {
			NotificationListener changeNodeName = notification -> getPrimaryChildEditPart().refresh();
			addListenerFilter("cloneMasterName", changeNodeName, treeNode.getCloneMaster(),
					TreePackage.Literals.TREE_NODE__CLONE_MASTER_NAME);
			addListenerFilter("cloneMasterIndex", changeNodeName, treeNode.getCloneMaster(),
					TreePackage.Literals.TREE_NODE__CLONE_MASTER_INDEX);
		}
	}

	/**
	 * Activate the listeners on payoffs.
	 */
	private void payoffChange() {
		// Only terminal nodes that are not Markov jump terminals get payoff listeners.
		if (!(treeNode.getNodeType() == NodeType.TERMINAL_NODE
				&& !MarkovStructuralUtil.isMarkovJumpTerminalNode(treeNode))) {
			return;
		}
		// add listeners to payoffs
		List<Payoff> payoffs = treeNode.getPayoffs();
		for (Payoff payoff : payoffs) {
			// Uses this part as listener; handleNotificationEvent refreshes the text when a Payoff
			// is the notifier.
			addListenerFilter(PAYOFF + payoff.hashCode(), this, payoff);
		}
		// add listener to payoff list changes
		addListenerFilter(PAYOFF, new NotificationListener() {

			@Override
			public void notifyChanged(Notification notification) {
				// Other event types, such as bulk changes, do not change the filters; they only
				// refresh the text.
				if (notification.getEventType() == Notification.ADD) {
					Payoff value = (Payoff) notification.getNewValue();
					addListenerFilter(PAYOFF + value.hashCode(), this, value);
				} else if (notification.getEventType() == Notification.REMOVE) {
					Payoff oldValue = (Payoff) notification.getOldValue();
					removeListenerFilter(PAYOFF + oldValue.hashCode());
				}
				getPrimaryChildEditPart().refresh();
			}
		}, treeNode, TreePackage.Literals.TREE_NODE__PAYOFFS);
	}

	@Override
	public void deactivate() {
		super.deactivate();
		// For a null or non-terminal node, no filters are removed.
		if (treeNode == null || treeNode.getNodeType() != NodeType.TERMINAL_NODE) {
			return;
		}
		removeListenerFilter(PAYOFF);
		List<Payoff> payoffs = treeNode.getPayoffs();
		for (Payoff payoff : payoffs) {
			removeListenerFilter(PAYOFF + payoff.hashCode());
		}
		removeListenerFilter(JUMP_STATE);
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void handleNotificationEvent(Notification notification) {
		super.handleNotificationEvent(notification);
		Object notifier = notification.getNotifier();
		// Changes to any payoff refresh the displayed text.
		if (notifier instanceof Payoff) {
			getPrimaryChildEditPart().refresh();
		}
	}

	public TreeNodeEditPart getTreeNodeEditPart() {
		// Looks up the tree node's view in the viewer's edit part registry, or falls back to the
		// graphical parent. The result is cached once it is non-null.
		if (treeNodeEP == null) {
			Node model = (Node) getModel();
			Node modelParent = (Node) model.getElement();
			View treeNode = TreeViewUtil.getTreeNodeForEV(modelParent.getDiagram(), model);
			treeNodeEP = (TreeNodeEditPart) getViewer().getEditPartRegistry().get(treeNode);
			if (treeNodeEP == null) {
				// use graphical parent
				treeNodeEP = (TreeNodeEditPart) TreeViewUtil.getGraphicalEditPart(this);
			}
		}
		return treeNodeEP;
	}

	@Override
	public boolean isSelectable() {
		TextCompartmentEditPart entry = (TextCompartmentEditPart) getPrimaryChildEditPart();
		// Selectable only while active, with a child whose text is not empty, and when the
		// superclass allows it.
		if (!(isActive() && entry != null && !entry.getEditText().isEmpty()
				&& super.isSelectable())) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		// treeNodeEP prints as null until getTreeNodeEditPart() has run.
		return "Expected Value EP (" + treeNodeEP + ") " + super.toString();
	}
}
