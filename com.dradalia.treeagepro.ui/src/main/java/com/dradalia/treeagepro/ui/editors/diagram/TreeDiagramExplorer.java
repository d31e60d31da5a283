/*
 * Outline page that shows the editor's diagram as a GEF tree of one document edit part and its
 * node edit parts, kept in step with the editor. init registers an editor property listener, so a
 * new input reloads the contents, and a preferences listener that switches node ID display on
 * every node part; dispose removes both. createControl configures the viewer, hooks it to the
 * editor's selection synchronizer and loads the diagram. Selection requests go through
 * ExplorerSelectionProvider, which maps edit parts between the outline and the diagram viewer by
 * their shared model object.
 */
package com.dradalia.treeagepro.ui.editors.diagram;

import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentExplorerEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeExplorerEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.providers.DradaLiaDiagramContextMenuProvider;
import com.dradalia.treeagepro.ui.editors.diagram.util.TreeEditUtil;
import com.dradalia.treeagepro.ui.util.TransformSelectionProvider;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.ui.parts.ContentOutlinePage;
import org.eclipse.gef.ui.parts.TreeViewer;
import org.eclipse.gmf.runtime.common.ui.action.actions.global.GlobalActionManager;
import org.eclipse.gmf.runtime.diagram.core.util.ViewUtil;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.SubActionBars;
import org.eclipse.ui.part.IPageSite;

public class TreeDiagramExplorer extends ContentOutlinePage implements IPropertyListener {

  private final TreeDiagramEditor editor;
  private final ExplorerSelectionProvider selectionProviderDelegate = new ExplorerSelectionProvider();
  private PropertyChangeListener preferencesListener;

  public TreeDiagramExplorer(TreeDiagramEditor treeDiagramEditor) {
    super(new TreeViewer());
    editor = treeDiagramEditor;
  }

  @Override
  public void init(IPageSite pageSite) {
    super.init(pageSite);
    editor.addPropertyListener(this);
    // Reacts only to "showNodeID" with a non-null value; the value is parsed as a string, so
    // anything but "true" in any case turns IDs off. Each root child is cast to a document part,
    // and every node below it is visited depth-first in pre-order, updated and refreshed.
    preferencesListener = event -> {
      boolean showId;
      if (event.getNewValue() != null && "showNodeID".equalsIgnoreCase(event.getPropertyName())) {
        showId = Boolean.parseBoolean((String)event.getNewValue());
        TreeDocumentExplorerEditPart treeDocumentEditPart;
        for (Object element : getViewer().getRootEditPart().getChildren()) {
          treeDocumentEditPart = (TreeDocumentExplorerEditPart)element;
          for (Object child : treeDocumentEditPart.getChildren()) {
            TreeNodeExplorerEditPart nodeEditPart = (TreeNodeExplorerEditPart)child;
            for (TreeNodeExplorerEditPart childNodeEditPart : TreeEditUtil.TREE_NODE_EXPLORER_EDIT_PART_TRAVERSER.depthFirstPreOrder(nodeEditPart)) {
              childNodeEditPart.setShowId(showId);
              childNodeEditPart.refresh();
            }
          }
        }
      }
    };
    editor.getTreePreferences().addPropertyChangeListener(preferencesListener);
    setGlobalActionHandlers(pageSite.getActionBars());
  }

  /**
   * Copies the editor's global action handlers onto the outline's action bars, but only when the
   * editor's bars are SubActionBars.
   */
  private void setGlobalActionHandlers(IActionBars pageActionBars) {
    IEditorSite editorSite = editor.getEditorSite();
    IActionBars editorActionBars = editorSite.getActionBars();
    if (editorActionBars instanceof SubActionBars) {
      for (Map.Entry<String, IAction> actionHandler : ((SubActionBars)editorActionBars).getGlobalActionHandlers().entrySet()) {
        pageActionBars.setGlobalActionHandler(actionHandler.getKey(), actionHandler.getValue());
      }
    }
  }

  @Override
  public void createControl(Composite parent) {
    super.createControl(parent);
    // The viewer is configured before it is hooked and filled, so the edit part factory is in
    // place before setContents creates parts.
    configureOutlineViewer();
    hookOutlineViewer();
    initializeOutlineViewer();
  }

  @Override
  public void dispose() {
    // Undoes in turn what createControl and init registered, before the superclass disposes the
    // viewer.
    unhookOutlineViewer();
    GlobalActionManager.getInstance().unSetGlobalActionHandlers(getSite().getActionBars(), editor);
    editor.removePropertyListener(this);
    editor.getTreePreferences().removePropertyChangeListener(preferencesListener);
    super.dispose();
  }

  protected void configureOutlineViewer() {
    getViewer().setEditDomain(new EditDomain());

    // A Diagram model becomes the document part wrapping its child view with semantic hint
    // "TreeDocument_Tree"; every other model becomes a node part using the current showNodeID
    // preference.
    getViewer().setEditPartFactory((context, model) -> {
      if (model instanceof Diagram) {
        return new TreeDocumentExplorerEditPart(ViewUtil.getChildBySemanticHint((Diagram)model, "TreeDocument_Tree"));
      } else {
        return new TreeNodeExplorerEditPart(model, editor.getTreePreferences().getBoolean("showNodeID"));
      }
    });

    DradaLiaDiagramContextMenuProvider contextMenuProvider = new DradaLiaDiagramContextMenuProvider(getViewer(), editor);
    getViewer().setContextMenu(contextMenuProvider);
    String id = "treeagepro.ui.editors.diagram.contextMenu";
    // Registers the context menu under this id and shares the editor's key handler with the
    // outline.
    getSite().registerContextMenu(id, contextMenuProvider, this);
    getViewer().setKeyHandler(editor.getKeyHandler());
  }

  protected void initializeOutlineViewer() {
    try {
      // Contents are set inside runExclusive on the diagram's editing domain; if interrupted, the
      // interrupt flag is restored and the contents are left unset.
      TransactionUtil.getEditingDomain(editor.getDiagram()).runExclusive(() -> {
        getViewer().setContents(editor.getDiagram());
      });
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  protected void hookOutlineViewer() {
    editor.getSelectionSynchronizer().addViewer(getViewer());
  }

  protected void unhookOutlineViewer() {
    editor.getSelectionSynchronizer().removeViewer(getViewer());
  }

  @Override
  public void addSelectionChangedListener(ISelectionChangedListener listener) {
    selectionProviderDelegate.addSelectionChangedListener(listener);
  }

  @Override
  public void removeSelectionChangedListener(ISelectionChangedListener listener) {
    selectionProviderDelegate.removeSelectionChangedListener(listener);
  }

  @Override
  public ISelection getSelection() {
    return selectionProviderDelegate.getSelection();
  }

  @Override
  public void setSelection(ISelection selection) {
    selectionProviderDelegate.setSelection(selection);
  }

  @Override
  public void propertyChanged(Object source, int propId) {
    // A new editor input reloads the outline from the editor's current diagram.
    if (propId == IEditorPart.PROP_INPUT) {
      initializeOutlineViewer();
    }
  }

  /**
   * Selection provider over the outline viewer; transformFrom maps a selection into the diagram
   * viewer's parts and transformTo maps one into the outline's parts.
   */
  private class ExplorerSelectionProvider extends TransformSelectionProvider {

    public ExplorerSelectionProvider() {
      super(TreeDiagramExplorer.this.getViewer());
    }

    @Override
    public ISelection transformFrom(ISelection selection) {
      return convert(selection, editor.getDiagramGraphicalViewer());
    }

    @Override
    public ISelection transformTo(ISelection selection) {
      return convert(selection, TreeDiagramExplorer.this.getViewer());
    }

    /**
     * Returns a null or empty selection unchanged and null for a non-structured one. Each edit
     * part is looked up in the target viewer's registry by its model; other elements and parts
     * without a counterpart are dropped, so three selected parts with one unmatched give a
     * two-element selection.
     */
    private ISelection convert(ISelection selection, EditPartViewer viewer) {
      if (selection == null || selection.isEmpty()) {
        return selection;
      }
      if (selection instanceof IStructuredSelection) {
        IStructuredSelection selectionImpl = (IStructuredSelection)selection;
        List<Object> converted = new ArrayList<>(selectionImpl.size());
        EditPart currentEP;
        for (Object currentElement : selectionImpl) {
          if (!(currentElement instanceof EditPart)) {
            continue;
          }
          currentEP = (EditPart)currentElement;
          Object or = viewer.getEditPartRegistry().get(currentEP.getModel());
          // keep only parts that have a counterpart in the target viewer
          if (or != null) {
            converted.add(or);
          }
        }
        return new StructuredSelection(converted);
      }
      return null;
    }

  }
}
