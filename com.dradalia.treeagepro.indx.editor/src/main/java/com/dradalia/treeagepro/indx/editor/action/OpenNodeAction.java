package com.dradalia.treeagepro.indx.editor.action;

import com.dradalia.treeagepro.indx.editor.part.InfluenceNodeEditPart;

import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Sends an open request to the first selected influence node part.
 */
public class OpenNodeAction
		extends SelectionAction {

	/** ID of Action. */
	public static final String ID = "OpenInfluenceNode";

	private final Request request;

	/**
	 * Constructor
	 * 
	 * @param part
	 *            The workbench part using this action
	 */
	public OpenNodeAction(IWorkbenchPart part) {
		super(part);
		setId( ID );
		// One request object is reused for every run.
		this.request = new Request( RequestConstants.REQ_OPEN );
	}

	@Override
	public void run() {
		// let the first selected node handle the open request
		((InfluenceNodeEditPart) this.getSelectedObjects().get( 0 )).performRequest( request );
	}

	@Override
	protected boolean calculateEnabled() {
		return !this.getSelectedObjects().isEmpty()
				&& this.getSelectedObjects().get( 0 ) instanceof InfluenceNodeEditPart;
	}

}
