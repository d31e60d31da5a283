package com.dradalia.treeagepro.ui.editors.diagram.editpolicies;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;

/**
 * This edit policy delegates requests and feedback to the children of an edit part.
 * It is required for parent edit parts which have no own requests handling, but need to delegate this role to children.
 * Using of this policy means that:
 * <ul>
 * <li>if an operation target is a host edit part the policy is installed on, the children of the host will decide about target of an operation;
 * <li>if the resulting target is not the host but some children, the host will redirect all events to the children.
 * Generally the host will depend on children as if children were its parts.
 * </ul>
 */
public class ChildrenDelegateEditPolicy extends AbstractEditPolicy {
  
  /**
   * Returns null if no child is a target, the single target if there is exactly one,
   * and the host if there are several targets from different children.
   */
  @Override
  public EditPart getTargetEditPart(Request request) {
    // getTargetChildEditParts never returns null, only an empty list.
    List targets = getTargetChildEditParts(request);
    if (targets.isEmpty())
      return null;
    if (targets.size() == 1)
      return (EditPart)targets.get(0);
    // With targets from more than one child, the host itself is the target.
    return getHost();
  }

  @Override
  public boolean understandsRequest(Request request) {
    // True as soon as any child's target understands the request; false with no targets.
    Iterator targets = getTargetChildEditParts(request).iterator();
    while (targets.hasNext()) {
      EditPart ep = (EditPart)targets.next();
      if (ep.understandsRequest(request))
        return true;
    }
    return false;
  }

  @Override
  public Command getCommand(Request request) {
    List<EditPart> children = getTargetChildEditParts(request);
    Command resultCommand = null;
    // Commands chain in child order. A null first command is replaced by the next one, and GEF
    // chain ignores a null argument; with no targets the result is null.
    for (EditPart child : children) {
      if (resultCommand == null) {
        resultCommand = child.getCommand(request);
      } else {
        resultCommand = resultCommand.chain(child.getCommand(request));
      }
    }
    return resultCommand;
  }

  @Override
  public void showSourceFeedback(Request request) {
    // Feedback goes to every child of the host, not only to those that are targets.
    List<EditPart> siblings = getHost().getChildren();
    for (EditPart sibling : siblings) {
      sibling.showSourceFeedback(request);
    }
  }

  @Override
  public void showTargetFeedback(Request request) {
    List<EditPart> siblings = getHost().getChildren();
    for (EditPart sibling : siblings) {
      sibling.showTargetFeedback(request);
    }
  }

  @Override
  public void eraseSourceFeedback(Request request) {
    List<EditPart> siblings = getHost().getChildren();
    for (EditPart sibling : siblings) {
      sibling.eraseSourceFeedback(request);
    }
  }

  @Override
  public void eraseTargetFeedback(Request request) {
    List<EditPart> siblings = getHost().getChildren();
    for (EditPart sibling : siblings) {
      sibling.eraseTargetFeedback(request);
    }
  }

  protected List<EditPart> getTargetChildEditParts(Request request) {
    List<EditPart> result = null;
    @SuppressWarnings("unchecked")
    List<EditPart> children = getHost().getChildren();
    Iterator<EditPart> iterator = children.iterator();
    while (iterator.hasNext()) {
      EditPart childEditPart = iterator.next();
      // Collects whatever each child reports as target, which may be a part other than the child;
      // the list is created only when the first target is found.
      EditPart target = childEditPart.getTargetEditPart(request);
      if (target != null) {
        if (result == null)
          result = new ArrayList<>();
        result.add(target);
      }
    }
    return result == null ? Collections.<EditPart> emptyList() : result;
  }
  
}
