/*
 * Maps each diagram model object to the edit part that shows it, testing node views, container
 * views, connection views and arc comments in that order, then hands the new part its model.
 */
package com.dradalia.treeagepro.indx.editor.factory;

import com.dradalia.treeagepro.diagram.editor.editpart.ArcCommentEditPart;
import com.dradalia.treeagepro.diagram.editor.editpart.ConnectionEditPart;
import com.dradalia.treeagepro.diagram.viewmodel.ConnectionView;
import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;
import com.dradalia.treeagepro.indx.editor.part.ArcEditPart;
import com.dradalia.treeagepro.indx.editor.part.ContainerEditPart;
import com.dradalia.treeagepro.indx.editor.part.InfluenceNodeEditPart;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

public class InfluenceEditPartFactory implements EditPartFactory {
    @Override
    public EditPart createEditPart(EditPart context, Object model) {
        EditPart child = null;
        if (model instanceof NodeView) {
            child = new InfluenceNodeEditPart();
        } else if (model instanceof ContainerView) {
            child = new ContainerEditPart();
        } else if (model instanceof ConnectionView) {
            child = new ArcEditPart();
        } else if (model instanceof ConnectionEditPart.ArcComment) {
            child = new ArcCommentEditPart();
        }
        // A model matching none of the four types yields null, and no model is set, so the caller
        // receives no edit part for it.
        if (child != null) {
            child.setModel(model);
        }
        return child;
    }
}
