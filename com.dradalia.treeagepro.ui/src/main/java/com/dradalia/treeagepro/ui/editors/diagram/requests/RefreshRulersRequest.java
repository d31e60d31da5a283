package com.dradalia.treeagepro.ui.editors.diagram.requests;

import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;

import org.eclipse.gef.Request;

/**
 * Rulers update request. Contains the entire tree root semantic edit part.
 * 
 *
 */
public class RefreshRulersRequest extends Request {
	
	private final TreeNodeEditPart	targetEditPart;
	
	/**
	 * Constructor
	 * 
	 * @param targetEditPart
	 *            the tree root edit part
	 */
	public RefreshRulersRequest(TreeNodeEditPart targetEditPart) {
		// The type is fixed; the target part is stored as given, with no null check.
		super(RequestConstants.REQ_REFRESH_RULERS);
		this.targetEditPart = targetEditPart;
	}
	
	public TreeNodeEditPart getTargetEditPart() {
		return targetEditPart;
	}
	
}
