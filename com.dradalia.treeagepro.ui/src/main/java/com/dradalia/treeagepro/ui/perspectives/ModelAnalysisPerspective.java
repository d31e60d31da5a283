/*
 * Lays out the model-analysis perspective. Side views go to the right of the editor area rather
 * than the left, with a hidden placeholder folder under them for navigation views. A bottom folder
 * under the editor holds variable, distribution, table, Markov and related property views. Help,
 * cheat-sheet and intro placeholders are removed first when the layout already places the help
 * view, because the right folder adds the help view again.
 */
package com.dradalia.treeagepro.ui.perspectives;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPlaceholderFolderLayout;
import org.eclipse.ui.internal.PageLayout;

public class ModelAnalysisPerspective extends DradaLiaPerspective {
	
	public final static String ID = "com.dradalia.treeagepro.ui.modelAnalysisPerspective";

	@Override
	public void createInitialLayout(IPageLayout pageLayout) {
		
		String editorArea = pageLayout.getEditorArea();
		
		// This relies on the internal PageLayout class and runs before any folder here is created.
		if (((PageLayout) pageLayout).getFolderForView("org.eclipse.help.ui.HelpView") != null) {
			((PageLayout) pageLayout).removePlaceholder("org.eclipse.help.ui.HelpView");
			((PageLayout) pageLayout).removePlaceholder("org.eclipse.ui.cheatsheets.views.CheatSheetView");
			((PageLayout) pageLayout).removePlaceholder("org.eclipse.ui.internal.introview");
		}

		// The editor area keeps 75% of the width and the right folder gets 25%.
		IFolderLayout topRight = pageLayout.createFolder("com.dradalia.treeagepro.ui.folder.Right", IPageLayout.RIGHT, 0.75f, editorArea );
		topRight.addView( "org.eclipse.ui.console.ConsoleView" );
		topRight.addView( "com.dradalia.treeagepro.ui.views.Evaluator" );
		topRight.addView( "org.eclipse.help.ui.HelpView" );
		topRight.addView( "com.dradalia.treeagepro.ui.views.ProjectNavigator" );
		
		// A placeholder folder takes no space until one of its views is opened. When that happens
		// the right folder keeps the top 55% and this folder takes the lower 45%.
		IPlaceholderFolderLayout bottomRight = pageLayout.createPlaceholderFolder( "bottomRight", IPageLayout.BOTTOM, 0.55f, "com.dradalia.treeagepro.ui.folder.Right" );
		// Explorer, outline, news feed and log start closed here, unlike the building
		// perspectives, where some of them are open.
		bottomRight.addPlaceholder( "com.dradalia.treeagepro.ui.views.Explorer" );
		bottomRight.addPlaceholder( "com.dradalia.treeagepro.ui.ContentOutline" );
		bottomRight.addPlaceholder( "com.dradalia.treeagepro.ui.views.NewsFeed" );
		bottomRight.addPlaceholder( "org.eclipse.pde.runtime.LogView" );
		
		
		
		
		// The editor area keeps the top 67%; the bottom folder gets the rest.
		IFolderLayout bottomFolder = 
					pageLayout.createFolder("com.dradalia.treeagepro.ui.folder.Bottom", IPageLayout.BOTTOM, 0.67f, editorArea );
		bottomFolder.addView( "com.dradalia.treeagepro.ui.views.VariableProperties" );
		bottomFolder.addView( "com.dradalia.treeagepro.ui.views.DistributionProperties" );
		bottomFolder.addView( "com.dradalia.treeagepro.ui.views.TableProperties" );
		bottomFolder.addView( "com.dradalia.treeagepro.ui.views.VariableDefinitions" );
		bottomFolder.addView( "com.dradalia.treeagepro.ui.views.MarkovInfo" );
		bottomFolder.addView( "com.dradalia.treeagepro.ui.views.DESInfo" );
		bottomFolder.addView( "com.dradalia.treeagepro.ui.views.CloneProperties" );
		// These property views start closed but open in the bottom folder when shown.
		bottomFolder.addPlaceholder( "com.dradalia.treeagepro.ui.views.TreeProperties" );
		bottomFolder.addPlaceholder( "com.dradalia.treeagepro.ui.views.NodeProperties" );
		bottomFolder.addPlaceholder( "com.dradalia.treeagepro.ui.views.TrackerProperties" );
		bottomFolder.addPlaceholder( "com.dradalia.treeagepro.ui.views.TrackerModifications" );
		bottomFolder.addPlaceholder( "com.dradalia.treeagepro.ui.views.MarkovBinds" );
		bottomFolder.addPlaceholder( "com.dradalia.treeagepro.diagram.editor.view.DiagramProperties" );
		
	}

}
