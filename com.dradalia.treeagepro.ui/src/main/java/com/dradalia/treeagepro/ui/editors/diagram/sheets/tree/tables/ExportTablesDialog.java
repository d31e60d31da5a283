/*
 * Exports the tables the user selects from a tree document into an XMI file chosen in a save-mode
 * dialog. The base dialog supplies the file path and the table selection. This subclass gives it
 * the source document's tables as input, re-checks the OK button as the path changes, and runs the
 * export when OK is pressed. A new file gets a fresh empty document. An existing file is loaded
 * into a temporary transactional editing domain and appended to inside a command. Either way the
 * resource is saved as UTF-8, the workspace is refreshed and the resource is unloaded.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.tables;

import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.util.ErrorHandler;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ExportTablesDialog extends ImportExportTablesDialog {
	
	private final TreeDocument sourceDocument;

	public ExportTablesDialog(Shell parentShell, TreeDocument sourceDocument) {
		super(parentShell, SWT.SAVE);
		this.sourceDocument = sourceDocument;
	}

	@Override
	public void create() {
		super.create();
		// The shell exists only after super.create(), so the title is set afterwards.
		getShell().setText(Messages.dlg_ExportTablesDialog_title);
	}

	@Override
	protected void setFilePathListeners(Text filePathText) {	
		 // Every edit of the path text re-evaluates whether OK may be enabled.
		 filePathText.addModifyListener(new ModifyListener() {			
			@Override
			public void modifyText(ModifyEvent e) {
				refreshOkButton();
			}
		});
	}

	@Override
	protected Object getInitialTablesInput() {
		return sourceDocument.getTables();
	}


	/**
	 * Each table is added as a deep EcoreUtil copy, because adding the original to another
	 * containment list would move it out of the source document. IO and workspace failures are
	 * handed to ErrorHandler.wrap, not thrown.
	 */
	private void save(TreeDocument targetModel, Resource targetResource, List<Table> tables) {
        
        Map<String, String> options = new HashMap<>();
        options.put(XMLResource.OPTION_ENCODING, "UTF-8");


        for (Table t: tables) {
        	targetModel.getTables().add(EcoreUtil.copy(t));
		}
        try {
        	targetResource.save(options);
        	// Refreshing the workspace root to infinite depth lets the workspace see the newly
        	// written file.
        	ResourcesPlugin.getWorkspace().getRoot().refreshLocal(IResource.DEPTH_INFINITE, null);
        	targetResource.unload();
        } catch (IOException e) {
			ErrorHandler.wrap(e);
		} catch (CoreException e) {
			ErrorHandler.wrap(e);
		}

	}


	@Override
	protected void okPressed() {
		// Path and selection are read before super.okPressed(), which closes the dialog and
		// disposes its widgets.
		final String filePath = getFilePath();
		final List<Table> selectedTables = getSelectedTables();
 		super.okPressed();
		
		// This domain exists only for this export and is disposed in the finally block.
		final TransactionalEditingDomain editingDomain = TransactionalEditingDomain.Factory.INSTANCE.createEditingDomain();
		try {
			ResourceSet resourceSet = editingDomain.getResourceSet();
			
			File file = new File(filePath);
			if (!file.exists()) {
				// A new file's resource is saved directly, without joining the resource set or a
				// transaction.
				Resource resource = new XMIResourceImpl(URI.createFileURI(filePath));
				TreeDocument modelRoot = SemanticUtil.createEmptyDocument();
				resource.getContents().add(modelRoot);
				save(modelRoot, resource, selectedTables);
				
			} else {
				final Resource resource = resourceSet.getResource(URI.createFileURI(filePath), true);
				// The existing file must hold a TreeDocument as its first root object.
				final TreeDocument modelRoot = (TreeDocument) resource.getContents().get(0);

				// The model loaded through the editing domain is changed inside a transactional
				// command, and TransactionUtil finds the domain created above.
				AbstractTransactionalCommand command = new AbstractTransactionalCommand(
						TransactionUtil.getEditingDomain(modelRoot), Messages.dlg_TableDialog_AddChangeTable, Collections.emptyList()) {
					@Override
					protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
						save(modelRoot, resource, selectedTables);
						return CommandResult.newOKCommandResult();
					}
				};
				// A non-OK status is shown to the user, while an ExecutionException is logged and
				// also shown.
				final IStatus status = OperationHistoryFactory.getOperationHistory().execute(command, null, null);
				if (!status.isOK()) {
					MessageDialog.openError(getShell(), Messages.dlg_TableDialog_AddChangeTable,	status.getMessage());
				}
			}
		} catch (ExecutionException e) {
			LoggingUtil.getLog().error("", e); //$NON-NLS-1$
			IStatus errorStatus = new Status(IStatus.ERROR, "com.dradalia.treeagepro.ui", e.getLocalizedMessage(), e);
			MessageDialog.openError(getShell(), Messages.dlg_TableDialog_AddChangeTable, errorStatus.getMessage());
		} finally {
			editingDomain.dispose();
		}
		
	}
    
    
}
