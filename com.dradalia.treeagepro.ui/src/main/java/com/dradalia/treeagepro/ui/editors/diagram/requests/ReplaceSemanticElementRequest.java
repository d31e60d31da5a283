/*
 * Carries the data for swapping the semantic tree node behind a diagram edit part. The target edit
 * part and the new node are fixed when the request is built. The notation adapter and the
 * detach-clone flag stay mutable, so whoever builds or handles the request can fill them in
 * afterwards.
 */
package com.dradalia.treeagepro.ui.editors.diagram.requests;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.gef.Request;

/**
 * Request to replace a tree node's semantic element.
 * 
 *
 */
public class ReplaceSemanticElementRequest extends Request {
	
	private final TreeNodeEditPart	nodeEditPart;
	private final TreeNode			newNode;
	/**
	 * Null until setNewNodeNotationAdapter is called, since neither constructor sets it.
	 */
	private IAdaptable				newNodeNotationAdapter;
	/**
	 * False by default through the two-argument constructor; the three-argument constructor or the
	 * setter can switch it on.
	 */
	private boolean					detachCloneRequest;
	
	/**
	 * Constructor
	 * 
	 * @param nodeEditPart
	 *            the edit part holding the notation node
	 * @param newNode
	 *            the new semantic element for the notation node
	 */
	public ReplaceSemanticElementRequest(TreeNodeEditPart nodeEditPart, TreeNode newNode) {
		// Receivers tell this request apart from others by the type string returned from getType.
		super(RequestConstants.REQ_REPLACE_SEMANTIC_ELEMENT);
		this.nodeEditPart = nodeEditPart;
		this.newNode = newNode;
		detachCloneRequest = false;
	}
	
	public ReplaceSemanticElementRequest(TreeNodeEditPart nodeEditPart, TreeNode newNode, boolean detachCloneRequest) {
		// Delegating keeps the type, edit part and node set in one place, then the next line
		// overwrites the false default.
		this(nodeEditPart, newNode);
		this.detachCloneRequest = detachCloneRequest;
	}
	
	public TreeNode getNewNode() {
		return newNode;
	}
	
	public IAdaptable getNewNodeNotationAdapter() {
		return newNodeNotationAdapter;
	}
	
	public void setNewNodeNotationAdapter(IAdaptable newNodeNotationAdapter) {
		this.newNodeNotationAdapter = newNodeNotationAdapter;
	}
	
	public TreeNodeEditPart getNodeEditPart() {
		return nodeEditPart;
	}

	public void setDetachCloneRequest(boolean detachCloneRequest) {
		this.detachCloneRequest = detachCloneRequest;
	}

	public boolean isDetachCloneRequest() {
		return detachCloneRequest;
	}

}
