/*
 * Edit policy for the container that holds table views in the tree diagram. It answers the
 * "display_table" and "hide_table" requests, reading the Table from the request's
 * "treeagepro.param.table" extended data. Display builds a command that creates the table's view
 * under the container and sets the table's show-in-tree flag to true. Hide deletes the view and
 * sets the flag to false. New views are placed just below the lowest existing child, or below the
 * active root node's view when the container is empty.
 */
package com.dradalia.treeagepro.ui.editors.diagram.editpolicies;

import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.treeagepro.core.util.TreeViewUtil;
import com.dradalia.treeagepro.ui.editors.diagram.commands.SetCommand;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeTablesEditPart;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.draw2d.FreeformViewport;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;
import org.eclipse.gmf.runtime.common.core.command.CompositeCommand;
import org.eclipse.gmf.runtime.diagram.core.commands.DeleteCommand;
import org.eclipse.gmf.runtime.diagram.ui.commands.CommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.render.editparts.RenderedDiagramRootEditPart;
import org.eclipse.gmf.runtime.diagram.ui.requests.CreateViewRequest;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.MapModeUtil;
import org.eclipse.gmf.runtime.emf.core.util.EObjectAdapter;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.View;

public class TreeTablesEditPolicy extends AbstractEditPolicy {

    /**
     * Holds the host edit part, which every command builder uses; it is only set in activate, so
     * commands must not be requested before activation.
     */
    private TreeTablesEditPart tablesEP;

    @Override
    public void activate() {
        tablesEP = (TreeTablesEditPart) getHost();
    }

    @Override
    public boolean understandsRequest(Request request) {
        return request.getType() == "display_table" || request.getType() == "hide_table";
    }

    @Override
    public Command getCommand(Request request) {
        if (request.getType() == "display_table") {
            return getDisplayTableCommand(request);
        } else if (request.getType() == "hide_table") {
            return getHideTableCommand(request);
        } else {
            return null;
        }
    }

    /**
     * When the table already has a view, the composite stays empty and is still returned wrapped,
     * so a repeated display request changes nothing; the create step comes from the host's own
     * command for the built request.
     */
    private Command getDisplayTableCommand(Request request) {
        Table table = (Table) request.getExtendedData().get("treeagepro.param.table");
        final CompositeCommand cmd = new CompositeCommand(Messages.cmd_TreeTablesEditPolicy_DisplayTable);
        if (findTableNode(table) == null) {
            cmd.add(
                new CommandProxy(tablesEP.getCommand(getCreateViewRequest(table))));

            cmd.add(new SetCommand(tablesEP.getEditingDomain(), table, TreePackage.Literals.TABLE__SHOW_IN_TREE, true));
        }

        return new ICommandProxy(cmd.reduce());
    }

    /**
     * A table with no view gives an empty composite, so hiding a table that is not shown does
     * nothing, and the show-in-tree flag is only cleared when a view is really deleted.
     */
    private Command getHideTableCommand(Request request) {
        Table table = (Table) request.getExtendedData().get("treeagepro.param.table");
        Node tableView = findTableNode(table);
        final CompositeCommand cmd = new CompositeCommand(Messages.cmd_TreeTablesEditPolicy_HideTable);
        if (tableView != null) {
            cmd.add(new DeleteCommand(tablesEP.getEditingDomain(), tableView));

            cmd.add(
                new SetCommand(tablesEP.getEditingDomain(), table, TreePackage.Literals.TABLE__SHOW_IN_TREE, false));
        }

        return new ICommandProxy(cmd.reduce());
    }

    /**
     * Linear scan of the container's direct child views, matching on the exact element instance;
     * returns null when the table has no view there.
     */
    private Node findTableNode(Table table) {
        @SuppressWarnings("unchecked") List<View> children = tablesEP.getNotationView().getChildren();
        for (View view : children) {
            if (view.getElement() == table) {
                return (Node) view;
            }
        }

        return null;
    }

    /**
     * Picks the child edit part whose figure has the largest bottom edge. With no children it
     * falls back to the edit part registered for the view of the document's active root node,
     * which is null if no such edit part is registered.
     */
    private GraphicalEditPart findBottomEditPart(TreeDocument treeDocument) {
        final Optional<GraphicalEditPart> bottomEP = ((List<GraphicalEditPart>) tablesEP.getChildren()).stream()
            .max(Comparator.comparing(gep -> gep.getFigure().getBounds().bottom()));
        if (bottomEP.isEmpty()) {
            final Node rootTreeNodeView = TreeViewUtil
                .findOriginalNode(tablesEP.getNotationView().getDiagram(), treeDocument.getActiveRootNode());
            return (TreeNodeEditPart) tablesEP.getViewer().getEditPartRegistry().get(rootTreeNodeView);
        } else {
            return bottomEP.get();
        }
    }

    /**
     * The view is placed at x = 10 and 10 units below the bottom figure, shifted by the viewport's
     * scroll position. For example, a bottom-left corner mapped to device y 200 with the view
     * scrolled to (0, 50) gives topMargin 210 and location (10, 160). With no bottom edit part the
     * location stays (10, 10).
     */
    private CreateViewRequest getCreateViewRequest(Table table) {
        final IAdaptable descAdapter = new EObjectAdapter(table);
        final CreateViewRequest.ViewDescriptor desc =
            new CreateViewRequest.ViewDescriptor(descAdapter, Node.class, "Table",
                tablesEP.getDiagramPreferencesHint());

        GraphicalEditPart bottomEP = findBottomEditPart(table.getDocument());
        int topMargin = 10;
        Point displayPos = new Point();
        if (bottomEP != null) {
            IFigure bottomFig = bottomEP.getFigure();
            Rectangle figBounds = bottomFig.getBounds();
            topMargin = ((Point) MapModeUtil.getMapMode(bottomFig).LPtoDP(figBounds.getBottomLeft())).y + 10;
            IFigure root = ((RenderedDiagramRootEditPart) bottomEP.getRoot().getViewer().getRootEditPart()).getFigure();
            displayPos = ((FreeformViewport) root).getViewLocation();
        }

        CreateViewRequest req = new CreateViewRequest(desc);
        Point relPos = new Point(10, topMargin).translate(displayPos.getNegated());
        req.setLocation(relPos);
        return req;
    }
}
