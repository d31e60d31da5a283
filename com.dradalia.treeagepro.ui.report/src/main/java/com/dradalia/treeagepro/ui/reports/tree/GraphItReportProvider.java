/*
 * Base for toolbar buttons on a tree elements editor that open a graph report. Subclasses supply
 * openReport and may override getToolTip. createToolItem stores the editor and wires the button,
 * and it must run before isEnabled or getTreeDocument, which read that editor. Any exception from
 * openReport is shown in an error dialog instead of propagating.
 */
package com.dradalia.treeagepro.ui.reports.tree;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.IToolBarItemProvider;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.AbstractTreeElementsEditor;
import com.dradalia.treeagepro.ui.reports.internal.Activator;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Abstract base class for toolbar items that open a graph report.
 */
public abstract class GraphItReportProvider implements IToolBarItemProvider {
    private ToolItem item;
    /**
     * Protected so that subclasses can read the editor's selection and document in openReport.
     */
    protected AbstractTreeElementsEditor editor;

    public GraphItReportProvider() {
    }

    @Override
    public void createToolItem(final ToolBar toolBar, final Composite composite, final TreeDocument treeDocument) {
        // Expect this to be a tree elements editor.
        editor = (AbstractTreeElementsEditor) (Object) composite;

        item = new ToolItem(toolBar, SWT.PUSH);

        item.setToolTipText(getToolTip());
        item.setImage(Activator.getDefault().getImage("icons/etool16/table_graph.png"));
        // The separate disabled image is what the toolbar shows while isEnabled reports false.
        item.setDisabledImage(Activator.getDefault().getImage("icons/dtool16/table_graph.png"));

        item.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                // Catching Exception covers both the declared PartInitException and runtime
                // failures; the error is shown but not logged.
                try {
                    openReport();
                } catch (final Exception ex1) {
                    MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                            Messages.Error, ex1.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * The default tooltip; subclasses override this to name their own report.
     */
    protected String getToolTip() {
        return Messages.GraphIt;
    }

    @Override
    public TreeDocument getTreeDocument() {
        return editor.getTreeDocument();
    }

    /**
     * Called from the button's selection listener, which turns any thrown exception into an error
     * dialog.
     */
    protected abstract void openReport() throws PartInitException;

    @Override
    public ToolItem getToolItem() {
        return item;
    }

    /**
     * True only when the editor's selection is non-null and non-empty.
     */
    @Override
    public boolean isEnabled() {
        if (editor.getSelection() != null && editor.getSelection().length > 0) {
            return true;
        }
        return false;
    }
}
