/*
 * Builds the element list for an image of the entire diagram by walking the edit-part tree from
 * the diagram root.
 */
package com.dradalia.treeagepro.ui.commands;

import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentNotesEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentTreeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeExpectedValuesEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeTablesEditPart;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;

public class SaveAsEntireImageHandler extends SaveAsImageHandler {

    @SuppressWarnings("unchecked")
    public List<IGraphicalEditPart> getElements(DiagramEditPart diagramEditPart) {
        List<IGraphicalEditPart> elements = new ArrayList<IGraphicalEditPart>();
        Deque<IGraphicalEditPart> queue = new ArrayDeque<IGraphicalEditPart>();
        // The root goes in with push, and later parts are appended and taken with pollLast, so the
        // walk is depth-first with the last child first.
        queue.push(diagramEditPart);
        while (!queue.isEmpty()) {
            IGraphicalEditPart currEditPart = queue.pollLast();
            // An invisible part is skipped together with its whole subtree.
            if (currEditPart.getFigure().isVisible()) {
                // Document container parts are left out themselves, but their children are still
                // walked.
                if (!((currEditPart instanceof TreeDocumentEditPart) || (currEditPart instanceof TreeDocumentTreeEditPart)
                        || (currEditPart instanceof TreeDocumentNotesEditPart) || (currEditPart instanceof TreeExpectedValuesEditPart)
                        || (currEditPart instanceof TreeTablesEditPart))) {
                    elements.add(currEditPart);
                }
                // Incoming connections are added for every visible part. They get no visibility
                // check of their own and are not walked.
                if (currEditPart.getTargetConnections().size() > 0) {
                    elements.addAll(currEditPart.getTargetConnections());
                }
                if (!currEditPart.getChildren().isEmpty()) {
                    queue.addAll(currEditPart.getChildren());
                }
            }
        }
        return elements;
    }
}
