/*
 * Creates a tree from the first template matching the legal pattern, then opens the legal-tree
 * help topic.
 */
package com.dradalia.treeagepro.ui.commands;

import com.dradalia.treeagepro.ui.views.ViewsHelpContants;

public final class CreateLegalDiagramHandler extends CreateDiagramHandler {
  @Override
  protected String getTemplatePattern() {
    return "EmptyLegalAssistant";
  }

  @Override
  protected String getHelpContextId() {
    return ViewsHelpContants.HELP_PREFIX + "Assist_createLegalTree";
  }
}
