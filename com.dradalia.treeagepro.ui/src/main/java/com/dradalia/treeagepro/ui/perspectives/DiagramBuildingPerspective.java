/*
 * Lays out the diagram-building perspective around the editor area. Navigation views sit in two
 * stacked folders on the left, help and tool views in a folder on the right, and diagram
 * properties in a folder under the editor. Help, cheat-sheet and intro placeholders are cleared
 * when the layout already places the help view, and only then is the right folder built.
 */
package com.dradalia.treeagepro.ui.perspectives;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.internal.PageLayout;

public class DiagramBuildingPerspective extends DradaLiaPerspective {

	public final static String ID = "com.dradalia.treeagepro.ui.diagramBuildingPerspective";


	@Override
	public void createInitialLayout(IPageLayout pageLayout) {

		String editorArea = pageLayout.getEditorArea();
		
		// The left folder takes 16.2% of the width.
		IFolderLayout topLeft = pageLayout.createFolder("com.dradalia.treeagepro.ui.folder.Top", IPageLayout.LEFT, 0.162f, editorArea );
		topLeft.addView( "com.dradalia.treeagepro.ui.views.Explorer" );
		topLeft.addView( "com.dradalia.treeagepro.ui.ContentOutline" );
	
		// Splits the Explorer's folder: Explorer and outline keep the top 55% and the project
		// navigator gets the lower 45%.
		IFolderLayout bottomLeft = pageLayout.createFolder("com.dradalia.treeagepro.ui.folder.Left", IPageLayout.BOTTOM, 0.55f, "com.dradalia.treeagepro.ui.views.Explorer");
		bottomLeft.addView("com.dradalia.treeagepro.ui.views.ProjectNavigator");
		
		// This relies on the internal PageLayout class. It clears these placeholders when the
		// layout already places the help view, before the right folder adds the help view and an
		// intro placeholder.
		if (((PageLayout) pageLayout).getFolderForView("org.eclipse.help.ui.HelpView") != null) {
			((PageLayout) pageLayout).removePlaceholder("org.eclipse.help.ui.HelpView");
			((PageLayout) pageLayout).removePlaceholder("org.eclipse.ui.cheatsheets.views.CheatSheetView");
			((PageLayout) pageLayout).removePlaceholder("org.eclipse.ui.internal.introview");
		}
		
		// For a RIGHT split the left part keeps the ratio, so the editor area keeps 80% and this
		// folder gets 20% of the width.
		IFolderLayout topRight = pageLayout.createFolder("com.dradalia.treeagepro.ui.folder.Right", IPageLayout.RIGHT, 0.80f, editorArea );
		topRight.addView( "org.eclipse.help.ui.HelpView" );
		topRight.addView( "org.eclipse.ui.console.ConsoleView" );
		topRight.addView( "com.dradalia.treeagepro.ui.views.Evaluator" );
		topRight.addView( "com.dradalia.treeagepro.ui.views.NewsFeed" );
		// Placeholders reserve a slot in this folder, so these views open here when shown but
		// start closed.
		topRight.addPlaceholder( "org.eclipse.search.ui.views.SearchView" );
		topRight.addPlaceholder( "org.eclipse.ui.internal.introview" );
		topRight.addPlaceholder( "org.eclipse.pde.runtime.LogView" );
		
		// The editor area, already narrowed by the side folders, keeps the top 67%, and the
		// properties folder gets the bottom third.
		IFolderLayout bottomFolder = 
					pageLayout.createFolder("com.dradalia.treeagepro.ui.folder.Bottom", IPageLayout.BOTTOM, 0.67f, editorArea );
		
		bottomFolder.addView( "com.dradalia.treeagepro.diagram.editor.view.DiagramProperties" );
		
	}

}
