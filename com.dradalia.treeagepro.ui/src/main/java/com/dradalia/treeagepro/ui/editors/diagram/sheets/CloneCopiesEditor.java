/*
 * Lists the clone copies of the master chosen in the owning ClonesComposite, above a toolbar of
 * attach, detach and jump actions. Each refresh asks the masters editor for its selected master
 * and rebuilds a map from each attached copy's semantic node to its edit part. The map's keys
 * become the table rows, sorted by the number in their name ID. The toolbar actions are created on
 * the first setInput, from the active tree diagram editor. The detach action sees the table
 * selection through a provider that swaps each row's node for its mapped edit part, so the map
 * must match the rows.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.SelectCloneMasterDialog;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.actions.AttachCloneAction;
import com.dradalia.treeagepro.ui.editors.diagram.actions.DetachCloneAction;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.util.ClonesGraph;
import com.dradalia.treeagepro.ui.editors.diagram.util.CommandUtil;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.properties.util.PropertiesUtil;
import com.dradalia.treeagepro.ui.util.TransformSelectionProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.gmf.runtime.common.ui.services.properties.descriptors.ICompositeSourcePropertyDescriptor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchPart;

public final class CloneCopiesEditor extends Composite {

    /**
     * Created on the first setInput; a double-click on the table runs it.
     */
    private IAction jumpAction;
    private AttachCloneCopyAction attachAction;
    private TreeDiagramEditor contributor;
    private ToolBarManager toolbar;
    private TableViewer tableViewer;
    private Table table;
    private IWorkbenchPart workbenchPart;

    /**
     * Fetched lazily from the diagram's document edit part, which needs contributor, so it is only
     * available after setInput.
     */
    private ClonesGraph clonesGraph;
    private TreeNodeEditPart masterRoot;

    /**
     * Replaced on every setCloneMaster. Its keys are the table input, and its values feed the
     * detach action's selection.
     */
    private HashMap<TreeNode, TreeNodeEditPart> clonesMap;
    private final ClonesComposite clonesComposite;

    /**
     * The copy to select on the next refresh, set through setTreeNode.
     */
    TreeNode treeNode;

    /**
     * Attach action with this toolbar's label and icons; init() runs after they are set.
     */
    private class AttachCloneCopyAction extends AttachCloneAction {

        public AttachCloneCopyAction(IWorkbenchPart part) {
            super(part);
            setText(Messages.cmd_CloneCopiesEditor_attachClone);
            setImageDescriptor(Activator.getImageDescriptor("icons/full/elcl16/add.png"));
            setDisabledImageDescriptor(Activator.getImageDescriptor("icons/full/dlcl16/add.png"));
            init();
        }

        /** Preselects the current clone master root in the dialog. */
        @Override
        protected void selectElement(SelectCloneMasterDialog dialog, List<TreeNodeEditPart> masterNodes) {
            dialog.setInitialElementSelections(Collections.singletonList(CloneCopiesEditor.this.masterRoot));
        }
    }

    /**
     * Detach action driven by the table's selection rather than the workbench selection. It
     * listens to the given provider, reads its selection, and stops listening on dispose.
     */
    private static final class DetachCloneCopyAction extends DetachCloneAction {
        private final ISelectionProvider selectionProvider;

        @Override
        protected void doRun(IProgressMonitor progressMonitor) {
            super.doRun(progressMonitor);
        }

        public DetachCloneCopyAction(IWorkbenchPart part, ISelectionProvider selectionProvider) {
            super(part);
            setText(Messages.cmd_CloneCopiesEditor_detachCloneCopy);
            setImageDescriptor(Activator.getImageDescriptor("icons/full/elcl16/remove.png"));
            setDisabledImageDescriptor(Activator.getImageDescriptor("icons/full/dlcl16/remove.png"));
            this.selectionProvider = selectionProvider;
            // Registered here and removed in dispose, so enablement follows the table's selection
            // changes.
            selectionProvider.addSelectionChangedListener(this);
            init();
        }

        @Override
        public void dispose() {
            super.dispose();
            selectionProvider.removeSelectionChangedListener(this);
        }

        @Override
        protected boolean isSelectionListener() {
            // false so the action does not track the workbench selection; the provider registered
            // in the constructor takes its place.
            return false;
        }

        @Override
        protected ISelection getSelection() {
            return selectionProvider.getSelection();
        }

        @Override
        @SuppressWarnings({"rawtypes", "unchecked"})
        protected List createOperationSet() {
            // we first split the selection in list of TreeNodeEditParts
            List list = new ArrayList<>();
            CommandUtil.split(getSelection(), list, null);
            // With no edit parts in the selection there is nothing to detach.
            if (list.isEmpty()) {
                return Collections.emptyList();
            }

            List<TreeNodeEditPart> selectedTreeNodeEditPartList = list;

            // we then take the targetEditParts for all TreeNodeEditParts targeted by the selection
            List allTargetEditParts = new ArrayList<>();
            // The targets of every selected copy are merged into one list, so several rows are
            // handled together.
            for (TreeNodeEditPart part : selectedTreeNodeEditPartList) {
                allTargetEditParts.addAll(getTargetEditParts(part));
            }
            return allTargetEditParts;
        }
    }

    /**
     * The toolbar is created before the table, so it sits above the table in the grid. The actions
     * themselves are added later by setInput.
     */
    public CloneCopiesEditor(Composite parent, ClonesComposite composite) {
        super(parent, SWT.NONE);
        clonesComposite = composite;
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        setLayout(gridLayout);
        setLayoutData(new GridData(GridData.FILL_BOTH));
        createLocalToolbar(this);
        createClonesTable(this);
    }

    public void setCloneMaster(TreeNode node) {
        // Cleared first so that an early return leaves no stale master. The first toolbar item,
        // the attach action, is then updated to recompute its enablement.
        masterRoot = null;
        if (toolbar.getItems().length > 0) {
            toolbar.getItems()[0].update();
        }
        clonesMap = new HashMap<>();
        // A null master or a missing clones graph shows an empty table, with clonesMap empty so
        // the detach action sees nothing.
        if (node == null || getClonesGraph() == null) {
            Set<TreeNodeEditPart> empty = Collections.emptySet();
            tableViewer.setInput(empty);
            return;
        }
        // masterRoot is the root the graph reports for node; the attach dialog preselects it.
        masterRoot = getClonesGraph().getCloneMasterRoot(node);
        Collection<TreeNodeEditPart> cloneRoots = getClonesGraph().getCloneRoots(masterRoot);
        for (TreeNodeEditPart copy : cloneRoots) {
            // Only copies with an attach index above zero are listed: a copy at index 0 is
            // skipped, and one at index 2 is kept.
            if (copy.getSemanticNode().getAttachToCloneMaster() > 0) {
                clonesMap.put(copy.getSemanticNode(), copy);
            }
        }
        // The table input is the key set view, so the rows are the copies' semantic nodes, not
        // their edit parts.
        Set<TreeNode> clonesCopies = clonesMap.keySet();

        tableViewer.setInput(clonesCopies);
    }

    public ClonesGraph getClonesGraph() {
        // Resolved on first need and cached afterwards.
        if (clonesGraph == null) {
            clonesGraph = ((TreeDocumentEditPart) contributor.getDiagramEditPart()).getTreeDocumentEditPart().getClonesGraph();
        }
        if (clonesGraph != null) {
            clonesGraph.getCloneRoots(masterRoot);
        }
        return clonesGraph;
    }

    private void createLocalToolbar(Composite parent) {
        toolbar = new ToolBarManager();
        toolbar.createControl(parent);
        // The toolbar keeps its natural size, aligned left above the table.
        toolbar.getControl().setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
    }

    public void setInput(IWorkbenchPart part, TreeDocument document) {
        // Only the first call binds the part and the active editor and creates the actions; later
        // calls just refresh.
        if (workbenchPart == null) {
			workbenchPart = part;
			contributor = EditorsUtil.getActiveTreeDiagramEditor();
			makeContributions();
		}
        refresh();
    }

    public TableItem[] getSelection() {
        return table.getSelection();
    }

    private void createClonesTable(Composite parent) {
        table = DialogUtilities.createTable(parent);

        tableViewer = new TableViewer(table);
        tableViewer.setContentProvider(new CustomContentProvider() {

            @SuppressWarnings("rawtypes")
            @Override
            public Object[] getElements(Object inputElement) {
                // The input is always a Set, either the empty set or clonesMap's key set.
                return ((Set) inputElement).toArray();
            }
        });

        createTableColumns(tableViewer, new EAttribute[] {TreePackage.Literals.TREE_NODE__ATTACH_TO_CLONE_MASTER,
                TreePackage.Literals.TREE_ELEMENT__NAME_ID, TreePackage.Literals.TREE_ELEMENT__LABEL},
                new String[] {Messages.cmd_ClonesSection_Index, Messages.cmd_ClonesSection_nodeId, Messages.cmd_ClonesSection_NodeLabel},
                new int[] {40, 70, 100});

        tableViewer.setComparator(new ViewerComparator() {

            @Override
            public int compare(Viewer viewer, Object o1, Object o2) {
                // Rows sort by the integer after the first four characters of the name ID, so IDs
                // ending in 9 and 10 compare as 9 < 10 instead of as text. Any failure, such as a
                // null, short or non-numeric ID, makes the pair compare equal.
                try {
                    String index1 = ((TreeNode) o1).getNameID().substring(4); // Skip the four-character prefix of the name.
                    String index2 = ((TreeNode) o2).getNameID().substring(4); // Skip the four-character prefix of the name.
                    return Integer.valueOf(index1).compareTo(Integer.valueOf(index2));
                } catch (Exception e) {
                    return 0;
                }
            }
        });

        tableViewer.addDoubleClickListener(event -> {
            // Jumps to the clicked copy through the action created in makeContributions.
            jumpAction.run();
        });
    }

    /**
     * props, titles and widths are parallel arrays read at the same index, so they must have the
     * same length.
     */
    private static void createTableColumns(TableViewer tableViewer, Object[] props, String[] titles, int[] widths) {
        for (int i = 0; i < props.length; i++) {
            final Object prop = props[i];
            TableViewerColumn column = new TableViewerColumn(tableViewer, SWT.NONE);
            column.getColumn().setText(titles[i]);
            column.getColumn().setWidth(widths[i]);
            column.setLabelProvider(new CellLabelProvider() {

                @Override
                public void update(ViewerCell cell) {
                    ICompositeSourcePropertyDescriptor pd = PropertiesUtil.getPropertyDescriptor(cell.getElement(), prop);
                    // With no descriptor for this element and property, the cell text is left
                    // unchanged; a null value shows as empty.
                    if (pd != null) {
                        Object value = pd.getPropertyValue();
                        cell.setText(value == null ? "" : value.toString()); //$NON-NLS-1
                    }
                }
            });
            column.setEditingSupport(new EditingSupport(tableViewer) {

                @Override
                protected boolean canEdit(Object element) {
                    ICompositeSourcePropertyDescriptor pd = PropertiesUtil.getPropertyDescriptor(element, prop);
                    if (pd.isReadOnly()) {
                        return false;
                    }
                    return false;
                }

                @Override
                protected CellEditor getCellEditor(Object element) {
                    // The cell editor, the value read and the value write all go through the same
                    // kind of property descriptor as the label.
                    ICompositeSourcePropertyDescriptor pd = PropertiesUtil.getPropertyDescriptor(element, prop);
                    return pd.createPropertyEditor(tableViewer.getTable());
                }

                @Override
                protected Object getValue(Object element) {
                    ICompositeSourcePropertyDescriptor pd = PropertiesUtil.getPropertyDescriptor(element, prop);
                    return pd.getPropertyValue();
                }

                @Override
                protected void setValue(Object element, Object value) {
                    ICompositeSourcePropertyDescriptor pd = PropertiesUtil.getPropertyDescriptor(element, prop);
                    pd.setPropertyValue(value);
                }
            });
        }
    }

    private void makeContributions() {

        // Attach must stay the first item, because setCloneMaster updates toolbar item 0 to
        // refresh its enablement.
        toolbar.add(attachAction = new AttachCloneCopyAction(contributor) {

            @Override
            public boolean isEnabled() {
                ClonesGraph graph = CloneCopiesEditor.this.getClonesGraph();
                // Enabled only when the inherited check passes and the clones graph has at least
                // one clone master.
                if (super.isEnabled() && graph != null && !graph.getAllCloneMasters().isEmpty()) {
                    return true;
                }
                return false;
            }

            @Override
            protected boolean prepareRun(IProgressMonitor monitor) {
                return super.prepareRun(monitor);
            }
        });

        // Detach reads the table rows through the transforming provider, so it acts on edit parts
        // looked up in clonesMap.
        toolbar.add(new DetachCloneCopyAction(contributor, createCloneCopyRootsSelectionProvider()));
        // Jump works directly on the table viewer's own selection of nodes.
        jumpAction = new ClonesComposite.JumpToNodeAction(workbenchPart, tableViewer);
        toolbar.add(jumpAction);
        // A forced update creates the newly added items on the existing toolbar control.
        toolbar.update(true);
    }

    @Override
    public void dispose() {
        // attachAction stays null until the first setInput.
        if (attachAction != null) {
            attachAction.dispose();
        }
        if (toolbar != null) {
            toolbar.dispose();
        }
        super.dispose();
    }

    private ISelectionProvider createCloneCopyRootsSelectionProvider() {
        return new TransformSelectionProvider(tableViewer) {

            @SuppressWarnings("rawtypes")
            @Override
            protected ISelection transformFrom(ISelection selection) {
                // Non-structured or empty selections map to the empty selection.
                if (!(selection instanceof IStructuredSelection) || ((IStructuredSelection) selection).size() < 1) {
                    return StructuredSelection.EMPTY;
                }

                ArrayList<Object> elements = new ArrayList<>();
                for (Iterator iterator = ((IStructuredSelection) selection).iterator(); iterator.hasNext();) {
                    TreeNode node = (TreeNode) iterator.next();

                    // Nodes missing from clonesMap are dropped; if none remain, the empty
                    // selection is returned.
                    TreeNodeEditPart editPart = clonesMap.get(node);
                    if (editPart != null) {
                        elements.add(editPart);
                    }
                }

                if (elements.isEmpty()) {
                    return StructuredSelection.EMPTY;
                }
                return new StructuredSelection(elements);
            }

            @Override
            protected ISelection transformTo(ISelection selection) {
                // Converting edit parts back to rows is not supported and throws.
                throw new UnsupportedOperationException();
            }

        };
    }

    public void refresh() {
        // Rows are rebuilt for the master selected in the masters editor before any reselection.
        setCloneMaster(clonesComposite.getMastersEditor().getSelectedMaster());

        // An attached copy given by setTreeNode is selected and scrolled into view unless it is
        // already the single selected row; otherwise the selection is cleared. If the copy is not
        // among the rebuilt rows, nothing is selected.
        if (treeNode != null && treeNode.getAttachToCloneMaster() > 0) {
            if (getSelectedCloneCopy() != treeNode) {
                int index = 0;
                for (TableItem item : table.getItems()) {
                    if (item.getData() == treeNode) {
                        tableViewer.setSelection(new StructuredSelection(treeNode), true);
                        // The index counted in the loop matches the row, so the table selection
                        // agrees with the viewer selection set above.
                        table.select(index);
                        break;
                    }
                    index++;
                }
            }
        } else {
            tableViewer.setSelection(null);
        }

        tableViewer.refresh();
    }

    public TreeNode getSelectedCloneCopy() {
        TreeNode cloneCopy = null;
        // Exactly one selected row is required; none or several give null.
        if (table.getSelection().length == 1) {
            cloneCopy = (TreeNode) table.getSelection()[0].getData();
        }

        return cloneCopy;
    }

    public TableViewer getTableViewer() {
        return tableViewer;
    }

    public IWorkbenchPart getWorkbenchPart() {
        return workbenchPart;
    }

    public void setTreeNode(TreeNode node) {
        // The value is only stored here; the table follows it on the next refresh.
        treeNode = node;
    }

}
