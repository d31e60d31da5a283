/*
 * Builds the player-model perspective from two folders. Every view goes through addView, which
 * also makes the view non-closeable, so users cannot close these views. The bottom folder is
 * created first, so it spans the full window width and the left folder divides only the upper area
 * left to the editor.
 */
package com.dradalia.treeagepro.ui.perspectives;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;

public class PlayerModelPerspective extends DradaLiaPerspective {

	public static final String ID = "com.dradalia.treeagepro.ui.playerModelPerspective"; //$NON-NLS-1$

	public void createInitialLayout(IPageLayout layout) {
		final String editorFolder = layout.getEditorArea();

		// The editor keeps the upper 60% of the window and this folder takes the lower 40% across
		// the full width.
		IFolderLayout bottom = layout.createFolder("com.dradalia.treeagepro.ui.folder.Bottom", IPageLayout.BOTTOM,
				0.60f, editorFolder);
		// This takes the left 25% of the upper region that was left to the editor.
		IFolderLayout top = layout.createFolder("com.dradalia.treeagepro.ui.folder.Top", IPageLayout.LEFT, 0.25f,
				editorFolder);

		addView(layout, top, "com.dradalia.treeagepro.ui.views.ProjectNavigator");
		addView(layout, bottom, "com.dradalia.treeagepro.ui.views.PlayerAnalysis");
		addView(layout, bottom, "com.dradalia.treeagepro.ui.views.PlayerDesign");
		addView(layout, bottom, "org.eclipse.ui.console.ConsoleView");
		addView(layout, bottom, "org.eclipse.pde.runtime.LogView");
	}

	/*
	 * Adds the view to the folder and makes it non-closeable.
	 */
	void addView(IPageLayout layout, IFolderLayout folder, String id) {
		// The view must already be in the layout before getViewLayout can look it up, so the add
		// has to come first.
		folder.addView(id);
		layout.getViewLayout(id).setCloseable(false);
	}

}
