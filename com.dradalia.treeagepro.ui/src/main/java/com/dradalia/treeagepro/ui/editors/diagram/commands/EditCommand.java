/*
 * A transactional command that edits one EMF feature of an object through a text input dialog. The
 * constructor resolves a property descriptor for the object and feature. On execution the dialog
 * shows the current value, and OK writes the typed text back through that descriptor. Cancel marks
 * the monitor cancelled and returns a cancelled result without touching the model. Any other close
 * of the dialog is treated as OK.
 */
package com.dradalia.treeagepro.ui.editors.diagram.commands;

import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.properties.util.PropertiesUtil;

import java.util.Collections;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.common.ui.services.properties.descriptors.ICompositeSourcePropertyDescriptor;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class EditCommand extends AbstractTransactionalCommand {
	
	private final ICompositeSourcePropertyDescriptor descriptor;
	private final String dialogTitle;
	private final String dialogMessage;
	
	public EditCommand(final TransactionalEditingDomain domain, final EObject object, final EStructuralFeature feature, final String dialogTitle, final String dialogMessage) {
		// The command label is the localized edit message bound to the feature name. The
		// affected-files list is empty.
		super(domain, NLS.bind(Messages.cmd_EditCommand_name, feature.getName()), Collections.EMPTY_LIST);
		this.descriptor = PropertiesUtil.getPropertyDescriptor(object, feature);
		// The assertion runs only with assertions enabled. Otherwise a missing descriptor shows up
		// as a NullPointerException on execution.
		assert descriptor != null : "Property not found " +  feature; //$NON-NLS-1$
		this.dialogTitle = dialogTitle;
		this.dialogMessage = dialogMessage;
	}
	
	@Override
	protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		Object value = descriptor.getPropertyValue();
		// A null current value is shown as an empty field. The null validator lets any text
		// through.
		InputDialog dlg = new InputDialog(getShell(info), dialogTitle, dialogMessage, value == null ?
				"" : value.toString(), null); //$NON-NLS-1$
		if (dlg.open() == Window.CANCEL) {
			monitor.setCanceled(true);
			return CommandResult.newCancelledCommandResult();
		}
		
		// The dialog text is passed as a String. The OK result carries the value read back from
		// the descriptor afterwards, not the raw typed text.
		descriptor.setPropertyValue(dlg.getValue());
		return CommandResult.newOKCommandResult(descriptor.getPropertyValue());
	}
	
	private Shell getShell(IAdaptable info) {
		Shell result = null;
		// The shell adapted from info is preferred. The active workbench window's shell is the
		// fallback when info is null or has no Shell adapter.
		if (info != null) {
			result = info.getAdapter(Shell.class);
		}
		if (result == null) {
			result = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		}
		return result;
	}

}
