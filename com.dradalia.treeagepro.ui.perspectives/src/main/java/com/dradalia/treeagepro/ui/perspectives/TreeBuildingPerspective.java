/*
 * Lays out the tree-building perspective. A narrow left column holds Explorer and outline above
 * the navigator, a right folder holds tools, and a wide property folder sits under the editor.
 * Every folder after the first splits space the editor area still owns, so the order of the
 * createFolder calls decides each size. Placeholders in the right and bottom folders show nothing
 * at start but give those views a fixed place when opened.
 */
package com.dradalia.treeagepro.ui.perspectives;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;

public class TreeBuildingPerspective extends DradaLiaPerspective {

	public static final String ID = "com.dradalia.treeagepro.ui.treeBuildingPerspective"; //$NON-NLS-1$

	@Override
	public void createInitialLayout(IPageLayout layout) {

		final String editorFolder = layout.getEditorArea();

		// The left folder gets 16.2% of the window width and the editor keeps 83.8%.
		IFolderLayout topLeft = layout.createFolder("com.dradalia.treeagepro.ui.folder.Top", IPageLayout.LEFT, 0.162f,
				editorFolder);
		topLeft.addView("com.dradalia.treeagepro.ui.views.Explorer");
		topLeft.addView("com.dradalia.treeagepro.ui.ContentOutline");
		
		// Explorer must already be added for this reference. Its folder keeps the upper 55% and
		// the navigator gets the lower 45%.
		IFolderLayout bottomLeft = layout.createFolder("com.dradalia.treeagepro.ui.folder.Left", IPageLayout.BOTTOM,
				0.55f, "com.dradalia.treeagepro.ui.views.Explorer");
		bottomLeft.addView("com.dradalia.treeagepro.ui.views.ProjectNavigator");
		
		// This is taken from the editor's remaining 83.8%. The editor keeps 80% of it and this
		// folder gets 20%, roughly 16.8% of the window.
		IFolderLayout right = layout.createFolder("com.dradalia.treeagepro.ui.folder.Right", IPageLayout.RIGHT, 0.80f,
				editorFolder);
		right.addView("org.eclipse.ui.console.ConsoleView");
		right.addView("com.dradalia.treeagepro.ui.views.Evaluator");
		right.addView("com.dradalia.treeagepro.ui.views.NewsFeed");
		// These placeholders are hidden at start. If one of these views is opened later, it
		// appears as a tab here.
		right.addPlaceholder("org.eclipse.search.ui.views.SearchView");
		right.addPlaceholder("org.eclipse.ui.internal.introview");
		right.addPlaceholder("org.eclipse.pde.runtime.LogView");
		right.addPlaceholder("com.dradalia.treeagepro.ui.views.ProbabilityView");
		
		// This split lies in the column between the left and right folders. The editor keeps 67%
		// and these views take the lower 33%.
		IFolderLayout bottom = layout.createFolder("com.dradalia.treeagepro.ui.folder.Bottom", IPageLayout.BOTTOM, 0.67f,
				editorFolder);
		bottom.addView("com.dradalia.treeagepro.ui.views.VariableProperties");
		bottom.addView("com.dradalia.treeagepro.ui.views.DistributionProperties");
		bottom.addView("com.dradalia.treeagepro.ui.views.TableProperties");
		bottom.addView("com.dradalia.treeagepro.ui.views.TreeProperties");
		bottom.addView("com.dradalia.treeagepro.ui.views.NodeProperties");
		bottom.addView("com.dradalia.treeagepro.ui.views.ValidationLogView");
		// The six views above open as tabs at start. The views from here on join this folder only
		// once they are opened.
		bottom.addPlaceholder("com.dradalia.treeagepro.ui.views.VariableDefinitions");
		bottom.addPlaceholder("com.dradalia.treeagepro.ui.views.TrackerProperties");
		bottom.addPlaceholder("com.dradalia.treeagepro.ui.views.TrackerModifications");
		bottom.addPlaceholder("com.dradalia.treeagepro.ui.views.MarkovInfo");
		bottom.addPlaceholder("com.dradalia.treeagepro.ui.views.MarkovBinds");
	    bottom.addPlaceholder("com.dradalia.treeagepro.ui.views.CloneProperties");
	    bottom.addPlaceholder("com.dradalia.treeagepro.ui.views.SurvivalPlotView");
	    bottom.addPlaceholder("com.dradalia.treeagepro.ui.views.MarkovPlotView");
	    bottom.addPlaceholder("com.dradalia.treeagepro.ui.views.MarkovCalcPlotView");
	    bottom.addPlaceholder("com.dradalia.treeagepro.ui.views.Blendings");
		

	}

}
