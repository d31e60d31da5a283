/*
 * Builds the initial page of the debugging perspective. It sets up a left column of navigation
 * views above a console and evaluator stack, and a folder of properties and validation logs below
 * the editor. Each folder is made by splitting space that earlier calls already shaped, so the
 * order of the createFolder calls fixes the final sizes.
 */
package com.dradalia.treeagepro.ui.perspectives;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;

public class DebuggingPerspective extends DradaLiaPerspective {

	public static final String ID = "com.dradalia.treeagepro.ui.debuggingPerspective"; //$NON-NLS-1$

	@Override
	public void createInitialLayout(IPageLayout layout) {

		final String editorFolder = layout.getEditorArea();

		// Splits the editor area so that this folder takes the left 30% of the window width and
		// the editor keeps the other 70%.
		IFolderLayout topLeft = layout.createFolder("com.dradalia.treeagepro.ui.folder.Top", IPageLayout.LEFT,
				0.3f, editorFolder);
		topLeft.addView("com.dradalia.treeagepro.ui.views.Explorer");
		topLeft.addView("com.dradalia.treeagepro.ui.views.ProjectNavigator");
		topLeft.addView("com.dradalia.treeagepro.ui.ContentOutline");
		
		
		// Uses the Explorer view id as the reference, so Explorer must already sit in a folder.
		// That folder keeps the upper half and this one takes the lower half.
		IFolderLayout bottomLeft = layout.createFolder("com.dradalia.treeagepro.ui.folder.Left", IPageLayout.BOTTOM,
				0.5f, "com.dradalia.treeagepro.ui.views.Explorer");
		bottomLeft.addView("org.eclipse.ui.console.ConsoleView");
		bottomLeft.addView("com.dradalia.treeagepro.ui.views.Evaluator");

		// This split comes after the left one, so it divides only the editor's 70% column. The
		// editor keeps the upper 60% and these views share the lower 40%.
		IFolderLayout bottom = layout.createFolder("com.dradalia.treeagepro.ui.folder.Bottom", IPageLayout.BOTTOM,
				0.6f, editorFolder);
		bottom.addView("com.dradalia.treeagepro.ui.views.TreeProperties");
		bottom.addView("com.dradalia.treeagepro.ui.views.NodeProperties");
		bottom.addView("com.dradalia.treeagepro.ui.views.ValidationLogView");

	}

}
