/*
 * Sets up the Markov modeling perspective. A left column of navigation views sits above a group of
 * property views, and the Markov and variable definition views go under the editor. The left
 * folder is split by naming one of its own views as the reference, so that view has to be added
 * before the split.
 */
package com.dradalia.treeagepro.ui.perspectives;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;

public class MarkovModelingPerspective extends DradaLiaPerspective {

	public static final String ID = "com.dradalia.treeagepro.ui.markovModelingPerspective"; //$NON-NLS-1$

	public void createInitialLayout(IPageLayout layout) {
		final String editorFolder = layout.getEditorArea();

		// The left folder takes 30% of the window width.
		IFolderLayout topLeft = layout.createFolder("com.dradalia.treeagepro.ui.folder.Top", IPageLayout.LEFT, 0.3f,
				editorFolder);
		topLeft.addView("com.dradalia.treeagepro.ui.views.ProjectNavigator");
		topLeft.addView("com.dradalia.treeagepro.ui.views.Explorer");
		topLeft.addView("com.dradalia.treeagepro.ui.ContentOutline");
		
		// The reference is the ProjectNavigator view added just above. Its folder keeps the upper
		// 50% and the tree, table and variable property views take the lower half.
		IFolderLayout bottomLeft = layout.createFolder("com.dradalia.treeagepro.ui.folder.Left", IPageLayout.BOTTOM,
				0.50f, "com.dradalia.treeagepro.ui.views.ProjectNavigator");
		bottomLeft.addView("com.dradalia.treeagepro.ui.views.TreeProperties");
		bottomLeft.addView("com.dradalia.treeagepro.ui.views.TableProperties");
		bottomLeft.addView("com.dradalia.treeagepro.ui.views.VariableProperties");
		

		// This is made after the left split, so it spans only the editor's 70% column. The editor
		// keeps the upper 60% and these views take 40%.
		IFolderLayout bottom = layout.createFolder("com.dradalia.treeagepro.ui.folder.Bottom", IPageLayout.BOTTOM, 0.6f,
				editorFolder);
		bottom.addView("com.dradalia.treeagepro.ui.views.MarkovInfo");
		bottom.addView("com.dradalia.treeagepro.ui.views.VariableDefinitions");
		bottom.addView("com.dradalia.treeagepro.ui.views.MarkovBinds");
		
	}
}
