/*
 * Adds an arc between two states through the editor's command stack. calculateEnabled checks the
 * workbench selection. If the first two selected elements are state node edit parts, it stores the
 * selection for run. Otherwise the action is still enabled when the diagram has at least one node,
 * and run then asks for the two states in AddStateArcDialog. run builds a connection from
 * StateArcFactory and wraps it in a CreateArcCommand. setEnabled updates the tooltip and refreshes
 * the UI elements bound to the command definition.
 */
package com.dradalia.treeagepro.stdx.editor.action;

import com.dradalia.treeagepro.diagram.viewmodel.ConnectionView;
import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;
import com.dradalia.treeagepro.stdx.editor.StateDiagramEditor;
import com.dradalia.treeagepro.stdx.editor.command.CreateArcCommand;
import com.dradalia.treeagepro.stdx.editor.dialog.AddStateArcDialog;
import com.dradalia.treeagepro.stdx.editor.factory.StateArcFactory;
import com.dradalia.treeagepro.stdx.editor.part.StateNodeEditPart;

import java.util.List;

import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.ui.actions.WorkbenchPartAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

public final class AddArcAction extends WorkbenchPartAction {

	public static final String ID = "com.dradalia.treeagepro.stdx.editor.action.AddArcAction";

	/**
	 * Set only by calculateEnabled and read by run. It is null unless the last enablement check
	 * found two state parts at the front of the selection, so run depends on that check having
	 * happened first.
	 */
	private List<StateNodeEditPart> selectedParts;
	private static final String DEFINITION_ID = "com.dradalia.treeagepro.stdx.editor.command.addArc";
	private static final String ENABLED_TOOLTIP = "Add Arc";
	private static final String DISABLED_TOOLTIP = "At least one state need to be created";

	public AddArcAction(final IWorkbenchPart part) {
		super(part);
		this.setId(ID);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected boolean calculateEnabled() {
		final ISelection selection = PlatformUI.getWorkbench()
			.getActiveWorkbenchWindow()
			.getSelectionService()
			.getSelection();
		// The field is cleared first so that a selection from an earlier check cannot feed run
		// once the selection no longer qualifies.
		this.selectedParts = null;
		if (selection instanceof IStructuredSelection) {
			final List<?> selectedList = ((IStructuredSelection) selection).toList();
			// Only the first two elements are checked. With three selected state nodes A, B and C,
			// the arc goes from A to B and C is ignored.
			if (selectedList.size() > 1) {
				if (selectedList.get(0) instanceof StateNodeEditPart
					&& selectedList.get(1) instanceof StateNodeEditPart) {
					this.selectedParts = (List<StateNodeEditPart>) (List<?>) selectedList;
					return true;
				}
			}
		}
		final IWorkbenchPage activePage = PlatformUI.getWorkbench()
			.getActiveWorkbenchWindow()
			.getActivePage();
		// This is the fallback when the selection does not qualify: one existing node is enough to
		// enable the action, because the dialog picks both ends.
		if ((activePage != null) && (activePage.getActiveEditor() != null)) {
			final StateDiagramEditor editor = (StateDiagramEditor) this.getWorkbenchPart();
			final List<NodeView> nodes = editor.getModel().getNodes();
			if (nodes.size() >= 1) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void run() {
		final StateDiagramEditor editor = (StateDiagramEditor) this.getWorkbenchPart();
		final NodeView[] states = new NodeView[2];
		// An empty or missing stored selection sends the user to the dialog.
		if ((this.selectedParts == null) || this.selectedParts.isEmpty()) {
			final AddStateArcDialog dialog = new AddStateArcDialog(
				PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow()
					.getShell(),
				editor.getModel());
			final int code = dialog.open();
			// A cancelled dialog leaves the diagram untouched. Any other return code takes the
			// dialog's first and second selected states.
			if (code == Window.CANCEL) {
				return;
			} else {
				states[0] = dialog.getSelectedStates()[0];
				states[1] = dialog.getSelectedStates()[1];
			}
		} else {
			final StateNodeEditPart firstEp = this.selectedParts.get(0);
			states[0] = firstEp.getModel();
			final StateNodeEditPart secondEp = this.selectedParts.get(1);
			states[1] = secondEp.getModel();
		}
		final StateArcFactory factory = new StateArcFactory();
		final ConnectionView connection = (ConnectionView) factory.getNewObject();
		// The source and target are set on both the connection and the command.
		connection.setSource(states[0]);
		connection.setTarget(states[1]);
		final CreateArcCommand command = new CreateArcCommand(
			connection, (ContainerView) states[0].eContainer());
		command.setSource(states[0]);
		command.setTarget(states[1]);
		// Running the command through the editor's command stack makes it undoable like other
		// diagram edits.
		final CommandStack commandStack = (CommandStack) editor.getAdapter(CommandStack.class);
		commandStack.execute(command);
	}

	@Override
	public void setEnabled(final boolean enable) {
		this.setLazyEnablementCalculation(false);
		super.setEnabled(enable);
		this.setToolTipText(enable ? ENABLED_TOOLTIP : DISABLED_TOOLTIP);
		final ICommandService commandService = PlatformUI.getWorkbench()
			.getActiveWorkbenchWindow()
			.getService(ICommandService.class);
		if (commandService != null) {
			// Refreshing the command's UI elements lets menu and toolbar items bound to
			// DEFINITION_ID pick up the new enabled state.
			commandService.refreshElements(AddArcAction.DEFINITION_ID, null);
		}
		this.setLazyEnablementCalculation(true);
	}

}
