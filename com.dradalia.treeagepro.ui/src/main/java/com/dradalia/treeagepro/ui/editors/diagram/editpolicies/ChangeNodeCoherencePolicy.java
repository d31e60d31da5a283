/*
 * Builds a command that sets the probability coherence type on a tree node or on a list of branch
 * nodes. getCommand accepts only forwarded "change_prob_type" requests sent by a tree node edit
 * part, reads the target type from the request's extended data and rejects changes the utility
 * disallows. The command reads the branch list from the same extended data only when it executes.
 */
package com.dradalia.treeagepro.ui.editors.diagram.editpolicies;

import com.dradalia.model.tree.FlexType;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.util.TreeEditUtil;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;
import org.eclipse.gef.requests.ForwardedRequest;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.common.core.command.CompositeCommand;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;

/**
 * Class for alternating node coherence.<br><br>
 * Handles request of type <code>"change_prob_type"</code>.
 */
public class ChangeNodeCoherencePolicy extends AbstractEditPolicy {
  
  @Override
  public Command getCommand(Request request) {
    Command command = null;
    if (request.getType() == "change_prob_type") { //$NON-NLS-1$
      // The cast assumes any request of this type is a ForwardedRequest; any other request class
      // throws ClassCastException.
      ForwardedRequest mrequest = (ForwardedRequest)request;
      EditPart sender = mrequest.getSender();
      TreeNodeEditPart treeNode;
      if (sender != null && sender instanceof TreeNodeEditPart) {
        treeNode = (TreeNodeEditPart)sender;
      } else {
        return UnexecutableCommand.INSTANCE;
      }
      Object targetType = mrequest.getExtendedData().get("treeagepro.param.targetType"); //$NON-NLS-1$
      FlexType targetFlexType = targetType == null ? null : (FlexType)targetType;
      
      // A change is refused only when the type differs and is null or disallowed; re-selecting the
      // current type always passes and rewrites the same value.
      if (!treeNode.getSemanticNode().getProbCoherency().equals(targetFlexType) &&
          (targetFlexType == null || !TreeEditUtil.isCoherenceTypeChangeAllowed(treeNode, targetFlexType))) {
        return UnexecutableCommand.INSTANCE;
      }
      command = createSetProbCoherenceNodeTypeCommand(request, treeNode, targetFlexType);
    }
    
    // Stays null for any other request type, so this policy contributes no command.
    return command;
  }

  /**
   * Creates a command to change the node coherence type.
   */
  private Command createSetProbCoherenceNodeTypeCommand(final Request request, final TreeNodeEditPart treeNode, final FlexType targetFlexType) {
    CompositeCommand compositeCommand = new CompositeCommand("Change node prob coherence"); //$NON-NLS-1$
    
    final TransactionalEditingDomain domain = treeNode.getEditingDomain();
    // The empty list passes no affected files to the transactional command.
    compositeCommand.add(new AbstractTransactionalCommand(domain, "Change node type", Collections.EMPTY_LIST) { //$NON-NLS-1$

      @Override
      protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        // An absent or empty branch list falls back to the sender node alone.
        Object param = request.getExtendedData().get("treeagepro.param.branches"); //$NON-NLS-1$
        List<TreeNodeEditPart> treeNodes = null;
        if (param == null || ((List<TreeNodeEditPart>)param).isEmpty()) {
          treeNodes = Collections.singletonList(treeNode);
        } else {
          treeNodes = (List<TreeNodeEditPart>)param;
        }
        
        for (TreeNodeEditPart sibling: treeNodes) {
          // Null entries in a supplied branch list are skipped.
          if (sibling != null) {
            sibling.getSemanticNode().setProbCoherency(targetFlexType);
          }
        }
        return CommandResult.newOKCommandResult();
      }});
    
    // Wraps the GMF composite so GEF can run it from its command stack.
    return new ICommandProxy(compositeCommand);
  }
}
