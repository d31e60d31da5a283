package com.dradalia.treeagepro.ui.views;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.transaction.DemultiplexingListener;
import org.eclipse.emf.transaction.NotificationFilter;
import org.eclipse.emf.transaction.ResourceSetListener;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

/**
 * Base for views that follow the single tree node selected in an editor or the Explorer. It
 * reports a new or replaced node through handleNodeSet and changes to that node through
 * handleNodeChange.
 */
public abstract class TreeNodeSelectionViewPart extends ViewPart implements IPartListener, ISelectionListener {

	// Model object
	private TreeNode selectedNode;

	// Selected tree or part
	private TreeNodeEditPart selectedNodeEditPart;
	private EditPartViewer selectedDiagramViewer;

	// Listeners
	private ResourceSetListener replaceNodeListener;
	private ResourceSetListener changeNodeListener;

	public TreeNodeSelectionViewPart() {
	}

	@Override
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
		site.getPage().addPartListener(this);
		site.getPage().addSelectionListener(this);
		makeContributions(site.getActionBars());
		// Deferred because init runs before the part's controls are created, and handleNodeSet in
		// subclasses may touch those controls.
		site.getShell().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				// if there is an active editor, then load the initial selection
				IEditorPart activeEditor = getSite().getPage().getActiveEditor();
				if (activeEditor instanceof TreeDiagramEditor) {
					selectionChanged(activeEditor, activeEditor.getSite().getSelectionProvider().getSelection());
				}
				// if no tree node edit part was set, then call with null to clear
				if (selectedNodeEditPart == null) {
					// setSelectedNodeEditPart skips handleNodeSet when the edit part stays null,
					// so this call makes sure subclasses get one initial empty state.
					handleNodeSet(null);
				}
			}
		});
	}

	@Override
	public void dispose() {
		// Clearing the edit part removes both listeners from the editing domain and calls
		// handleNodeSet(null). It must run while the site and page are still available.
		setSelectedNodeEditPart(null);
		getSite().getPage().removeSelectionListener(this);
		getSite().getPage().removePartListener(this);
		super.dispose();
	}

	/**
	 * Create the notification filter to use to listen for changes to the selected node.
	 * 
	 * @return the notification filter to use to listen for changes
	 */
	protected NotificationFilter createFilter() {
		// NOT_TOUCH drops touch notifications, where a feature is set to the value it already had.
		// Subclasses may override this to narrow it further.
		return NotificationFilter.NOT_TOUCH;
	}

	/**
	 * Make any necessary contributions to the action bars.
	 * 
	 * @param actionBars
	 *            the action bars of this view
	 */
	protected void makeContributions(IActionBars actionBars) {

	}

	@Override
	public void partOpened(IWorkbenchPart part) { /* empty */
	}

	@Override
	public void partActivated(IWorkbenchPart part) { /* empty */
	}

	@Override
	public void partBroughtToTop(IWorkbenchPart part) { /* empty */
	}

	@Override
	public void partDeactivated(IWorkbenchPart part) { /* empty */
	}

	/** Handling for editor closing **/
	@Override
	public void partClosed(IWorkbenchPart part) {
		// Only the editor whose viewer holds the selected edit part clears the selection. Closing
		// any other part leaves it in place.
		if (isCurrentEditor(part)) {
			// clear the current selection
			setSelectedNodeEditPart(null);
		}
	}

	private boolean isCurrentEditor(IWorkbenchPart part) {
		if (selectedNodeEditPart != null && part instanceof TreeDiagramEditor
				&& ((TreeDiagramEditor) part).getDiagramGraphicalViewer() == selectedDiagramViewer) {
			return true;
		}
		return false;
	}

	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// Only listen to editors and the explorer
		if (part instanceof IEditorPart || part instanceof Explorer) {
			// Selections from other views are ignored, so this view keeps its node when focus
			// moves elsewhere.
			handleSelectionChange(selection);
		}
	}

	protected void refresh() {
		if (selectedDiagramViewer != null) {
			handleSelectionChange(selectedDiagramViewer.getSelection());
		}
	}

	protected void handleSelectionChange(ISelection selection) {
		TreeNodeEditPart newNodeEditPart = null;
		TreeNode newNode = null;
		// Figure out if the user selected a node. Preference is given to EditParts
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			// A multi-element selection counts as no node and falls back to the diagram root
			// below.
			if (structuredSelection.size() == 1) {
				Object element = structuredSelection.getFirstElement();
				if (element instanceof TreeNodeEditPart) {
					newNodeEditPart = (TreeNodeEditPart) element;
				} else if (element instanceof TreeNode) {
					newNode = (TreeNode) element;
				}
			}
		}

		// If no node was selected, try to use the active root edit part
		if (newNodeEditPart == null) {
			// May still be null when no tree diagram editor is active, which clears the selection.
			newNodeEditPart = EditorsUtil.getActiveTreeDiagramRootNode();
		}

		// Set the selected tree or part to the edit part (which may be null)
		setSelectedNodeEditPart(newNodeEditPart);

		// If a model node wasn't provided, then leave it up to the subclass to figure it out
		if (newNode != null) {
			selectedNode = newNode;
			if (selectedNodeEditPart != null) {
				removeChangeNodeListener();
				addChangeNodeListener();
			}
			handleNodeSet(newNode);
		}

	}

	/**
	 * Set the current selected node edit part.
	 * 
	 * @param newNodeEditPart
	 *            to set as the selected node edit part, or null to clear the selected edit part
	 */
	private void setSelectedNodeEditPart(TreeNodeEditPart newNodeEditPart) {
		// Do nothing if they aren't changing
		if (newNodeEditPart == selectedNodeEditPart
				&& (newNodeEditPart == null || newNodeEditPart.getNotationView().getElement() == selectedNode)) {
			// Reselecting the same edit part while its node is shown does not call handleNodeSet
			// again.
			return;
		}

		// Remove listeners from previous selection
		if (selectedNodeEditPart != null) {
			// Removal must happen before the field is reassigned, because both removals go through
			// the old edit part's editing domain.
			removeReplaceNodeListener();
			removeChangeNodeListener();
		}

		// Set the new selected node edit part
		selectedNodeEditPart = newNodeEditPart;
		// selectedNode must be set before addChangeNodeListener, whose filter is built from it.
		// The cast requires the notation view's element to be a TreeNode.
		setSelectedNode(selectedNodeEditPart != null ? (TreeNode) selectedNodeEditPart.getNotationView().getElement() : null);
		selectedDiagramViewer = (selectedNodeEditPart != null ? selectedNodeEditPart.getViewer() : null);

		// Add the listeners to the new selection
		if (selectedNodeEditPart != null) {
			addReplaceNodeListener();
			addChangeNodeListener();
		}

		// Now, repopulate the view part
		handleNodeSet(selectedNode);
	}

	private void addReplaceNodeListener() {
		// Create the view part listener
		replaceNodeListener = new DemultiplexingListener(NotificationFilter.createNotifierFilter(selectedNodeEditPart.getNotationView())
				.and(NotificationFilter.createFeatureFilter(NotationPackage.Literals.VIEW__ELEMENT))) {
			@Override
			protected void handleNotification(TransactionalEditingDomain domain, Notification notification) {
				// If the node was replaced, update.
				selectedNode = (TreeNode) notification.getNewValue();
				removeChangeNodeListener();
				addChangeNodeListener();
				handleNodeSet(selectedNode);
			}
		};
		// A DemultiplexingListener hears after a transaction commits and passes each matching
		// notification to handleNotification one at a time.
		selectedNodeEditPart.getEditingDomain().addResourceSetListener(replaceNodeListener);
	}

	private void removeReplaceNodeListener() {
		// Must be the same editing domain the listener was added to, so it has to be called before
		// selectedNodeEditPart changes.
		selectedNodeEditPart.getEditingDomain().removeResourceSetListener(replaceNodeListener);
		replaceNodeListener = null;
	}

	private void addChangeNodeListener() {
		// Create the view part listener
		changeNodeListener = new DemultiplexingListener(NotificationFilter.createNotifierFilter(selectedNode).and(createFilter())) {
			@Override
			protected void handleNotification(TransactionalEditingDomain domain, Notification notification) {
				// If attributes have changed, update
				handleNodeChange(selectedNode, notification);
			}
		};
		selectedNodeEditPart.getEditingDomain().addResourceSetListener(changeNodeListener);
	}

	private void removeChangeNodeListener() {
		selectedNodeEditPart.getEditingDomain().removeResourceSetListener(changeNodeListener);
		changeNodeListener = null;
	}

	/**
	 * Allows implementing classes access to the selected diagram viewer. This may return null if no tree run is open.
	 * 
	 * @return the selected diagram viewer, or null if none
	 */
	protected EditPartViewer getSelectedDiagramViewer() {
		return selectedDiagramViewer;
	}

	/**
	 * Allows implementing classes access to selected node edit part.
	 * 
	 * @return the selected node edit part, or null if none selected
	 */
	protected TreeNodeEditPart getSelectedNodeEditPart() {
		return selectedNodeEditPart;
	}

	/**
	 * Allows implementing classes access to selected model node.
	 * 
	 * @return the selected model node, or null if none
	 */
	protected TreeNode getSelectedNode() {
		return selectedNode;
	}

	/**
	 * Sets only the field. No listeners are moved and handleNodeSet is not called.
	 */
	public void setSelectedNode(TreeNode treeNode) {
		selectedNode = treeNode;
	}

	/**
	 * Handle the changes to the selected node. This will be called when the user selects
	 * a new node or the currently selected node's element is replaced with a new one.
	 * 
	 * @param node
	 *            the new node, or null if the selection was cleared
	 */
	protected abstract void handleNodeSet(TreeNode node);

	/**
	 * Handle changes to the selected node. This will be called whenever the node changes.
	 * 
	 * @param node
	 *            the selected node
	 * @param notification
	 *            the change notification
	 */
	protected abstract void handleNodeChange(TreeNode node, Notification notification);

}
