/*
 * Adds a push button to a tree elements editor's toolbar that opens
 * HazardProportionalityGraphDialog. createToolItem must run first, because it stores the editor
 * that isEnabled, getTreeDocument and the click handler read. The button counts as enabled
 * whenever the editor has a non-empty selection.
 */
package com.dradalia.treeagepro.ui.report.plotting;

import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.IToolBarItemProvider;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.AbstractTreeElementsEditor;
import com.dradalia.treeagepro.ui.reports.internal.Activator;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;

import java.util.stream.Stream;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;

public final class HazardProportionalityGraphProvider implements IToolBarItemProvider {

	private ToolItem item;
	private AbstractTreeElementsEditor editor;

	@Override
	public boolean isEnabled() {
		if (editor.getSelection() != null && editor.getSelection().length > 0) {
			return true;
		}
		return false;
	}

	@Override
	public void createToolItem(final ToolBar toolBar, final Composite editor, final TreeDocument treeDocument) {
		this.editor = (AbstractTreeElementsEditor) (Object) editor;
		item = new ToolItem(toolBar, SWT.PUSH);
		item.setToolTipText("Hazard Proportionality Graph");
		item.setImage(Activator.getDefault().getImage("icons/etool16/hazard_proportionality.png"));
		item.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
			openReport();
		}));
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
	 * Each selected object is cast to Table. A ClassCastException, or any other RuntimeException
	 * while building or running the dialog, is logged and shown in an error box.
	 */
	private void openReport() {
		final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		try {
			new HazardProportionalityGraphDialog(shell, editor.getTreeDocument(),
					Stream.of(editor.getSelection()).map(o -> (Table) o).toList()).open();
    } catch(final RuntimeException ex) {
        LoggingUtil.getLog().error("", ex);
        MessageDialog.openError(shell, Messages.Error, ex.getMessage());
    }

	}

}
