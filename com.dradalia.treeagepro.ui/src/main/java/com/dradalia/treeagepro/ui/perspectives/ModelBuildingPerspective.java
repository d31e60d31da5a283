/*
 * Lays out the model-building perspective with every side view on the right of the editor area. An
 * upper right folder holds help, evaluator and console. Below it, navigation views sit in a
 * second, visible folder, and a bottom folder under the editor stacks the model property views.
 * Help, cheat-sheet and intro placeholders are cleared first when the layout already places the
 * help view, since the right folder adds it again.
 */
package com.dradalia.treeagepro.ui.perspectives;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.internal.PageLayout;

public class ModelBuildingPerspective extends DradaLiaPerspective {

	public final static String ID = "com.dradalia.treeagepro.ui.modelBuildingPerspective";

	@Override
	public void createInitialLayout(IPageLayout pageLayout) {
		
		String editorArea = pageLayout.getEditorArea();

		// This relies on the internal PageLayout class; it must run before the right folder adds
		// the help view.
		if (((PageLayout) pageLayout).getFolderForView("org.eclipse.help.ui.HelpView") != null) {
			((PageLayout) pageLayout).removePlaceholder("org.eclipse.help.ui.HelpView");
			((PageLayout) pageLayout).removePlaceholder("org.eclipse.ui.cheatsheets.views.CheatSheetView");
			((PageLayout) pageLayout).removePlaceholder("org.eclipse.ui.internal.introview");
		}

		// The editor area keeps 70% of the width and the right folder gets 30%.
		IFolderLayout topRight = pageLayout.createFolder("com.dradalia.treeagepro.ui.folder.Right", IPageLayout.RIGHT, 0.7f, editorArea );
		topRight.addView( "org.eclipse.help.ui.HelpView" );
		topRight.addView( "com.dradalia.treeagepro.ui.views.Evaluator" );
		topRight.addView( "org.eclipse.ui.console.ConsoleView" );
		// News feed, search, intro, log and probability views start closed but open in the right
		// folder.
		topRight.addPlaceholder( "com.dradalia.treeagepro.ui.views.NewsFeed" );
		topRight.addPlaceholder( "org.eclipse.search.ui.views.SearchView" );
		topRight.addPlaceholder( "org.eclipse.ui.internal.introview" );
		topRight.addPlaceholder( "org.eclipse.pde.runtime.LogView" );
		topRight.addPlaceholder( "com.dradalia.treeagepro.ui.views.ProbabilityView" );
		
		// Unlike the placeholder folder in the model-analysis layout, this is a real folder. The
		// right folder keeps the top 67% and navigator, explorer and outline share the lower
		// third.
		IFolderLayout bottomRight = pageLayout.createFolder( "bottomRight", IPageLayout.BOTTOM, 0.67f, "com.dradalia.treeagepro.ui.folder.Right" );
		bottomRight.addView( "com.dradalia.treeagepro.ui.views.ProjectNavigator" );
		bottomRight.addView( "com.dradalia.treeagepro.ui.views.Explorer" );
		bottomRight.addView( "com.dradalia.treeagepro.ui.ContentOutline" );
		
		// The editor area keeps the top 67% and the bottom folder takes the remaining third.
		IFolderLayout bottomFolder = 
					pageLayout.createFolder("com.dradalia.treeagepro.ui.folder.Bottom", IPageLayout.BOTTOM, 0.67f, editorArea );
		
		
		// These seven views open as tabs of the bottom folder.
		bottomFolder.addView( "com.dradalia.treeagepro.ui.views.VariableProperties" );
		bottomFolder.addView( "com.dradalia.treeagepro.ui.views.DistributionProperties" );
		bottomFolder.addView( "com.dradalia.treeagepro.ui.views.TableProperties" );
		bottomFolder.addView( "com.dradalia.treeagepro.ui.views.VariableDefinitions" );
		bottomFolder.addView( "com.dradalia.treeagepro.ui.views.MarkovInfo" );
		bottomFolder.addView( "com.dradalia.treeagepro.ui.views.DESInfo" );
		bottomFolder.addView( "com.dradalia.treeagepro.ui.views.CloneProperties" );
		// These views start closed and open in the bottom folder when shown.
		bottomFolder.addPlaceholder( "com.dradalia.treeagepro.ui.views.TreeProperties" );
		bottomFolder.addPlaceholder( "com.dradalia.treeagepro.ui.views.NodeProperties" );
		bottomFolder.addPlaceholder( "com.dradalia.treeagepro.ui.views.TrackerProperties" );
		bottomFolder.addPlaceholder( "com.dradalia.treeagepro.ui.views.TrackerModifications" );
		bottomFolder.addPlaceholder( "com.dradalia.treeagepro.ui.views.MarkovBinds" );
		bottomFolder.addPlaceholder( "com.dradalia.treeagepro.diagram.editor.view.DiagramProperties" );
		
		
	}

}
