/*
 * Shows the trackers and tracker modifications of one tree node in a four-column tree, with a
 * quick search box that feeds a filter and Add, Edit and Remove toolbar items. The constructor
 * builds the toolbar, tree and viewer; setSelectedNode then binds the node, its document, the
 * filter, the cell modifier and the formula editor, and most handlers depend on that state.
 * Editing goes through DefineTrackerDialog, reached by double-click, the Edit item or the formula
 * cell button. Removal runs as a transactional command on the workbench operation history.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.node.trackers;

import com.dradalia.model.tree.Tracker;
import com.dradalia.model.tree.TrackerModification;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.dialogs.DefineTrackerDialog;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.DialogApplicationUtilities;
import com.dradalia.treeagepro.ui.dialogs.variables.AddChangeTrackerDialog;
import com.dradalia.treeagepro.ui.dialogs.variables.FormulaEditor;
import com.dradalia.treeagepro.ui.editors.diagram.parsers.contentassist.ParseableContentAssistProcessor;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.CustomCellModifier;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.filters.VariablesTrackersNodeFilter;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.node.NodeElementMenuManager;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.node.variables.NodeVariablesEditor;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.TreeSheetsConst;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.TreeElementsEditor;
import com.dradalia.treeagepro.ui.editors.diagram.widgets.FormulaCellEditor;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.Collections;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.edit.ui.provider.PropertyDescriptor;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;

public class NodeTrackersEditor extends Composite
{

	// Column widths
	private static final int COLUMN_WIDTH_TRACKER_DEFINITION              = 150;
	private static final int COLUMN_WIDTH_TRACKER_NAME                    = 150;
	private static final int COLUMN_WIDTH_TRACKER_DEFINITION_COMMENT      = 200;
	private static final int COLUMN_WIDTH_DEBUG                           = 75;

	// Column property names used for cell editing
	private final String[]                    columnNames                 = new String[] { "name", "value", "comment", "debug" };

	/**
	 * Node whose trackers are shown; it stays null until setSelectedNode is first called, and the
	 * handlers pass it to SemanticUtil without their own null checks.
	 */
	private TreeNode                          selectedNode;

	private org.eclipse.swt.widgets.Tree      tree;
	private TreeViewer                        treeViewer                  = null;
	private NodeElementMenuManager<?> menuManager;
	/**
	 * Document used for tracker lookup, preferences and the editing domain; for a node inside an
	 * external subtree it is replaced by the document that holds the graft.
	 */
	private TreeDocument                      treeDocument;
	/**
	 * Cell editors indexed like columnNames; setSelectedNode casts index 1 to FormulaCellEditor,
	 * so that slot must keep the formula editor.
	 */
	private CellEditor[]                      editors;
	private ToolBar                           toolBar;
	private ToolItem                          itemAdd, itemEdit, itemRemove;
	private VariablesTrackersNodeFilter       filter;

	/**
	 * The order of the three calls matters: the viewer wraps the tree that createTree builds, and
	 * its selection listener toggles the toolbar items that createToolBar makes.
	 */
	public NodeTrackersEditor(Composite parent)
	{
		super(parent, SWT.NONE);

		final GridLayout layout = new GridLayout();
		layout.marginHeight = layout.marginWidth = 0;
		setLayout(layout);
		setLayoutData(new GridData(GridData.FILL_BOTH));

		createToolBar();
		createTree();
		createTreeViewer();
	}

	/**
	 * Does nothing once the control is disposed; the label provider's preferences are only rebuilt
	 * when a document is known, and the tree is expanded only when the widget carries data.
	 */
	public void refresh()
	{
		if (!treeViewer.getControl().isDisposed())
		{
			if (treeDocument != null)
			{
				NodeTrackersLabelProvider labelProvider = (NodeTrackersLabelProvider) treeViewer.getLabelProvider();
				labelProvider.setPrefs(new TreePreferencesCache(treeDocument.getActivePreferencesSet()));
			}
			treeViewer.refresh();
			if (treeViewer.getTree().getData() != null)
				treeViewer.expandAll();
		}
	}

	/**
	 * Rebinds the viewer input, the context menu, the filter and the cell modifier to the given
	 * node, then points the formula editor's content assist at the same node.
	 */
	public void setSelectedNode(final TreeNode node)
	{
		this.selectedNode = node;
		treeViewer.setInput(selectedNode);
		menuManager.setCurrentNode(node);
		treeDocument = selectedNode.getDocument();
		filter.setTreeDocument(treeDocument);

		final FormulaCellEditor formulaEditor = (FormulaCellEditor) editors[1];
		final Button button = formulaEditor.getButton();
		// The formula button and the Add item are enabled only for a node outside an external
		// subtree, so modifications cannot be added to grafted content.
		final boolean enabled = (node != null) && !SemanticUtil.isInExternalSubtree(selectedNode);
		button.setVisible(enabled);
		button.setEnabled(enabled);
		itemAdd.setEnabled(enabled);
		formulaEditor.setNode(selectedNode);
		formulaEditor.setProcessor(new ParseableContentAssistProcessor(node));

		// Inside an external subtree the document comes from the graft root's parent rather than
		// from the node itself, and only the other branch refreshes the label provider
		// preferences.
		if (SemanticUtil.isInExternalSubtree(selectedNode))
		{
			final TreeNode graftRoot = SemanticUtil.getExternalSubtreeRoot(selectedNode);
			treeDocument = graftRoot.getParent().getDocument();
		}
		else if (node != null)
		{
			treeDocument = node.getDocument();
			final NodeTrackersLabelProvider labelProvider = (NodeTrackersLabelProvider) treeViewer.getLabelProvider();
			labelProvider.setPrefs(new TreePreferencesCache(treeDocument.getActivePreferencesSet()));
		}

		final NodeTrackersCellModifier cellModifier = (NodeTrackersCellModifier) treeViewer.getCellModifier();
		cellModifier.setNode(node);
	}

	/**
	 * Updates the filter and then refreshes at once, so each keystroke in the search box
	 * re-filters the tree.
	 */
	public void setFilterText(String filterText)
	{
		filter.setFilterText(filterText);
		refresh();
	}

	private void createToolBar()
	{
		final Composite composite = DialogUtilities.createComposite(this, 2);
		composite.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false));

		toolBar = DialogUtilities.createToolBar(composite);

		final Text search = DialogApplicationUtilities.createQuickSearchBox(composite, false);
		search.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				String text = search.getText();

				// When the box holds exactly the placeholder prompt, stripping it as a prefix
				// leaves an empty string, so the prompt text itself is never used as a filter.
				if (text.equals(Messages.dlg_VariablesTreeSection_typeFilterText))
				{
					if (text.startsWith(Messages.dlg_VariablesTreeSection_typeFilterText))
						text = text.substring(Messages.dlg_VariablesTreeSection_typeFilterText.length());
					if (text.endsWith(Messages.dlg_VariablesTreeSection_typeFilterText))
						text = text.substring(0, text.length() - Messages.dlg_VariablesTreeSection_typeFilterText.length());
				}

				setFilterText(text);
			}
		});

		itemEdit = DialogApplicationUtilities.createEditToolItem(toolBar);
		itemRemove = DialogApplicationUtilities.createRemoveToolItem(toolBar, Messages.dlg_DialogUtilites_DeleteTracker);
		itemAdd = DialogApplicationUtilities.createAddToolItem(toolBar, Messages.dlg_DialogUtilites_AddTracker);
		itemAdd.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// A node without a parent is the root, and no modification can be added there, so
				// a warning is shown instead.
				if ((selectedNode != null) && (selectedNode.getParent() != null))
				{
					addTrackerModification(e);
				}
				else
				{
					MessageDialog.openWarning(getShell(), Messages.dlg_DialogUtilites_AddTracker,
							"Select a node to the right of the root node before creating a tracker modification.");
				}
			}
		});

		// Edit and Remove start disabled; the viewer's selection listener enables them once
		// suitable rows are selected.
		itemRemove.setEnabled(false);
		itemEdit.setEnabled(false);
		itemEdit.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				openDefinitionDialog();
			}
		});

		itemRemove.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				deleteDefinitions();
				// Refreshes so that the deleted rows disappear even when the command reports
				// failure.
				treeViewer.refresh();
			}
		});
	}

	/**
	 * If the node is not the root and the dialog returns a tracker with a non-empty name, the
	 * definition dialog for that tracker is opened next.
	 */
	protected void addTrackerModification(SelectionEvent e)
	{
		AddChangeTrackerDialog dlg = new AddChangeTrackerDialog(treeDocument, false);
		dlg.open();

		if (!SemanticUtil.isRoot(selectedNode))
		{
			final Tracker newTracker = dlg.getTracker();

			if ((newTracker != null) && !newTracker.getNameID().isEmpty())
			{
				// Open the definition dialog for the new tracker once the UI has updated
				PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
					openDefinitionDialog(newTracker);
				});

			}
		}
	}

	/**
	 * Treats the second top-level row as the group that holds the trackers and expands it two
	 * levels. It then searches that group's children for the row whose data equals the tracker,
	 * selects and reveals it, and hands over to the selection-based openDefinitionDialog. If no
	 * row matches, no dialog opens.
	 */
	protected void openDefinitionDialog(Tracker newTracker)
	{
		TreeItem treeItem = treeViewer.getTree().getItem(1);
		if (treeItem != null)
		{
			Object data = treeItem.getData();
			treeViewer.expandToLevel(data, 2);
		}

		if (newTracker == null)
			return;

		for (TreeItem item :  treeViewer.getTree().getItems()[1].getItems())
		{
			if (newTracker.equals(item.getData()))
			{
				treeViewer.getTree().setSelection(item);
				treeViewer.reveal(item);
				openDefinitionDialog();
				break;
			}
		}
	}

	/**
	 * Columns are created in the same order as columnNames (name, definition, comment, debug),
	 * which the cell editors and the cell modifier rely on.
	 */
	private void createTree()
	{
		tree = DialogUtilities.createTree(this);
		TreeColumn column = new TreeColumn(tree, SWT.NONE);
		column.setText(Messages.dlg_VariablesTrackersNodeSection_name);
		column.setWidth(COLUMN_WIDTH_TRACKER_NAME);
		column = new TreeColumn(tree, SWT.NONE);
		column.setText(Messages.dlg_VariablesTrackersNodeSection_definition);
		column.setWidth(COLUMN_WIDTH_TRACKER_DEFINITION);
		column = new TreeColumn(tree, SWT.NONE);
		column.setText(Messages.dlg_VariablesTrackersNodeSection_definition_comment);
		column.setWidth(COLUMN_WIDTH_TRACKER_DEFINITION_COMMENT);
		column = new TreeColumn(tree, SWT.NONE);
		column.setText("Debug");
		column.setWidth(COLUMN_WIDTH_DEBUG);
	}

	@SuppressWarnings("rawtypes")
	private void deleteDefinitions()
	{
		AbstractTransactionalCommand cmd = new AbstractTransactionalCommand(TransactionUtil.getEditingDomain(treeDocument),
				Messages.dlg_VariablesNodeSection_modifyPayoff, Collections.EMPTY_LIST)
		{
			@Override
			protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info)
			{

				// Remove the tracker modification of every selected item from the selected node.
				for (TreeItem item : treeViewer.getTree().getSelection())
				{
					// Only TrackerModification rows are removed, each by its tracker name from the
					// selected node; group rows and tracker rows in a multi-selection are skipped.
					if (item.getData() instanceof TrackerModification)
					{
						TrackerModification trackerModification = (TrackerModification) item.getData();
						SemanticUtil.removeTrackerModification(selectedNode, trackerModification.getTracker());
					}
				}
				return CommandResult.newOKCommandResult();
			}
		};
		IStatus status;
		try
		{
			final IUndoableOperation op = cmd;
			final IOperationHistory history = OperationHistoryFactory.getOperationHistory();
			// Executes with no progress monitor and no adaptable info; an ExecutionException is
			// turned into an error status so that both failure paths reach the same dialog.
			status = history.execute(op, null, null);
		}
		catch (final ExecutionException e)
		{
			status = new Status(Status.ERROR, "com.dradalia.treeagepro.ui", Messages.dlg_VariablesNodeSection_modifyPayoff, e);
		}
		if (!status.isOK())
		{
			MessageDialog.openError(getShell(), Messages.dlg_VariablesNodeSection_modifyPayoff, Messages.dlg_VariablesNodeSection_modifyPayoff);
		}
	}

	/**
	 * Acts only for a non-root node with exactly one selected row. Group label rows (strings) and
	 * node rows open nothing. A modification is resolved to its Tracker by name through the
	 * document, and the dialog gets the owning node row when the parent row holds a TreeNode,
	 * otherwise the selected node.
	 */
	public void openDefinitionDialog()
	{
		if (!SemanticUtil.isRoot(selectedNode) && (treeViewer.getTree().getSelection().length == 1))
		{
			final TreeItem treeItem = treeViewer.getTree().getSelection()[0];
			final Object data = treeItem.getData();
			if (!(data instanceof String) && !(data instanceof TreeNode))
				if (treeItem.getParentItem() != null)
				{
					final Object owner = treeItem.getParentItem().getData();
					final Tracker tracker = data instanceof TrackerModification ? treeDocument
							.findTracker(((TrackerModification) data).getTracker()) : (Tracker) data;
					final DefineTrackerDialog dlg = new DefineTrackerDialog(owner instanceof TreeNode ? (TreeNode) owner : selectedNode, tracker);
					dlg.open();
				}
			// The viewer is refreshed even when no dialog was opened.
			treeViewer.refresh();
		}
	}

	@SuppressWarnings("unchecked")
	private void createTreeViewer()
	{
		treeViewer = new TreeViewer(tree);

		TreeElementsEditor.initFocusCellManager(treeViewer);

		// Set the column headers. Needed for column named cell editing.
		treeViewer.setColumnProperties(columnNames);
		// Hash lookup maps elements to items quickly, which expandToLevel and the search by
		// element rely on; it needs element equals and hashCode to stay stable while shown.
		treeViewer.setUseHashlookup(true);

		// Create cell editors
		editors = new CellEditor[columnNames.length];
		editors[0] = new TextCellEditor(tree);
		final FormulaCellEditor formulaCellEditor = new FormulaCellEditor(tree, FormulaEditor.FormulaEditorContext.TRACKER_DEFINITION)
		{
			@Override
			protected void valueChanged(final boolean oldValidState, final boolean newValidState)
			{
				super.valueChanged(oldValidState, newValidState);
				// Check for tabulator character
				final String value = (String) getValue();
				// A tab character in the value cancels the edit rather than storing the tab in the
				// formula.
				if (value.contains("\t")) //$NON-NLS-1$
				{
					fireCancelEditor();
				}
			}
		};
		// The cell's button opens the full definition dialog for the selected row instead of
		// editing inline.
		formulaCellEditor.setButtonCallback(new Runnable()
		{
			@Override
			public void run()
			{
				openDefinitionDialog();
			}
		});
		editors[1] = formulaCellEditor;

		// selectedNode is still null during construction; setSelectedNode installs a processor for
		// the real node later.
		formulaCellEditor.setProcessor(new ParseableContentAssistProcessor(selectedNode));
		// The comment column uses EMF's data type editor for the TrackerModification comment
		// attribute, so input is converted by that attribute's type.
		editors[2] = new PropertyDescriptor.EDataTypeCellEditor(TreePackage.eINSTANCE.getTrackerModification_Comment()
				.getEAttributeType(), tree);
		editors[3] = new CheckboxCellEditor()
		{
			@Override
			protected void doSetValue(final Object value)
			{
				// Values that are not Boolean are ignored, so a null or other value leaves the
				// checkbox as it was instead of being passed on.
				if (value instanceof Boolean)
					super.doSetValue(value);
			}
		};
		treeViewer.setCellEditors(editors);

		treeViewer.setContentProvider(new NodeTrackersContentProvider());
		// The filter gets a null document here; setSelectedNode supplies the real one.
		filter = new VariablesTrackersNodeFilter(TreeSheetsConst.TreeType.TRACKERS_TREE); // Common filter
		filter.setTreeDocument(treeDocument);
		treeViewer.addFilter(filter);
		treeViewer.setLabelProvider(new NodeTrackersLabelProvider(this));
		final NodeTrackersCellModifier cellModifier = new NodeTrackersCellModifier();
		treeViewer.setCellModifier(cellModifier);
		// The same editor is passed as both left and right, so the extra focus listener in
		// skipCellIfAddRemove is not added.
		skipCellIfAddRemove (formulaCellEditor, formulaCellEditor, treeViewer, cellModifier);

		treeViewer.addSelectionChangedListener(new ISelectionChangedListener()
		{
			@Override
			public void selectionChanged(SelectionChangedEvent event)
			{
				final Tree tree = treeViewer.getTree();
				// Only the first selected row decides. Edit needs a Tracker or TrackerModification
				// on a node that is neither root nor in an external subtree. Remove needs a
				// modification whose parent row is the DEFINED group.
				final int n = tree.getSelectionCount();
				itemEdit.setEnabled((n > 0) && !SemanticUtil.isRoot(selectedNode) && !SemanticUtil.isInExternalSubtree(selectedNode)
						&& ((tree.getSelection()[0].getData() instanceof Tracker) || (tree.getSelection()[0].getData() instanceof TrackerModification)));

				// only allow deletion of tracker modifications in the defined
				// grouping.
				itemRemove.setEnabled((n > 0) && !SemanticUtil.isInExternalSubtree(selectedNode)
						&& (tree.getSelection()[0].getData() instanceof TrackerModification)
						&& (tree.getSelection()[0].getParentItem().getData() == NodeTrackersConstants.TrackersGroup.DEFINED));
			}

		});

		// Create a sorter that orders nodes by depth (deepest first) and trackers and modifications by name
		treeViewer.setSorter(new ViewerSorter()
		{
			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public int compare(Viewer viewer, Object e1, Object e2)
			{
				// If either element is a node, both are cast to TreeNode, and the negated depth
				// comparison puts deeper nodes first; for example, depths 3 and 1 compare
				// positive, which negates to negative, so the depth-3 node sorts above.
				if (e1 instanceof TreeNode || e2 instanceof TreeNode)
					return -NodeVariablesEditor.getDepth((TreeNode) e1).compareTo(NodeVariablesEditor.getDepth((TreeNode) e2));
				if (e1 instanceof TrackerModification || e2 instanceof TrackerModification)
				{
					// Trackers and modifications are compared by name ignoring case, so mixed rows
					// interleave alphabetically; for example, modification "b" sorts after tracker
					// "A".
					if (e1 instanceof Tracker)
						return ((Tracker) e1).getNameID().compareToIgnoreCase(((TrackerModification) e2).getTracker());
					if (e2 instanceof Tracker)
						return ((TrackerModification) e1).getTracker().compareToIgnoreCase(((Tracker) e2).getNameID());
					if (e1 instanceof TrackerModification && e2 instanceof TrackerModification)
						return ((TrackerModification) e1).getTracker().compareToIgnoreCase(((TrackerModification) e2).getTracker());
					return super.compare(viewer, e1, e2);
				}
				if (e1 instanceof Tracker && e2 instanceof Tracker)
				{
					// Two plain trackers are ordered by StringUtil's name ID comparator.
					return StringUtil.getComparatorByNameID(false).compare((Tracker) e1, (Tracker) e2);
				}
				return super.compare(viewer, e1, e2);
			}
		});

		menuManager = new NodeElementMenuManager.NodeTrackersMenuManager(treeViewer);
		// The tooltip names the context-menu gesture of the running platform.
		if (Platform.getOS().equals(Platform.OS_MACOSX))
		{
			treeViewer.getControl().setToolTipText("Control-click for copy and paste.");
		}
		else
		{
			treeViewer.getControl().setToolTipText("Right-click for copy and paste.");
		}

		// The menu manager was bound to the viewer above; setSelectedNode later gives it the
		// current node.
		treeViewer.getControl().setMenu(menuManager.createContextMenu(treeViewer.getControl()));

		// Double-click takes the same path as the Edit item and works on the current single
		// selection.
		treeViewer.addDoubleClickListener(new IDoubleClickListener()
		{
			@Override
			public void doubleClick(DoubleClickEvent event)
			{
				openDefinitionDialog();
			}
		});
	}

	/**
	 * A focus gain on the formula text control resets the modifier's traverse flag to false, and
	 * Tab handling may set it to true. This pairs the two so that each new edit starts with the
	 * modifier enabled.
	 */
	public void skipCellIfAddRemove (final FormulaCellEditor formulaLeft, FormulaCellEditor formulaRight, TreeViewer treeViewer, CustomCellModifier customCellModifier)
	{
		final FocusListener leftFocusListener = new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
			}

			@Override
			public void focusGained(FocusEvent e) {
				customCellModifier.setDisabledDuringTraverse (false);

			}};
			formulaLeft.getTextControl().addFocusListener(leftFocusListener);
			final TraverseListener leftTraverseFocusListener = new TraverseListener() {

				@Override
				public void keyTraversed(TraverseEvent e) {
					checkLeftTraverse (formulaLeft, customCellModifier, e);
				}};
				formulaLeft.getTextControl().addTraverseListener(leftTraverseFocusListener);
				if (formulaRight != formulaLeft)
				{
					final FocusListener rightFocusListener = new FocusListener() {

						@Override
						public void focusLost(FocusEvent e) {
						}

						@Override
						public void focusGained(FocusEvent e) {
							customCellModifier.setDisabledDuringTraverse (false);

						}};
						formulaRight.getTextControl().addFocusListener(rightFocusListener);
				}
	}

	/**
	 * TAB_NEXT with no focus cell is simply allowed. With a focus cell, an empty value or any
	 * exception while reading the value sets the traverse flag and lets the traversal proceed; a
	 * non-empty value leaves e.doit as it was.
	 */
	protected void checkLeftTraverse(FormulaCellEditor formulaLeft,
			CustomCellModifier customCellModifier, TraverseEvent e) {
		ColumnViewerEditor viewerEd = treeViewer.getColumnViewerEditor();

		if (e.detail == SWT.TRAVERSE_TAB_NEXT &&
				viewerEd.getFocusCell() == null)
		{
			e.doit = true;
		}

		if (e.detail == SWT.TRAVERSE_TAB_NEXT &&
				viewerEd.getFocusCell() != null)
			try {
				String edValue = formulaLeft.getValue().toString();
				if (edValue.isEmpty())
				{
					customCellModifier.setDisabledDuringTraverse (true);
					e.doit = true;
				}
			} catch (Exception e2) {
				customCellModifier.setDisabledDuringTraverse (true);
				e.doit = true;
			}
	}

	/**
	 * Returns the node last given to setSelectedNode, or null before the first call.
	 */
	public TreeNode getSelectedNode()
	{
		return selectedNode;
	}

}
