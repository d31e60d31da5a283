/*
 * Specializes the GMF text edit part for a table: it refuses note attachment, draws a line border
 * around its figure, and answers delete requests with no command.
 */
package com.dradalia.treeagepro.ui.editors.diagram.editparts;

import org.eclipse.draw2d.LineBorder;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gmf.runtime.diagram.ui.internal.editparts.TextEditPart;
import org.eclipse.gmf.runtime.gef.ui.figures.NodeFigure;
import org.eclipse.gmf.runtime.notation.View;

/**
 * DradaLiaPro {@link TextEditPart} for a table, prohibits notes to be applied to the table.
 */
public class TableEditPart extends TextEditPart {

    /**
     * Constructor.
     *
     * @param view the {@link View}
     */
    public TableEditPart(View view) {
        super(view);
    }

    @Override
    public boolean canAttachNote() {
        return false;
    }

    @Override
    protected NodeFigure createNodeFigure() {
        NodeFigure nodeFigure= super.createNodeFigure();
        // Puts a plain line border on the inherited node figure so the table is drawn outlined.
        nodeFigure.setBorder(new LineBorder());
        return nodeFigure;
    }
	@Override
	public Command getCommand(Request request) {
		// Returning null leaves GEF no command to run, so deleting this part is unavailable, while
		// every other request type goes to the inherited handling.
		if (request.getType() == RequestConstants.REQ_DELETE )
			return null;
		else
			return super.getCommand(request);
	}
    
}
