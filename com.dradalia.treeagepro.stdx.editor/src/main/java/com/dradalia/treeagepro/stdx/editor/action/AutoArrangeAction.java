/*
 * Rearranges the whole active state diagram as one undoable step. The action is always enabled.
 * run takes the active editor from the workbench, builds an AutoArrangeCommand over all of its
 * model's nodes and connections, and executes it on that editor's command stack.
 */
package com.dradalia.treeagepro.stdx.editor.action;

import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.stdx.editor.StateDiagramEditor;
import com.dradalia.treeagepro.stdx.editor.command.AutoArrangeCommand;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.ui.actions.WorkbenchPartAction;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * The Auto-arrange action, which rearranges the nodes and connections of the
 * active state diagram.
 */
public class AutoArrangeAction extends WorkbenchPartAction {

	public static final String ID = "autoArrange";

	private static final String LABEL = "Auto-arrange";

	/**
	 * Holds the command built by the latest run; each run replaces it.
	 */
	private Command autoArrangeCommand;

	public AutoArrangeAction(final IWorkbenchPart part) {
		super(part);
		this.setId(AutoArrangeAction.ID);
		this.setText(AutoArrangeAction.LABEL);
	}

	@Override
	protected boolean calculateEnabled() {
		// No state is checked, so the action is available whenever it is shown.
		return true;
	}

	@Override
	public void run() {
		// The editor is taken from the active workbench page rather than from the part given to
		// the constructor, and it must be a StateDiagramEditor for the cast to succeed.
		final StateDiagramEditor editor = (StateDiagramEditor) PlatformUI.getWorkbench()
			.getActiveWorkbenchWindow()
			.getActivePage()
			.getActiveEditor();
		final ContainerView model = editor.getModel();

		this.autoArrangeCommand = new AutoArrangeCommand(
			model.getNodes(), model.getConnections());

		final CommandStack commandStack = (CommandStack) editor.getAdapter(CommandStack.class);
		commandStack.execute(this.autoArrangeCommand);
	}

}
