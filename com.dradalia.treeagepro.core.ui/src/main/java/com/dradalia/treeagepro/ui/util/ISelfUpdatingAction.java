package com.dradalia.treeagepro.ui.util;

import org.eclipse.jface.action.IAction;

/**
 * An action that updates its own state and reports whether it should be visible.
 *
 */
public interface ISelfUpdatingAction extends IAction {
  /**
   * Recomputes the action's own state; implementations decide what changes.
   */
  public void update();
  
  boolean shouldBeVisible();
}
