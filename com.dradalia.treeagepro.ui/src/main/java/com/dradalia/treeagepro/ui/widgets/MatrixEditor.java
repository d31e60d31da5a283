/*
 * An editable grid for a matrix of formula strings, shown in a NatTable with 1-based row and
 * column headers and an empty corner. matrixData is the shared store: the cell data provider reads
 * and writes it directly, while rows and cols decide how much of it the table shows. setData and
 * addRow/addColumn change those counts, and fitData then pads matrixData with "0" cells so every
 * row is at least cols long. Each cell edit calls the change callback with the whole matrix,
 * serialized by getNewData as one bracketed string per row.
 */
package com.dradalia.treeagepro.ui.widgets;

import com.google.common.collect.Lists;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.variables.FormulaEditor;
import com.dradalia.treeagepro.ui.util.NatTableBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.IEditableRule;
import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.edit.EditConfigAttributes;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * Table with a column header and a row header for displaying and editing a matrix (a contiguous array of arrays).
 * It is guaranteed to contain either an empty array (or a singular empty element string) or a contiguous array of equally-long arrays.
 *
 */
public class MatrixEditor extends Composite {

	private TreeNode node;
	private NatTable table;
	/**
	 * The initial single empty cell is not shown, because rows and cols both start at 0 until
	 * setData, addRow or addColumn raises them.
	 */
	private List<List<String>> matrixData = Lists.newArrayList(List.of(Lists.newArrayList("")));
	private Consumer<List<String>> changeCallback;
	private int cols;
	private int rows;


	private final class NatTableColumnAccessor implements IDataProvider {

		private final Runnable setDataListener;

		public NatTableColumnAccessor(Runnable setDataListener) {
			this.setDataListener = setDataListener;
		}

		@Override
		public Object getDataValue(int columnIndex, int rowIndex) {
			// Indexes by row first and then by column, so matrixData is a list of rows.
			return matrixData.get(rowIndex).get(columnIndex);
		}

		@Override
		public void setDataValue(int columnIndex, int rowIndex, Object newValue) {
			matrixData.get(rowIndex).set(columnIndex, (String) newValue);
			// Runs after every edit so the callback always receives the full matrix, not just the
			// changed cell.
			setDataListener.run();
		}

		@Override
		public int getColumnCount() {
			return cols;
		}

		@Override
		public int getRowCount() {
			return rows;
		}
	}

	private class RowsHeaderDataProvider implements IDataProvider {

		@Override
		public Object getDataValue(int columnIndex, int rowIndex) {
			// Headers are 1-based: row index 0 is labelled "1".
			return Integer.toString(rowIndex + 1);
		}

		@Override
		public void setDataValue(int columnIndex, int rowIndex, Object newValue) { }

		@Override
		public int getColumnCount() {
			return 1;
		}

		@Override
		public int getRowCount() {
			return rows;
		}
	}

	private class ColumnsHeaderDataProvider implements IDataProvider  {

		@Override
		public Object getDataValue(int columnIndex, int rowIndex) {
			return Integer.toString(columnIndex + 1);
		}

		@Override
		public void setDataValue(int columnIndex, int rowIndex, Object newValue) { }

		@Override
		public int getColumnCount() {
			return cols;
		}

		@Override
		public int getRowCount() {
			return 1;
		}

	}

	public MatrixEditor(final Composite parent, TreeNode node) {
		super(parent, SWT.NONE);
		setLayout(DialogUtilities.createNoMarginLayout(1, false));
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		this.node = node;
		final NatTableColumnAccessor cellAccessor = new NatTableColumnAccessor(this::onChange);
		table = new NatTableBuilder().withDataProvider(cellAccessor).withConfiguration(new EditorConfiguration()).withFullTraverse()
				.buildCornerTable(this, new ColumnsHeaderDataProvider(), new RowsHeaderDataProvider());
		table.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		table.refresh();
	}

	private final class EditorConfiguration extends AbstractRegistryConfiguration {

		@Override
		public void configureRegistry(IConfigRegistry configRegistry) {
			// The cell editor's button points the editor control at this node and opens the
			// formula editor dialog for the cell.
			final NatFormulaCellEditor editor = new NatFormulaCellEditor(table, node::getDocument,
					c -> {
						c.getEditorControl().setNode(node);
						c.getEditorControl().openFormulaEditorDialog();
					});

			configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITABLE_RULE, IEditableRule.ALWAYS_EDITABLE);
			configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR, editor,
					DisplayMode.NORMAL);
			// In edit mode, committing a cell can open the editor of the adjacent cell, so the
			// user can type through the grid.
			configRegistry.registerConfigAttribute(EditConfigAttributes.OPEN_ADJACENT_EDITOR, Boolean.TRUE, DisplayMode.EDIT);
			// Removing the corner painter leaves the corner cell between the two headers blank.
			configRegistry.unregisterConfigAttribute(CellConfigAttributes.CELL_PAINTER, DisplayMode.NORMAL, GridRegion.CORNER);
		}

	}

	public void addRow() {
		rows++;
		fitData();
	}

	public void addColumn() {
		cols++;
		fitData();
	}

	/**
	 * Only grows the matrix and never trims it. Missing rows start empty and are then padded like
	 * every other row. For example, with rows=2 and cols=3, a new second row becomes
	 * ["0","0","0"], and a first row ["1"] becomes ["1","0","0"].
	 */
	void fitData() {
		while (matrixData.size() < rows) {
			matrixData.add(new ArrayList<>());
		}
		for (List<String> data : matrixData) {
			while (data.size() < cols) {
				data.add("0");
			}
		}
		table.refresh();
	}

	public void setData(List<String> data) {
		rows = data.size();
		// Starting at 1 keeps at least one column, so empty input gives rows=0 and cols=1.
		int maxcols = 1;
		matrixData.clear();
		for (String item : data) {
			List<String> parse = FormulaEditor.parseArray(item);
			// An item that parseArray cannot split becomes a one-cell row holding the raw text.
			if (parse == null) {
				parse = Lists.newArrayList(item);
			}
			matrixData.add(new ArrayList<>(parse));
			// The widest row sets cols. For example, if the first item parses to three entries and
			// the second to null, then cols=3 and fitData pads the second row with two "0" cells.
			maxcols = Math.max(maxcols, parse.size());
		}
		cols = maxcols;
		fitData();
	}

	public void setChangeCallback(Consumer<List<String>> callback) {
		this.changeCallback = callback;
	}

	public List<String> getNewData() {
		// Joins each row with "; " inside brackets, so the row ["1","0"] becomes "[1; 0]".
		return matrixData.stream().map(l -> "[" + String.join("; ", l) + "]").toList();
	}

	private void onChange() {
		// Expects setChangeCallback to have been called before the first cell edit.
		changeCallback.accept(getNewData());
	}
}
