package com.dradalia.treeagepro.excel.ui.tools;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.excel.ui.Activator;
import com.dradalia.treeagepro.excel.ui.l10n.Messages;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.IToolBarItemProvider;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.util.ExcelWriter;
import com.dradalia.treeagepro.util.ErrorHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Abstract class used by all ToolItem to be {@link IToolBarItemProvider} for the editParts
 *
 */
public abstract class ShowInExcelToolItemProvider implements IToolBarItemProvider {

	private ToolItem item;
	/** Editor associated with the IToolBarItemProvider */
	protected Composite editor;
	/** TreeDocument model */
	private TreeDocument treeDocument;
	/** List of postListener for the action */
	private ArrayList<SelectionListener> postListeners = new ArrayList<SelectionListener>();
	/** List of preListener for the action */
	private ArrayList<SelectionListener> preListeners = new ArrayList<SelectionListener>();
	
	/**
	 * @return TreeDocument model
	 */
	public TreeDocument getTreeDocument() {
		return treeDocument;
	}
	
	/**
	 * The item is enabled only when the licence includes the Excel module.
	 */
	public boolean isEnabled() {
		return LicenseManager.isOwnsExcelModule();
	}

	public void provideSelectionListener(SelectionListener toolItemListener, boolean isPostSelection) {
		if (isPostSelection) {
			postListeners.add(toolItemListener);
		} else {
			preListeners.add(toolItemListener);
		}
	}

	public void createToolItem(ToolBar toolbar, Composite editor, TreeDocument treeDocument) {
		this.editor = editor;
		this.treeDocument = treeDocument;
		
		item = new ToolItem(toolbar, SWT.PUSH);
		item.setToolTipText(Messages.EditInExcelToolItem_tooltip);
		item.setImage(Activator.getPlugin().getImage("icons/etool16/to_excel.gif"));
		item.setDisabledImage(Activator.getPlugin().getImage("icons/dtool16/to_excel.gif"));
		
		// Pre-listeners are added before the export listener and post-listeners after it. Only
		// listeners provided before this call are attached.
		for (SelectionListener listener : preListeners) {
			item.addSelectionListener(listener);
		}
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				TreeNode node = null;
				// The export still runs when the dialog returns null. In that case both node and
				// properties are null when passed to writeToExcel.
				HashMap<String, Object> properties = openConfirmationDialog();
				if (properties != null) {
					node = EditorsUtil.getActiveEditorSelectedNode();
				}
				try {
					ExcelWriter excelWriter = writeToExcel(node, properties);
					// The file is stored before Excel is asked to open it.
					excelWriter.store();
					excelWriter.openInExcel();
				} catch (Exception e) {
					// Failures in writing, storing or opening go to ErrorHandler instead of
					// escaping the SWT event.
					ErrorHandler.wrap(e);
				}
			}
		});
		for (SelectionListener listener : postListeners) {
			item.addSelectionListener(listener);
		}
	}

	public ToolItem getToolItem() {
		return item;
	}
	
	/**
	 * Writes the data to Excel.
	 * @param selectedNode the node selected by the user, may be <code>null</code>
	 * @param properties the list of properties got from dialog. In order to edit only a TreeNode.
	 * @return the {@link ExcelWriter}.
	 * @throws IOException if something when wrong.
	 */
	protected abstract ExcelWriter writeToExcel(TreeNode selectedNode, HashMap<String, Object> properties) throws IOException;

	/**
	 * Open the confirmation dialog.
	 * @return the map of properties by user
	 */
	protected HashMap<String, Object> openConfirmationDialog() {
		TreeNode selectedNode = EditorsUtil.getActiveEditorSelectedNode();
		// With no selected node this returns null. Otherwise it returns an empty map, since result
		// is never false here and no dialog is shown.
		if (selectedNode == null) {
			return null;
		}
		boolean result = true;
		HashMap<String, Object> properties = null;
		if (result) {
			properties = new HashMap<String, Object>();
		}
		return properties;
	}
	
}
