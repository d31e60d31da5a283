/*
 * Collapses the given element of a tree viewer through all of its levels, as NavigatorHandler's
 * execute step.
 */
package com.dradalia.treeagepro.ui.views;

import org.eclipse.jface.viewers.AbstractTreeViewer;

public final class CollapseAllHandler extends NavigatorHandler
{
	@Override
	void execute(
		final AbstractTreeViewer treeViewer,
		final Object element)
	{
		treeViewer.collapseToLevel(element,
			AbstractTreeViewer.ALL_LEVELS);
	}
}
