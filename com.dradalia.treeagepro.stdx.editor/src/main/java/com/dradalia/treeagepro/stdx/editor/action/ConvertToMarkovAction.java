package com.dradalia.treeagepro.stdx.editor.action;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.stdx.editor.ConvertToMarkovHandler;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.gef.ui.actions.WorkbenchPartAction;
import org.eclipse.ui.IEditorPart;

/**
 * Converts a model to a Markov representation.
 */
public class ConvertToMarkovAction extends WorkbenchPartAction {

	public static final String ID = "convertToMarkov";

	/**
	 * The label of the Convert-to-Markov action, as it will appear in the GUI.
	 */
	private static final String LABEL = "Convert to Markov tree";

	/**
	 * The action only delegates: enablement and execution both come from this handler.
	 */
	private final ConvertToMarkovHandler handler;

	/**
	 * Creates the ConvertToMarkovAction.
	 * 
	 * @param part
	 *            the part
	 */
	public ConvertToMarkovAction(final IEditorPart part) {
		super(part);
		this.handler = new ConvertToMarkovHandler();
		this.setId(ConvertToMarkovAction.ID);
		this.setText(LABEL);
	}

	/**
	 * @see org.eclipse.gef.ui.actions.WorkbenchPartAction#calculateEnabled()
	 */
	@Override
	protected boolean calculateEnabled() {
		return this.handler.isEnabled();
	}

	/**
	 * Run the ConvertToMarkovAction.
	 */
	@Override
	public void run() {
		try {
			// The handler receives a null event, so it must not depend on the event's contents
			// here.
			this.handler.execute(null);
		} catch (final ExecutionException e) {
			// A failure is only logged; no message reaches the user from this action.
			LoggingUtil.getLog().error("", e);
		}
	}
}
