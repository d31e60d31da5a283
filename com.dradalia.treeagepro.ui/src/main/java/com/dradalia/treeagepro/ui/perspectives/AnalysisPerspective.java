/*
 * Lays out the analysis perspective. A folder left of the editor area holds the explorer and
 * project navigator, and a folder below it holds the console, evaluator and PDE log views.
 */
package com.dradalia.treeagepro.ui.perspectives;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;

public class AnalysisPerspective extends DradaLiaPerspective {

	public final static String ID = "com.dradalia.treeagepro.ui.analysisPerspective";

	@Override
	public void createInitialLayout(IPageLayout iPageLayout) {

		// For a LEFT split the new left part gets the ratio, so this folder takes 30% of the width
		// and the editor area keeps 70%.
		IFolderLayout topLeft =
			iPageLayout.createFolder("com.dradalia.treeagepro.ui.folder.Top", IPageLayout.LEFT, 0.3f, iPageLayout.getEditorArea() );

		topLeft.addView("com.dradalia.treeagepro.ui.views.Explorer");
		topLeft.addView("com.dradalia.treeagepro.ui.views.ProjectNavigator");
		
		// The reference is the Explorer view, so the split divides its folder: the top part keeps
		// 30% of the height and the console folder gets 70%.
		IFolderLayout bottomLeft =
			iPageLayout.createFolder("com.dradalia.treeagepro.ui.folder.Left", IPageLayout.BOTTOM, 0.3f, "com.dradalia.treeagepro.ui.views.Explorer");
		bottomLeft.addView("org.eclipse.ui.console.ConsoleView");
		bottomLeft.addView("com.dradalia.treeagepro.ui.views.Evaluator");
		bottomLeft.addView("org.eclipse.pde.runtime.LogView");
		
	}

}
