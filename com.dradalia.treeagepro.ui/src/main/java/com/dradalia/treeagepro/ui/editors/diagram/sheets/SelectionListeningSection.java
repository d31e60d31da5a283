/*
 * A properties section base that registers itself as a page selection listener on its first
 * setInput. It tracks the single selected tree node, either as a diagram TreeNodeEditPart together
 * with its viewer, or as a bare TreeNode model object. Selections from editors or the Explorer
 * pass through handleSelectionChange, which updates these fields and calls the subclass hook
 * handleNodeSet. When the edit part moves to a different diagram viewer, it returns true and
 * selectionChanged re-runs setInput. dispose clears the tracked edit part and unregisters the
 * listener.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.views.Explorer;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

/**
 * This class listens to the selection changes of editors and the explorer.
 *
 */
public abstract class SelectionListeningSection extends AbstractModelListeningPropertySection implements ISelectionListener {
  /**
   * Viewer owning the current edit part; it is null exactly when selectedNodeEditPart is null,
   * because both are set together.
   */
  private EditPartViewer selectedDiagramViewer;
  private TreeNodeEditPart selectedNodeEditPart;
  /**
   * Taken from the edit part's notation view element, or set directly when a bare TreeNode is
   * selected.
   */
  private TreeNode selectedNode;

  @Override
  public void setInput(IWorkbenchPart part, ISelection selection) {
    // getPart is null until the first setInput, so the listener is registered only once.
    boolean firstSet = getPart() == null;
    super.setInput(part, selection);
    if (firstSet) {
      part.getSite().getPage().addSelectionListener(this);
      // Apply the active diagram editor's selection asynchronously
      part.getSite().getShell().getDisplay().asyncExec(() -> {
        IEditorPart editor = getPart().getSite().getPage().getActiveEditor();
        if (editor instanceof TreeDiagramEditor) {
          selectionChanged(editor, editor.getSite().getSelectionProvider().getSelection());
        }
        // Make sure handleNodeSet is called even without a selected node
        if (selectedNodeEditPart == null) {
          handleNodeSet(null);
        }
      });
    }
  }

  @Override
  public void dispose() {
    // Clearing a non-null edit part also runs refresh and handleNodeSet(null) before the listener
    // is removed.
    setSelectedNodeEditPart(null);
    if (getPart() != null) {
      IWorkbenchPage page = getPart().getSite().getPage();
      if (page != null) {
        page.removeSelectionListener(this);
      }
    }
    super.dispose();
  }

  private boolean isCurrentEditor(IWorkbenchPart part) {
    return selectedNodeEditPart != null && part instanceof TreeDiagramEditor
        && ((TreeDiagramEditor) part).getDiagramGraphicalViewer() == selectedDiagramViewer;
  }

  @Override
  public void selectionChanged(IWorkbenchPart part, ISelection selection) {
    // Only editors and the Explorer drive this section; selections from other views are ignored.
    if (!(part instanceof IEditorPart || part instanceof Explorer)) {
      return;
    }
    if (handleSelectionChange(part, selection)) {
      setInput(part, selection);
    }
  }

  @Override
  public void refresh() {
    super.refresh();
    // Re-reads the live diagram selection. Because the viewer is cleared whenever the edit part
    // is, a bare-node refresh does not loop back here.
    if (selectedDiagramViewer != null) {
      handleSelectionChange(null, selectedDiagramViewer.getSelection());
    }
  }

  // Return true if the selection moved to another diagram viewer
  // The caller then resets the input of the section
  protected boolean handleSelectionChange(IWorkbenchPart part, ISelection selection) {
    TreeNodeEditPart nEditPart = null;
    // Selected node without an edit part
    TreeNode node = null;
    boolean nodeSet = false;
    if (selection instanceof IStructuredSelection) {
      IStructuredSelection ss = (IStructuredSelection) selection;
      // Empty or multi-element selections leave both values null, which clears the tracked node.
      if (ss.size() == 1) {
        Object o = ss.getFirstElement();

        if (o instanceof TreeNodeEditPart) {
          nEditPart = (TreeNodeEditPart) o;
        } else if (o instanceof TreeNode) {
          node = (TreeNode) o;
        }
      }
    }
    // Always update the selected node EditPart so that the selectedNode will be updated
    nodeSet = setSelectedNodeEditPart(nEditPart);
    // The edit part was just cleared to null, so the node is set afterwards and overrides that
    // null.
    if (node != null) {
      setSelectedNode(node);
      refresh();
      handleNodeSet(node);
    }
    return nodeSet;
  }

  private boolean setSelectedNodeEditPart(TreeNodeEditPart selectedNodeEditPart) {
    boolean itemEditPartChanged = false;
    if (selectedNodeEditPart != this.selectedNodeEditPart) {
      this.selectedNodeEditPart = selectedNodeEditPart;
      // Update the TreeNode
      setSelectedNode(selectedNodeEditPart != null ? (TreeNode) selectedNodeEditPart.getNotationView().getElement() : null);
      EditPartViewer createdViewer = selectedNodeEditPart != null ? selectedNodeEditPart.getViewer() : null;
      // Changed when the edit part belongs to a different viewer than before
      itemEditPartChanged = selectedDiagramViewer != null && createdViewer != selectedDiagramViewer;
      selectedDiagramViewer = createdViewer;

      if (selectedNodeEditPart == null || !itemEditPartChanged) {
        refresh();
        handleNodeSet(selectedNode);
      }
    }
    return itemEditPartChanged;
  }

  protected EditPartViewer getSelectedDiagramViewer() {
    return selectedDiagramViewer;
  }

  private void onChange() {
    // Do nothing
  }

  protected TreeNodeEditPart getSelectedNodeEditPart() {
    return selectedNodeEditPart;
  }

  protected abstract void handleNodeSet(TreeNode node);

  protected TreeNode getSelectedNode() {
    return selectedNode;
  }

  public void setSelectedNode(TreeNode selectedNode) {
    this.selectedNode = selectedNode;
  }
}
