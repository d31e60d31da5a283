/*
 * Supplies a toolbar push button that has a subclass fill an ExcelWriter, then stores it, opens it
 * in Excel and raises the Excel window. createToolItem must run first: it keeps the editor and
 * tree document and wires the selection listener. On each press the listener optionally fetches
 * the active editor's selected node, passes it to writeToExcel, and routes any failure to
 * ErrorHandler. Subclasses supply writeToExcel and may override isContextNeeded to receive a node.
 */
package com.dradalia.treeagepro.excel.ui.tools;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.excel.ui.Activator;
import com.dradalia.treeagepro.excel.ui.l10n.Messages;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.IToolBarItemProvider;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.AbstractTreeElementsEditor;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.util.ExcelWriter;
import com.dradalia.treeagepro.util.ErrorHandler;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.progress.UIJob;

/**
 * Abstract tool item that writes data to an Excel sheet, opens it in Excel and brings the Excel window to the top.
 */
public abstract class EditInExcelToolItemProvider implements IToolBarItemProvider {
    private ToolItem item;
    protected AbstractTreeElementsEditor editor;
    private TreeDocument treeDocument;

    @Override
    public void provideSelectionListener(SelectionListener listener, boolean defaultSelection) {
        // Every call throws; the button wires its own listener in createToolItem instead.
        throw new UnsupportedOperationException();
    }

    /**
     * Reports only the Excel-module license; it does not change the button's enabled state.
     */
    public boolean isEnabled() {
        return LicenseManager.isOwnsExcelModule();
    }

    @Override
    public void createToolItem(ToolBar toolBar, Composite contents, TreeDocument treeDocument) {
        // contents must be an AbstractTreeElementsEditor or the cast throws ClassCastException;
        // the protected field lets subclasses reach the editor.
        editor = (AbstractTreeElementsEditor) contents;
        this.treeDocument = treeDocument;
        item = new ToolItem(toolBar, SWT.PUSH);
        item.setToolTipText(Messages.EditInExcelToolItem_tooltip);
        item.setImage(Activator.getPlugin().getImage("icons/etool16/to_excel.gif"));
        item.setDisabledImage(Activator.getPlugin().getImage("icons/dtool16/to_excel.gif"));
        item.addSelectionListener(new SelectionAdapter() {
            @Override
			public void widgetSelected(SelectionEvent e) {
                // Stays null unless isContextNeeded returns true, so writeToExcel must cope with a
                // null node.
                TreeNode node = null;
                if (isContextNeeded()) {
                    node = EditorsUtil.getActiveEditorSelectedNode();
                }
                try {
                    ExcelWriter writer = writeToExcel(node);
                    // The file must be stored before openInExcel opens it; if any step throws,
                    // later steps are skipped and the exception goes to ErrorHandler.wrap.
                    writer.store();
                    writer.openInExcel();
                    setTopExcelWindow();
                } catch (Exception exception) {
                    ErrorHandler.wrap(exception);
                }
            }

        });
    }

    public ToolItem getToolItem() {
        return item;
    }

    /**
     * Brings the Excel window to the top shortly after it was opened.
     */
    protected void setTopExcelWindow() {
        UIJob job = new UIJob("Open Excel") {

            @Override
            public IStatus runInUIThread(IProgressMonitor monitor) {
                // Failures to find or raise the window are swallowed, so the job always ends OK.
                try {
                    ExcelWriter.showExcelWindow();
                } catch (Exception e1) {
                    // this is not an important exceptions - it is safe to ignore it.

                }
                return Status.OK_STATUS;
            }
        };
        // Runs on the UI thread 100 ms later, after this listener has returned.
        job.schedule(100);

    }

    /**
     * Creates and fills the writer; node is null when isContextNeeded is false, and an IOException
     * is handled by the button's listener.
     */
    protected abstract ExcelWriter writeToExcel(TreeNode node) throws IOException;

    /**
     * @return true if the selected node of the active editor should be passed to {@link #writeToExcel(TreeNode)}
     */
    protected boolean isContextNeeded() {
        return false;
    }

    public TreeDocument getTreeDocument() {
        return treeDocument;
    }

}
