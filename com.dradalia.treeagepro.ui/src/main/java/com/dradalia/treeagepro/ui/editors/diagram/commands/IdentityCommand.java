/*
 * A single shared GEF command with an empty label that does nothing when executed.
 */
package com.dradalia.treeagepro.ui.editors.diagram.commands;

import org.eclipse.gef.commands.Command;

public final class IdentityCommand extends Command {
	public static final IdentityCommand INSTANCE = new IdentityCommand();

	private IdentityCommand() {
		super(""); //$NON-NLS-1$
	}
}
