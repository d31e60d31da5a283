/*
 * Base dialog for choosing a tables file and checking tables in a list. createDialogArea fixes the
 * preferred size and calls setupControls, which builds a file row (label, path box, Browse) and a
 * checkable list of model tables with Select All and Deselect All, then gives those three buttons
 * equal widths. Subclasses supply the list input and the path-box listeners, and read the result
 * through getFilePath and getSelectedTables. refreshOkButton enables OK only when the list has
 * items and the path is not blank.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.tables;

import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.FileDialogWrapper;
import com.dradalia.treeagepro.ui.dialogs.IFileDialog;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.DialogFilterGroup;
import com.dradalia.treeagepro.ui.util.FileDialogs;
import com.dradalia.treeagepro.util.ErrorHandler;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public abstract class ImportExportTablesDialog extends Dialog {
	private TableViewer tableViewer;
	private Text filePath;

	/**
	 * Collects the buttons made by the private createButton helper so their widths can be
	 * equalized; set to null once setupControls has done so.
	 */
	private List<Button> buttons = new LinkedList<>();
	/**
	 * File dialog style handed to the dialog that Browse opens.
	 */
	private final int style;
	/**
	 * Folder of the last file picked through Browse; null until then, so getFilterPath falls back
	 * to the project location.
	 */
	private String filterPath;

	public ImportExportTablesDialog(Shell shell, int fileDialogStyle) {
		super(shell);
		style = fileDialogStyle;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);

		// Relies on the parent dialog giving the area GridData, then sets a preferred size of 450
		// by 350 pixels.
		GridData layoutData = (GridData) container.getLayoutData();
		layoutData.heightHint = 350;
		layoutData.widthHint = 450;
		return setupControls(container);
	}

	/**
	 * Both builders must run before the width equalization because they fill the buttons list,
	 * which is null afterwards.
	 */
	protected Composite setupControls(Composite container) {
		createFileChooser(container);
		createTablesTable(container);
		DialogUtilities.setWidthEqual(buttons);
		buttons = null;
		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// Runs after the OK button exists, so the initial enabled state matches the list and path.
		refreshOkButton();
	}

	private void createFileChooser(Composite parent) {
		Composite fileChooser = new Composite(parent, SWT.NONE);
		fileChooser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// Three columns hold the label, a stretching path box and the Browse button.
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		fileChooser.setLayout(layout);

		Label tablesFile = new Label(fileChooser, SWT.NONE);
		tablesFile.setText(Messages.dlg_TableFileChooser_tablesFile);
		tablesFile.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		filePath = new Text(fileChooser, SWT.BORDER);
		filePath.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		setFilePathListeners(filePath);

		createButton(fileChooser, Messages.dlg_TableFileChooser_browse, new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// Starts in the last used folder, or else the project location, or else the
					// dialog's default when both are null.
					IFileDialog dialog = new FileDialogWrapper(getShell(), style);
					dialog.setFilterPath(getFilterPath());
					dialog.setText(Messages.dlg_TableFileChooser_selectGlobalTables);
					FileDialogs.setFilters(dialog, true, null, new DialogFilterGroup[] { FileDialogs.createFilterGroup(null,
							new String[] { "com.dradalia.tables" }) });
					if (dialog.open() != Window.OK) {
						return;
					}
					filePath.setText(dialog.getFilePath());
					// Remembers the chosen file's parent folder for the next Browse.
					filterPath = Path.fromOSString(dialog.getFilePath()).removeLastSegments(1).toOSString();
					// Subclass hook; in this class only Browse calls it, not typing in the path
					// box.
					filePathChanged();
				} catch (Exception ex) {
					// Any failure is rethrown wrapped, because the listener cannot throw checked
					// exceptions.
					throw ErrorHandler.wrap(ex);
				}
			}
		});
	}

	protected String getFilterPath() {
		if (filterPath != null) {
			return filterPath;
		}
		// Fallback when nothing has been browsed: the location of the ResourcesManager project, or
		// null when no project is available.
		IProject dradaLiaProject = ResourcesManager.getInstance().getProject();
		if (dradaLiaProject != null) {
			return dradaLiaProject.getLocation().toOSString();
		}
		return null;
	}

	private void createTablesTable(Composite parent) {
		Label tablesTitle = new Label(parent, SWT.NONE);
		tablesTitle.setText(Messages.TreeTablesEditor_Tables);
		tablesTitle.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));

		Composite tablesNode = new Composite(parent, SWT.NONE);
		tablesNode.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		tablesNode.setLayout(layout);

		// SWT.CHECK gives each row a checkbox, and getSelectedTables uses the checked state, not
		// the row selection.
		Table table = new Table(tablesNode, SWT.BORDER | SWT.SINGLE | SWT.CHECK | SWT.FULL_SELECTION);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		table.setLinesVisible(false);
		table.setHeaderVisible(false);

		Composite buttons = new Composite(tablesNode, SWT.NONE);
		buttons.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		GridLayout buttonsLayout = new GridLayout();
		buttonsLayout.marginHeight = 0;
		buttonsLayout.marginWidth = 0;
		buttons.setLayout(buttonsLayout);

		createButton(buttons, Messages.dlg_DialogUtilites_SelectAll, new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setItemsChecked(true);
			}
		});
		createButton(buttons, Messages.dlg_DialogUtilites_DeselectAll, new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setItemsChecked(false);
			}
		});

		tableViewer = new TableViewer(table);
		tableViewer.setContentProvider(new ArrayContentProvider());
		// Items are model tables shown by their name ID, so the input must hold only model Table
		// objects.
		tableViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((com.dradalia.model.tree.Table) element).getNameID();
			}
		});
		// ArrayContentProvider needs the subclass input to be an array or a collection.
		tableViewer.setInput(getInitialTablesInput());
	}

	protected abstract void setFilePathListeners(Text filePath2);

	protected abstract Object getInitialTablesInput();

	/**
	 * Valid only while setupControls runs, since the buttons list is null afterwards.
	 */
	private void createButton(Composite parent, String text, SelectionListener listener) {
		Button button = DialogUtilities.createButtonWH(parent, text);
		button.addSelectionListener(listener);
		buttons.add(button);
	}

	private void setItemsChecked(boolean checked) {
		for (TableItem item : tableViewer.getTable().getItems()) {
			item.setChecked(checked);
		}
	}

	protected void filePathChanged() {
	}

	protected TableViewer getTableViewer() {
		return tableViewer;
	}

	protected String getFilePath() {
		return filePath.getText().trim();
	}

	protected void refreshOkButton() {
		// OK needs at least one listed table and a non-blank trimmed path; how many tables are
		// checked does not matter.
		boolean enabled = tableViewer != null && tableViewer.getTable().getItemCount() > 0 && !getFilePath().isEmpty();
		getButton(OK).setEnabled(enabled);
	}

	@Override
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		return super.createButton(parent, id, label, false);
	}

	/**
	 * Returns the model tables whose rows are checked, in list order; the list is empty when none
	 * are checked.
	 */
	protected List<com.dradalia.model.tree.Table> getSelectedTables() {
		List<com.dradalia.model.tree.Table> result = new LinkedList<>();
		for (TableItem item : tableViewer.getTable().getItems()) {
			if (item.getChecked()) {
				result.add((com.dradalia.model.tree.Table) item.getData());
			}
		}
		return result;
	}

	@Override
	protected boolean isResizable() {
		return true;
	}
}
