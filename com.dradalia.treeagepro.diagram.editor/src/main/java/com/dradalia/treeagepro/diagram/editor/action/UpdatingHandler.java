package com.dradalia.treeagepro.diagram.editor.action;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.menus.UIElement;

/**
 * Abstract base class for a handler which is backed by an {@link IAction} from the active editor's action registry.
 */
public abstract class UpdatingHandler extends AbstractHandler implements IElementUpdater {

	/**
	 * Retrieves the ID for the action backing this handler. This is used to query the editor's action registry to lookup
	 * the action to update.
	 *
	 * @return the action ID
	 */
	protected abstract String getActionID();

	/**
	 * Looks up the {@link IAction} which backs this handler in the active editor's action registry.
	 *
	 * @return the action backing this handler, or {@code null} if there is no active editor
	 */
	protected IAction getAction() {
		// Only a missing active editor is handled here; an active window and page are expected.
		final IEditorPart editor = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow()
				.getActivePage()
				.getActiveEditor();
		if (editor == null) {
			return null;
		}

		final ActionRegistry actionRegistry = editor.getAdapter(ActionRegistry.class);
		// The editor must adapt to ActionRegistry; the result is null when no action is registered
		// under this ID.
		return actionRegistry.getAction(getActionID());
	}

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		// Precondition: an active editor whose registry holds this action.
		getAction().run();
		return null;
	}

	@Override
	public void updateElement(final UIElement element, final Map parameters) {
		final IAction action = getAction();
		if (action != null) {
			element.setTooltip(action.getToolTipText());
			setBaseEnabled(action.isEnabled());
		}
	}
}
