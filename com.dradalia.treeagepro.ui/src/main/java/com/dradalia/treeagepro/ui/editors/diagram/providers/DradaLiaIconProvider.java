/*
 * Supplies diagram icons for tree nodes through the GMF icon service. provides accepts a
 * GetIconOperation only when its hint adapts to TreeNode, and getIcon then maps the node to a png
 * path in the tree edit plugin and loads it through the UI plugin's Activator. Static helpers let
 * other code fetch node icons, named object icons, or cache a descriptor in the shared JFace image
 * registry.
 */
package com.dradalia.treeagepro.ui.editors.diagram.providers;

import com.google.common.base.MoreObjects;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.ui.Activator;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.common.core.service.AbstractProvider;
import org.eclipse.gmf.runtime.common.core.service.IOperation;
import org.eclipse.gmf.runtime.common.ui.services.icon.GetIconOperation;
import org.eclipse.gmf.runtime.common.ui.services.icon.IIconProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;

public class DradaLiaIconProvider extends AbstractProvider implements IIconProvider {

	private static final String CREATE_TREE_DOC_NODE = "CreateTreeDocument_Nodes_";
	private static final String IMG_EXTENSION = ".png";

	@Override
	public Image getIcon(IAdaptable input, int flags) {
		TreeNode nodeElement = (TreeNode) input.getAdapter(EObject.class);
		// A null adapter gives a null icon, so the caller gets no image for that input.
		return nodeElement == null ? null : getIcon(nodeElement);
	}

	@Override
	public boolean provides(IOperation operation) {
		
		if (operation instanceof GetIconOperation) {
			if (((GetIconOperation) operation).getHint().getAdapter(TreeNode.class) != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The descriptor is registered only the first time a key is seen; later calls return the
	 * cached image and ignore the descriptor passed in, so each key must always be used with the
	 * same descriptor.
	 */
	public static Image getImageFromRegistry(ImageDescriptor descriptor, String key) {
		ImageRegistry registry = JFaceResources.getImageRegistry();
		Image image = registry.get(key);
		if (image == null) {
			registry.put(key, descriptor);
			image = registry.get(key);
		}
		return image;
	}

	public static Image getIcon(TreeNode selectedNode) {
		return Activator.getDefault().getImage(getNodeImagePath(selectedNode));
	}

	public static Image getIcon(String image) {
		return Activator.getDefault().getImage(getImagePath(image));
	}

	private static String getNodeImagePath(TreeNode node) {
		// The subtype is used when set, otherwise the type; if both are null, firstNonNull throws
		// NullPointerException. A literal named X yields
		// ".../ctool16/CreateTreeDocument_Nodes_X.png".
		Enumerator literal = (Enumerator) MoreObjects.firstNonNull(node.getNodeSubtype(), node.getNodeType());
		return "platform:/plugin/com.dradalia.model.tree.edit/icons/full/ctool16/" + CREATE_TREE_DOC_NODE + literal.getName() + IMG_EXTENSION;
	}

	/**
	 * An image name such as "variable" becomes ".../obj16/variable.png".
	 */
	private static String getImagePath(String image) {
		return "platform:/plugin/com.dradalia.model.tree.edit/icons/full/obj16/" + image + IMG_EXTENSION;
	}

}
