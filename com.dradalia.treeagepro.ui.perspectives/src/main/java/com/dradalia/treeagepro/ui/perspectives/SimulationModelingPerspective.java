/*
 * Sets up the simulation modeling perspective. A left column of navigation views sits above
 * tracker, distribution and variable property views, and the tracker and definition views go under
 * the editor. The lower left folder is made by naming ProjectNavigator as the reference, so that
 * view must already be added when the split happens.
 */
package com.dradalia.treeagepro.ui.perspectives;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;

public class SimulationModelingPerspective extends DradaLiaPerspective{
	
	public static final String ID = "com.dradalia.treeagepro.ui.simulationModelingPerspective"; //$NON-NLS-1$
	
	@Override
	public void createInitialLayout(IPageLayout layout) {
		
		final String editorFolder = layout.getEditorArea();

		// The left folder takes 35% of the window width and the editor keeps 65%.
		IFolderLayout topLeft = layout.createFolder("com.dradalia.treeagepro.ui.folder.Top", IPageLayout.LEFT,
				0.35f, editorFolder);
		topLeft.addView("com.dradalia.treeagepro.ui.views.ProjectNavigator");
		topLeft.addView("com.dradalia.treeagepro.ui.views.Explorer");
		topLeft.addView("com.dradalia.treeagepro.ui.ContentOutline");
	
		// The folder that holds ProjectNavigator keeps the upper 50% and these property views take
		// the lower half.
		IFolderLayout bottomLeft = layout.createFolder("com.dradalia.treeagepro.ui.folder.Left", IPageLayout.BOTTOM,
				0.50f, "com.dradalia.treeagepro.ui.views.ProjectNavigator");
		bottomLeft.addView("com.dradalia.treeagepro.ui.views.TreeProperties");
		bottomLeft.addView("com.dradalia.treeagepro.ui.views.TrackerProperties");
		bottomLeft.addView("com.dradalia.treeagepro.ui.views.DistributionProperties");
		bottomLeft.addView("com.dradalia.treeagepro.ui.views.VariableProperties");
		
		// This covers only the editor's 65% column. The editor keeps the upper 60% and these three
		// views share 40%.
		IFolderLayout bottom = layout.createFolder("com.dradalia.treeagepro.ui.folder.Bottom", IPageLayout.BOTTOM, 0.6f,
				editorFolder);
		bottom.addView("com.dradalia.treeagepro.ui.views.TrackerModifications");
		bottom.addView("com.dradalia.treeagepro.ui.views.VariableDefinitions");
		bottom.addView("com.dradalia.treeagepro.ui.views.MarkovInfo");
	}

}
