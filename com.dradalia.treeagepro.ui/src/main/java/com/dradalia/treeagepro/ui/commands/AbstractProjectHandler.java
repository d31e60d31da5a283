package com.dradalia.treeagepro.ui.commands;

import org.eclipse.core.commands.AbstractHandler;

/**
 * Base of the workspace project handlers (create, open, close): the handler is enabled while the
 * subclass's condition holds.
 */
public abstract class AbstractProjectHandler extends AbstractHandler {

	protected abstract boolean getEnableCondition();

	@Override
	public boolean isEnabled() {
		return getEnableCondition();
	}
}
