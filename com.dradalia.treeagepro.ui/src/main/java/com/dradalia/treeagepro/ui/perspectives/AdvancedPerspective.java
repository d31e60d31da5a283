/*
 * Lays out the advanced perspective: a navigation folder to the right of the editor area, a second
 * folder under that one, and a tabbed folder below the editor. addView opens a view at first
 * start, while addPlaceholder only fixes where a view lands once it is opened later. Unlike the
 * simple layout, it splits the right column and opens Payoffs, Variable Definitions and
 * Probability next to Variable Properties.
 */
package com.dradalia.treeagepro.ui.perspectives;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;

public class AdvancedPerspective extends DradaLiaPerspective  {

	public static final String ID = "com.dradalia.treeagepro.ui.advancedPerspective";

	@Override
	public void createInitialLayout(final IPageLayout layout) {

		final String editorArea = layout.getEditorArea();

		// RIGHT at 0.75 keeps 75% of the width for the editor area, so a 1200-pixel window leaves
		// 300 pixels to this folder. Creating it first means the bottom folder splits only the
		// editor area.
		final IFolderLayout navFolder = layout.createFolder("com.dradalia.treeagepro.ui.folder.Right", IPageLayout.RIGHT,
				(float) 0.75, editorArea);

		navFolder.addView("com.dradalia.treeagepro.ui.views.ProjectNavigator");
		navFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.Evaluator");
		navFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.NewsFeed");
		navFolder.addPlaceholder("org.eclipse.ui.console.ConsoleView");
		navFolder.addPlaceholder("org.eclipse.pde.runtime.LogView");		

		// Right bottom folder
		IFolderLayout bottomFolder = layout.createFolder("com.dradalia.treeagepro.ui.folder.BottomRight",
				IPageLayout.BOTTOM, (float) 0.67, "com.dradalia.treeagepro.ui.folder.Right");

		// This folder sits below the Right folder, whose id it names, and gets the lower third of
		// that column; it holds placeholders only, so none of its views opens at startup.
		bottomFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.Explorer");
		bottomFolder.addPlaceholder("com.dradalia.treeagepro.ui.ContentOutline");

		// Bottom middle folder
		bottomFolder = layout.createFolder("com.dradalia.treeagepro.ui.folder.Bottom", IPageLayout.BOTTOM,
				(float) 0.67, editorArea);

		// bottomFolder now names the folder under the editor, so all following additions go there;
		// its four addView calls give four tabs at first start.
		bottomFolder.addView("com.dradalia.treeagepro.ui.views.VariableProperties");
		bottomFolder.addView("com.dradalia.treeagepro.ui.views.Payoffs");
		bottomFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.DistributionProperties");
		bottomFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.TableProperties");
		bottomFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.TreeProperties");
		bottomFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.NodeProperties");
		bottomFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.CloneProperties");		
		bottomFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.DESInfo");
		bottomFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.PartSAInfo");		
		bottomFolder.addPlaceholder("com.dradalia.treeagepro.diagram.editor.view.DiagramProperties");
		bottomFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.MarkovInfo");
		bottomFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.ValidationLogView");
		bottomFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.PlayerDesign");
		bottomFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.MarkovBinds");		
		bottomFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.TrackerModifications");
		bottomFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.TrackerProperties");

		bottomFolder.addView("com.dradalia.treeagepro.ui.views.VariableDefinitions");
		bottomFolder.addView("com.dradalia.treeagepro.ui.views.ProbabilityView");
		bottomFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.Dashboard");
		bottomFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.Calibration");		
		bottomFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.Comments");
		bottomFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.BudgetImpact");
		
		bottomFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.SurvivalPlotView");
		bottomFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.MarkovPlotView");		
		bottomFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.MarkovCalcPlotView");
		
		bottomFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.Blendings");
		
	}

}
