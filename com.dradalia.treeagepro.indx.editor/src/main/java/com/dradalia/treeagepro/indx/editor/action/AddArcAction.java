/*
 * Adds a directed influence arc between two nodes of the diagram, as an undoable command.
 * Enablement is decided from the workbench selection: either two influence nodes are selected, or
 * the diagram holds more than one node. When run, the action takes source and target from the
 * first two selected nodes, or asks for them in a dialog. It then builds a connection from the arc
 * factory and executes a CreateArcCommand on the editor's command stack. setEnabled also swaps the
 * tooltip and refreshes the UI elements bound to DEFINITION_ID.
 */
package com.dradalia.treeagepro.indx.editor.action;

import com.dradalia.treeagepro.diagram.editor.DiagramEditor;
import com.dradalia.treeagepro.diagram.editor.editpart.BaseNodeEditPart;
import com.dradalia.treeagepro.diagram.viewmodel.ConnectionView;
import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;
import com.dradalia.treeagepro.indx.editor.InfluenceDiagramEditor;
import com.dradalia.treeagepro.indx.editor.command.CreateArcCommand;
import com.dradalia.treeagepro.indx.editor.dialog.AddInfluenceArcDialog;
import com.dradalia.treeagepro.indx.editor.factory.InfluenceArcFactory;
import com.dradalia.treeagepro.indx.editor.part.InfluenceNodeEditPart;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;

import java.util.List;

import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.ui.actions.WorkbenchPartAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

public final class AddArcAction
		extends WorkbenchPartAction {

	public static final String DEFINITION_ID = "com.dradalia.treeagepro.indx.editor.addArc"; //$NON-NLS-1$
	public static final String ID = "com.dradalia.treeagepro.indx.editor.action.AddArcAction"; //$NON-NLS-1$

	private static final String ENABLED_TOOLTIP = "Add Arc"; //$NON-NLS-1$
	/**
	 * Tooltip shown while the action is disabled, that is, when there is no usable node pair and
	 * the diagram has fewer than two nodes.
	 */
	private static final String DISABLED_TOOLTIP = "At least two states need to be created"; //$NON-NLS-1$

	/**
	 * Reset on every enablement check, and set only when the first two selected entries are
	 * influence node parts.
	 */
	private List<InfluenceNodeEditPart> selectedParts;

	/**
	 * Constructor
	 * 
	 * @param part
	 *            Diagram part in Diagram Editor
	 */
	public AddArcAction(IWorkbenchPart part) {
		super(part);
		setId( ID );
	}

	@SuppressWarnings("unchecked")
	@Override
	protected boolean calculateEnabled() {
		// check if action should be enabled
		boolean enable = false;

		// Retrieve the selection from the current page
		ISelectionService service =
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService();
		ISelection selection = service.getSelection();

		// Cleared first so a list from an earlier selection never survives a check that fails.
		selectedParts = null;

		if (selection instanceof IStructuredSelection) {
			List<?> selectionList = ((IStructuredSelection) selection).toList();

			// Only the first two entries are tested, so selecting nodes A, B and C still enables
			// the action, and run later links A to B.
			if (selectionList.size() > 1
					&& selectionList.get(0) instanceof InfluenceNodeEditPart
					&& selectionList.get(1) instanceof InfluenceNodeEditPart) {
				selectedParts = (List<InfluenceNodeEditPart>) selectionList;
				enable = true;
			}
		}
		// Otherwise enable when the diagram has at least two nodes
		if (!enable) {
			IWorkbenchPage selectedPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			if (selectedPage != null) {
				IWorkbenchPart currentEditor = selectedPage.getActiveEditor();

				if (currentEditor != null) {
					// This casts the action's own part rather than currentEditor, so the part must
					// be an InfluenceDiagramEditor.
					InfluenceDiagramEditor indxEditor = (InfluenceDiagramEditor) getWorkbenchPart();
					// A diagram with two nodes enables the action even with nothing selected; a
					// diagram with one node leaves it disabled.
					if (indxEditor.getModel().getNodes().size() > 1) {
						enable = true;
					}
				}
			}
		}
		return enable;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		// In demo mode the action returns here, before any dialog opens or the model changes.
		if ( LicenseModeUtil.isDemoModeMessage( false ) ) {
			return;
		}

		DiagramEditor editor = (DiagramEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getActivePage().getActiveEditor();

		// Retrieve the selection from the current page
		ISelectionService service =
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService();
		ISelection selection = service.getSelection();

		if (!(selection instanceof IStructuredSelection)) {
			return;
		}

		List<?> selectionList = ((IStructuredSelection) selection).toList();
		List<BaseNodeEditPart> selectedParts = null;

		// Selection order sets the arc's direction: the first selected node becomes the source and
		// the second the target.
		if (selectionList.size() > 1
				&& selectionList.get(0) instanceof BaseNodeEditPart
				&& selectionList.get(1) instanceof BaseNodeEditPart) {
			selectedParts = (List<BaseNodeEditPart>) selectionList;
		}

		NodeView[] statePair = null;

		// Asks for the state pair if none were selected.
		if (selectedParts == null) {
			AddInfluenceArcDialog dialog =
					new AddInfluenceArcDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), editor
							.getModel());
			// Any result other than CANCEL is taken as confirmation, and the chosen pair is read
			// from the dialog.
			if (dialog.open() != Window.CANCEL) {
				statePair = dialog.getSelectedStates();
			}
			else {
				return;
			}
		}
		else {
			BaseNodeEditPart srcState = selectedParts.get(0);
			BaseNodeEditPart destState = selectedParts.get(1);
			statePair = new NodeView[] {srcState.getModel(), destState.getModel()};
		}

		// Create the arc
		ConnectionView newArc = (ConnectionView) (new InfluenceArcFactory().getNewObject());

		newArc.setSource(statePair[0]);
		newArc.setTarget(statePair[1]);

		// The arc belongs to the container of its source node
		final ContainerView container = (ContainerView) statePair[0].eContainer();

		CommandStack cmdStack = (CommandStack) editor.getAdapter(CommandStack.class);
		CreateArcCommand addArcCommand = new CreateArcCommand(newArc, container);
		addArcCommand.setSource(statePair[0]);
		addArcCommand.setTarget(statePair[1]);
		// Running the command through the stack makes the new arc undoable, rather than adding it
		// to the model directly.
		cmdStack.execute(addArcCommand);
	}

	/**
	 * Sets the enabled state of the action to the given value. Overrides this
	 * method in order to manually update the toolbar buttons each time the
	 * status of the action changes.
	 * 
	 * @param value
	 *            the enabled state to set the action to
	 */
	@Override
	public void setEnabled(boolean value) {
		// Lazy calculation is off while the new state is applied and is turned back on at the end,
		// so later isEnabled calls again go through calculateEnabled.
		setLazyEnablementCalculation(false);
		super.setEnabled(value);
		setToolTipText(value ? ENABLED_TOOLTIP : DISABLED_TOOLTIP);

		ICommandService commandService = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getService(ICommandService.class);
		if (commandService != null) {
			// A null filter refreshes every UI element bound to the command, so toolbar buttons
			// show the new enabled state.
			commandService.refreshElements(DEFINITION_ID, null);
		}

		setLazyEnablementCalculation(true);
	}

}
