/*
 * Lays out the model-analysis perspective. It has a right folder of tools, a hidden placeholder
 * folder below that, and a large folder under the editor. Many views here are placeholders. They
 * stay closed at start and only reserve a home, so that when they are opened later they appear in
 * the intended folder and not wherever the workbench places them. Only the views added with
 * addView show as tabs when the perspective first opens.
 */
package com.dradalia.treeagepro.ui.perspectives;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPlaceholderFolderLayout;

public class ModelAnalysisPerspective extends DradaLiaPerspective {

	public static final String ID = "com.dradalia.treeagepro.ui.modelAnalysisPerspective"; //$NON-NLS-1$

	public void createInitialLayout(IPageLayout layout) {
		final String editorFolder = layout.getEditorArea();

		// The right folder takes the right 25% of the window width and the editor keeps 75%.
		IFolderLayout right = layout.createFolder("com.dradalia.treeagepro.ui.folder.Right", IPageLayout.RIGHT, 0.75f,
				editorFolder);
		right.addView("org.eclipse.ui.console.ConsoleView");
		right.addView("com.dradalia.treeagepro.ui.views.Evaluator");
		right.addView("com.dradalia.treeagepro.ui.views.ProjectNavigator");

		// A placeholder folder holds no views at start and becomes visible only when one of its
		// listed views is opened. It then takes the lower 45% of the right folder, which keeps
		// 55%. The reference must match the right folder's id exactly, so that folder has to be
		// created first. The id bottomRight must not clash with any other folder id in this
		// layout.
		IPlaceholderFolderLayout bottomRight = layout.createPlaceholderFolder("bottomRight", IPageLayout.BOTTOM, 0.55f,
				"com.dradalia.treeagepro.ui.folder.Right");
		bottomRight.addPlaceholder("com.dradalia.treeagepro.ui.views.Explorer");
		bottomRight.addPlaceholder("com.dradalia.treeagepro.ui.ContentOutline");
		bottomRight.addPlaceholder("com.dradalia.treeagepro.ui.views.NewsFeed");
		bottomRight.addPlaceholder("org.eclipse.pde.runtime.LogView");

		// This is split from the editor's 75% column. The editor keeps the top 67% and this folder
		// gets the lower 33%.
		IFolderLayout bottom = layout.createFolder("com.dradalia.treeagepro.ui.folder.Bottom", IPageLayout.BOTTOM, 0.67f,
				editorFolder);
		bottom.addView("com.dradalia.treeagepro.ui.views.VariableProperties");
		bottom.addView("com.dradalia.treeagepro.ui.views.Payoffs");
		bottom.addView("com.dradalia.treeagepro.ui.views.DistributionProperties");
		bottom.addView("com.dradalia.treeagepro.ui.views.TableProperties");

		bottom.addView("com.dradalia.treeagepro.ui.views.VariableDefinitions");
		bottom.addView("com.dradalia.treeagepro.ui.views.MarkovInfo");
		// From here on, addView and addPlaceholder calls are mixed. Only CloneProperties and the
		// views above it appear as tabs at start. The rest come into this folder only once they
		// are opened.
		bottom.addPlaceholder("com.dradalia.treeagepro.ui.views.DESInfo");
		bottom.addPlaceholder("com.dradalia.treeagepro.ui.views.PartSAInfo");
		bottom.addView("com.dradalia.treeagepro.ui.views.CloneProperties");
		bottom.addPlaceholder("com.dradalia.treeagepro.ui.views.TreeProperties");
		bottom.addPlaceholder("com.dradalia.treeagepro.ui.views.NodeProperties");
		bottom.addPlaceholder("com.dradalia.treeagepro.ui.views.TrackerProperties");
		bottom.addPlaceholder("com.dradalia.treeagepro.ui.views.TrackerModifications");
		bottom.addPlaceholder("com.dradalia.treeagepro.ui.views.GlobalTrackerProperties");
		bottom.addPlaceholder("com.dradalia.treeagepro.ui.views.MarkovBinds");
		bottom.addPlaceholder("com.dradalia.treeagepro.diagram.editor.view.DiagramProperties");
		bottom.addPlaceholder("com.dradalia.treeagepro.ui.views.Calibration");
		bottom.addPlaceholder("com.dradalia.treeagepro.ui.views.Comments");
		bottom.addPlaceholder("com.dradalia.treeagepro.ui.views.BudgetImpact");
		bottom.addPlaceholder("com.dradalia.treeagepro.ui.views.SurvivalPlotView");
		bottom.addPlaceholder("com.dradalia.treeagepro.ui.views.MarkovPlotView");
		bottom.addPlaceholder("com.dradalia.treeagepro.ui.views.MarkovCalcPlotView");
		bottom.addPlaceholder("com.dradalia.treeagepro.ui.views.Blendings");

	}

}
