/*
 * Lays out the simple perspective with two folders, one to the right of the editor area and one
 * below it, using the same folder ids and split ratios as the advanced layout. Only Project
 * Navigator and Variable Properties open at first start. Every other view has a placeholder, so it
 * appears in its set folder once opened. With no second right-hand folder, Explorer shares the
 * right column with the navigation, search and intro views.
 */
package com.dradalia.treeagepro.ui.perspectives;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;

public class SimplePerspective extends DradaLiaPerspective {

	public static final String ID = "com.dradalia.treeagepro.ui.simplePerspective";

	@Override
	public void createInitialLayout(final IPageLayout layout) {

		final String editor = layout.getEditorArea();

		// RIGHT at 0.75 gives the editor area three quarters of the width. This folder is made
		// before the bottom one, so that later split covers only the editor column.
		final IFolderLayout navFolder = layout.createFolder("com.dradalia.treeagepro.ui.folder.Right", IPageLayout.RIGHT, //$NON-NLS-1$
				(float) 0.75, editor);

		navFolder.addView("com.dradalia.treeagepro.ui.views.ProjectNavigator"); //$NON-NLS-1$
		navFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.Evaluator"); //$NON-NLS-1$
		navFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.NewsFeed"); //$NON-NLS-1$
		navFolder.addPlaceholder("org.eclipse.ui.console.ConsoleView"); //$NON-NLS-1$
		navFolder.addPlaceholder("org.eclipse.pde.runtime.LogView"); //$NON-NLS-1$
		navFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.Explorer");
		navFolder.addPlaceholder("org.eclipse.search.ui.views.SearchView");
		navFolder.addPlaceholder("org.eclipse.ui.internal.introview");		
		

		// BOTTOM at 0.67 keeps the top two thirds of the editor column for the editor and gives
		// this folder the rest, for example 200 of 600 pixels.
		final IFolderLayout bottomFolder = layout.createFolder("com.dradalia.treeagepro.ui.folder.Bottom", IPageLayout.BOTTOM, //$NON-NLS-1$
				(float) 0.67, editor);

		bottomFolder.addView("com.dradalia.treeagepro.ui.views.VariableProperties"); //$NON-NLS-1$
		// Payoffs, Variable Definitions and Probability, which the advanced layout opens, are
		// placeholders here, so this folder starts with a single tab.
		bottomFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.Payoffs"); //$NON-NLS-1$
		bottomFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.CloneProperties"); //$NON-NLS-1$
		bottomFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.DESInfo"); //$NON-NLS-1$
		bottomFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.PartSAInfo"); //$NON-NLS-1$
		bottomFolder.addPlaceholder("com.dradalia.treeagepro.diagram.editor.view.DiagramProperties"); //$NON-NLS-1$
		bottomFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.DistributionProperties"); //$NON-NLS-1$		
		bottomFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.MarkovInfo"); //$NON-NLS-1$
		bottomFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.ValidationLogView"); //$NON-NLS-1$
		bottomFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.NodeProperties"); //$NON-NLS-1$
		bottomFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.PlayerDesign"); //$NON-NLS-1$		
		bottomFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.ProbabilityView"); //$NON-NLS-1$
		bottomFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.MarkovBinds"); //$NON-NLS-1$	
		bottomFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.TableProperties"); //$NON-NLS-1$	
		bottomFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.TrackerProperties"); //$NON-NLS-1$	
		bottomFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.TrackerModifications"); //$NON-NLS-1$				
		bottomFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.TreeProperties");
		bottomFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.VariableDefinitions"); //$NON-NLS-1$		
		bottomFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.Calibration"); //$NON-NLS-1$	
		bottomFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.BudgetImpact"); //$NON-NLS-1$	
		bottomFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.Dashboard");
		bottomFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.Comments"); //$NON-NLS-1$

		// The plot and blending views also get placeholders here, so opening any of them adds a
		// tab to this bottom folder.
		bottomFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.SurvivalPlotView");
		bottomFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.MarkovPlotView");		
		bottomFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.MarkovCalcPlotView");
		bottomFolder.addPlaceholder("com.dradalia.treeagepro.ui.views.Blendings");
		
	}

}
