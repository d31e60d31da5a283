/*
 * Modal, resizable dialog that edits a list of time/value rows on a working copy of the caller's
 * data. The constructor copies each row, so toolbar actions and cell edits change only the copy
 * until the caller reads getNewArray. Every toolbar action mutates the copy and then runs a shared
 * runnable that updates button state and refreshes the table. Both table columns use one
 * editing-support class, switched by a flag between the time field and the value field. Sorting
 * evaluates each time as a number using the tree document's active preferences.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.model.tree.ArrayRow;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.evaluation.Evaluator;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.dialogs.utils.DialogApplicationUtilities;
import com.dradalia.treeagepro.ui.dialogs.variables.FormulaEditor;
import com.dradalia.treeagepro.ui.editors.diagram.parsers.contentassist.ParseableContentAssistProcessor;
import com.dradalia.treeagepro.ui.editors.diagram.widgets.FormulaCellEditor;
import com.dradalia.treeagepro.ui.util.ClipboardUtil;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.ErrorHandler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.ToDoubleFunction;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public final class EditArrayDialog extends Dialog {

	private static final int COLUMN_WIDTH = 200;
	
	private final String title;
	private final TreeNode node;
	/**
	 * Working copy shown in the table. It must stay mutable, because add, remove, clear, paste and
	 * sort all change it in place.
	 */
	private final List<ArrayRow> tempArray;
	private TableViewer tableViewer;

	public EditArrayDialog(Shell parentShell, String title, TreeNode node, List<ArrayRow> originalData) {
		super(parentShell);

		this.title = title;
		this.node = node;
		// Rows are rebuilt through the factory rather than reused, so edits never reach the
		// originals. The list is collected into an ArrayList to guarantee it can be mutated.
		this.tempArray = originalData.stream()
				.map(a -> createArrayRow(a.getIndex(), a.getValue()))
				.collect(Collectors.toCollection(ArrayList::new));
	}

	private static ArrayRow createArrayRow(String index, String value) {
		ArrayRow res = TreeFactory.eINSTANCE.createArrayRow();
		res.setIndex(index);
		res.setValue(value);
		return res;
	}

	@Override
	protected void configureShell(Shell newShell) {
	    super.configureShell(newShell);
	    newShell.setText(title);
	}

	@Override
	protected boolean isResizable() {
	    return true;
	}
	
	@Override
	protected Point getInitialSize() {
		Point result = super.getInitialSize();
		// Keeps the computed width but enforces a minimum height of 280; for example, a computed
		// height of 200 becomes 280.
		return new Point(result.x, Math.max(280, result.y));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout());

		/* Create the toolbar */
		ToolBar bar = DialogUtilities.createToolBar(composite);

		final ToolItem add = new ToolItem(bar, SWT.NONE);
		add.setImage(Activator.getDefault().getImage("icons/full/elcl16/add.png"));
		add.setToolTipText("Add row");
		
		final ToolItem remove = DialogApplicationUtilities.createRemoveToolItem(bar, "Remove selected rows");
		remove.setEnabled(false);

		final ToolItem removeAll = DialogApplicationUtilities.createToolItem(bar,
				"Remove all rows", "delete_all");
		// Initial enablement follows the same rule as updateButtons. Remove starts disabled until
		// the table has a selection.
		removeAll.setEnabled(!tempArray.isEmpty());

		final ToolItem copy = DialogApplicationUtilities.createCopyToolItem(bar,
				"Copy as tab-delimited text");
		copy.setEnabled(!tempArray.isEmpty());

		final ToolItem paste = DialogApplicationUtilities.createPasteToolItem(bar,
				"Paste from tab-delimited text");
		paste.setEnabled(true);

		final ToolItem sort = DialogApplicationUtilities.createToolItem(bar,
				"Sort ascending time order\nRows with non-numeric time left unsorted at the end", "sort", false, ".png");

		// Refreshes the viewer after each list change. It reads tableViewer lazily, which works
		// because the field is assigned before the dialog opens and a click can occur.
		final Runnable updateButtons = () -> {
			removeAll.setEnabled(!tempArray.isEmpty());
			copy.setEnabled(!tempArray.isEmpty());
			tableViewer.refresh();
		};

		/* Add button listeners */
		add.addSelectionListener((SimpleSelectionListener) () -> {
			tempArray.add(createArrayRow("0", "0"));
			updateButtons.run();
		});
		
		/* Add remove button listener */
		remove.addSelectionListener((SimpleSelectionListener) () -> {
			// The selected objects are the list's own row objects, since the viewer input is
			// tempArray itself.
			for (Object row : tableViewer.getStructuredSelection().toArray()) {
				tempArray.remove(row);
			}
			updateButtons.run();
		});
		
		removeAll.addSelectionListener((SimpleSelectionListener) () -> {
			tempArray.clear();
			updateButtons.run();
		});
		
		copy.addSelectionListener((SimpleSelectionListener) () -> {
			try {
				ClipboardUtil
						.copyTextData(tempArray
								.stream()
								.map(el -> el.getIndex() + "\t" + el.getValue())
								.collect(Collectors.joining("\n")));
			} catch (Exception ex) {
				ErrorHandler.wrap(ex);
			}
		});

		paste.addSelectionListener((SimpleSelectionListener) () -> {
			try {
				// A null result leaves the rows untouched and also skips updateButtons. Otherwise
				// the list is cleared first, so an exception partway through leaves only the rows
				// added so far.
				List<List<String>> data = ClipboardUtil.getTableData(2);
				if (data == null)
					return;

				tempArray.clear();
				for (List<String> rowIn : data) {
					tempArray.add(createArrayRow(rowIn.get(0), rowIn.get(1)));
				}
			} catch (Exception ex) {
				ErrorHandler.wrap(ex);
			}
			updateButtons.run();
		});

		sort.addSelectionListener((SimpleSelectionListener) () -> {
			// A new evaluator is created for each sort click from the node document's active
			// preferences.
			final Evaluator evaluator = Evaluator.create(
					new TreePreferencesCache(node.getDocument().getActivePreferencesSet())
							.getNumericFormattingHelper());

			// Rows whose time cannot be evaluated sort to the end
			ToDoubleFunction<ArrayRow> keyExtractor = el -> {
				try {
					return evaluator.evaluateNumeric(el.getIndex());
				} catch (Exception e1) {
					return Double.POSITIVE_INFINITY;
				}
			};
			// List.sort is stable, so rows with equal keys keep their order, including every
			// non-numeric row mapped to infinity. Example: times "5", "x", "1" sort to 1, 5, x.
			tempArray.sort(Comparator.comparingDouble(keyExtractor));
			updateButtons.run();
		});

		tableViewer = new TableViewer(composite, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL
				| SWT.FULL_SELECTION | SWT.BORDER);
		tableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		tableViewer.getTable().setLinesVisible(true);
		tableViewer.getTable().setHeaderVisible(true);

		tableViewer.setContentProvider(ArrayContentProvider.getInstance());

		tableViewer.addSelectionChangedListener(e -> 
			remove.setEnabled(!tableViewer.getSelection().isEmpty()));

		TableViewerEditor.create(tableViewer, null,
				new ColumnViewerEditorActivationStrategy(tableViewer),
				ColumnViewerEditor.TABBING_HORIZONTAL | ColumnViewerEditor.TABBING_VERTICAL
						| ColumnViewerEditor.TABBING_CYCLE_IN_ROW
						| ColumnViewerEditor.KEYBOARD_ACTIVATION
						| ColumnViewerEditor.KEEP_EDITOR_ON_DOUBLE_CLICK);

		TableViewerColumn indexColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		indexColumn.getColumn().setWidth(COLUMN_WIDTH);
		indexColumn.getColumn().setText("Time");
		indexColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ArrayRow)element).getIndex();
			}
		});
		indexColumn.setEditingSupport(new ArrayRowEditingSupport(tableViewer, true));

		TableViewerColumn probabilityColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		probabilityColumn.getColumn().setWidth(COLUMN_WIDTH);
		probabilityColumn.getColumn().setText("Value");
		probabilityColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ArrayRow)element).getValue();
			}
		});
		probabilityColumn.setEditingSupport(new ArrayRowEditingSupport(tableViewer, false));

		// The input is tempArray itself, so list mutations show up after a refresh without calling
		// setInput again.
		tableViewer.setInput(tempArray);

		return composite;
	}

	public List<ArrayRow> getNewArray() {
		// Returns an unmodifiable snapshot of the list holding the same row objects, so rows added
		// or removed in the dialog afterwards do not change it.
		return List.copyOf(tempArray);
	}

	private final class ArrayRowEditingSupport extends EditingSupport {

		private final boolean index;
		/**
		 * Created lazily on first edit and then reused for every row edited in this column.
		 */
		private FormulaCellEditor cellEditor;

		public ArrayRowEditingSupport(ColumnViewer viewer, boolean index) {
			super(viewer);
			this.index = index;
		}

		@Override
		protected CellEditor getCellEditor(Object element) {
			if (cellEditor == null) {
				cellEditor = new FormulaCellEditor(tableViewer.getTable(), FormulaEditor.FormulaEditorContext.UNKNOWN);
				cellEditor.setProcessor(new ParseableContentAssistProcessor(node));
			}
			return cellEditor;
		}

		@Override
		protected boolean canEdit(Object element) {
			return true;
		}

		@Override
		protected Object getValue(Object element) {
			ArrayRow r = (ArrayRow)element;
			return index ? r.getIndex() : r.getValue();
		}

		@Override
		protected void setValue(Object element, Object value) {
			ArrayRow r = (ArrayRow)element;
			// Trims the edited text before storing it. The cast relies on the formula cell editor
			// yielding a String.
			value = ((String)value).trim();

			if (index) {
				r.setIndex((String)value);
			}else {
				r.setValue((String)value);
			}

			tableViewer.refresh();
		}

	}

}
