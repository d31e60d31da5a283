/*
 * Moves forward through the navigation source provider, and is enabled only while that provider
 * reports that it can go forward.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Action that navigates forward.
 */
public class ForwardAction extends NavigateAction {
    
  @Override
  public boolean isEnabled() {
    return getNavigationSourceProvider().canGoForward();
  }
  
  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    getNavigationSourceProvider().forward();
    // The command has no result value, so it returns null.
    return null;
  }

}
