/*
 * Builds the diagram editor's right-click menu each time it is shown. It declares named groups in
 * a fixed order and fills them with actions looked up by id in the ActionRegistry given at
 * construction. It also adds entries that depend on the viewer's selection: an open action,
 * relabelled by node type, for one chance, decision or deterministic node, or a straighten action
 * when only arcs are selected. Zoom entries are added in every case.
 */
package com.dradalia.treeagepro.indx.editor;

import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.dradalia.treeagepro.indx.editor.part.ArcEditPart;
import com.dradalia.treeagepro.indx.editor.part.InfluenceNodeEditPart;
import com.dradalia.treeagepro.indx.model.InfluenceNode;
import com.dradalia.treeagepro.indx.model.InfluenceNodeType;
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
 * Provides context menu for the editor
 * 
 * 
 */
public class InfluenceDiagramContextMenuProvider extends ContextMenuProvider {

    /**
     * Group ids used only inside this menu; their separators fix where each group appears.
     */
    private static final String NODE_GROUP = "NodeEditGroup";
    private static final String DIAGRAM_GROUP = "DiagramGroup";
    private static final String ZOOM_GROUP = "ZoomGroup";
    
    /**
     * Registry that every menu action is looked up in; it is set once in the constructor.
     */
    private ActionRegistry actionRegistry;
    
    public InfluenceDiagramContextMenuProvider(EditPartViewer viewer, ActionRegistry registry) {
        super(viewer);
        setActionRegistry(registry);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.gef.ContextMenuProvider#buildContextMenu(IMenuManager)
     */
    public void buildContextMenu(IMenuManager menu) {

        // Groups are added in this order, so diagram actions come first, then node actions, undo
        // and redo, zoom and edit.
        menu.add(new Separator(DIAGRAM_GROUP));
        menu.add(new Separator(NODE_GROUP));

        menu.add(new Separator(GEFActionConstants.GROUP_UNDO));
        menu.add(new Separator(ZOOM_GROUP));

        menu.add(new Separator(GEFActionConstants.GROUP_EDIT));

        GEFActionConstants.addStandardActionGroups(menu);

        menu.appendToGroup(GEFActionConstants.GROUP_UNDO, getActionRegistry().getAction(ActionFactory.UNDO.getId()));
        menu.appendToGroup(GEFActionConstants.GROUP_UNDO, getActionRegistry().getAction(ActionFactory.REDO.getId()));
        
        menu.appendToGroup(GEFActionConstants.GROUP_EDIT, getActionRegistry().getAction(ActionFactory.DELETE.getId()));
        menu.appendToGroup(GEFActionConstants.GROUP_EDIT, getActionRegistry().getAction(ActionFactory.COPY.getId()));
        menu.appendToGroup(GEFActionConstants.GROUP_EDIT, getActionRegistry().getAction(ActionFactory.CUT.getId()));
        menu.appendToGroup(GEFActionConstants.GROUP_EDIT, getActionRegistry().getAction(ActionFactory.PASTE.getId()));

        IAction action = getActionRegistry().getAction("RemoveBendpointAction");
        // The bendpoint action is wrapped in an UpdatingActionContributionItem, which requires it
        // to be an ISelfUpdatingAction or the cast fails.
        menu.appendToGroup(GEFActionConstants.GROUP_EDIT, new UpdatingActionContributionItem((ISelfUpdatingAction) action));

        menu.appendToGroup(DIAGRAM_GROUP, getActionRegistry().getAction("ConvertToTree"));

        if (isOneNodeSelected()) {
            InfluenceNode node =
                (InfluenceNode) ((InfluenceNodeEditPart) getViewer().getSelectedEditParts().get(0)).getModel().getNode();

            // Value nodes get no open entry.
            if (node.getType() == InfluenceNodeType.CHANCE || node.getType() == InfluenceNodeType.DECISION || node.getType() == InfluenceNodeType.DETERMINISTIC) {
                // The shared registry action is relabelled on each build; every type that reaches
                // here sets its own text, so an earlier label never carries over.
                IAction openAction = getActionRegistry().getAction("OpenInfluenceNode");
                if (node.getType() == InfluenceNodeType.CHANCE) {
                    openAction.setText("Outcomes...");
                }
                if (node.getType() == InfluenceNodeType.DECISION) {
                    openAction.setText("Alternatives...");
                }
                if (node.getType() == InfluenceNodeType.DETERMINISTIC) {
                    openAction.setText("Variable...");
                }
                menu.appendToGroup(NODE_GROUP, openAction);
            }
        } else if (!getViewer().getSelectedEditParts().isEmpty()
            && Iterables.all(getViewer().getSelectedEditParts(), Predicates.instanceOf(ArcEditPart.class))) {
            // Reached only for a non-empty selection whose elements are all arc edit parts; the
            // isEmpty check matters because Iterables.all is true for an empty list.
            IAction straightenArcAction = getActionRegistry().getAction("StraightenArc");
            straightenArcAction.setText("Straighten");
            menu.appendToGroup(NODE_GROUP, straightenArcAction);
        }
        // Zoom actions are added whatever the selection.
        menu.appendToGroup(ZOOM_GROUP, getActionRegistry().getAction("com.dradalia.ui.zoom_in"));
        menu.appendToGroup(ZOOM_GROUP, getActionRegistry().getAction("com.dradalia.ui.zoom_out"));
        menu.appendToGroup(ZOOM_GROUP, getActionRegistry().getAction("com.dradalia.ui.zoom_100"));
    }

    /**
     * @return true if only 1 node is selected, false otherwise.
     */
    private boolean isOneNodeSelected() {
        // True only when exactly one edit part is selected and it is an influence node edit part;
        // a lone arc gives false.
        if (getViewer().getSelectedEditParts().size() == 1
            && getViewer().getSelectedEditParts().get(0) instanceof InfluenceNodeEditPart) {
            return true;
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
