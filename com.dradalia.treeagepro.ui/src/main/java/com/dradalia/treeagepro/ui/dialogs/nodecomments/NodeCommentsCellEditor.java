/*
 * Opens the node comments dialog from a property-sheet cell instead of editing a value in place.
 * The selected row of the hosting tree decides which case applies. A row backed by a single EMF
 * descriptor edits that one node. A composite row edits every child of the parent found through
 * its first EMF sub-descriptor, and that parent becomes the dialog's selected node. The dialog
 * saves comments itself, so the cell editor reports no new value.
 */
package com.dradalia.treeagepro.ui.dialogs.nodecomments;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.GeneralSection;
import com.dradalia.treeagepro.ui.properties.descriptors.CompositePropertyDescriptor;
import com.dradalia.treeagepro.ui.properties.descriptors.CustomEMFPropertyDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.gmf.runtime.common.ui.services.properties.descriptors.CompositePropertySource;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class NodeCommentsCellEditor extends DialogCellEditor {

	public NodeCommentsCellEditor(Composite parent) {
		super(parent);
	}

	@Override
	protected Object openDialogBox(Control cellEditorWindow) {
		// The cell editor control sits inside the property sheet's Tree, and the data of the first
		// selected item is the row entry being edited.
		Tree parent = (Tree) cellEditorWindow.getParent();
		GeneralSection.CustomPropertySheetEntry selection = (GeneralSection.CustomPropertySheetEntry) parent.getSelection()[0].getData();
		IPropertyDescriptor descriptor2 = selection.getDescriptor();
		if (descriptor2 instanceof CustomEMFPropertyDescriptor) {
			TreeNode nodeToEdit = getNodeOfSelectedComment((CustomEMFPropertyDescriptor) descriptor2);
			NodeCommentsDialog commentsDlg = new NodeCommentsDialog(Collections.singletonList(nodeToEdit), nodeToEdit, 0);
			commentsDlg.open();
		} else {
			// Any descriptor that is not a CustomEMFPropertyDescriptor is cast to
			// CompositePropertyDescriptor here.
			List<TreeNode> nodes = getChildNodesOfSelectedNode((CompositePropertyDescriptor) descriptor2);
			NodeCommentsDialog commentsDlg = new NodeCommentsDialog(nodes, nodes.get(0).getParent(), 0);
			commentsDlg.open();	
		}
		// Returning null tells DialogCellEditor that no value was chosen, so it does not set a new
		// value on the cell.
		return null;
	}

	/**
	 * Returns the descriptor's object when it is a TreeNode, and null otherwise.
	 */
	private TreeNode getNodeOfSelectedComment(CustomEMFPropertyDescriptor emfPd) {
		TreeNode node = null;
		if (emfPd.getObject() instanceof TreeNode) {
			node = (TreeNode) emfPd.getObject();
		}
		return node;
	}

	/**
	 * Only the first EMF sub-descriptor is used; its node's parent supplies all the siblings, in
	 * the parent's child order. The result is an empty list when no sub-descriptor is EMF-backed.
	 */
	private List<TreeNode> getChildNodesOfSelectedNode(CompositePropertyDescriptor descriptor) {
		final List<TreeNode> childNodes = new ArrayList<TreeNode>();
		CompositePropertySource source = (CompositePropertySource) descriptor.getPropertyValue();
		IPropertyDescriptor[] propertyDescriptors = source.getPropertyDescriptors();
		for (IPropertyDescriptor descr : propertyDescriptors) {
			if (descr instanceof CustomEMFPropertyDescriptor) {
				TreeNode firstNode = getNodeOfSelectedComment((CustomEMFPropertyDescriptor) descr);
				childNodes.addAll(firstNode.getParent().getChildren());
				break;
			}
		}

		return childNodes;
	}
}
