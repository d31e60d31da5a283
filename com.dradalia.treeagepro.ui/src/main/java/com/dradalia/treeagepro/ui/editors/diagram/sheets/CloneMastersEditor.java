/*
 * Shows the document's clone masters in a table sorted by clone master index, with a toolbar to
 * create, destroy and jump to masters. The first call to setInput stores the workbench part,
 * captures the active diagram editor and builds the toolbar actions; each call then sets the
 * document and refreshes. Removal reads the table through a selection provider that maps each
 * selected master to its clone master root edit part from the diagram's clones graph, then runs
 * one diagram action per target edit part. The tree node given to setTreeNode decides which row
 * refresh selects, and changeEnabled decides whether a cell may be edited.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.actions.CreateCloneMasterAction;
import com.dradalia.treeagepro.ui.editors.diagram.actions.DestroyCloneMasterAction;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.util.ClonesGraph;
import com.dradalia.treeagepro.ui.editors.diagram.util.CommandUtil;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.properties.util.PropertiesUtil;
import com.dradalia.treeagepro.ui.util.TransformSelectionProvider;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gef.Request;
import org.eclipse.gmf.runtime.common.ui.services.properties.descriptors.ICompositeSourcePropertyDescriptor;
import org.eclipse.gmf.runtime.diagram.ui.actions.DiagramAction;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchPart;

public class CloneMastersEditor extends Composite {

	private TableViewer tableViewer;
	private Table table;
	/**
	 * Set by setInput; refresh compares it by reference with the viewer's input to decide whether
	 * to reset the input.
	 */
	private TreeDocument treeDocument;
	/**
	 * Filled lazily by getClonesGraph from the contributor's diagram edit part and cached from
	 * then on.
	 */
	private ClonesGraph clonesGraph;
	/**
	 * Active diagram editor captured on the first setInput; null before that.
	 */
	private TreeDiagramEditor contributor;
	/**
	 * Stays null until setInput first runs, which is how setInput knows to contribute toolbar
	 * actions only once.
	 */
	private IWorkbenchPart workbenchPart;
	/**
	 * Created in makeContributions; the double-click listener runs it, so double-click handling
	 * depends on setInput having run.
	 */
	private IAction jumpAction;
	private AddCloneMasterAction addAction;
	private RemoveCloneMastersAction removeAction;
	/**
	 * Node whose clone master refresh tries to select, either because it is a master itself or
	 * because it is attached to one.
	 */
	private TreeNode treeNode;
	private ToolBarManager toolbar;
	/**
	 * Read by the editing support's canEdit, so false makes every cell read-only.
	 */
	private boolean changeEnabled;
	
	public CloneMastersEditor(Composite parent) {
		super(parent, SWT.NONE);
		setLayout(DialogUtilities.createNoSpaceLayout());
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The toolbar is created before the table, which fixes their order among this composite's
		// children; it stays empty until makeContributions.
		createLocalToolbar(this);
		createClonesTable(this);
		changeEnabled = true;
	}

	protected void createLocalToolbar(Composite parent) {
		toolbar = new ToolBarManager();
		toolbar.createControl(parent);
		toolbar.getControl().setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
	}
	
	public void setInput(IWorkbenchPart part, TreeDocument treeDocument) {
		// Later calls keep the first part and editor and add no further toolbar items.
		if (workbenchPart == null) {
			workbenchPart = part;
			contributor = EditorsUtil.getActiveTreeDiagramEditor();
			makeContributions();
		}
		this.treeDocument = treeDocument;
		refresh();
	}
	
	public TableItem[] getSelection() {
		return table.getSelection();
	}
	
	protected void createClonesTable(Composite parent) {
		table = DialogUtilities.createTable(parent);
		tableViewer = new TableViewer(table);

		tableViewer.setContentProvider(new CustomContentProvider() {
			public Object[] getElements(Object inputElement) {
				// The viewer input must be a TreeDocument; each row element is one of its clone
				// master TreeNodes.
				return ((TreeDocument) inputElement).getCloneMasters().toArray();
			}
		});
		
		// The id, label and width arrays are parallel and read by the same index, so they must
		// have equal lengths; columns appear as index, name, node label.
		createTableColumns(tableViewer, new EAttribute[] {
				TreePackage.Literals.TREE_NODE__CLONE_MASTER_INDEX,
				TreePackage.Literals.TREE_NODE__CLONE_MASTER_NAME,
				TreePackage.Literals.TREE_ELEMENT__LABEL
			}, 
			new String[] {
				Messages.cmd_ClonesSection_Index,
				Messages.cmd_ClonesSection_Name,
				Messages.cmd_ClonesSection_NodeLabel
			},
			new int[] {		// pixel sizes
				50, 100, 100
			});
		
		// Sorts ascending by clone master index, e.g. masters with indexes 3, 1, 2 are listed as
		// 1, 2, 3.
		tableViewer.setComparator(new ViewerComparator() {
			public int compare(Viewer viewer, Object e1, Object e2) {
				return Integer.valueOf(((TreeNode)e1).getCloneMasterIndex()).compareTo(((TreeNode)e2).getCloneMasterIndex());
			}
		});
		
		tableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				jumpAction.run();
			}});
	}
	
	/**
	 * Creates one table column per property id. Only the clone master name column is editable.
	 */
	private void createTableColumns(TableViewer viewer, Object[] ids, String[] labelTexts, int[] pixelWidths) {
		for (int index = 0; index < ids.length; index++) {
			
			final Object id = ids[index];
			// The id is final so the anonymous label and editing providers below can capture it
			// per column.
			final boolean writeable = id.equals(TreePackage.Literals.TREE_NODE__CLONE_MASTER_NAME);
			
			TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
			column.getColumn().setText(labelTexts[index]);
			column.getColumn().setWidth(pixelWidths[index]);
			column.setLabelProvider(new CellLabelProvider() {
				public void update(ViewerCell cell) {
					// Each cell reads its text through the property descriptor for the column's
					// attribute; a missing descriptor or a null value shows an empty string.
					ICompositeSourcePropertyDescriptor property = PropertiesUtil.getPropertyDescriptor(cell.getElement(), id);
					Object value = property != null ? property.getPropertyValue() : null;
					if (property == null) {
						value = null;
					}
					cell.setText(value == null ? "" : value.toString());
				}
			});
			
			column.setEditingSupport(new EditingSupport(tableViewer) {
				protected boolean canEdit(Object element) {
					if (writeable && isChangeEnabled()) {
						return true;
					} else {
						return false;
					}
				}

				// One text editor per column, created on the first edit and reused afterwards.
				private TextCellEditor editor;

				protected CellEditor getCellEditor(Object element) {
					if (editor == null) {
						editor = new TextCellEditor(tableViewer.getTable());
					}
					return editor;
				}

				protected Object getValue(Object element) {
					// Expects a property descriptor to exist for the element and attribute.
					return PropertiesUtil.getPropertyDescriptor(element, id).getPropertyValue();
				}

				protected void setValue(Object element, Object val) {
					// For the index attribute, a non-Integer value or one already held by another
					// master of the same document shows an error and leaves the node unchanged;
					// e.g. entering 2 while another master has index 2 is refused, while
					// re-entering the node's own index passes because the node itself is skipped.
					if (id == TreePackage.Literals.TREE_NODE__CLONE_MASTER_INDEX) {
						if (val == null || !(val instanceof Integer)) {
							MessageDialog.openError(getShell(),
									Messages.dlg_CloneMastersEditor_incorrectFormat, 
									Messages.dlg_CloneMastersEditor_indexShouldBeInteger);
							return;
						}
						for (Iterator<TreeNode> iterator = ((TreeNode)element).getDocument().getCloneMasters().iterator(); iterator.hasNext();) {
							TreeNode masterNode = iterator.next();
							if (masterNode != element && masterNode.getCloneMasterIndex() == ((Integer)val).intValue()) {
								MessageDialog.openError(getShell(),
										Messages.dlg_CloneMastersEditor_incorrectFormat, 
										MessageFormat.format(Messages.dlg_CloneMastersEditor_indexAlreadyExists, val));
								return;
							}
						}
					}
					PropertiesUtil.getPropertyDescriptor(element, id).setPropertyValue(val);
				}
			});
		}
	}
	
	protected void makeContributions() {
		// Items appear in the order add, remove, jump. The remove action reads the transformed
		// provider, not the viewer, so it sees clone master root edit parts rather than TreeNodes.
		toolbar.add(addAction = new AddCloneMasterAction(workbenchPart));
		toolbar.add(removeAction = new RemoveCloneMastersAction(workbenchPart, createCloneMasterRootsSelectionProvider()));
		jumpAction = new ClonesComposite.JumpToNodeAction(workbenchPart, tableViewer);
		toolbar.add(jumpAction);
		toolbar.update(true);
	}
	
	private class AddCloneMasterAction extends CreateCloneMasterAction {

		public AddCloneMasterAction(IWorkbenchPart part) {
			super(part);
			setText(Messages.dlg_CloneMastersEditor_createCloneMaster);
			setImageDescriptor(Activator.getImageDescriptor("icons/full/elcl16/add.png")); //$NON-NLS-1$
			// init runs after text and image are set.
			init();
		}
		
		protected void doRun(IProgressMonitor progressMonitor) {
			super.doRun(progressMonitor);
		}
	}

	/**
	 * Builds its operation set from the transformed selection, then in doRun runs one single-part
	 * diagram action per target edit part, all sharing the request stored by createTargetRequest.
	 */
	private class RemoveCloneMastersAction extends DestroyCloneMasterAction {

		private Request targetRequest;
		/**
		 * Filled by createOperationSet and iterated by doRun, so doRun relies on
		 * createOperationSet having run first.
		 */
		private ArrayList<TreeNodeEditPart> list;
		private final ISelectionProvider selectionProvider;
		
		private class RemoveCloneMasterAction extends DiagramAction {
			private final TreeNodeEditPart part;

			protected RemoveCloneMasterAction(IWorkbenchPart workbenchPart, TreeNodeEditPart editPart) {
				super(workbenchPart);
				part = editPart;
				init();
			}
			
			protected List createOperationSet() {
				return Collections.singletonList(part);
			}

			protected Request createTargetRequest() {
				return targetRequest;
			}
			
			protected Request getTargetRequest() {
				return targetRequest;
			}
			
			/**
			 * Not a selection listener: it acts only on the edit part passed to its constructor.
			 */
			protected boolean isSelectionListener() {
				return false;
			}
		
		}
		
		public RemoveCloneMastersAction(IWorkbenchPart workbenchPart, ISelectionProvider selectionProvider) {
			super(workbenchPart);
			setText(Messages.dlg_CloneMastersEditor_destroyCloneMaster);
			setImageDescriptor(Activator.getImageDescriptor("icons/full/elcl16/remove.png")); //$NON-NLS-1$
			setDisabledImageDescriptor(Activator.getImageDescriptor("icons/full/dlcl16/remove.png")); //$NON-NLS-1$
			this.selectionProvider = selectionProvider;
			// Listening on the provider lets the action update as the table selection changes.
			selectionProvider.addSelectionChangedListener(this);
			init();
		}
		
		/**
		 * Ignores the workbench selection; getSelection below reads the provider instead.
		 */
		protected boolean isSelectionListener() {
			return false;
		}
		
		/**
		 * Returns the selection of the given selection provider.
		 */
		protected ISelection getSelection() {
			return selectionProvider.getSelection();
		}
		
		
		protected List createOperationSet() {
			List selectedObjects = new ArrayList();
			// Each object CommandUtil.split puts into selectedObjects is then cast to
			// TreeNodeEditPart.
			CommandUtil.split(getSelection(), selectedObjects, null);

			if (selectedObjects.isEmpty()) {
				// With nothing selected the field list keeps its previous contents.
				return Collections.emptyList();
			}
			
			list = new ArrayList<TreeNodeEditPart>();
			for (Object object : selectedObjects) {
				list.addAll(getTargetEditParts((TreeNodeEditPart)object));
			}
			return list;
		}

		public void run(IProgressMonitor progressMonitor) {
			// Discards any open cell edit before removal so its pending value is not applied.
			tableViewer.cancelEditing();
			super.run(progressMonitor);
		}

		protected void doRun(IProgressMonitor progressMonitor) {
			for (Object object : list) {
				new RemoveCloneMasterAction(getWorkbenchPart(), (TreeNodeEditPart)object).run(progressMonitor);
			}
		}
		
		protected Request createTargetRequest() {
			// Stored so each inner RemoveCloneMasterAction returns this same request.
			targetRequest = super.createTargetRequest();
			return targetRequest;
		}
	}

	public void dispose() {
		// Both actions are created together in makeContributions, so one null check covers both;
		// it is null when setInput never ran.
		if (addAction != null) {
			addAction.dispose();
			removeAction.dispose();
		}
		if (toolbar != null) {
			toolbar.dispose();
		}
		super.dispose();
	}

	private ISelectionProvider createCloneMasterRootsSelectionProvider() {
		return new TransformSelectionProvider(tableViewer) {
			// Maps each selected TreeNode to its clone master root edit part, dropping masters
			// that have none; e.g. two selected masters with one root found yield a one-element
			// selection. An empty or non-structured selection, or no clones graph, yields an empty
			// selection.
			protected ISelection transformFrom(ISelection orig) {
				if (orig instanceof IStructuredSelection) {
					IStructuredSelection selection = (IStructuredSelection) orig;
					if (selection.size() >= 1 && getClonesGraph() != null) {
						ArrayList list = new ArrayList();
						for (Iterator it = selection.iterator(); it.hasNext();) {
							TreeNode masterNode = (TreeNode) it.next();
							TreeNodeEditPart roots = getClonesGraph().getCloneMasterRoot(masterNode);
							if (roots != null) {
								list.add(roots);
							}
						}
						if (list.isEmpty()) {
							return StructuredSelection.EMPTY;
						} else {
							return new StructuredSelection(list);
						}
					} else {
						return StructuredSelection.EMPTY;
					}
				} else {
					return StructuredSelection.EMPTY;
				}
			}

			protected ISelection transformTo(ISelection selection) {
				// The mapping is one-way; nothing converts edit parts back to rows.
				throw new UnsupportedOperationException();
			}
		};
	}
	
	private ClonesGraph getClonesGraph() {
		if (clonesGraph == null) {
			// Needs contributor, so it can only work after setInput.
			clonesGraph = ((TreeDocumentEditPart)contributor.getDiagramEditPart()).getTreeDocumentEditPart().getClonesGraph();
		}
		return clonesGraph;
	}

	boolean isCurrentSelection(Notification notification, EObject object) {
		// Decides by the object alone: true only for a TreeNode whose clone master index is set.
		if (object instanceof TreeNode && ((TreeNode)object).isSetCloneMasterIndex()) {
			return true;
		} else {
			return false;
		}
	}

	public void refresh() {

		// Same document: reselect the master for treeNode, then refresh rows. New document: set
		// input and clear selection.
		if (tableViewer.getInput() == treeDocument) {

			if (treeNode != null) {
				TreeNode master = null;
				// A node with index above zero is its own master; otherwise a node attached to a
				// master (attach value above zero) uses getCloneMaster; e.g. index 0, attached 3
				// resolves to its master.
				if (treeNode.getCloneMasterIndex() > 0) {
					master = treeNode;
				} else if (treeNode.getAttachToCloneMaster() > 0) {
					master = treeNode.getCloneMaster();
				}
				if (master != null && getSelectedMaster() != master) {	// key assumption: object reference identity == equality
					// Selection is cleared first so no row stays selected if the master is not
					// found among the items.
					tableViewer.setSelection(null);
					
					int i = 0;
					for (TableItem item : table.getItems()) {
						if (item.getData() == master) {		// select the table item that holds the master
							// Sets both the viewer selection, revealing the row, and the table's
							// own selection index.
							tableViewer.setSelection(new StructuredSelection(master), true);
							table.select(i);
							break;
						}
						i += 1;
					}
				}
			}
			
			// Runs after the selection change so label edits and index order show.
			tableViewer.refresh();	
			
		} else {
			tableViewer.setInput(treeDocument);
			tableViewer.setSelection(null);

			tableViewer.refresh();
		}
	}
	
	/**
	 * @return the one selected item or null
	 */
	public TreeNode getSelectedMaster() {
		// Null when no row or more than one row is selected.
		if (table.getSelection().length == 1) {
			return ((TreeNode)table.getSelection()[0].getData());
		} else {
			return null;
		}
	}
	
	public TableViewer getTableViewer() {
		return tableViewer;
	}
	
	public IWorkbenchPart getWorkbenchPart() {
		return workbenchPart;
	}

	public void setTreeNode(TreeNode treeNode) {
		this.treeNode = treeNode;
	}

	public boolean isChangeEnabled() {
		return changeEnabled;
	}

	public void setChangeEnabled(boolean changeEnabled) {
		this.changeEnabled = changeEnabled;
	}
}
