/*
 * Abstract base for actions that act on a subtree: it reduces the selection to one anchor tree
 * node and passes it to getTargetEditParts, which subclasses may widen. A single selected node is
 * its own anchor. A multi-node selection must form one connected block below a single unselected
 * parent. Any other shape, a selected root, or a selection with no tree nodes gives an empty
 * operation set.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.util.CommandUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public abstract class SubtreeAction extends SimpleDiagramAction {

  public SubtreeAction(IWorkbenchPage workbenchPage) {
    super(workbenchPage);
  }

  public SubtreeAction(IWorkbenchPart workbenchPart) {
    super(workbenchPart);
  }

  /**
   * The nodes the action works on, given the anchor node: the anchor itself.
   */
  protected List getTargetEditParts(TreeNodeEditPart top) {
    return Collections.singletonList(top);
  }

  @Override
  protected List createOperationSet() {
    List<TreeNodeEditPart> selected = new ArrayList<TreeNodeEditPart>();
    CommandUtil.split(getSelection(), selected, null);

    if (selected.isEmpty()) {
      return Collections.EMPTY_LIST;
    }

    TreeNodeEditPart top = null;
    if (selected.size() != 1) {
      // Only one selected node may have a parent outside the selection, and that parent becomes
      // top; siblings A and B under an unselected P fail, because B also finds P outside the
      // selection.
      for (TreeNodeEditPart editPart : selected) {
        TreeNodeEditPart parent = editPart.getSemantic().getParent();
        if (parent == null) {
          return Collections.EMPTY_LIST;
        }

        if (!selected.contains(parent)) {
          if (top != null) {
            return Collections.EMPTY_LIST;
          }

          top = parent;
        }
      }
      if (top == null) {
        return Collections.EMPTY_LIST;
      }

      //make sure `top' is the common parent of selected nodes
      List children = top.getSemantic().getChildren();
      for (Iterator iter = children.iterator(); iter.hasNext();) {
        TreeNodeEditPart node = (TreeNodeEditPart)iter.next();
        if (!selected.contains(node)) {
          List common = new ArrayList();
          for (Iterator iterator = top.getSemantic().getChildren().iterator(); iterator.hasNext();) {
            TreeNodeEditPart child = (TreeNodeEditPart)iterator.next();
            if (selected.contains(child)) {
              common.add(child);
            }
          }
          if (common.size() != 1) {
            return Collections.EMPTY_LIST;
          }

          top = (TreeNodeEditPart)common.get(0);
          break;
        }
      }
    }
    else {
      top = selected.get(0);
      // A lone selected root has no parent and is rejected.
      if (top.getSemantic().getParent() == null) {
        return Collections.EMPTY_LIST;
      }
    }

    return getTargetEditParts(top);
  }

}
