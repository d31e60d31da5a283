/*
 * Base action that turns series shown in a report into a new table in an open tree model. run
 * shows ParametersDialog to pick the target document, a table name and the series, then builds a
 * Table with one column per chosen series and one row per data row returned by getData. It adds
 * the table to the chosen document inside an EMF transaction. Subclasses supply the series names
 * and data; each data row holds an index in its first cell, followed by one value per selected
 * series.
 */
package com.dradalia.treeagepro.ui.report.actions;

import com.google.common.collect.Streams;
import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TableMissingRowColLookup;
import com.dradalia.model.tree.TableRow;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.ValidatedDialog;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.util.CommonEditorsUtil;

import java.sql.SQLException;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PlatformUI;

public abstract class ConvertSeriesToTableAction extends Action {
	
	/**
	 * Set only when the report's data context is an AnalysisReportEditorInput; when it is null,
	 * the dialog preselects no document.
	 */
	private final TreeDiagramEditor editor;
	
	public ConvertSeriesToTableAction(final ReportHelper reportHelper) {
		super("Convert to Table...");
		editor = (Object) reportHelper.getDataContextInput() instanceof final AnalysisReportEditorInput analysisReportEditorInput
				? analysisReportEditorInput.getTreeDiagramEditor() : null;
	}

	/**
	 * Positions in this list are the series indices passed to getData, so the order must be stable
	 * between calls.
	 */
	public abstract List<String> getSeriesNames();
	public abstract List<List<Double>> getData(List<Integer> selectedSeriesIndices) throws SQLException;
	
	@Override
	public void run() {
		final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		// The document passed here is only a starting value; okPressed replaces it with the
		// document chosen in the combo.
		ParametersDialog dialog = new ParametersDialog(shell, editor != null && editor.getDiagram() != null ? EditorsUtil.getTreeDiagramDocument(editor) : null);
		if(dialog.open() != Window.OK) {
			return;
		}
		final Table convertTable = TreeFactory.eINSTANCE.createTable();
		convertTable.setNameID(dialog.tableName);
		convertTable.setLookupMethod(TableMissingRowColLookup.ROW_COL_INTERPOLATE);
		convertTable.setIndexColumnLabel("Index");
		convertTable.getColumnLabels().clear();
		// seriesToConvert is in ascending order, so column labels follow the order of
		// getSeriesNames.
		for(final Integer seriesIndex : dialog.seriesToConvert) {
			convertTable.getColumnLabels().add(getSeriesNames().get(seriesIndex));
		}
		try {
			List<List<Double>> data = getData(dialog.seriesToConvert);
			if(data.isEmpty()) {
				MessageDialog.openInformation(shell, "Convert Series to Table", "The report has no data to convert.");
				return;
			}
			// The column count comes from the first row minus its index cell.
			final int columnsCount = data.get(0).size() - 1;
			final int rowsCount = data.size();
			convertTable.setColumnsCount(columnsCount);
			for(int row = 0; row < rowsCount; row++) {
				final TableRow tableRow = TreeFactory.eINSTANCE.createTableRow();
				List<Double> dataRow = data.get(row);
				tableRow.setIndex(dataRow.get(0));
				// Every row needs at least columnsCount + 1 cells. A first row [0.0, 5.0, 7.0]
				// gives columnsCount 2, so each row contributes index 0.0 and values 5.0 and 7.0.
				for(int column = 1; column <= columnsCount; column++) {
					tableRow.getValues().add(dataRow.get(column));
				}
				convertTable.getRows().add(tableRow);
			}
			TreeDocument treeDocument = dialog.document;
			// The table is added to the document chosen in the dialog, not necessarily the editor
			// the report came from.
			EMFUtil.doInTransaction(treeDocument, true, () -> treeDocument.getTables().add(convertTable));
		} catch(SQLException ex) {
			// SQL failures from getData are rethrown unchecked, so no table is added.
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * document, tableName and seriesToConvert are read by run after OK; tableName and
	 * seriesToConvert are set only in okPressed.
	 */
	private class ParametersDialog extends ValidatedDialog {
		TreeDocument document;
		Combo documentsCombo;
		String tableName;
		Text tableNameText;
		List<Button> seriesList;
		List<Integer> seriesToConvert;
		
		protected ParametersDialog(final Shell shell, final TreeDocument document) {
			super(shell);
			this.document = document;
			setShellStyle(getShellStyle() | SWT.RESIZE);
		}
		
		@Override
		protected void configureShell(final Shell newShell) {
			super.configureShell(newShell);
			newShell.setText("Convert Series to Table");
			newShell.setMinimumSize(300, 300);
		}

		@Override
		protected Control createDialogArea(final Composite parent) {
			final Composite dialogArea = (Composite) super.createDialogArea(parent);
			final Composite composite = WidgetFactory.composite(SWT.NONE)
					.layout(new GridLayout())
					.layoutData(new GridData(SWT.FILL, SWT.FILL, true, true)).create(dialogArea);
			
			documentsCombo = DialogUtilities.createDropDownBoxAndLabel(composite, "Tree model to update:");
			// Lists each open tree diagram editor, restoring it if needed. The combo item index,
			// as a string, is the data key that getSelectedDocument uses to find the editor again.
			for(final IEditorReference editorReference : CommonEditorsUtil.getActivePage().getEditorReferences()) {
				final IEditorPart editor = editorReference.getEditor(true);
				if(editor instanceof TreeDiagramEditor) {
					documentsCombo.add(editor.getTitle());
					final int index = documentsCombo.getItemCount() - 1;
					documentsCombo.setData(Integer.toString(index), editor);
					if(editor == ConvertSeriesToTableAction.this.editor) {
						documentsCombo.select(index);
					}
				}
			}
			
			tableNameText = DialogUtilities.createTextBoxAndLabel(composite, "New table name:");
			tableNameText.setText("Table1");
			
			Group seriesGroup = WidgetFactory.group(SWT.NONE).text("Series to convert:")
					.layoutData(GridDataFactory.fillDefaults().indent(0, 10).create())
					.layout(new GridLayout()).create(composite);
			Stream.Builder<Button> builder = Stream.builder();
			for(final String seriesName : ConvertSeriesToTableAction.this.getSeriesNames()) {
				final Button seriesButton = WidgetFactory.button(SWT.CHECK).text(seriesName).create(seriesGroup);
				seriesButton.setLayoutData(GridDataFactory.swtDefaults().indent(10, 5).create());
				builder.add(seriesButton);
			}
			seriesList = builder.build().toList();
			// The first series starts checked, which assumes at least one series name exists.
			seriesList.get(0).setSelection(true);
			
			addValidatingControls(
					Streams.concat(Stream.of(documentsCombo), Stream.of(tableNameText), seriesList.stream()).toArray(size -> new Control[size]));
			return dialogArea;
		}

		@Override
		protected Control createContents(Composite parent) {
			// Validation runs once after the dialog is built, so an invalid initial state shows
			// its message at once.
			Control result = super.createContents(parent);
			validateInput();
			return result;
		}
		
		private TreeDocument getSelectedDocument() {
			return EditorsUtil.getTreeDiagramDocument(
					(TreeDiagramEditor) documentsCombo.getData(Integer.toString(documentsCombo.getSelectionIndex())));
		}
		
		@Override
		protected void okPressed() {
			document = getSelectedDocument();
			tableName = tableNameText.getText();
			// Collects the indices of checked boxes in ascending order, matching positions in
			// getSeriesNames.
			final Stream.Builder<Integer> builder = Stream.builder();
			for(int i = 0; i < seriesList.size(); i++) {
				if(seriesList.get(i).getSelection()) {
					builder.add(i);
				}
			}
			seriesToConvert = builder.build().toList();
			super.okPressed();
		}
		
		/**
		 * Checks in order: name syntax, a selected document, a name not already used in that
		 * document, and at least one checked series. It stops at the first failure and leaves that
		 * message; the local tableName shadows the field.
		 */
		protected void validateInput() {
			setErrorMessage(null);
			final String tableName = tableNameText.getText();
			if(!SemanticUtil.isValidNameVariableTrackerTableDist(tableName)) {
				setErrorMessage("Enter a valid table name");
				return;
			}
			if(documentsCombo.getSelectionIndex() == -1) {
				setErrorMessage("Select an opened document");
				return;
			}
			final TreeDocument document = getSelectedDocument();
			if(document.findTable(tableName) != null) {
				setErrorMessage("The table " + tableName + " already exists");
				return;
			}
			final boolean isSeriesSelected = seriesList.stream().anyMatch(Button::getSelection);
			if(!isSeriesSelected) {
				setErrorMessage("Series not selected");
				return;
			}
		}
	}
}
