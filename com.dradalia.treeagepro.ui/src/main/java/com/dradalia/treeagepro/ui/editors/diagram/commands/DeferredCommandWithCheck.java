package com.dradalia.treeagepro.ui.editors.diagram.commands;

import org.eclipse.gef.commands.Command;

/**
 * A simple <code>Command</code> wrapper that checks whether it is possible to
 * create and execute an actual <code>Command</code>.
 *
 */
public abstract class DeferredCommandWithCheck extends DeferredCommand {

	/**
	 * Constructor setting the label of this <code>DeferredCommand</code>.
	 * 
	 * @param label
	 *            the label
	 */
	public DeferredCommandWithCheck(String label) {
		super(label);
	}

	@Override
	public boolean canExecute() {
		// A throwaway delegate is built just for this check, and execute builds another one.
		// createCommand must therefore give the same result when called twice.
		Command command = createCommand();
		return command != null && command.canExecute();
	}

}
