/*
 * Builds the model-building perspective. A right column holds the evaluator and console above the
 * navigation views, and a wide property folder sits under the editor. The right column is split by
 * naming the right folder's id as the reference. Both the right and bottom folders use
 * placeholders, so views that are closed at start still have a fixed place when opened later.
 */
package com.dradalia.treeagepro.ui.perspectives;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;

public class ModelBuildingPerspective extends DradaLiaPerspective {

	public static final String ID = "com.dradalia.treeagepro.ui.modelBuildingPerspective"; //$NON-NLS-1$

	public void createInitialLayout(IPageLayout layout) {
		final String editorFolder = layout.getEditorArea();
	
		// The right folder gets 30% of the window width and the editor keeps 70%.
		IFolderLayout right = layout.createFolder("com.dradalia.treeagepro.ui.folder.Right", IPageLayout.RIGHT, 0.70f,
				editorFolder);
		right.addView("com.dradalia.treeagepro.ui.views.Evaluator");
		right.addView("org.eclipse.ui.console.ConsoleView");
		// These placeholders are not shown at start. If one of these views is opened later, it
		// appears as a tab in the right folder.
		right.addPlaceholder("com.dradalia.treeagepro.ui.views.NewsFeed");
		right.addPlaceholder("org.eclipse.search.ui.views.SearchView");
		right.addPlaceholder("org.eclipse.ui.internal.introview");
		right.addPlaceholder("org.eclipse.pde.runtime.LogView");
		right.addPlaceholder("com.dradalia.treeagepro.ui.views.ProbabilityView");
		right.addPlaceholder("org.eclipse.ui.cheatsheets.views.CheatSheetView");

		// This is a plain folder, not a placeholder folder, so it is visible at once because it
		// holds real views. It splits the right folder: the evaluator and console keep the upper
		// 67% and the navigation views take the lower 33%. The reference string must equal the
		// right folder's id, so the right folder must be created first.
		IFolderLayout bottomRight = layout.createFolder("bottomRight", IPageLayout.BOTTOM, 0.67f,
				"com.dradalia.treeagepro.ui.folder.Right");
		bottomRight.addView("com.dradalia.treeagepro.ui.views.ProjectNavigator");
		bottomRight.addView("com.dradalia.treeagepro.ui.views.Explorer");
		bottomRight.addView("com.dradalia.treeagepro.ui.ContentOutline");

		// This split covers only the editor's 70% column. The editor keeps the upper 67% and this
		// folder takes 33%.
		IFolderLayout bottom = layout.createFolder("com.dradalia.treeagepro.ui.folder.Bottom", IPageLayout.BOTTOM,
				0.67f, editorFolder);
		// The next ten views open as tabs at start. The placeholders after them only reserve a
		// slot in this folder.
		bottom.addView("com.dradalia.treeagepro.ui.views.VariableProperties");
		bottom.addView("com.dradalia.treeagepro.ui.views.Payoffs");
		bottom.addView("com.dradalia.treeagepro.ui.views.DistributionProperties");
		bottom.addView("com.dradalia.treeagepro.ui.views.TableProperties");
		bottom.addView("com.dradalia.treeagepro.ui.views.VariableDefinitions");
		bottom.addView("com.dradalia.treeagepro.ui.views.MarkovInfo");
	    bottom.addView("com.dradalia.treeagepro.ui.views.DESInfo");
	    bottom.addView("com.dradalia.treeagepro.ui.views.PartSAInfo");
	    bottom.addView("com.dradalia.treeagepro.ui.views.CloneProperties");
	    bottom.addView("com.dradalia.treeagepro.ui.views.Comments");
	    // The views from here on stay closed until opened, and then join this bottom folder
	    // instead of a default location.
	    bottom.addPlaceholder("com.dradalia.treeagepro.ui.views.TreeProperties");
	    bottom.addPlaceholder("com.dradalia.treeagepro.ui.views.NodeProperties");
	    bottom.addPlaceholder("com.dradalia.treeagepro.ui.views.TrackerProperties");
	    bottom.addPlaceholder("com.dradalia.treeagepro.ui.views.TrackerModifications");
	    bottom.addPlaceholder("com.dradalia.treeagepro.ui.views.GlobalTrackerProperties");
	    bottom.addPlaceholder("com.dradalia.treeagepro.ui.views.MarkovBinds");
	    bottom.addPlaceholder("com.dradalia.treeagepro.diagram.editor.view.DiagramProperties");
	    bottom.addPlaceholder("com.dradalia.treeagepro.ui.views.Calibration");
	    bottom.addPlaceholder("com.dradalia.treeagepro.ui.views.BudgetImpact");
	    bottom.addPlaceholder("com.dradalia.treeagepro.ui.views.SurvivalPlotView");
	    bottom.addPlaceholder("com.dradalia.treeagepro.ui.views.MarkovPlotView");
	    bottom.addPlaceholder("com.dradalia.treeagepro.ui.views.MarkovCalcPlotView");
	    bottom.addPlaceholder("com.dradalia.treeagepro.ui.views.Blendings");
	    
	}

}
