// Stand-in for GMF's ClipboardCommand: a command on the clipboard; copyViewsToString writes views (with their elements) as a string
package org.eclipse.gmf.runtime.diagram.ui.internal.commands;

import java.util.HashMap;
import java.util.List;

import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.emf.clipboard.core.ClipboardUtil;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;

public abstract class ClipboardCommand extends AbstractTransactionalCommand {
	public static final String DRAWING_SURFACE = "Drawing Surface";

	protected ClipboardCommand(TransactionalEditingDomain domain, String label) {
		super(domain, label, null);
	}

	public static String copyViewsToString(List views) {
		return ClipboardUtil.copyElementsToString(views, new HashMap(), null);
	}
}
