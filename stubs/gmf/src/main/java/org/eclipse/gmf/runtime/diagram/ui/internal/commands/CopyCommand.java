// Stand-in for GMF's CopyCommand: puts the selected views (as a "Drawing Surface" string) on the clipboard
package org.eclipse.gmf.runtime.diagram.ui.internal.commands;

import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.common.ui.action.actions.global.ClipboardManager;
import org.eclipse.gmf.runtime.common.ui.util.CustomData;
import org.eclipse.gmf.runtime.common.ui.util.CustomDataTransfer;
import org.eclipse.gmf.runtime.common.ui.util.ICustomData;
import org.eclipse.gmf.runtime.notation.View;

public class CopyCommand extends ClipboardCommand {
	private final View source;
	private final List toCopy;

	public CopyCommand(TransactionalEditingDomain domain, String label, View source, List toCopy) {
		super(domain, label);
		this.source = source;
		this.toCopy = toCopy;
	}

	public View getSource() {
		return source;
	}

	@Override
	protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
		copyToClipboard(toCopy);
		return CommandResult.newOKCommandResult();
	}

	protected void copyToClipboard(List views) {
		if (views == null || views.isEmpty()) {
			return;
		}
		ICustomData data = new CustomData(DRAWING_SURFACE, copyViewsToString(views).getBytes());
		ClipboardManager.getInstance().addToCache(new ICustomData[] { data }, CustomDataTransfer.getInstance());
	}
}
