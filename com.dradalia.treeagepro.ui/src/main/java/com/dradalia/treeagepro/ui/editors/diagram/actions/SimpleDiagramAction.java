/*
 * Base diagram action that builds a plain GEF request from a request type held by the instance;
 * subclasses supply the type through setRequestType, for example in their constructor, and the
 * action always reports itself as a selection listener.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import org.eclipse.gef.Request;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public class SimpleDiagramAction extends TreeDiagramAction {
  private Object requestType;

  public SimpleDiagramAction(IWorkbenchPage workbenchPage) {
    super(workbenchPage);
  }

  public SimpleDiagramAction(IWorkbenchPart workbenchPart) {
    super(workbenchPart);
  }

  protected Object getRequestType() {
    return requestType;
  }

  protected void setRequestType(Object reqType) {
    requestType = reqType;
  }

  protected Request createTargetRequest() {
    // The check runs only when assertions are enabled, so setRequestType must have been called
    // before a request is created.
    assert requestType != null : "Request type is not defined";
    return new Request(requestType);
  }

  @Override
  protected boolean isSelectionListener() {
    return true;
  }

}
