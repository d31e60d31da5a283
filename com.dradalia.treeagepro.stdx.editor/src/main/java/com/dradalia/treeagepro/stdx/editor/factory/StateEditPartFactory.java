/*
 * Maps diagram view-model objects to the edit parts that draw and edit them in the state diagram,
 * giving each new part its model before returning it.
 */
package com.dradalia.treeagepro.stdx.editor.factory;

import com.dradalia.treeagepro.diagram.editor.editpart.ArcCommentEditPart;
import com.dradalia.treeagepro.diagram.editor.editpart.ConnectionEditPart;
import com.dradalia.treeagepro.diagram.viewmodel.ConnectionView;
import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;
import com.dradalia.treeagepro.stdx.editor.part.ArcEditPart;
import com.dradalia.treeagepro.stdx.editor.part.StateContainerEditPart;
import com.dradalia.treeagepro.stdx.editor.part.StateNodeEditPart;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

public class StateEditPartFactory
    implements EditPartFactory
{
    public EditPart createEditPart(EditPart context, Object model) {
	EditPart part = null;
	// Types are tested in order and the first match wins; any other model leaves part null.
	if (model instanceof NodeView)
	    part = new StateNodeEditPart();
	else if (model instanceof ContainerView)
	    part = new StateContainerEditPart();
        else if (model instanceof ConnectionView)
	    part = new ArcEditPart();
        else if (model instanceof ConnectionEditPart.ArcComment)
	    part = new ArcCommentEditPart();

	// The model must be set before GEF uses the part, since figure creation and visuals read it.
	if (part != null)
	    part.setModel(model);
	return part;
    }
}
