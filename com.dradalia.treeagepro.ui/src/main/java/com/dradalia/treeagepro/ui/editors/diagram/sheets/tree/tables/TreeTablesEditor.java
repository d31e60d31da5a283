/*
 * Lists a tree document's tables in an SWT table, with a toolbar to add, edit, duplicate, convert,
 * fit a distribution, remove, copy, paste and toggle highlighting. The constructor builds the
 * table and toolbar in the order the style asks for, then wraps the table in a viewer. refresh
 * reads the tables of the document given to setInput. Each selection change runs refreshButtons,
 * which enables toolbar items from canModify and the selection count. Edits go through
 * TableDialog, and TreeTablesComposite is refreshed or told whenever the selected table changes.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.tables;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.ui.dialogs.FitDistributionDialog;
import com.dradalia.treeagepro.ui.dialogs.tables.TableDialog;
import com.dradalia.treeagepro.ui.dialogs.utils.DialogApplicationUtilities;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeTablesEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.AbstractTreeElementsEditor;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.TreeSheetsConst;
import com.dradalia.treeagepro.ui.editors.util.HighlightManager;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.ApplicationUtil;
import com.dradalia.treeagepro.ui.util.KeyStrokeUtil;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.command.DeleteCommand;
import org.eclipse.emf.edit.command.RemoveCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbenchPart;

public final class TreeTablesEditor extends AbstractTreeElementsEditor {

    /**
     * Column indices follow the order in which createTable adds columns and createTreeViewer
     * builds cell editors; indices 2 and 3 exist only when includeShowInTreeColumn is true.
     */
    public static final int		COL_NAME		 = 0;
    public static final int		COL_LABEL		= 1;
    public static final int		COL_SHOWINTREE	   = 2;
    public static final int			COL_EDIT_ON_WEB		= 3;

    /**
     * These names go to setColumnProperties, so the viewer hands them to the cell modifier to say
     * which column is being edited.
     */
    public static final String	PROP_NAME		= "n"; //$NON-NLS-1$
    public static final String	PROP_LABEL		= "label"; //$NON-NLS-1$
    public static final String	PROP_SHOWINTREE	 = "s"; //$NON-NLS-1$
    public static final String	PROP_EDIT_ON_WEB	= "editOnWeb"; //$NON-NLS-1$

    private TableViewer			tableViewer;
    private ToolItem				itemRemove;
    private ToolItem				itemEdit;
    private ToolItem				itemAdd;
    private ToolItem				itemFitDistribution;
    private ToolItem				itemCopy;
    private ToolItem				itemPaste;
    private ToolItem				itemDuplicate;
    private ToolItem				itemConvert;
    private ToolItem				itemHighlightState;
    private Table				table;
    /**
     * Holds the edit or duplicate dialog only while it is open and is reset to null afterwards, so
     * getTableDialog returns null at other times; the add dialog is never stored here.
     */
    private TableDialog			tableDialog;
    private IWorkbenchPart		workbenchPart;
    private TreePreferences	  treePrefs;

    /**
     * When false, only the name and description columns exist, each 50 pixels wider, and removing
     * tables leaves diagram nodes alone.
     */
    boolean		 includeShowInTreeColumn	 = true;

    private final TreeTablesComposite	treeTablesComposite;

    /**
     * Set by setEnabled; toolbar enabling and double-click editing both check it.
     */
    boolean						  canModify;

    public TreeTablesEditor(Composite parent, int tableStyle, boolean includeShowInTreeColumn, TreeTablesComposite treeTablesComposite) {
	super(parent, TreeSheetsConst.TreeType.TABLES_TREE);
	this.includeShowInTreeColumn = includeShowInTreeColumn;
	this.treeTablesComposite = treeTablesComposite;
	GridLayout gridLayout = new GridLayout();
	gridLayout.marginWidth = 0;
	gridLayout.marginHeight = 0;
	setLayout(gridLayout);
	setLayoutData(new GridData(GridData.FILL_BOTH));
	// SWT.BOTTOM places the toolbar below the table
	if (tableStyle == SWT.BOTTOM) {
	    createTable(this);
	    createToolBar(this);
	} else {
	    createToolBar(this);
	    createTable(this);
	}
	// The viewer wraps the table, so createTable must already have run.
	createTreeViewer();
	setEnabled(true);
    }

    @Override
    public void setEnabled(boolean enabled) {
    	// Only records the flag; toolbar items change on the next refreshButtons call.
    	canModify = enabled;
    }
    
    @Override
    protected void createToolBar(Composite parent) {
    	super.createToolBar(parent);
		
		itemEdit = DialogApplicationUtilities.createEditToolItem(toolBar);
		// The bound key sequence is shown in the add tooltip in parentheses only when a binding
		// exists; otherwise the tooltip is the plain message.
		KeyStroke keyStroke = KeyStrokeUtil.getKeyStroke("com.dradalia.treeagepro.ui.diagram.command.newTable"); //$NON-NLS-1$
		itemAdd = DialogApplicationUtilities.createAddToolItem(toolBar, Messages.dlg_DialogUtilites_AddTable + (keyStroke == null ? "" : " (" + keyStroke.format() + ")")); //$NON-NLS-1$
		itemFitDistribution = DialogApplicationUtilities.createToolItem(toolBar, Messages.dlg_DialogUtilites_AddFitDistribution, "add_calibration", false, ".png"); //$NON-NLS-1$
		itemRemove = DialogApplicationUtilities.createRemoveToolItem(toolBar, Messages.dlg_DialogUtilites_DeleteTable);
		itemDuplicate = DialogApplicationUtilities.createDuplicateToolItem(toolBar);
		itemCopy = DialogApplicationUtilities.createCopyToolItem(toolBar, "Copy Input Row");
		itemPaste = DialogApplicationUtilities.createPasteToolItem(toolBar, "Paste Input Row");
		// Extension items go between paste and convert, so the toolbar order depends on this
		// call's position.
		super.addToolBarExtensions(toolBar);
		itemConvert = DialogApplicationUtilities.createToolItem(toolBar, Messages.dlg_DialogUtilites_ConvertTable, "convert_table", true, ".png");
		DialogApplicationUtilities.createSeparatorToolItem(toolBar);
		itemHighlightState = DialogApplicationUtilities.createHighlightStateToolItem(toolBar);

	    itemAdd.addSelectionListener((SimpleSelectionListener) () -> {
		TableDialog dlg = new TableDialog(this.getShell(), getTreeDocument());
		// A new table is selected only when the dialog ends with OK.
		if (dlg.open() == org.eclipse.jface.window.Window.OK)
		    selectTable(dlg.getTable());
	    });
	itemFitDistribution.addSelectionListener((SimpleSelectionListener) (() -> {
	    com.dradalia.model.tree.Table table = getSelectedTable();
		// getSelectedTable is null unless exactly one row is selected, so the fit dialog gets a
		// table name only in that case.
		new FitDistributionDialog(getShell(), getTreeDocument(), table == null ? Optional.empty() : Optional.of(table.getNameID())).open();        
	}));
	itemEdit.addSelectionListener((SimpleSelectionListener) (() -> {
	    // The dialog stays in the field while it is open so getTableDialog can reach it; the
	    // composite is refreshed whether the dialog was confirmed or cancelled.
	    tableDialog = new TableDialog(this.getShell(), getSelectedTable(), 1);
	    tableDialog.open();
	    tableDialog = null;
	    treeTablesComposite.refresh();
	}));
	itemRemove.addSelectionListener((SimpleSelectionListener) (() -> removeTables()));
	itemDuplicate.addSelectionListener((SimpleSelectionListener) (() -> {
	    tableDialog = new TableDialog(this.getShell(), getSelectedTable(), 3);
	    // The field is cleared on both branches; on OK it is cleared before selectTable runs.
	    if (tableDialog.open() == org.eclipse.jface.window.Window.OK) {
		com.dradalia.model.tree.Table table = tableDialog.getTable();
		tableDialog = null;
		selectTable(table);
	    } else {
		tableDialog = null;
	    }
	}));
	itemConvert.addSelectionListener((SimpleSelectionListener) (() -> {
	    // Each selected row gets its own conversion dialog, opened one after another; the cast
	    // expects every selected row to hold a table.
	    for (Object selected : getSelection()) {
		ConvertTableDialog dlg = new ConvertTableDialog(this.getShell(), getTreeDocument(), (com.dradalia.model.tree.Table) selected);
		if (dlg.open() == org.eclipse.jface.window.Window.OK)
		    selectTable(dlg.getNewTable());
	    }
	}));
	itemHighlightState.addSelectionListener((SimpleSelectionListener) (() -> {
		// The tool item's check state has already flipped when this runs. Turning it off clears
		// tree-element highlights and stores highlightOff, which refreshButtons reads back to
		// restore the item's state.
		if(!itemHighlightState.getSelection()) {
			HighlightManager.getHighlightManager().clearHighlight(HighlightManager.HighlightGroup.TreeElements);
			getTreePreferences().setVolatileBoolean("highlightOff", true); //$NON-NLS-1$
			treeTablesComposite.setHighlightState(false);
		 } else {
			 getTreePreferences().setVolatileBoolean("highlightOff", false); //$NON-NLS-1$
			 treeTablesComposite.setHighlightState(true);
			 treeTablesComposite.refreshHighlight();
		 }
	}));
	if (itemCopy != null)
		itemCopy.addSelectionListener((SimpleSelectionListener) () -> fireCopy());
	if (itemPaste != null)
		itemPaste.addSelectionListener((SimpleSelectionListener) () -> firePaste());
	createFindReferencesItem();
    }

    TableDialog getTableDialog() {
	return tableDialog;
    }

    private void createTable(Composite panel) {
	// MULTI allows the multi-row selections that remove, convert and copy act on.
	table = new Table(panel, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
	GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_VERTICAL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
	// Zero size hints keep the table from asking for its full content size; it takes its size from
	// the grab-and-fill settings instead.
	gridData.widthHint = 0;
	gridData.heightHint = 0;
	table.setLayoutData(gridData);
	table.setHeaderVisible(true);
	table.setLinesVisible(false);

	TableColumn column = new TableColumn(table, SWT.NONE);
	// 200 pixels with the extra columns, 250 without them.
	column.setWidth(200 + (includeShowInTreeColumn ? 0 : 50));
	column.setText(Messages.TreeTablesEditor_Tables);
	
	TableColumn columnDesc = new TableColumn(table, SWT.NONE);
	columnDesc.setWidth(200 + (includeShowInTreeColumn ? 0 : 50));
	columnDesc.setText(Messages.TreeTablesEditor_Description);
	
	if (includeShowInTreeColumn) {
	    column = new TableColumn(table, SWT.CENTER);
	    column.setWidth(75);
	    column.setText(Messages.TreeTablesEditor_ShowInTree);
	    
	    column = new TableColumn(table, SWT.CENTER);
	    column.setWidth(75);
	    column.setText("Edit on Web");
	}
    }

    private void createTreeViewer() {
	tableViewer = new TableViewer(table);
	tableViewer.setContentProvider(new ArrayContentProvider());
	tableViewer.setLabelProvider(new TreeTablesLabelProvider());

	CellEditor[] cellEditors;
	// Array positions must match the column indices: text editors for name and description,
	// checkboxes for the two flag columns.
	if (!includeShowInTreeColumn)
	    cellEditors = new CellEditor[] { new TextCellEditor(tableViewer.getTable()),
		    new TextCellEditor(tableViewer.getTable())};
	else
	    cellEditors = new CellEditor[] { new TextCellEditor(tableViewer.getTable()),
		    new TextCellEditor(tableViewer.getTable()), new CheckboxCellEditor(tableViewer.getTable()),
		    new CheckboxCellEditor(tableViewer.getTable())};
	tableViewer.setCellEditors(cellEditors);

	// Only text-based editors get the focus tracker; checkbox editors are skipped.
	for (CellEditor editor : cellEditors) {
	    if (editor.getControl() instanceof Text)
		ApplicationUtil.setFocusTracker(editor.getControl());
	}
	String[] columnProperties;
	if (!includeShowInTreeColumn)
	    columnProperties = new String[] { PROP_NAME, PROP_LABEL};
	else
	    columnProperties = new String[] { PROP_NAME, PROP_LABEL, PROP_SHOWINTREE, PROP_EDIT_ON_WEB};
	tableViewer.setColumnProperties(columnProperties);

	tableViewer.setCellModifier(new TreeTablesCellModifier(this));

	tableViewer.addSelectionChangedListener(e -> {
		refreshButtons();
	});

	// Does the same as the edit button, but only while canModify is true.
	tableViewer.addDoubleClickListener(e -> {
		if (canModify) {
	    tableDialog = new TableDialog(this.getShell(), getSelectedTable(), 1);
	    tableDialog.open();
	    tableDialog = null;
	    treeTablesComposite.refresh();
		}
	});
	// Tree elements are ordered by name ID through the shared comparator called with false;
	// anything else falls back to the default viewer ordering.
	tableViewer.setComparator(new ViewerComparator() {
	    @Override
	    public int compare(Viewer viewer, Object e1, Object e2) {

		if ((e1 instanceof TreeElement) && (e2 instanceof TreeElement)) {
		    return StringUtil.getComparatorByNameID(false).compare((TreeElement) e1, (TreeElement) e2);
		} else {
		    return super.compare(viewer, e1, e2);
		}
	    }

	});
    }

    /**
     * The document must be set before refresh, which reads its tables.
     */
    public void setInput(IWorkbenchPart workbenchPart, TreeDocument treeDocument) {
	super.setTreeDocument(treeDocument);
	this.workbenchPart = workbenchPart;
	refresh();
    }

    @Override
    public Object[] getSelection() {
	// Each selected row's data is the model object it shows, returned in the table's selection
	// order.
	return Stream.of(this.table.getSelection()).map(Widget::getData).toArray();
    }

    private Command getDeleteTableCommand(TransactionalEditingDomain domain, String name) {
	// Finds the diagram child edit part for the tables area, which expects the workbench part to
	// be a TreeDiagramEditor.
	TreeTablesEditPart part = (TreeTablesEditPart) ((TreeDocumentEditPart) ((TreeDiagramEditor) getWorkbenchPart())
		.getDiagramEditPart()).getChildBySemanticHint("TreeTables"); //$NON-NLS-1$
	Node element = null;
	// Scans every notation child; if several views show a table with this name, the last one found
	// is deleted.
	for (Iterator iter = part.getNotationView().getChildren().iterator(); iter.hasNext();) {
	    View v = (View) iter.next();
	    EObject obj;
	    if ((obj = v.getElement()) instanceof com.dradalia.model.tree.Table && ((com.dradalia.model.tree.Table) obj).getNameID().equals(name))
		element = (Node) v;
	}
	// Returns null when no diagram node shows the table, and the caller then adds no delete step.
	if (element != null)
	    return DeleteCommand.create(domain, element);
	else
	    return null;
    }

    private void removeTables() {
	// Without an editing domain nothing is removed, but the view is still refreshed.
	TransactionalEditingDomain editingDomain = LicenseModeUtil.getEditingDomain(getTreeDocument());
	if (editingDomain != null) {
	    Command command = RemoveCommand.create(editingDomain, getTreeDocument(),
		    TreePackage.Literals.TREE_DOCUMENT__TABLES, Arrays.asList(getSelection()));
	    List<Command> commands = new ArrayList<>();
	    commands.add(command);
	    // Diagram nodes are looked up by name from the current selection, which the
	    // not-yet-executed remove command has not changed.
	    if (includeShowInTreeColumn)
		for (TableItem t : table.getSelection()) {
		    Command del = getDeleteTableCommand(editingDomain, ((TreeElement) t.getData()).getNameID());
		    if (del != null)
			commands.add(del);
		}
	    // One compound command makes the model removal and the node deletions a single undoable
	    // step.
	    editingDomain.getCommandStack().execute(new CompoundCommand("remove tables", commands)); //$NON-NLS-1$
	}
	refresh();
    }

    public void refresh() {
	// The document's table list goes straight to the ArrayContentProvider, and the buttons then
	// follow the new rows and selection.
	tableViewer.setInput(getTreeDocument().getTables());
	refreshButtons();
    }

    public com.dradalia.model.tree.Table getSelectedTable() {
	// Returns null for no selection or for more than one selected row.
	if (table.getSelection().length == 1)
	    return (com.dradalia.model.tree.Table) table.getSelection()[0].getData();

	return null;
    }

    public TableViewer getTableViewer() {
	return tableViewer;
    }

    @Override
    protected void refreshButtons() {
    	// highlightOff is stored as a volatile preference, so the toggle's state survives viewer
    	// refreshes.
    	boolean highlightOff = getTreePreferences().getVolatileBoolean("highlightOff"); //$NON-NLS-1$
       	itemHighlightState.setSelection(!highlightOff);
    	treeTablesComposite.setHighlightState(!highlightOff);
		// Edit and duplicate need exactly one selected row; remove, convert and copy need at least
		// one; everything also needs canModify.
		itemEdit.setEnabled(canModify && tableViewer.getTable().getSelectionCount() == 1);
		itemAdd.setEnabled(canModify);
		itemRemove.setEnabled(canModify && tableViewer.getTable().getSelectionCount() > 0);
		itemDuplicate.setEnabled(canModify && tableViewer.getTable().getSelectionCount() == 1);
		itemConvert.setEnabled(canModify && tableViewer.getTable().getSelectionCount() > 0);
		if(itemCopy != null)
			itemCopy.setEnabled(canModify && tableViewer.getTable().getSelectionCount() > 0);
		if(itemPaste != null)
			itemPaste.setEnabled(canModify && isPasteEnabled());
	refreshFindReferencesItem(tableViewer.getTable().getSelectionCount());
	super.refreshButtons();
    }

    @Override
    public boolean isCopyButtonEnabled() {
	return itemCopy != null ? itemCopy.isEnabled() : false;
    }
    
    @Override
    public boolean isPasteButtonEnabled() {
	return itemPaste != null ? itemPaste.isEnabled() : false;
    }

	public TreePreferences getTreePreferences() {
		// The document's preferences are looked up once and cached for later calls.
		if (treePrefs == null) {
			treePrefs = TreePreferencesRegistry.getTreePreferences(getTreeDocument());
		}
		return treePrefs;
	}

	public IWorkbenchPart getWorkbenchPart() {
		return workbenchPart;
	}

	@Override
	public void selectTable(com.dradalia.model.tree.Table table) {
		// The composite refreshes first so the rows include a table that was just created before
		// they are searched.
		treeTablesComposite.refresh();
		for (TableItem item : this.table.getItems()) {
			// Matches by equals, and setSelection replaces any earlier selection. The composite is
			// notified even when no row matches.
			if (item.getData().equals(table))
				this.table.setSelection(item);
		}
		treeTablesComposite.onTableSelectionChanged(table);
	}
}
