/*
 * Lets the user pick a file holding a tree document, lists that file's tables and copies the
 * chosen ones into the target document through the workbench operation history. filePathChanged
 * loads the file in a throwaway editing domain, remembers the path in loadedFilePath and gives the
 * file's tables to the table viewer, or an empty list if loading fails. okPressed reopens the
 * remembered path, maps each selected table to a freshly loaded one with the same name ID, and
 * runs a transactional command that adds renamed clones to the target document. Each temporary
 * editing domain is disposed after use, and the file's resource is unloaded.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.tables;

import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ImportTablesDialog extends ImportExportTablesDialog
{
    /**
     * Document read from the chosen file; it is replaced on every successful load and again in
     * okPressed.
     */
    private TreeDocument sourceDocument;
    private final TreeDocument targetDocument;
    /**
     * Set only once a file has loaded, so okPressed reopens the last listed file even if the path
     * text was edited afterwards without pressing Enter.
     */
    private String loadedFilePath;

    public ImportTablesDialog(Shell parentShell, TreeDocument targetDocument)
    {
        super(parentShell, SWT.OPEN);
        this.targetDocument = targetDocument;
    }

    @Override
    public void create()
    {
        super.create();
        getShell().setText(Messages.dlg_ImportTablesDialog_title);
    }

    @Override
    protected Composite setupControls(Composite parent)
    {
        // The cast requires the parent to already carry GridData layout data; any other type
        // throws ClassCastException.
        GridData layoutData = (GridData)parent.getLayoutData();
        layoutData.heightHint = 400;
        layoutData.widthHint = 500;

        // This composite gets no children here, so it only takes up a 35-pixel-high area above the
        // group.
        Composite groupOuter = DialogUtilities.createComposite(parent);
        GridData gridData = (GridData)groupOuter.getLayoutData();
        gridData.horizontalAlignment = SWT.CENTER;
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = false;
        gridData.heightHint = 35;

        Group group = DialogUtilities.createBigGroup(parent, Messages.dlg_ImportTablesDialog_group);
        GridLayout layout = new GridLayout(1, false);
        group.setLayout(layout);

        return super.setupControls(group);
    }

    @Override
    protected void setFilePathListeners(Text filePathText)
    {
        filePathText.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyPressed(KeyEvent e)
            {
                // The file is parsed only when the user presses either Enter key, not on each
                // keystroke.
                if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR)
                {
                    filePathChanged();
                }
            }
        });
    }

    @Override
    protected Object getInitialTablesInput()
    {
        // The list stays empty until a file has been loaded.
        return Collections.EMPTY_LIST;
    }

    @Override
    protected void filePathChanged()
    {
        List<Table> inputTables;
        // A separate editing domain keeps the file's resource out of the target document's
        // resource set.
        TransactionalEditingDomain editingDomain = TransactionalEditingDomain.Factory.INSTANCE.createEditingDomain();
        try
        {
            ResourceSet resourceSet = editingDomain.getResourceSet();
            String filePath = getFilePath();
            URI targetUri = URI.createFileURI(filePath);
            Resource resource = resourceSet.getResource(targetUri, true);
            // An empty resource or a root that is not a TreeDocument throws here, and the catch
            // then gives an empty list.
            sourceDocument = (TreeDocument)resource.getContents().get(0);
            loadedFilePath = filePath;
            inputTables = sourceDocument == null ? Collections.EMPTY_LIST : sourceDocument.getTables();
            // Unloading turns the listed tables into proxies, so they serve only for display and
            // selection; okPressed loads the file again to get full tables.
            resource.unload();
        }
        catch (Exception ignored)
        {
            inputTables = Collections.EMPTY_LIST;
        }
        finally
        {
            editingDomain.dispose();
        }

        // This runs outside the try, so a failed load clears the viewer instead of leaving the
        // previous file's tables.
        getTableViewer().setInput(inputTables);
        refreshOkButton();
    }

    @Override
    protected void okPressed()
    {
        // The path of the listed file and the selection are read before super.okPressed closes the dialog.
        final String targetUri = loadedFilePath;
        final List<Table> impTables = getSelectedTables();

        super.okPressed();

        // With nothing selected the dialog just closes without opening the file.
        if (impTables.isEmpty()) return;

        TransactionalEditingDomain editingDomain = TransactionalEditingDomain.Factory.INSTANCE.createEditingDomain();
        ResourceSet resourceSet = editingDomain.getResourceSet();
        URI uri = URI.createFileURI(targetUri);
        Resource resource = resourceSet.getResource(uri, true);

        this.sourceDocument = ((TreeDocument)resource.getContents().get(0));
        List<Table> sourceTables = this.sourceDocument.getTables();
        final List<Table> impTablesResolved = new ArrayList<Table>();
        for (Table imp : impTables)
        {
            for (Table source : sourceTables)
            {
                // Name IDs are compared ignoring case, and the first match wins; a selected table
                // with no match is skipped.
                if (imp.getNameID().equalsIgnoreCase(source.getNameID()))
                {
                    impTablesResolved.add(source);
                    break;
                }
            }
        }

        // The command runs in the target document's editing domain, so the additions are made
        // inside its write transaction.
        AbstractTransactionalCommand importCommand = new AbstractTransactionalCommand
        (
            TransactionUtil.getEditingDomain(targetDocument),
            Messages.dlg_TableDialog_AddChangeTable,
            Collections.EMPTY_LIST
        )
        {
            protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info)
            {
                for (Table t : impTablesResolved)
                {
                    String nameId = t.getNameID();

                    if ((nameId != null) && (!StringUtil.isEmpty(nameId)))
                    {
                        // Each clash adds another prefix: if "cost" and "new_cost" both exist, the
                        // clone is named "new_new_cost".
                        while (targetDocument.findTable(nameId) != null)
                        {
                            nameId = "new_" + nameId;
                        }
                    }
                    else
                    {
                        nameId = SemanticUtil.generateTableNameID(targetDocument);
                    }

                    // The source table is not modified; only its clone, hidden from the tree, is
                    // added to the target.
                    Table clone = SemanticUtil.cloneTable(t, nameId);
                    clone.setShowInTree(false);
                    targetDocument.getTables().add(clone);
                }
                return CommandResult.newOKCommandResult();
            }
        };
        IStatus importStatus;
        try
        {
            importStatus = OperationHistoryFactory.getOperationHistory().execute(importCommand, null, null);
        }
        catch(ExecutionException ex)
        {
            LoggingUtil.getLog().error("", ex);
            importStatus = new Status(IStatus.ERROR, "com.dradalia.treeagepro.ui", ex.getLocalizedMessage(), ex);
        }
        finally
        {
            // The file's resource is unloaded and its domain disposed whether execute returned or
            // threw.
            resource.unload();
            editingDomain.dispose();
        }

        // Both a thrown ExecutionException and a non-OK command result are reported in an error
        // dialog.
        if (!importStatus.isOK()) MessageDialog.openError(getShell(), Messages.dlg_TableDialog_AddChangeTable, importStatus.getMessage());
    }
}
