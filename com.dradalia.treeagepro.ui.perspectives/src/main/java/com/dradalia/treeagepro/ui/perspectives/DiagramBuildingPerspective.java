/*
 * Lays out the diagram-building perspective. A narrow left column is split between Explorer and
 * outline above and the project navigator below. There is also a right folder of tools and a
 * diagram properties folder under the editor. Every split after the first takes its space from
 * whatever the editor area has left, so reordering the createFolder calls changes the sizes of
 * every later folder.
 */
package com.dradalia.treeagepro.ui.perspectives;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;

public class DiagramBuildingPerspective extends DradaLiaPerspective {

	public static final String ID = "com.dradalia.treeagepro.ui.diagramBuildingPerspective";

	@Override
	public void createInitialLayout(IPageLayout layout) {
		
		final String editorFolder = layout.getEditorArea();

		// The left folder gets 16.2% of the window width and the editor keeps 83.8%.
		IFolderLayout topLeft = layout.createFolder("com.dradalia.treeagepro.ui.folder.Top", IPageLayout.LEFT, 0.162f,
				editorFolder);
		topLeft.addView("com.dradalia.treeagepro.ui.views.Explorer");

		topLeft.addView("com.dradalia.treeagepro.ui.ContentOutline");
		
		
		// The Explorer folder keeps the upper 55% and the navigator gets the lower 45%. Explorer
		// must already be added for this reference to resolve.
		IFolderLayout bottomLeft = layout.createFolder("com.dradalia.treeagepro.ui.folder.Left", IPageLayout.BOTTOM,
				0.55f, "com.dradalia.treeagepro.ui.views.Explorer");
		bottomLeft.addView("com.dradalia.treeagepro.ui.views.ProjectNavigator");

		// This is cut from the editor's remaining 83.8%. The editor keeps 80% of it and this
		// folder gets 20%, about 16.8% of the window.
		IFolderLayout bottomRight = layout.createFolder("com.dradalia.treeagepro.ui.folder.Right", IPageLayout.RIGHT,
				0.8f, editorFolder);
		bottomRight.addView("org.eclipse.ui.console.ConsoleView");
		bottomRight.addView("com.dradalia.treeagepro.ui.views.Evaluator");
		bottomRight.addView("com.dradalia.treeagepro.ui.views.NewsFeed");
		
		// Placeholders show nothing at start. They only fix where these views land if they are
		// opened later.
		bottomRight.addPlaceholder("org.eclipse.search.ui.views.SearchView");
		bottomRight.addPlaceholder("org.eclipse.ui.internal.introview");
		bottomRight.addPlaceholder("org.eclipse.pde.runtime.LogView");

		// The editor keeps its upper 67% and diagram properties take the lower 33%, in the column
		// between the left and right folders.
		IFolderLayout bottom = layout.createFolder("com.dradalia.treeagepro.ui.folder.Bottom", IPageLayout.BOTTOM,
				0.67f, editorFolder);
		bottom.addView("com.dradalia.treeagepro.diagram.editor.view.DiagramProperties");

	}

}
