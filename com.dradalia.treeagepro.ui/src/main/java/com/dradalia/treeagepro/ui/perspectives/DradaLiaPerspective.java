/*
 * Holds the string identifiers that perspective layouts use to place Eclipse and DradaLia views,
 * to name the folders those views are stacked in, and to refer to each DradaLia perspective. The
 * class is abstract and does not implement createInitialLayout from IPerspectiveFactory, so
 * building an actual layout is left to subclasses, which inherit these constants. Views, folders
 * and perspectives are matched purely by string, so each view and perspective value has to equal
 * the id it is registered under elsewhere. A value that differs by a single character is simply
 * not found when a layout or a perspective switch asks for it.
 */
package com.dradalia.treeagepro.ui.perspectives;

import org.eclipse.ui.IPerspectiveFactory;

/**
 * Groups the ids by who contributes the view: the Eclipse platform first, then DradaLia views,
 * then layout folder ids and finally perspective ids.
 */
public abstract class DradaLiaPerspective implements IPerspectiveFactory {
    // standard eclipse views
    public static final String HELP_VIEW_ID = "org.eclipse.help.ui.HelpView";
    /**
     * These values belong to the Eclipse platform and are fixed by it, so they must be copied
     * exactly rather than renamed to fit the DradaLia scheme.
     */
    public static final String CONSOLE_VIEW_ID = "org.eclipse.ui.console.ConsoleView";
    public static final String TASKS_VIEW_ID = "org.eclipse.ui.views.Tasks";
    public static final String PROPERTY_SHEET_VIEW_ID = "org.eclipse.ui.views.PropertySheet";

    // dradalia views
    public static final String EXPLORER_VIEW_ID = "com.dradalia.treeagepro.ui.views.Explorer";
    /**
     * Most DradaLia view ids follow the pattern com.dradalia.treeagepro.ui.views.<Name>; the
     * exceptions are called out where they occur.
     */
    public static final String TREE_PROPERTIES_VIEW_ID = "com.dradalia.treeagepro.ui.views.TreeProperties";
    /**
     * This ID is outside the ui.views namespace used by most DradaLia views. Do not align it with
     * the others unless the registered id changes too.
     */
    public static final String CONTENT_OVERVIEW_VIEW_ID = "com.dradalia.treeagepro.ui.ContentOutline";

    public static final String NODE_PROPERTIES_VIEW_ID = "com.dradalia.treeagepro.ui.views.NodeProperties";
    public static final String MARKOV_INFO_VIEW_ID = "com.dradalia.treeagepro.ui.views.MarkovInfo";
    public static final String DES_INFO_VIEW_ID = "com.dradalia.treeagepro.ui.views.DESInfo";
    public static final String MARKOV_BINDINGS_VIEW_ID = "com.dradalia.treeagepro.ui.views.MarkovBinds";

    public static final String PARTSA_INFO_VIEW_ID = "com.dradalia.treeagepro.ui.views.PartSAInfo";
    public static final String VARIABLE_PROPERTIES_VIEW_ID = "com.dradalia.treeagepro.ui.views.VariableProperties";
    public static final String PAYOFFS_VIEW_ID = "com.dradalia.treeagepro.ui.views.Payoffs";
    public static final String COMMENTS_VIEW_ID = "com.dradalia.treeagepro.ui.views.Comments";

    public static final String TRACKER_PROPERTIES_VIEW_ID = "com.dradalia.treeagepro.ui.views.TrackerProperties";
    public static final String GLOBAL_TRACKER_PROPERTIES_VIEW_ID = "com.dradalia.treeagepro.ui.views.GlobalTrackerProperties";
    public static final String DISTRIBUTION_PROPERTIES_VIEW_ID = "com.dradalia.treeagepro.ui.views.DistributionProperties";
    public static final String TABLE_PROPERTIES_VIEW_ID = "com.dradalia.treeagepro.ui.views.TableProperties";
    public static final String CLONE_PROPERTIES_VIEW_ID = "com.dradalia.treeagepro.ui.views.CloneProperties";
    /**
     * Unlike its neighbours, this id lives under the diagram editor's namespace instead of
     * ui.views, so it has to follow that registration rather than the common pattern.
     */
    public static final String DIAGRAM_PROPERTIES_VIEW_ID = "com.dradalia.treeagepro.diagram.editor.view.DiagramProperties";

    public static final String VARIABLE_DEFINITIONS_VIEW_ID = "com.dradalia.treeagepro.ui.views.VariableDefinitions";
    public static final String TRACKER_MODIFICATIONS_VIEW_ID = "com.dradalia.treeagepro.ui.views.TrackerModifications";
    public static final String SURVIVAL_PLOT_VIEW_ID = "com.dradalia.treeagepro.ui.views.SurvivalPlotView";
    public static final String MARKOV_PLOT_VIEW_ID = "com.dradalia.treeagepro.ui.views.MarkovPlotView";
    public static final String MARKOV_CALC_PLOT_VIEW_ID = "com.dradalia.treeagepro.ui.views.MarkovCalcPlotView";
    public static final String EVALUATOR_VIEW_ID = "com.dradalia.treeagepro.ui.views.Evaluator";
    /**
     * Holds the same string as PROBABILITY_WHEEL_VIEW_ID, so both constants address one and the
     * same view.
     */
    public static final String NODE_PROBABILITY_VIEW_ID = "com.dradalia.treeagepro.ui.views.ProbabilityView";

    /**
     * These two refer to views contributed by Eclipse's PDE runtime and Search plug-ins, not by
     * this product, even though they sit among the DradaLia ids.
     */
    public static final String ERROR_LOG_VIEW_ID = "org.eclipse.pde.runtime.LogView";
    public static final String SEARCH_VIEW_ID = "org.eclipse.search.ui.views.SearchView";

    /**
     * Same value as NODE_PROBABILITY_VIEW_ID, so a layout that places both constants refers to a
     * single view id twice.
     */
    public static final String PROBABILITY_WHEEL_VIEW_ID = "com.dradalia.treeagepro.ui.views.ProbabilityView";

    public static final String PROJECT_VIEW_ID = "com.dradalia.treeagepro.ui.views.ProjectNavigator";
    // Player Components
    public static final String PLAYER_VARIABLES_VIEW_ID = "com.dradalia.treeagepro.ui.views.PlayerVariables";
    /**
     * Views used by the player components; like the others, they are placed purely by these id
     * strings.
     */
    public static final String PLAYER_ANALYSIS_VIEW_ID = "com.dradalia.treeagepro.ui.views.PlayerAnalysis";
    public static final String PLAYER_DESIGN_VIEW_ID = "com.dradalia.treeagepro.ui.views.PlayerDesign";
    public static final String NEWS_FEED_VIEW_ID = "com.dradalia.treeagepro.ui.views.NewsFeed";
    public static final String VALIDATION_LOG_VIEW_ID = "com.dradalia.treeagepro.ui.views.ValidationLogView";

    // Dashboard
    public static final String DASHBOARD_VIEW_ID = "com.dradalia.treeagepro.ui.views.Dashboard";

    // Intro
    public static final String INTRO_VIEW_ID = "org.eclipse.ui.internal.introview";
    // Cheat Sheet
    public static final String CHEAT_SHEET_VIEW_ID = "org.eclipse.ui.cheatsheets.views.CheatSheetView";

    /**
     * Calibration view id, following the common ui.views pattern.
     */
    public static final String CALIBRATION_VIEW_ID = "com.dradalia.treeagepro.ui.views.Calibration";

    // Economic Model Views
    public static final String BUDGET_IMPACT_VIEW_ID = "com.dradalia.treeagepro.ui.views.BudgetImpact";
    public static final String BLENDINGS_VIEW_ID = "com.dradalia.treeagepro.ui.views.Blendings";


    // folders
    public static final String BOTTOM_FOLDER_ID = "com.dradalia.treeagepro.ui.folder.Bottom";
    /**
     * Folder ids name containers created inside a layout rather than registered views. They only
     * need to be distinct from each other and from the view ids placed in the same layout.
     */
    public static final String BOTTOM_RIGHT_FOLDER_ID = "com.dradalia.treeagepro.ui.folder.BottomRight";
    public static final String LEFT_FOLDER_ID = "com.dradalia.treeagepro.ui.folder.Left";
    public static final String RIGHT_FOLDER_ID = "com.dradalia.treeagepro.ui.folder.Right";
    public static final String INTRO_FOLDER_ID = "com.dradalia.treeagepro.ui.folder.Intro";
    public static final String TOP_FOLDER_ID = "com.dradalia.treeagepro.ui.folder.Top";

    /**
     * Perspective ids must equal the ids the perspectives are registered under, because opening or
     * switching to a perspective goes by this string.
     */
    public static final String SIMPLE_PERSPECTIVE_ID = "com.dradalia.treeagepro.ui.simplePerspective";
    public static final String ADVANCED_PERSPECTIVE_ID = "com.dradalia.treeagepro.ui.advancedPerspective";
    public static final String ANALYSIS_PERSPECTIVE_ID = "com.dradalia.treeagepro.ui.modelAnalysisPerspective";
    public static final String MARKOV_PERSPECTIVE_ID = "com.dradalia.treeagepro.ui.markovModelingPerspective";
    public static final String MODEL_BUILDING_PERSPECTIVE_ID = "com.dradalia.treeagepro.ui.modelBuildingPerspective";

    /**
     * Abstract already prevents direct instantiation; protected keeps the constructor callable
     * only from subclass constructors and from this package.
     */
    protected DradaLiaPerspective() {
        // this class should not be instantiated
    }

}
