/*
 * A contribution item whose action decides its own visibility and refreshes itself before each
 * widget update.
 */
package com.dradalia.treeagepro.ui.util;

import org.eclipse.jface.action.ActionContributionItem;

public class UpdatingActionContributionItem extends ActionContributionItem {

  public UpdatingActionContributionItem(ISelfUpdatingAction action) {
    super(action);
  }

  @Override
  public boolean isVisible() {
    // The cast holds because the constructor accepts only an ISelfUpdatingAction.
    ISelfUpdatingAction action = (ISelfUpdatingAction) getAction();
    return super.isVisible() && action.shouldBeVisible();
  }

  /**
   * The action refreshes first so that super.update pushes its new state to the widget.
   */
  @Override
  public void update(String id) {
    ((ISelfUpdatingAction) getAction()).update();
    super.update(id);
  }

  /**
   * Marked dynamic so the contribution manager re-checks this item on each refresh.
   */
  @Override
  public boolean isDynamic() {
    return true;
  }
}
