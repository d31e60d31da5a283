package com.dradalia.treeagepro.stdx.editor;

import com.dradalia.treeagepro.diagram.editor.action.UpdatingHandler;

/**
 * Handler bound to the add arc action.
 */
public final class AddArcHandler extends UpdatingHandler
{
  /**
   * This ID names the action this handler drives and must match that action's registered ID.
   */
  protected String getActionID() {
    return "com.dradalia.treeagepro.stdx.editor.action.AddArcAction";
  }
}
