/*
 * Dialog for adding, editing or duplicating a Table of a TreeDocument. The constructor picks the
 * target table by mode: a new table with a generated name (mode 0), the given table itself (mode
 * 1), or a clone under a unique copy name (mode 3). createDialogArea builds a GeneralTablesGroup
 * that fills its widgets from that table. okPressed has the group save its values into the table
 * and, for modes 0 and 3, adds the table to the document in one command on the document's editing
 * domain.
 */
package com.dradalia.treeagepro.ui.dialogs.tables;

import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.dialogs.ValidatedDialog;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;
import com.dradalia.treeagepro.ui.views.ViewsHelpContants;

import java.text.MessageFormat;

import org.eclipse.emf.edit.command.ChangeCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

public final class TableDialog extends ValidatedDialog {

    /**
     * Mode chosen by the caller: 0 creates a table, 1 edits the given table in place, 3 adds a
     * copy. It is read in the constructor and again in okPressed.
     */
    private final int dialogType;

    private GeneralTablesGroup generalGroup;

    private final TreeDocument treeDocument;

    private final Table table;

    private TableDialog(Shell parentShell, TreeDocument document, Table table, int dialogType) {
        super(parentShell);
        setHelpAvailable(true);

        this.dialogType = dialogType;
        // Resolved first because the name generation below and generateCopyName both check names
        // against this document. The table-only constructor passes a null document, so there the
        // document comes from the table.
        treeDocument = document != null ? document : table.getDocument();

        // Only the document constructor passes a null table, always with mode 0, so a new table is
        // built with a name that SemanticUtil derives from the document.
        if (table == null) {
            this.table = TreeFactory.eINSTANCE.createTable();
            this.table.setNameID(SemanticUtil.generateTableNameID(treeDocument));
        } else {
            Table convertedTable = null;
            switch (dialogType) {
            case 1:
                convertedTable = table;
                break;
            case 3:
                // The clone is not yet part of the document; okPressed adds it.
                convertedTable = SemanticUtil.cloneTable(table, generateCopyName(table));
                break;
            }
            this.table = convertedTable;
        }
    }

    public TableDialog(Shell parentShell, TreeDocument document) {
        this(parentShell, document, null, 0);
    }

    public TableDialog(Shell parentShell, Table table, int dialogType) {
        this(parentShell, null, table, dialogType);
    }

    public GeneralTablesGroup getGeneralTablesGroup() {
        return generalGroup;
    }

    public TreeDocument getTreeDocument() {
        return treeDocument;
    }

    public Table getTable() {
        return table;
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected Point getInitialSize() {
        // Widens the computed size by 40 pixels and heightens it by 10, so 400x300 becomes
        // 440x310.
        Point size = super.getInitialSize();
        size.x = size.x + 40;
        size.y = size.y + 10;
        return size;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(Messages.dlg_TableDialog_AddChangeTable);
        IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();
        // Binds the shell to the help context built from the views help prefix plus "Tables",
        // which setHelpAvailable(true) in the constructor exposes.
        helpSystem.setHelp(shell, ViewsHelpContants.HELP_PREFIX + "Tables");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new GridLayout(1, false));
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        generalGroup = new GeneralTablesGroup(container, this);

        createErrorArea(WidgetFactory.composite(SWT.NONE).layout(GridLayoutFactory.fillDefaults().create())
                .layoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create())
                .create(container));

        generalGroup.populate();

        return container;
    }

    /**
     * Enables/Disables the OK button
     * 
     * @param enable
     *            true to enable the button, false to disable it
     */
    public void enableOkButton(boolean enable) {

        // JFace creates the button bar after the dialog area, so calls made while the area is
        // being built find no OK button and change nothing.
        if (getButton(IDialogConstants.OK_ID) != null) {
            getButton(IDialogConstants.OK_ID).setEnabled(enable);
        }
    }

    @Override
    protected void okPressed() {
        TransactionalEditingDomain editingDomain = LicenseModeUtil.getEditingDomain(getTreeDocument());
        if (editingDomain != null) {
            // Running the edits through the command stack makes the save and the add one undoable
            // change on the document. If no editing domain is returned, nothing is saved but the
            // dialog still closes.
            editingDomain.getCommandStack().execute(new ChangeCommand(treeDocument) {
                @Override
                protected void doExecute() {
                    // Writes the widget values into the table before it joins the document. In
                    // mode 1 this write is the whole change, as the table is already in the
                    // document.
                    generalGroup.save();

                    switch (dialogType) {
                    case 0:
                        treeDocument.getTables().add(table);
                        break;
                    case 3:
                        // A duplicated table is added with tree display turned off.
                        table.setShowInTree(false);
                        treeDocument.getTables().add(table);
                        break;
                    }
                }
            });
        }
        super.okPressed();
    }

    @Override
    protected void validateInput() {

    }

    @Override
    public void setErrorMessage(String string) {
        super.setErrorMessage(string);
    }

    private String generateCopyName(Table table) {
        // Tries counters 0, 1, 2 and so on in the localized copy pattern with the source name, and
        // returns the first result that SemanticUtil reports as unique in the document. If the
        // names for 0 and 1 are taken, the name built from 2 is returned.
        int i = 0;
        while (true) {
            String result = MessageFormat.format(Messages.dlg_TableDialog_CopyOf, i, table.getNameID());
            if (SemanticUtil.isUniqueNameVariableTrackerTableDist(treeDocument, result, null)) {
                return result;
            }
            i++;
        }
    }
}
