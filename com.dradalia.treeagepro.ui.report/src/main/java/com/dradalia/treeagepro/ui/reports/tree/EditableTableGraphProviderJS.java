/*
 * Adds a push button to a tree elements editor's toolbar that opens the hazard table editor dialog
 * on the first selected element. createToolItem must run first, because it stores the editor that
 * isEnabled, getTreeDocument and openReport read.
 */
package com.dradalia.treeagepro.ui.reports.tree;

import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.IToolBarItemProvider;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.AbstractTreeElementsEditor;
import com.dradalia.treeagepro.ui.report.dialogs.HazardTableEditorDialog;
import com.dradalia.treeagepro.ui.reports.internal.Activator;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;

/**
 * Toolbar item provider that opens the hazard table editor for the selected table.
 */
public final class EditableTableGraphProviderJS implements IToolBarItemProvider {
    private ToolItem item;
    private AbstractTreeElementsEditor editor;

    /**
     * Enabled only when the editor has a non-null, non-empty selection.
     */
    @Override
    public boolean isEnabled() {
        if (editor.getSelection() != null && editor.getSelection().length > 0) {
            return true;
        }
        return false;
    }

    @Override
    public void createToolItem(final ToolBar toolBar, final Composite editor, final TreeDocument treeDocument) {
        // The composite is cast through Object; anything other than an AbstractTreeElementsEditor
        // throws ClassCastException here.
        this.editor = (AbstractTreeElementsEditor) (Object) editor;
        item = new ToolItem(toolBar, SWT.PUSH);
        item.setToolTipText(Messages.HazardEditor);
        item.setImage(Activator.getDefault().getImage("icons/etool16/table_editor.png"));
        item.addSelectionListener((SimpleSelectionListener) this::openReport);
    }

    @Override
    public TreeDocument getTreeDocument() {
        return editor.getTreeDocument();
    }

    @Override
    public ToolItem getToolItem() {
        return item;
    }

    /**
     * Only the first selected element is used, and it is cast to Table. A non-Table selection
     * throws a ClassCastException, which the catch below handles like any other runtime failure
     * from building or opening the dialog.
     */
    private void openReport() {
        final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        try {
            new HazardTableEditorDialog(shell, (Table)editor.getSelection()[0], null).open();
        } catch (final RuntimeException e) {
            // The exception is logged with its stack trace before the user sees only its message.
            LoggingUtil.getLog().error("", e);
            MessageDialog.openError(shell, Messages.Error, e.getMessage());
        }
    }
}
