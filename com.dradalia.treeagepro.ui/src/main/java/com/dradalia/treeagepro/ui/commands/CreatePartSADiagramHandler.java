/*
 * Creates a tree from the first template matching the PartSA pattern, then opens the PartSA model
 * help topic.
 */
package com.dradalia.treeagepro.ui.commands;

import com.dradalia.treeagepro.ui.views.ViewsHelpContants;

public final class CreatePartSADiagramHandler extends CreateDiagramHandler {
  @Override
  protected String getTemplatePattern() {
    return "EmptyPartSAAssistant";
  }

  @Override
  protected String getHelpContextId() {
    return ViewsHelpContants.HELP_PREFIX + "Assist_createPartSAModel";
  }
}
