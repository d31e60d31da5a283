/*
 * Creates a tree from the first template matching the CE tree pattern, then opens its help topic
 * instead of the configuration dialog.
 */
package com.dradalia.treeagepro.ui.commands;

import com.dradalia.treeagepro.ui.views.ViewsHelpContants;

public final class CreateDecisionCEDiagramHandler extends CreateDiagramHandler {
  @Override
  protected String getTemplatePattern() {
    return "EmptyCETreeAssistant";
  }

  @Override
  protected String getHelpContextId() {
    return ViewsHelpContants.HELP_PREFIX + "Assist_createCEDecisionTree";
  }
}
