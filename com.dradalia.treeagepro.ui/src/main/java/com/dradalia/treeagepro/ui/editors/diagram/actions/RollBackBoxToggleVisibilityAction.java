/*
 * Checkbox action that shows or hides the rollback box of each selected tree node. Visibility is
 * stored as a boolean style named hide_rollback on the notation view of the node's expected-value
 * part, which is found through the node's parent TreeDocumentTreeEditPart. refresh sets the check
 * mark from the first selected node, and isEnabled requires a selection made up only of
 * TreeNodeEditParts. getCommand builds a transactional command that flips the style on every
 * selected node.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.treeagepro.ui.editors.diagram.editparts.ExpectedValueEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentTreeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.gmf.runtime.notation.BooleanValueStyle;
import org.eclipse.gmf.runtime.notation.NotationFactory;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchPage;

public class RollBackBoxToggleVisibilityAction extends TreeDiagramAction {

	public static final String ID = "rollBackBoxToggle";

	public RollBackBoxToggleVisibilityAction(IWorkbenchPage page) {

		super(page);
		setId(ID);
		setText(Messages.action_RollBackBoxToggleVisibilityAction_title);
		setToolTipText(Messages.action_RollBackBoxToggleVisibilityAction_tooltip);
	}

	@Override
	public int getStyle() {
		// Shown as a toggle whose checked state is set from calculateChecked on each refresh.
		return IAction.AS_CHECK_BOX;
	}

	@Override
	public void refresh() {
		super.refresh();
		setChecked(calculateChecked());
	}

	/**
	 * Enabled only when the selection is non-empty and holds tree nodes only.
	 */
	@Override
	public boolean isEnabled() {
		List<?> selection = getSelectedObjects();
		if (selection.isEmpty()) {
			return false;
		}
		for (Object o : selection) {
			if (!(o instanceof TreeNodeEditPart)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The checked state reflects only the first selected node. A missing expected-value part or
	 * style counts as unchecked, as does an empty selection or a first part that is not a
	 * TreeNodeEditPart. Assumes a node's parent is a TreeDocumentTreeEditPart.
	 */
	protected boolean calculateChecked() {
		List<?> selection = getSelectedObjects();
		if (selection.isEmpty() || !(selection.get(0) instanceof TreeNodeEditPart)) {
			return false;
		}
		TreeNodeEditPart part = (TreeNodeEditPart) selection.get(0);
		ExpectedValueEditPart ev = ((TreeDocumentTreeEditPart) part.getParent()).getExpectedValue(part);
		if (ev != null) {
			BooleanValueStyle style = (BooleanValueStyle) ev.getNotationView().getNamedStyle(
			    NotationPackage.Literals.BOOLEAN_VALUE_STYLE, "hide_rollback");
			if (style != null) {
				return style.isBooleanValue();
			}
		}
		return false;
	}

	@Override
	protected Command getCommand() {
		// Relies on isEnabled having rejected empty selections; the first part only supplies the
		// editing domain for the whole command.
		assert !getSelectedObjects().isEmpty() : "Selection is empty";
		TreeNodeEditPart treePart = (TreeNodeEditPart) getSelectedObjects().get(0);
		TransactionalEditingDomain domain = treePart.getEditingDomain();
		return new ICommandProxy(new AbstractTransactionalCommand(domain,
		    Messages.cmd_RollBackBoxToggleVisibilityAction_ShowHideRollbackBoxes, Collections.EMPTY_LIST) {

			protected CommandResult doExecuteWithResult(IProgressMonitor progressMonitor, IAdaptable info)
			    throws ExecutionException {

				// The selection is read again when the command runs, not when it is built, and is
				// assumed to hold only tree node parts, as isEnabled requires.
				List<TreeNodeEditPart> selectedObjects = RollBackBoxToggleVisibilityAction.this.getSelectedObjects();
				for (TreeNodeEditPart part : selectedObjects) {
					TreeDocumentTreeEditPart treeDoc = ((TreeDocumentTreeEditPart) part.getParent());
					ExpectedValueEditPart ev = treeDoc.getExpectedValue(part);
					if (ev != null) {
						BooleanValueStyle style = (BooleanValueStyle) ev.getNotationView().getNamedStyle(
						    NotationPackage.Literals.BOOLEAN_VALUE_STYLE, "hide_rollback");
						// A node with no stored style counts as shown: the new style starts at
						// false, so the flip below sets it to true and hides the box on the first
						// toggle.
						if (style == null) {
							style = NotationFactory.eINSTANCE.createBooleanValueStyle();
							style.setName("hide_rollback");
							style.setBooleanValue(false);
							ev.getNotationView().getStyles().add(style);
						}
						// Each node flips its own value, so a mixed selection stays mixed: one
						// hidden and one shown node swap states rather than both matching the
						// check mark.
						style.setBooleanValue(!style.isBooleanValue());
						// Refreshing the expected-value part makes it redraw with the changed
						// style.
						ev.refresh();
					}
				}
				return CommandResult.newOKCommandResult();
			}
		});
	}

	@Override
	protected Request createTargetRequest() {
		// No GEF request is used, because the command is built directly in getCommand.
		return null;
	}

	@Override
	protected boolean isSelectionListener() {
		// Listening to the selection lets enablement and the check mark follow the nodes the user
		// selects.
		return true;
	}

}
