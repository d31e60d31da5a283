/*
 * Abstract base for display actions whose operation set is simply the tree-node edit parts that
 * CommandUtil.split collects from the current selection, returned as a new list, which is empty
 * when the selection holds no tree nodes.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.util.CommandUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public abstract class TreeDiagramDisplayAction extends SimpleDiagramAction {

  public TreeDiagramDisplayAction(IWorkbenchPage workbenchPage) {
    super(workbenchPage);
  }

  public TreeDiagramDisplayAction(IWorkbenchPart workbenchPart) {
    super(workbenchPart);
  }

  @Override
  protected List<TreeNodeEditPart> createOperationSet() {
    List<TreeNodeEditPart> selected = new ArrayList<TreeNodeEditPart>();
    CommandUtil.split(getSelection(), selected, null);
    return selected;
  }

}
