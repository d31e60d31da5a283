/*
 * Prints a tree node's label feature, or the ID-bearing label from SemanticUtil while
 * setShowId(true) is in effect; the flag starts false.
 */
package com.dradalia.treeagepro.ui.editors.diagram.parsers;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.treeagepro.core.util.SemanticUtil;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.ecore.EObject;

public class NodeLabelParser extends SimpleStringFeatureParser
{
	private boolean showId;
	
	public NodeLabelParser()
	{
		super(TreePackage.Literals.TREE_ELEMENT__LABEL);
	}
	
	@Override
	public String getPrintString(IAdaptable element, int flags)
	{
		String label = super.getPrintString(element, flags);
		// With showId set, the element must adapt to a TreeNode, or the cast fails.
		return showId ? SemanticUtil.getNodeLabelWithID((TreeNode)element.getAdapter(EObject.class)) : label;
	}
	
	public void setShowId(boolean show)
	{
		showId = show;
	}
}
