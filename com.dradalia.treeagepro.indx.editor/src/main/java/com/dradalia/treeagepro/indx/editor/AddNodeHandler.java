/*
 * Adds a new influence node of the type named by the command's nodeType parameter to the active
 * diagram editor, placing it to the right of the node whose right edge lies furthest right. It
 * builds a GEF CreateRequest from an InfluenceNodeFactory, a location and a size, asks the root
 * container edit part for the matching command, and executes it on the editor's command stack so
 * the addition can be undone.
 */
package com.dradalia.treeagepro.indx.editor;

import com.dradalia.treeagepro.diagram.viewmodel.NodeView;
import com.dradalia.treeagepro.indx.editor.factory.InfluenceNodeFactory;
import com.dradalia.treeagepro.indx.editor.part.ContainerEditPart;
import com.dradalia.treeagepro.indx.model.InfluenceNodeType;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.Assert;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.ui.PlatformUI;

public class AddNodeHandler extends AbstractHandler {

    public Object execute(ExecutionEvent event) throws ExecutionException {
        
        // In demo mode nothing is added and the handler returns at once.
        if (LicenseModeUtil.isDemoModeMessage(false)) {
            return null;
        }

        String nodeTypeStr = event.getParameter("nodeType");
        // A missing parameter fails the assertion; an unrecognised value reaches the final branch
        // and adds nothing.
        Assert.isNotNull(nodeTypeStr);
        InfluenceNodeType nodeType;
        if (nodeTypeStr.equals("Decision")) {
            nodeType = InfluenceNodeType.DECISION;
        } else if (nodeTypeStr.equals("Chance")) {
            nodeType = InfluenceNodeType.CHANCE;
        } else if (nodeTypeStr.equals("Value")) {
            nodeType = InfluenceNodeType.VALUE;
        } else if ( nodeTypeStr.equals("Deterministic")){
            nodeType = InfluenceNodeType.DETERMINISTIC;
        }else {
            return null;
        }
        
        InfluenceDiagramEditor editor =
            (InfluenceDiagramEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                .getActiveEditor();
        ContainerEditPart rootEditPart = (ContainerEditPart) editor.getAdapter(ContainerEditPart.class);
        List<NodeView> nodeViews = editor.getModel().getNodes();
        // Starts from the first node and keeps a later one only when its right edge is strictly
        // greater, so among ties the earliest node wins; an empty list leaves it null.
        NodeView rightMostNode =  nodeViews.size() > 0 ? nodeViews.get(0) : null;
        for (NodeView nodeView : nodeViews) {
            if (rightMostNode.getConstraints().getRight().x < nodeView.getConstraints().getRight().x) {
                rightMostNode = nodeView;
            }
        }
        
        int x = rightMostNode == null ? 10 : rightMostNode.getConstraints().x;
        int y = rightMostNode == null ? 10 : rightMostNode.getConstraints().y;
        int w = rightMostNode == null ? 20 : rightMostNode.getConstraints().width;
        int h = rightMostNode == null ? 20 : rightMostNode.getConstraints().height;
        // The new node keeps the reference node's y and size and is shifted from its left x by 1.5
        // times its smaller side: a node at x 100 sized 60 by 40 gives round(100 + 40 * 1.5) =
        // 160, and an empty diagram uses 10, 10, 20, 20, which gives 40.
        int absoluteX = (int) Math.round(x + Math.min(w, h) * 1.5);
        
        // Create request
        InfluenceNodeFactory factory = new InfluenceNodeFactory(nodeType);
        CreateRequest request = new CreateRequest();
        request.setFactory(factory);
        Point location = new Point(absoluteX, y);
        // Converts the point from the root figure's coordinates to absolute ones before it goes
        // into the request.
        rootEditPart.getFigure().translateToAbsolute(location);
        request.setLocation(location);
        Dimension size = new Dimension(w, h);
        request.setSize(size);
        
        Command command = rootEditPart.getCommand(request);

        CommandStack commandStack = (CommandStack) editor.getAdapter(CommandStack.class);
        commandStack.execute(command);

        return null;

        
    }

}
