/*
 * Searches a subtree of tree node proxies depth-first, in pre-order, and returns the first proxy
 * whose master node is the given TreeNode by reference identity, or null if none is found.
 */
package com.dradalia.treeagepro.core.util.model;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.analysis.ITreeNodeProxy;

public final class TreeNodeProxyStructuralUtilities
{
	public static ITreeNodeProxy findNodeInProxySubtree( ITreeNodeProxy nodeProxy, final TreeNode tn )
	{
		ITreeNodeProxy rv = null;
		if ( tn != nodeProxy.getTreeNodeMaster() )
		{
			for ( ITreeNodeProxy kid : nodeProxy.getKids() )
			{
				rv = findNodeInProxySubtree( kid, tn );
				if ( rv != null )
					break;
			}
		}
		else
			rv = nodeProxy;
		return rv;
	}
}
