/*
 * A reusable panel that shows a node's debug-flagged items in a three-column table (name, value,
 * debug checkbox), with subclasses supplying the rows and their text. A caller passes a tree node
 * edit part to setSelectedNode. The subclass maps it to a TreeNode, which becomes the table input
 * and is also kept for the subclass hooks. The content provider asks getDebugElements for the
 * rows. The label provider asks getDebugName and getDebugValue for the text. Only the debug column
 * can be edited, and a toggle is handed to VariablesNodeCellModifier.changeDebug along with the
 * row's Parseable data.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.node.variables;

import com.dradalia.model.tree.Debug;
import com.dradalia.model.tree.Parseable;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.CustomCellModifier;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.TreeElementsLabelProvider;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableItem;

public abstract class NodeDebugEditor extends Composite {

	private TreeNode treeNode;
	private TableViewer tableViewer;
	/**
	 * These property names line up by index with the editors array and the table columns, and the
	 * cell modifier below matches on "debug".
	 */
	private static final String[] COLUMN_PROPERTIES = { "name", "value", "debug" };
	/**
	 * Widths are read by column index in createTableColumns, so getColumnNames must return at most
	 * three names.
	 */
	private final int[] columnWidths = { 150, 300, 75 };
	private CellEditor[] editors;
	private final Supplier<TreePreferencesCache> treePreferencesCacheSupp;

	public class DebugNodeLabelProvider extends LabelProvider implements ITableLabelProvider {

		/**
		 * Get the column image.
		 */
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			// Only the debug column gets an image, which stands for the checkbox state, so its
			// text below stays empty.
			if (element instanceof Debug && columnIndex == 2) {
				return TreeElementsLabelProvider.getImage(((Debug) element).isDebug());
			}
			return null;
		}

		/**
		 * Get the text for a single label.
		 */
		@Override
		public String getColumnText(Object element, int columnIndex) {
			switch (columnIndex) {
				case 0:
					return element instanceof Debug ? getDebugName(element) : "";
				case 1:
					return element instanceof Debug ? getDebugValue(element) : "";
				default:
					return "";
			}
		}
	}

	/**
	 * JFace calls modify with the TableItem rather than the row element, so the row is recovered
	 * through getData.
	 */
	public static class DebugNodeCellModifier extends CustomCellModifier {

		@Override
		public boolean canModify(Object element, String property) {
			// Name and value are display-only; only the debug checkbox starts an edit.
			return property.equals("debug");
		}

		@Override
		public Object getValue(Object element, String property) {
			if (property.equals("debug") && element instanceof Debug) {
				return ((Debug) element).isDebug();
			}
			return null;
		}

		@Override
		public void modify(Object element, String property, Object value) {

			// The pattern binding both checks for null and casts the element to TableItem, so
			// anything else is ignored.
			if (!(Objects.nonNull(element) && element instanceof TableItem item)) {
				return;
			}

			Object data = item.getData();
			if (property.equals("debug") && data instanceof Parseable) {
				VariablesNodeCellModifier.changeDebug((Parseable) data, value);
			}
		}
	}
	
	/**
	 * The supplier is stored rather than resolved, so each getTreePreferencesCache call reads the
	 * current preferences.
	 */
	public NodeDebugEditor(final Supplier<TreePreferencesCache> treePreferencesCacheSupp, Composite parent) {
		super(parent, 4);

		this.treePreferencesCacheSupp = treePreferencesCacheSupp;

		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;

		this.setLayout(layout);

		GridData gd = new GridData(GridData.FILL_BOTH);
		this.setLayoutData(gd);
		// This runs inside the superclass constructor, so getColumnNames and other overrides run
		// before a subclass's own fields are initialised.
		createDebugTable(parent);
	}
	
	protected abstract String getDebugName(Object element);

	protected abstract String getDebugValue(Object element);

    protected abstract String[] getColumnNames();

	protected abstract Object[] getDebugElements(Object element);

	protected abstract TreeNode editPartToSemantic(TreeNodeEditPart editPart);

	private void createDebugTable(Composite parent) {
		tableViewer = new TableViewer(DialogUtilities.createTable(this));
		tableViewer.setColumnProperties(COLUMN_PROPERTIES);
		// With hash lookup on, the viewer maps elements to items through equals and hashCode, so
		// row elements must keep them stable.
		tableViewer.setUseHashlookup(true);

		editors = new CellEditor[COLUMN_PROPERTIES.length];
		editors[0] = new TextCellEditor(parent);
		editors[1] = new TextCellEditor(parent);
		// If the modifier's getValue returns null for a non-Debug row, this override makes the
		// checkbox keep its prior value.
		editors[2] = new CheckboxCellEditor() {
			@Override
			protected void doSetValue(Object value) {
				if (value instanceof Boolean) {
					super.doSetValue(value);
				}
			}
		};

		// Columns must exist before setCellEditors, because the editors are matched to columns by
		// index.
		createTableColumns(tableViewer, getColumnNames(), columnWidths);
		tableViewer.setCellEditors(editors);
		// Set the content provider
		tableViewer.setContentProvider(new IStructuredContentProvider() {
			@Override
			public Object[] getElements(Object inputElement) {
				return getDebugElements(inputElement);
			}
		});

		// Set the label provider
		tableViewer.setLabelProvider(new DebugNodeLabelProvider());

		// Set the cell modifier
		tableViewer.setCellModifier(new DebugNodeCellModifier());
	}

	protected Optional<TreeNode> getTreeNode() {
		return Optional.ofNullable(treeNode);
	}

	public void refresh() {
	    if (tableViewer != null) {
	    		tableViewer.refresh();
	    }
	}

	/**
	 * If the edit part maps to null, the previous input is not replaced and only a refresh runs;
	 * getTreeNode then returns empty for the subclass hooks.
	 */
	public void setSelectedNode(TreeNodeEditPart treeNodePart) {
	    this.treeNode = editPartToSemantic(treeNodePart);
		if (tableViewer != null) {
			getTreeNode().ifPresent(tableViewer::setInput);
		}
		refresh();
	}

    private void createTableColumns(TableViewer variablesViewer, String[] columnNames, int[] columnsWidth) {
        for (int i = 0; i < columnNames.length; i++) {
            TableViewerColumn column = new TableViewerColumn(variablesViewer, SWT.NONE);
            column.getColumn().setText(columnNames[i]);
            column.getColumn().setWidth(columnsWidth[i]);
        }
    }

	/**
	 * Returns empty whenever the supplier yields null, for example before any preferences exist.
	 */
	protected Optional<TreePreferencesCache> getTreePreferencesCache() {
		return Optional.ofNullable(treePreferencesCacheSupp.get());
	}
}
