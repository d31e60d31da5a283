/*
 * Creates a tree from the first template matching the CE Markov pattern, then opens the Markov
 * model help topic.
 */
package com.dradalia.treeagepro.ui.commands;

import com.dradalia.treeagepro.ui.views.ViewsHelpContants;

public final class CreateMarkovCEDiagramHandler extends CreateDiagramHandler {
  @Override
  protected String getTemplatePattern() {
    return "EmptyCEMarkovAssistant";
  }

  @Override
  protected String getHelpContextId() {
    return ViewsHelpContants.HELP_PREFIX + "Assist_createCEMarkovModel";
  }

}
