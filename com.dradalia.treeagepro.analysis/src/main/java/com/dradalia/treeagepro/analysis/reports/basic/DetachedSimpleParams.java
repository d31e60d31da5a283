/*
 * Wraps the given tree in a DetachedTree and passes its synthetic terminal root to SimpleParams,
 * keeping that tree and root so the root's document-override flag can be set later.
 */
package com.dradalia.treeagepro.analysis.reports.basic;

import com.dradalia.model.tree.TreeDocument;

public class DetachedSimpleParams extends SimpleParams {
	
	private final DetachedTree.DetachedNode root;
	private final DetachedTree dTree;
	
	public DetachedSimpleParams(TreeDocument tree) {
		super(new DetachedTree(tree).getActiveRootNode());
		
		dTree = (DetachedTree) getTree().getTreeDocument();
		root = (DetachedTree.DetachedNode) dTree.getActiveRootNode();
	}

	public void setDocumentOverride(boolean doOverride) {
		root.setDocumentOverride(doOverride);
	}
	
	@Override
	public String getName() {
		return getNameInternal();
	}

	/**
	 * Nothing is released here; clearing the selection and tree waits for prepareLateGC.
	 */
	@Override
	public void prepareGC() {}
	
	public void prepareLateGC() {
		selection = null;
		tree = null;
	}
}
