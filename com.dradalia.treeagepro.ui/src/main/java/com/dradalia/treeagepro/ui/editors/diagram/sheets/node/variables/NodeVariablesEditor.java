/*
 * Shows a panel for viewing and editing the variables of the selected decision-tree node. It has a
 * toolbar, a quick-filter box and a four-column tree. setSelectedNode binds the viewer, menu
 * manager, filter, cell editors and label preferences to a node edit part and its document. The
 * toolbar, context menu and double-click all lead into dialogs or transactional commands, and
 * refresh re-expands the tree afterwards. Two static fields link a master editor, which has a
 * section, with a clone editor on the same document, so refreshing the master also refreshes the
 * clone.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.node.variables;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.preferences.NumericFormatPrefs;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.ui.commands.ITreeElementsCopyPasteHandler;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.DialogApplicationUtilities;
import com.dradalia.treeagepro.ui.dialogs.variables.AddChangeVariableDialog;
import com.dradalia.treeagepro.ui.dialogs.variables.DefineVariableDialog;
import com.dradalia.treeagepro.ui.dialogs.variables.FormulaEditor;
import com.dradalia.treeagepro.ui.editors.diagram.commands.PasteParseablesCommand;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.parsers.contentassist.ParseableContentAssistProcessor;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.CustomCellModifier;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.filters.VariablesTrackersNodeFilter;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.node.NodeElementMenuManager;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.TreeSheetsConst;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.TreeElementsEditor;
import com.dradalia.treeagepro.ui.editors.diagram.widgets.FormulaCellEditor;
import com.dradalia.treeagepro.ui.editors.util.HighlightManager;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.Collections;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.edit.ui.provider.PropertyDescriptor;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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

/**
 * Composite that hosts the toolbar and variables tree, and serves copy/paste requests through
 * ITreeElementsCopyPasteHandler.
 */
public class NodeVariablesEditor extends Composite implements ITreeElementsCopyPasteHandler {

	private static final int COLUMN_WIDTH_VARIABLE_DEFINITION = 150;

	private static final int COLUMN_WIDTH_VARIABLE_NAME = 150;

	private static final int COLUMN_WIDTH_VARIABLE_DEFINITION_COMMENT = 200;

	private static final int COLUMN_WIDTH_DEBUG = 75;

	/**
	 * Column properties handed to the viewer; their order matches the created columns and the
	 * editors array: name, value/formula, comment, debug flag.
	 */
	private static final String[] COLUMN_NAMES = { "name", "value", "comment", "debug", };

	private TreeViewer treeViewer = null;
	/**
	 * One cell editor per entry of COLUMN_NAMES, indexed the same way; setSelectedNode relies on
	 * index 1 being the FormulaCellEditor.
	 */
	private CellEditor editors[];

	private ToolBar toolBar;

	private ToolItem itemEdit;
	private ToolItem itemAdd;
	private ToolItem itemRemove;

	private ToolItem itemCut;
	private ToolItem itemCopy;
	private ToolItem itemPaste;
	
	protected ToolItem itemHighlightState;
	private VariablesTrackersNodeFilter filter;

	private Tree tree;
	private TreeNode selectedNode;
	private NodeElementMenuManager<?> menuManager;

	/**
	 * Lazily built by getLocalizedNumValue from the document's active preferences set; once set it
	 * is not rebuilt there.
	 */
	private TreePreferencesCache prefs;
	/**
	 * Cached by getTreePreferences on first call and not recomputed when the selected document
	 * changes.
	 */
	private TreePreferences treePrefs;

	private TreeDocument treeDocument;
	private TreeNodeEditPart selectedNodeEP;

	/**
	 * Static, so shared by every instance: the last editor bound with a section becomes master,
	 * and a later section-less editor on the same document becomes its clone.
	 */
	private static NodeVariablesEditor editorMaster = null;
	private static NodeVariablesEditor editorClone = null;
	/**
	 * Gates adding, the edit button, double-click editing and the formula button callback.
	 */
	private boolean changeEnabled = true;
	
	
	
	/**
	 * Constructor.
	 * 
	 * @param parent
	 *            the parent composite
	 */
	public NodeVariablesEditor(Composite parent) {
		// Toolbar is created before the tree so it sits above it in the single-column grid layout;
		// createTreeViewer needs the tree from createTree.
		super(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		createToolBar();
		createTree();
		createTreeViewer();
	}

	public void refresh() {
		
		
		// Refresh can be triggered after the panel is closed; touching a disposed control would
		// throw.
		if (treeViewer.getControl().isDisposed())
			return;
		
		
		if(treeDocument!=null) {
			// A new preferences cache is built on every refresh so number formatting in labels
			// follows changes to the active preferences set.
			TreePreferencesSet preferenceSet = treeDocument.getActivePreferencesSet();
			TreePreferencesCache newPrefs = new TreePreferencesCache(preferenceSet);
			VariablesNodeLabelProvider nodeLabelProvider = (VariablesNodeLabelProvider)treeViewer.getLabelProvider();
			nodeLabelProvider.setPrefs(newPrefs);
		}
		
		
		treeViewer.refresh();
		// The tree's data is read as the node edit part given to setInput.
		if (treeViewer.getTree().getData() != null) {
			TreeNodeEditPart culprit = (TreeNodeEditPart) treeViewer.getTree()
					.getData();
			TreeNode node = culprit.getSemanticNode();
			if (node != null) {
				// A root node (no parent) gets its whole tree expanded; other nodes expand only
				// the first top-level item one level and the third one level or two.
				if (node.getParent() == null) {
					treeViewer.expandAll();
				} else {
					TreeItem generalItem = treeViewer.getTree().getItem(0);
					if (generalItem != null)
						treeViewer.expandToLevel(generalItem.getData(), 1);

					TreeItem definitionsItem = treeViewer.getTree().getItem(2);
					// Documents with more than 100 variables expand the third item only one level,
					// so e.g. 150 variables stay collapsed while 40 show their children.
					if (definitionsItem != null)
						if (node.getDocument().getVariables().size() > 100)
							treeViewer.expandToLevel(definitionsItem.getData(), 1);
						else
							treeViewer.expandToLevel(definitionsItem.getData(), 2);
				}
			}
		}

		
		
		// Only the master forwards refreshes; a disposed clone is dropped instead of refreshed.
		if (editorClone!=null && editorMaster==this) {
			if (editorClone.isDisposed()) 
				editorClone = null;
			else
				editorClone.refresh();
		}
		
		PasteParseablesCommand pasteCommand = menuManager.getPasteCommand();
		if (pasteCommand != null) {
			// The paste button follows whether the menu manager's current paste command can run
			// against the clipboard state.
			boolean enabled = pasteCommand.canExecute();
			itemPaste.setEnabled(enabled);
		}
	}

	/**
	 * Binds the editor to a node edit part; relatedSection decides whether this instance becomes
	 * the static master or a clone.
	 */
	public void setSelectedNode(TreeNodeEditPart nodeEP,
			VariablesNodeSection relatedSection) {
		this.selectedNodeEP = nodeEP;
		selectedNode = (selectedNodeEP == null) ? null : selectedNodeEP
				.getSemanticNode();
		treeViewer.setInput(selectedNodeEP);
		menuManager.setCurrentNode(selectedNode);
		// The document from the node is given to the filter here, before the external-subtree
		// check below may replace treeDocument.
		treeDocument = selectedNode.getDocument();
		filter.setTreeDocument(treeDocument);

		if (treeDocument != null) {
			TreePreferencesSet preferenceSet = treeDocument.getActivePreferencesSet();
			TreePreferencesCache newPrefs = new TreePreferencesCache(preferenceSet);
			VariablesNodeLabelProvider nodeLabelProvider = (VariablesNodeLabelProvider)treeViewer.getLabelProvider();
			nodeLabelProvider.setPrefs(newPrefs);
		}
		
		// Set up content assist
		FormulaCellEditor nameCellEditor = (FormulaCellEditor) editors[1];
		Button formulaEditorButton = nameCellEditor.getButton();

		boolean visible = selectedNode != null;

		formulaEditorButton.setVisible(visible);
		formulaEditorButton.setEnabled(visible);
		nameCellEditor.setNode(selectedNode);
		
		// A fresh processor per selection so completions come from the newly selected node's
		// scope.
		ParseableContentAssistProcessor tcp = new ParseableContentAssistProcessor(selectedNode);
		nameCellEditor.setProcessor(tcp);
	
		// For nodes inside an external subtree, the document is taken from the parent of the
		// external subtree root, i.e. the hosting tree, not the subtree's own document.
		if (SemanticUtil.isInExternalSubtree(selectedNode)) {
			TreeNode externalRoot = SemanticUtil.getExternalSubtreeRoot(selectedNode);
			TreeNode externalNode = externalRoot.getParent();
			treeDocument = externalNode.getDocument();
		} else {
			treeDocument = selectedNode.getDocument();
		}
				
		VariablesNodeCellModifier cm = (VariablesNodeCellModifier) treeViewer.getCellModifier();
		// The cell modifier needs the edit part to apply edits to the right node.
		cm.setNode(selectedNodeEP);
		
		// An editor with a section becomes the master; another editor on the same document mirrors its refreshes
		if (relatedSection != null) {
			// A section-bound editor becomes master and forgets any previous clone; a section-less
			// editor only becomes clone if the master shows the same document.
			editorMaster = this;
			editorClone = null;
		} else if (editorMaster!=null && treeDocument == editorMaster.treeDocument)
			editorClone = this;
	}

	/**
	 * Changing the filter text re-runs the filter through a full refresh, including the
	 * re-expansion and clone propagation.
	 */
	public void setFilterText(String text) {
		filter.setFilterText(text);
		refresh();
	}

	private void createToolBar() {
		Composite composite = DialogUtilities.createComposite(this, 2);
		composite.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false));
		this.toolBar = DialogUtilities.createToolBar(composite);

		// Quick search box sharing the toolbar's two-column composite; each text change re-filters
		// the tree.
		final Text filterUI = DialogApplicationUtilities.createQuickSearchBox(composite, false);
		filterUI.addModifyListener(ev -> {
			String filterText = filterUI.getText();
			// When the box holds exactly its prompt text, the prompt is stripped so it is not used
			// as a filter term.
			if (filterText.equals(Messages.dlg_VariablesTreeSection_typeFilterText)) {
				if (filterText.startsWith(Messages.dlg_VariablesTreeSection_typeFilterText))
					filterText = filterText.substring(Messages.dlg_VariablesTreeSection_typeFilterText.length());

				if (filterText.endsWith(Messages.dlg_VariablesTreeSection_typeFilterText))
					filterText = filterText.substring(0, filterText.length() - Messages.dlg_VariablesTreeSection_typeFilterText.length());

			}
			setFilterText(filterText);
		});

		itemAdd = DialogApplicationUtilities.createAddToolItem(toolBar, Messages.dlg_DialogUtilites_AddVariable);
		itemAdd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {addVariableDefinition(e);
			}
		});

		itemEdit = DialogApplicationUtilities.createEditToolItem(toolBar);
		itemEdit.setEnabled(false);
		itemEdit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openDefinitionDialog();
			}
		});

		itemRemove = DialogApplicationUtilities.createRemoveToolItem(toolBar, Messages.dlg_DialogUtilites_DeleteDefinition);
		itemRemove.setEnabled(false);
		itemRemove.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				deleteDefinitions();
				treeViewer.refresh();
			}
		});

		// Cut runs in the selected node document's editing domain, then refreshes so the removed
		// entries and paste state update.
		itemCut = DialogApplicationUtilities.createCutToolItem(toolBar, "Cut selected definition");
		itemCut.setEnabled(false);
		itemCut.addSelectionListener((SimpleSelectionListener) () -> {
			menuManager.createCutAction(treeViewer.getStructuredSelection(), LicenseModeUtil.getEditingDomain(getSelectedNode().getDocument())).run();
			refresh();
		});

		itemCopy = DialogApplicationUtilities.createCopyToolItem(toolBar, "Copy selected definition");
		itemCopy.setEnabled(false);
		itemCopy.addSelectionListener((SimpleSelectionListener) () -> fireCopy());

		itemPaste = DialogApplicationUtilities.createPasteToolItem(toolBar, "Paste variable definition");
		itemPaste.addSelectionListener((SimpleSelectionListener) () -> firePaste());

		// At construction time treeDocument is still null; if no preferences come back,
		// highlighting is treated as off and the toggle starts unselected.
		TreePreferences prefs = getTreePreferences();
		boolean isHighlightOff = true;
		if (prefs != null)
			isHighlightOff = getTreePreferences().getVolatileBoolean("highlightOff");
	
		itemHighlightState = DialogApplicationUtilities.createHighlightStateToolItem(toolBar);
		itemHighlightState.setSelection(!isHighlightOff);
		itemHighlightState.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Turning the toggle off also clears any existing tree-element highlight; the
				// choice is stored as a volatile preference, not persisted.
				if (!itemHighlightState.getSelection()) {
					HighlightManager.getHighlightManager().clearHighlight(HighlightManager.HighlightGroup.TreeElements);
					getTreePreferences().setVolatileBoolean("highlightOff", true);
				}
				else {
					getTreePreferences().setVolatileBoolean("highlightOff", false);
				}
			}
		});

	}

	/**
	 * Opens the add-variable dialog for the current document and node; the event is not used.
	 */
	protected void addVariableDefinition(SelectionEvent e) {
		AddChangeVariableDialog dlg = new AddChangeVariableDialog(treeDocument, selectedNode, false);
		dlg.open();
	}

	/**
	 * Expands the second top-level item two levels so its children have tree items, then selects
	 * and edits the item whose data equals var.
	 */
	protected void openDefinitionDialog(Variable var) {
		TreeItem definitionsItem = treeViewer.getTree().getItem(1);
		if (definitionsItem != null) {
			Object data = definitionsItem.getData();
			treeViewer.expandToLevel(data, 2);
		}

		// Expansion still happens for null; only the selection and dialog are skipped.
		if (var == null)
			return;
		// Only direct children of the second top-level item are searched; the first match is
		// edited and the loop stops.
		for (TreeItem item : treeViewer.getTree().getItems()[1].getItems()) {
			if (var.equals(item.getData())) {
				treeViewer.getTree().setSelection(item);
				treeViewer.reveal(item);
				openDefinitionDialog();
				break;
			}
		}
	}

	private void createTree() {
		tree = DialogUtilities.createTree(this);

		// Column order must match COLUMN_NAMES and the editors array, since the viewer maps cell
		// editors by column index.
		TreeColumn column1 = new TreeColumn(tree, SWT.NONE);
		column1.setText(Messages.dlg_VariablesTrackersNodeSection_name);
		column1.setWidth(COLUMN_WIDTH_VARIABLE_NAME);

		TreeColumn column2 = new TreeColumn(tree, SWT.NONE);
		column2.setText(Messages.dlg_VariablesTrackersNodeSection_definition);
		column2.setWidth(COLUMN_WIDTH_VARIABLE_DEFINITION);

		TreeColumn column3 = new TreeColumn(tree, SWT.NONE);
		column3.setText(Messages.dlg_VariablesTrackersNodeSection_definition_comment);
		column3.setWidth(COLUMN_WIDTH_VARIABLE_DEFINITION_COMMENT);

		TreeColumn column4 = new TreeColumn(tree, SWT.NONE);
		column4.setText("Debug");
		column4.setWidth(COLUMN_WIDTH_DEBUG);

	}

	/**
	 * Removes the selected variable definitions from the selected node inside one undoable
	 * transactional command run through the operation history.
	 */
	private void deleteDefinitions() {
		AbstractTransactionalCommand cmd = new AbstractTransactionalCommand(TransactionUtil.getEditingDomain(treeDocument),
				Messages.dlg_VariablesNodeSection_modifyPayoff, Collections.EMPTY_LIST) {
			@Override
			protected CommandResult doExecuteWithResult(IProgressMonitor monitor,
					IAdaptable info) {
				// delete definitions
				TreeItem[] selectedDefinitions = treeViewer.getTree().getSelection();
				for (TreeItem item : selectedDefinitions) {
					Object data = item.getData();
					// Items that are not definitions (group headers, nodes, variables) in a mixed
					// selection are skipped.
					if (data instanceof VariableDefinition){
						SemanticUtil.removeVariableDefinition(selectedNode, ((VariableDefinition)data).getVariable());
					}
				}
				return CommandResult.newOKCommandResult();
			}
		};
		IStatus status;
		try {
			status = OperationHistoryFactory.getOperationHistory().execute(cmd, null, null);
		} catch (ExecutionException e1) {
			status = new Status(Status.ERROR, "com.dradalia.treeagepro.ui", Messages.dlg_VariablesNodeSection_modifyPayoff, e1);
		}
		if (!status.isOK())
			MessageDialog.openError(getShell(), Messages.dlg_VariablesNodeSection_modifyPayoff, Messages.dlg_VariablesNodeSection_modifyPayoff);
	}

	/**
	 * Opens the define-variable dialog for each editable selected item in turn; items with no
	 * parent or holding a String or TreeNode are skipped.
	 */
	public void openDefinitionDialog() {
		if (treeViewer.getTree().getSelection().length <= 0)
			return;

	    for (TreeItem selectedItem : treeViewer.getTree().getSelection()) {
	        Object data = selectedItem.getData();
	        if (data instanceof String || data instanceof TreeNode || selectedItem.getParentItem() == null)
	            continue;
	        
	        Object parentData = selectedItem.getParentItem().getData();
	        // A definition row is resolved to its Variable by name in the document; other rows are
	        // already Variable objects.
	        Variable variable = (data instanceof VariableDefinition) ? treeDocument.findVariable(((VariableDefinition) data).getVariable()) : (Variable) data;
	        // The dialog edits the variable on the node of the parent row when that row is a node,
	        // otherwise on the selected node.
	        TreeNode currentNode = (parentData instanceof TreeNode) ? (TreeNode) parentData : selectedNode;
	        DefineVariableDialog dlg = new DefineVariableDialog(currentNode, variable);
	        // Cancelling any dialog stops the remaining selected items from being edited.
	        if (dlg.open() != Window.OK)
	            break;
	    }
		
		// Refresh runs even when nothing was changed or all dialogs were cancelled.
		treeViewer.refresh();
	}

	private void createTreeViewer() {
		treeViewer = new TreeViewer(tree);
		TreeElementsEditor.initFocusCellManager(treeViewer);

		treeViewer.setColumnProperties(COLUMN_NAMES);
		// Hash lookup lets the viewer find items for model elements quickly, at the cost of
		// requiring consistent equals/hashCode on those elements.
		treeViewer.setUseHashlookup(true);

		// Create cell editors
		editors = new CellEditor[COLUMN_NAMES.length];
		editors[0] = new TextCellEditor(tree);
		// Formula editor for the second column, opened in the variable-definition context.
		FormulaCellEditor nameCellEditor = new FormulaCellEditor(tree, FormulaEditor.FormulaEditorContext.VARIABLE_DEFINITION) {
			@Override
			protected void valueChanged(boolean oldValidState, boolean newValidState) {
				super.valueChanged(oldValidState, newValidState);
				String valueOnKeyUp = (String) getValue();
				// a typed tab cancels the edit
				if(valueOnKeyUp.contains("\t")) 
					fireCancelEditor();
			}
		};
		// The formula button opens the definition dialog for the current selection, only when
		// changes are allowed.
		nameCellEditor.setButtonCallback(() -> {
			if (isChangeEnabled())
				openDefinitionDialog();
		});

		editors[1] = nameCellEditor;
		// selectedNode is still null here; setSelectedNode replaces this processor with one for
		// the real node.
		ParseableContentAssistProcessor tcp = new ParseableContentAssistProcessor(selectedNode);
		nameCellEditor.setProcessor(tcp);
		
		EDataType eAttributeType = TreePackage.eINSTANCE.getVariableDefinition_Comment().getEAttributeType();
		// Comment cell editor typed by the VariableDefinition comment attribute, so input is
		// converted through that EMF data type.
		editors[2] = new PropertyDescriptor.EDataTypeCellEditor(eAttributeType, tree);
	
		editors[3] = new CheckboxCellEditor() {
			@Override
			protected void doSetValue(Object value) {
				// Values that are not Boolean are ignored, leaving the checkbox state unchanged
				// for rows without a debug flag.
				if(!(value instanceof Boolean)) return;
				super.doSetValue(value);
			}
		};

		treeViewer.setCellEditors(editors);
		treeViewer.setContentProvider(new VariablesNodeContentProvider());
		// The filter is created with a null document and gets the real one from setSelectedNode.
		filter = new VariablesTrackersNodeFilter(TreeSheetsConst.TreeType.VARIABLES_TREE);
		filter.setTreeDocument(treeDocument);
		treeViewer.addFilter(filter);
		treeViewer.setLabelProvider(new VariablesNodeLabelProvider(this));
		VariablesNodeCellModifier cm = new VariablesNodeCellModifier();
		treeViewer.setCellModifier(cm);
		
		// Passes the same editor twice, so only one focus listener is installed.
		skipCellIfAddRemove(nameCellEditor, nameCellEditor, treeViewer,cm);
		
		treeViewer.addSelectionChangedListener(evt -> {
			ITreeSelection selection = treeViewer.getStructuredSelection();
			Tree tree = treeViewer.getTree();
			int count = tree.getSelectionCount();
			onTreeViewerSelectionChange();
			itemAdd.setEnabled(isChangeEnabled());
			// Edit needs the first selected row to be a Variable or VariableDefinition; remove
			// needs a definition whose parent row is the DEFINED group.
			itemEdit.setEnabled((count > 0)
					&& ((tree.getSelection()[0].getData() instanceof Variable) || (tree
							.getSelection()[0].getData() instanceof VariableDefinition)) && isChangeEnabled());
			itemRemove.setEnabled((count > 0)
					&& (tree.getSelection()[0].getData() instanceof VariableDefinition)
					&& (tree.getSelection()[0].getParentItem().getData() == NodeVariablesConstants.VariablesGroup.DEFINED) && isChangeEnabled());
			
			// Cut and copy follow the menu manager's selection check, independent of
			// changeEnabled.
			itemCut.setEnabled(NodeElementMenuManager.isSelectionValid(selection));
			itemCopy.setEnabled(NodeElementMenuManager.isSelectionValid(selection));
		});

		treeViewer.setSorter(new ViewerSorter() {
			public int compare(Viewer viewer, Object e1, Object e2) {
				// Node rows sort deeper first: depths 3 and 1 give compareTo 1, negated to -1, so
				// the depth-3 node comes before the depth-1 node.
				if (e1 instanceof TreeNode || e2 instanceof TreeNode) {
					return -getDepth((TreeNode) e1).compareTo(getDepth((TreeNode) e2));
				} else if ((e1 instanceof VariableDefinition) || (e2 instanceof VariableDefinition)) {				
					// Variables and definitions are compared by name, ignoring case, whichever of
					// the two each side is.
					if (e1 instanceof Variable)
						return ((Variable) e1).getNameID().compareToIgnoreCase(((VariableDefinition) e2).getVariable());
					else if (e2 instanceof Variable)
						return ((VariableDefinition) e1).getVariable().compareToIgnoreCase(((Variable) e2).getNameID());
					else if ((e1 instanceof VariableDefinition) && (e2 instanceof VariableDefinition))
						return ((VariableDefinition) e1).getVariable().compareToIgnoreCase(((VariableDefinition) e2).getVariable());
				} else if (e1 instanceof Variable && e2 instanceof Variable) {
					// Two variables use the shared name-ID comparator; any other mix falls back to
					// the default label-based order.
					return StringUtil.getComparatorByNameID(false).compare(
							(Variable) e1, (Variable) e2);
				}
				return super.compare(viewer, e1, e2);
			}
		});

		/*
		 * Enable menu manager
		 */
		menuManager = new NodeElementMenuManager.NodeVariablesMenuManager(treeViewer);
		treeViewer.getControl().setToolTipText("Right-click for copy and paste.");
		treeViewer.getControl().setMenu(
				menuManager.createContextMenu(treeViewer.getControl()));

		// Double-click edits the selection only when changes are allowed.
		treeViewer.addDoubleClickListener(e -> {
			if(isChangeEnabled()) openDefinitionDialog(); });
		
	}

    
	
    /**
     * Counts parent links up to the root: a root returns 0 and its direct child returns 1.
     */
    public static Integer getDepth(TreeNode tn) {
		int depth = 0;
		TreeNode node = tn;
		while ((node = node.getParent()) != null) {
			depth++;
		}
		return depth;
	}

	/**
	 * Adds focus listeners that clear the modifier's traverse-disable flag whenever an editor's
	 * text gains focus; the second editor gets its own listener only if it is a different
	 * instance.
	 */
	public void skipCellIfAddRemove(final FormulaCellEditor nameCellEditor
			,final FormulaCellEditor nameCellEditor1, final TreeViewer treeViewer
			,final CustomCellModifier cm) { 
		
		FocusListener focusListener = new FocusListener(){
			@Override
			public void focusGained(final FocusEvent e){
				
				cm.setDisabledDuringTraverse(false);
			}

			public void focusLost(final FocusEvent e){ }
		};
		
		nameCellEditor.getTextControl().addFocusListener(focusListener);

		if(nameCellEditor1!=nameCellEditor) {

			FocusListener focusListener1 = new FocusListener(){
				@Override
				public void focusGained(final FocusEvent e){
					
					cm.setDisabledDuringTraverse(false);
				}

				public void focusLost(final FocusEvent e){ }
			};
			
			nameCellEditor1.getTextControl().addFocusListener(focusListener1);
		}
	}


	/**
	 * Formats a stored number for display using the document's numeric preferences, building the
	 * preferences cache on first use.
	 */
	protected String getLocalizedNumValue(String nonLocalizedTextValue){
		if (prefs == null && treeDocument!=null) {
			TreePreferencesSet preferenceSet = treeDocument
					.getActivePreferencesSet();
			prefs = new TreePreferencesCache(preferenceSet);
		}
		// Without a document, and so without preferences, the text is returned unchanged.
		if(prefs==null) 
			return nonLocalizedTextValue;
		String name = nonLocalizedTextValue;
		try {
			// Text that parses as a US-format double, e.g. "0.25", is decorated per the numeric
			// format preferences.
			Double value = prefs.getNumericFormattingHelper().parseDoubleUS(nonLocalizedTextValue);
			name = prefs.getNumericFormattingHelper().decorateVar(new NumericFormatPrefs(prefs), value);
		} catch (Exception ex) {
			// Text that does not parse as a number, such as a formula like "a*2", is formatted as
			// a parseable expression instead.
			name = prefs.getNumericFormattingHelper().formatParseableStringUS(nonLocalizedTextValue);
		}
		return name;
	}


	public TreeNode getSelectedNode() {
		return selectedNode;
	}

	/**
	 * Highlights the variable of the first selected row when the highlight toggle is on; nothing
	 * happens for an empty selection.
	 */
	protected void onTreeViewerSelectionChange() {
		TreeItem[] items = treeViewer.getTree().getSelection();
		if (!itemHighlightState.getSelection())
			return;
		
		if (items.length == 0)
			return;
		Object data;
		if ((data=items[0].getData()) instanceof VariableDefinition) {
			VariableDefinition vd = (VariableDefinition) data;
			// Definition rows are resolved to their Variable by name through the selected node's
			// document before highlighting.
			HighlightManager.getHighlightManager().highlight(selectedNode.getDocument().findVariable(vd.getVariable()));
		}
		else if(items[0].getData() instanceof Variable){
			HighlightManager.getHighlightManager().highlight((Variable)items[0].getData());
		}
			
	}

	/**
	 * Fetches the registry's preferences for treeDocument on first non-null result and caches
	 * them.
	 */
	public TreePreferences getTreePreferences() {
		if (treePrefs == null)
			treePrefs = TreePreferencesRegistry.getTreePreferences(this.treeDocument);
		return treePrefs;
	}
	
	
	
	/**
	 * Read by the toolbar enabling logic, the formula button and double-click.
	 */
	public boolean isChangeEnabled() {
		return changeEnabled;
	}

	public void setChangeEnabled(boolean enabled) {
		this.changeEnabled = enabled;
	}

	
	/**
	 * Reports the toolbar state, so it reflects the last selection-change evaluation.
	 */
	@Override
	public boolean isCopyButtonEnabled() {
		return itemCopy.getEnabled();
	}

	@Override
	public boolean isPasteButtonEnabled() {
		return itemPaste.getEnabled();
	}
	
	@Override
	public void fireCopy() {
		menuManager.createCopyAction(treeViewer.getStructuredSelection(), LicenseModeUtil.getEditingDomain(getSelectedNode().getDocument())).run();
		refresh();
	}

	@Override
	public void firePaste() {
		menuManager.createPasteAction(LicenseModeUtil.getEditingDomain(getSelectedNode().getDocument())).run();
	}

}
