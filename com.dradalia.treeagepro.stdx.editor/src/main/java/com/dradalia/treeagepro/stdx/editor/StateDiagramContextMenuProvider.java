/*
 * Builds the right-click menu for the state diagram viewer from actions held in an action registry
 * that the editor supplies. Each time the menu is built, it adds node, undo, zoom and edit groups
 * plus GEF's standard groups. It fills them with undo and redo, delete, copy, cut, paste,
 * bendpoint removal, zoom and convert-to-Markov actions. It adds at most one selection-dependent
 * entry: Reorder States for a single selected state node, or Straighten when every selected part
 * is an arc.
 */
package com.dradalia.treeagepro.stdx.editor;

import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.dradalia.treeagepro.stdx.editor.part.ArcEditPart;
import com.dradalia.treeagepro.stdx.editor.part.StateNodeEditPart;
import com.dradalia.treeagepro.ui.util.ISelfUpdatingAction;
import com.dradalia.treeagepro.ui.util.UpdatingActionContributionItem;

import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Menu provider for popup menus.
 */
public class StateDiagramContextMenuProvider extends ContextMenuProvider {

  /**
   * Set once by the constructor. Every menu action is looked up here by id at menu build time.
   */
  private ActionRegistry actionRegistry;

  // Command/action grouping constants
  private static final String NODE_GROUP = "NodeEditGroup";

  /**
   * These custom group ids become separators. Their add order in buildContextMenu fixes the order
   * of the menu's sections.
   */
  private static final String ZOOM_GROUP = "ZoomGroup";

  public StateDiagramContextMenuProvider(EditPartViewer viewer, ActionRegistry registry) {
    super(viewer);
    setActionRegistry(registry);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.gef.ContextMenuProvider#buildContextMenu(org.eclipse.jface.action.IMenuManager)
   */
  public void buildContextMenu(IMenuManager menu) {
    // Add standard action groups to the menu
    menu.add(new Separator(StateDiagramContextMenuProvider.NODE_GROUP));
    menu.add(new Separator(GEFActionConstants.GROUP_UNDO));
    menu.add(new Separator(StateDiagramContextMenuProvider.ZOOM_GROUP));
    menu.add(new Separator(GEFActionConstants.GROUP_EDIT));
    GEFActionConstants.addStandardActionGroups(menu);

    // Add actions to the menu
    menu.appendToGroup(GEFActionConstants.GROUP_UNDO, getActionRegistry().getAction(ActionFactory.UNDO.getId()));
    menu.appendToGroup(GEFActionConstants.GROUP_UNDO, getActionRegistry().getAction(ActionFactory.REDO.getId()));
    menu.appendToGroup(GEFActionConstants.GROUP_EDIT, getActionRegistry().getAction(ActionFactory.DELETE.getId()));
    menu.appendToGroup(GEFActionConstants.GROUP_EDIT, getActionRegistry().getAction(ActionFactory.COPY.getId()));
    menu.appendToGroup(GEFActionConstants.GROUP_EDIT, getActionRegistry().getAction(ActionFactory.CUT.getId()));
    menu.appendToGroup(GEFActionConstants.GROUP_EDIT, getActionRegistry().getAction(ActionFactory.PASTE.getId()));
    IAction action = getActionRegistry().getAction("RemoveBendpointAction");
    // UpdatingActionContributionItem needs an ISelfUpdatingAction, so the action registered as
    // "RemoveBendpointAction" must implement it, or the cast throws ClassCastException.
    menu.appendToGroup(GEFActionConstants.GROUP_EDIT, new UpdatingActionContributionItem((ISelfUpdatingAction) action));

    // A single selected state node takes priority. Otherwise, a non-empty selection made only of
    // arcs gets Straighten. For example, one node plus one arc selected gives neither entry,
    // because the size is 2 and not every part is an arc.
    if (isOneNodeSelected()) {
      action = getActionRegistry().getAction("OpenNode");
      // setText changes the shared action from the registry itself, not a copy made for this menu.
      action.setText("Reorder States...");
      menu.appendToGroup(StateDiagramContextMenuProvider.NODE_GROUP, action);
    } else if (!getViewer().getSelectedEditParts().isEmpty()
        && Iterables.all(getViewer().getSelectedEditParts(), Predicates.instanceOf(ArcEditPart.class))) {
      // The earlier isEmpty check matters because Iterables.all returns true for an empty list;
      // without it, an empty selection would reach this branch.
      action = getActionRegistry().getAction("StraightenArc");
      action.setText("Straighten");
      menu.appendToGroup(StateDiagramContextMenuProvider.NODE_GROUP, action);
    }
    menu.appendToGroup(StateDiagramContextMenuProvider.ZOOM_GROUP,
        getActionRegistry().getAction("com.dradalia.ui.zoom_in"));
    menu.appendToGroup(StateDiagramContextMenuProvider.ZOOM_GROUP,
        getActionRegistry().getAction("com.dradalia.ui.zoom_out"));
    menu.appendToGroup(StateDiagramContextMenuProvider.ZOOM_GROUP,
        getActionRegistry().getAction("com.dradalia.ui.zoom_100"));
    // Within the edit group, entries appear in append order, so convert-to-Markov comes after
    // paste and the bendpoint item.
    menu.appendToGroup(GEFActionConstants.GROUP_EDIT, getActionRegistry().getAction("convertToMarkov"));
  }

  /**
   * True only when exactly one edit part is selected and it is a StateNodeEditPart. Zero parts,
   * several parts, or a single arc all give false.
   */
  private boolean isOneNodeSelected() {
    if (getViewer().getSelectedEditParts().size() == 1) {
      if (getViewer().getSelectedEditParts().get(0) instanceof StateNodeEditPart) {
        return true;
      }
    }
    return false;
  }

  private ActionRegistry getActionRegistry() {
    return actionRegistry;
  }

  private void setActionRegistry(ActionRegistry actionRegistry) {
    this.actionRegistry = actionRegistry;
  }
}
