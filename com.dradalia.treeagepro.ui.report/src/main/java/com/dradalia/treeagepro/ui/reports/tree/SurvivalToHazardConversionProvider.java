/*
 * Adds a push button to a tree elements editor's toolbar that opens the survival-to-hazard dialog
 * for the first selected table, reporting any runtime failure in an error dialog.
 */
package com.dradalia.treeagepro.ui.reports.tree;

import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.IToolBarItemProvider;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.AbstractTreeElementsEditor;
import com.dradalia.treeagepro.ui.report.dialogs.SurvivalToHazardEditorDialog;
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
 * Provides a toolbar button and code for displaying a survival to hazard converter report.
 */
public final class SurvivalToHazardConversionProvider implements IToolBarItemProvider {

	private ToolItem item;
    private AbstractTreeElementsEditor editor;

	public void createToolItem(ToolBar toolBar, Composite controlHandler, TreeDocument context) {
        // The control handler must be the tree elements editor. The cast through Object compiles,
        // but it fails at run time for any other handler.
        this.editor = (AbstractTreeElementsEditor) (Object) controlHandler;
		 item = new ToolItem(toolBar,SWT.PUSH);
		 item.setToolTipText(Messages.SurvivalToHazardEditor);
		 item.setImage(Activator.getDefault().getImage("icons/etool16/survival_conversion.png"));
		 item.addSelectionListener((SimpleSelectionListener)this::openReport);
	}

	public TreeDocument getTreeDocument() {
		return editor.getTreeDocument();
	}

	public ToolItem getToolItem() {
		return item;
	}

	/**
	 * Enabled only while the editor has a non-empty selection.
	 */
	public boolean isEnabled() {
		return editor.getSelection() != null && editor.getSelection().length > 0;
	}
	
	
	private void openReport() {
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        try {
            // Only the first selected element is used, and it is cast to Table.
            new SurvivalToHazardEditorDialog(shell, (Table) editor.getSelection()[0]).open();
        } catch (RuntimeException e) {
            LoggingUtil.getLog().error("", e);

            MessageDialog.openError(shell, Messages.Error, e.getMessage());
        }
	}
}
