/*
 * Maps a node enumerator to its icon in another bundle: a literal named "X" resolves
 * "icons/full/ctool16/CreateTreeDocument_Nodes_X.png".
 */
package com.dradalia.treeagepro.ui.util;

import com.dradalia.treeagepro.ui.Activator;

import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.swt.graphics.Image;

public final class IconUtil {

	public static Image getNodeIcon(Enumerator node) {
		// NodeIcons
		return Activator.getDefault().getImage("com.dradalia.model.tree.edit","icons/full/ctool16/CreateTreeDocument_Nodes_" +node.getName() + ".png");
	}
}
