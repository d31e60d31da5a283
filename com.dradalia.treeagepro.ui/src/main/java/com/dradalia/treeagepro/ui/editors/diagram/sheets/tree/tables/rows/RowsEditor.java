/*
 * Shows one tree Table as a toolbar with remove, add, copy and paste items above a
 * NatTableRowsEditor grid. Each toolbar action changes the table through the editing domain's
 * command stack or a document transaction, then refreshes the grid and the button states. setInput
 * stores the document and builds the numeric formatting that the grid and copy/paste use,
 * setTreeTable picks the table, and setEnabled only flips canModify, which gates cell editing and
 * the add, paste and remove items.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.tables.rows;

import com.google.common.collect.Ordering;
import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TableRow;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.DialogApplicationUtilities;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.ClipboardUtil;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.ErrorHandler;
import com.dradalia.treeagepro.util.StringUtil;
import com.dradalia.treeagepro.util.TableUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.edit.command.AddCommand;
import org.eclipse.emf.edit.command.DeleteCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IWorkbenchPart;

public class RowsEditor extends Composite {
	private final NatTableRowsEditor tableViewer;
	private Table treeTable;
	private ToolItem itemRemove;
	private ToolItem itemAdd;
	private ToolItem itemCopy;
	private ToolItem itemPaste;
	private TreeDocument treeDocument;
	private NumericFormatting nf;
	/**
	 * Package-visible so the grid's editable rule can read it; false by default, so nothing is
	 * editable until setEnabled(true).
	 */
	boolean canModify;

	public RowsEditor(Composite parent) {
		super(parent, SWT.NONE);


		GridLayout gl = new GridLayout();
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		setLayout(gl);
		GridData gd = new GridData(GridData.FILL_BOTH);
		setLayoutData(gd);

		createToolBar();

		// Created after the toolbar so the grid appears below it in the one-column grid layout.
		this.tableViewer = new NatTableRowsEditor(this);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Does not call super, so the widget's own enabled state is unchanged; the buttons reflect
		// the new flag only after the next refresh.
		this.canModify = enabled;
	}

	public void setTreeTable(Table table) {
		this.treeTable = table;
		this.tableViewer.setTreeTable(treeTable);
		refresh();
	}

	private void addRow(TableRow row) {
		// Appends the row to the table's rows list with an AddCommand, then refreshes the grid and
		// buttons.
		getTreeDocumentDomain().getCommandStack().execute(
				AddCommand.create(getTreeDocumentDomain(), treeTable, TreePackage.Literals.TABLE__ROWS, row));
		refresh();
	}

	public void setInput(IWorkbenchPart part, TreeDocument document) {
		this.treeDocument = document;
		// The formatting comes from the document's active preferences set and is reused for
		// display, parsing, copy and paste.
		this.nf = new TreePreferencesCache(document.getActivePreferencesSet()).getNumericFormattingHelper();
	}

	TransactionalEditingDomain getTreeDocumentDomain() {
		return LicenseModeUtil.getEditingDomain(treeTable);
	}

	private void createToolBar() {
		ToolBar bar = DialogUtilities.createToolBar(this);
		itemRemove = DialogApplicationUtilities.createRemoveToolItem(bar, Messages.dlg_DialogUtilites_DeleteRows);
		itemAdd = DialogApplicationUtilities.createAddToolItem(bar, Messages.dlg_DialogUtilites_AddRows);
		itemCopy = DialogApplicationUtilities.createToolItem(bar, Messages.dlg_DialogUtilites_CopyTableToolTip, "copy");
		itemPaste =  DialogApplicationUtilities.createToolItem(bar, Messages.dlg_DialogUtilites_PasteTableToolTip, "paste");

		itemCopy.addSelectionListener((SimpleSelectionListener) this::copyTableData);
		itemPaste.addSelectionListener((SimpleSelectionListener) this::pasteTableData);

		itemAdd.addSelectionListener((SimpleSelectionListener) () -> {
			TableRow row = TreeFactory.eINSTANCE.createTableRow();
			row.setIndex(generateRowIndex(treeTable));
			// The new row gets a fresh index and one 0.0 per column, so its values list matches
			// the table's column count.
			row.getValues().addAll(Collections.nCopies(treeTable.getColumnsCount(), 0.0));
			addRow(row);
		});
		itemRemove.addSelectionListener((SimpleSelectionListener) () -> {
			removeRows(tableViewer.getSelection());
		});
	}

	private void copyTableData() {
		try {
			TreePreferences treePreferences = TreePreferencesRegistry.getTreePreferences(treeDocument);
			TableUtils utils = new TableUtils(treeTable, nf);
			// The table is written as text with the preferences' data delimiter; duplicate index
			// rows reported by TableUtils are shown after copying, and any exception goes to
			// ErrorHandler.wrap.
			ClipboardUtil.copyTextData(utils.toText(StringUtil.getDataDelimiter(treePreferences)));
			if (utils.getDuplicatesRemoved().size() > 0) {
				MessageDialog.openError(getShell(), Messages.dlg_TablesSection_editTable,
						NLS.bind(Messages.dlg_RowsEditor_DuplicateIndexedRowsFound,
						utils.getDuplicatesRemoved().toString()));
			}
		} catch(Exception ex) {
			ErrorHandler.wrap(ex);
		}
	}

	private void pasteTableData() {
		TreePreferences treePreferences = TreePreferencesRegistry.getTreePreferences(treeDocument);
		TableUtils utils = new TableUtils(treeTable, nf);

		Clipboard clipboard = new Clipboard(getDisplay());
		String expectedRegion = (String) clipboard.getContents(TextTransfer.getInstance());

		// Don't paste if there's no tab character found
		if (expectedRegion == null || !expectedRegion.contains("\t")) {
			clipboard.dispose();
			MessageDialog.openError(getShell(), Messages.dlg_TablesSection_error, Messages.dlg_RowsEditor_NothingToPaste);
			return;
		}

		// Copy data if we have a match
		EMFUtil.doInTransaction(treeDocument, Messages.dlg_TablesSection_editTable, true, () -> {
			try {
				// The pasted text is applied inside a transaction on the document; on success the
				// grid is refreshed and removed duplicate rows are listed, and on failure the
				// message is shown and the exception passed on to ErrorHandler.wrap.
				utils.fromText(expectedRegion, StringUtil.getDataDelimiter(treePreferences));
				refresh();
				if (utils.getDuplicatesRemoved().size() > 0) {
					MessageDialog.openError(getShell(), Messages.dlg_TablesSection_editTable,
							NLS.bind(Messages.dlg_RowsEditor_DuplicateIndexedRowsRemoved,
							utils.getDuplicatesRemoved().toString()));
				}
				return;
			} catch (Exception ex) {
				MessageDialog.openError(getShell(), Messages.dlg_TablesSection_error, Messages.dlg_RowsEditor_UpdateToPaste + "\n\nError details: " + ex.getMessage());
				ErrorHandler.wrap(ex);
			} finally {
				clipboard.dispose();
			}
		});
	}

	public void refresh() {
		tableViewer.refresh();
		refreshButtons();
	}

	void refreshButtons() {
		itemAdd.setEnabled(canModify && treeTable != null);
		itemCopy.setEnabled(treeTable != null);
		itemPaste.setEnabled(canModify && treeTable != null);
		// Remove needs edit rights and at least one selected row; copy needs only a table.
		itemRemove.setEnabled(canModify && !tableViewer.getSelection().isEmpty());
	}

	/**
	 * Generates a unique row index
	 */
	private static double generateRowIndex(Table t) {
		double index = 1.0;
		if (!t.getRows().isEmpty()) {
			// Takes the row ranked highest by ROW_SORTER, adds 1 and floors the result. For
			// example, an index of 4.5 gives 5.5 and then 5, and an index of -3 gives -2, which
			// the max with 1.0 raises to 1.0. An empty table also gives 1.0.
			double endIndex = (Ordering.from(TableUtils.ROW_SORTER).max(t.getRows())).getIndex() + 1.0;
			endIndex = Math.floor(endIndex);
			index = Math.max(index, endIndex);
		}
		return index;
	}

	private void removeRows(ISelection selection) {
		TransactionalEditingDomain domain = getTreeDocumentDomain();
		// The selection's rows are deleted together with one DeleteCommand on the domain's command
		// stack.
		List<Object> rowsToDelete = Arrays.asList(((IStructuredSelection) selection).toArray());
		domain.getCommandStack().execute(DeleteCommand.create(domain, rowsToDelete));
		refresh();
	}

	NumericFormatting getNumericFormatting() {
		return nf;
	}
}
