/*
 * Diagram action that issues a "skip_generation" request for the selected tree nodes, bound to
 * MOD1 plus the right bracket key. Both constructors configure it identically. It reports itself
 * as an operation-history listener. It is enabled only when editing is allowed and every part in
 * the operation set is a tree node whose generation gap is not below -1.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.treeagepro.core.util.TreeViewUtil;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;

import java.util.Iterator;

import org.eclipse.gef.EditPart;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public class SkipGenerationAction extends SimpleDiagramAction {

  public static final String ID = "skipGeneration";

  public SkipGenerationAction(IWorkbenchPart workbenchPart) {
    super(workbenchPart);
    setId(ID);
    setText(Messages.cmd_SkipGenerationAction_label);
    setToolTipText(Messages.cmd_SkipGenerationAction_desc);
    setAccelerator(SWT.MOD1 + ']');
    setRequestType("skip_generation");
  }

  public SkipGenerationAction(IWorkbenchPage workbenchPage) {
    super(workbenchPage);
    setId(ID);
    setText(Messages.cmd_SkipGenerationAction_label);
    setToolTipText(Messages.cmd_SkipGenerationAction_desc);
    setAccelerator(SWT.MOD1 + ']');
    setRequestType("skip_generation");
  }

  @Override
  protected boolean isOperationHistoryListener() {
    return true;
  }

  @Override
  protected boolean calculateEnabled() {
    if (!LicenseModeUtil.canEdit()) {
      return false;
    }
    // With a threshold of 1, a gap of -1 gives 0 and still passes, while a gap of -2 gives -1 and
    // disables the action.
    int threshold = 1;
    Iterator<?> it = getOperationSet().iterator();
    while (it.hasNext()) {
      EditPart part = (EditPart)it.next();
      if (part instanceof TreeNodeEditPart) {
        TreeNodeEditPart tp = (TreeNodeEditPart)part;
        int gap = TreeViewUtil.getGenerationGap(tp.getNotationNode());
        if (gap + threshold < 0) {
          return false;
        }
        continue;
      }
      // Any part that is not a tree node disables the action; an empty operation set falls through
      // to true.
      return false;
    }
    return true;
  }
}
