/*
 * Help context ids for the views, each built from the current product's doc plugin id, a dot and a
 * topic name.
 */
package com.dradalia.treeagepro.ui.views;

import com.dradalia.treeagepro.core.util.ProductType;

public interface ViewsHelpContants {

	/**
	 * Computed once, when the interface is first initialized, so ProductType.get() must already be
	 * usable then; for a doc plugin id "p.doc", EXPLORER becomes "p.doc.Explorer".
	 */
	String HELP_PREFIX = ProductType.get().getDocPluginId() + "."; //$NON-NLS-1$

	String WORKBENCH_WINDOW = HELP_PREFIX + "workbenchWindow"; //$NON-NLS-1$
	String EXPLORER = HELP_PREFIX + "Explorer"; //$NON-NLS-1$
	String EVALUATOR = HELP_PREFIX + "Evaluator"; //$NON-NLS-1$
	String FILES = HELP_PREFIX + "Files"; //$NON-NLS-1$
	String MODEL_OVERVIEW = HELP_PREFIX + "ModelOverview"; //$NON-NLS-1$
	String MODEL_VALIDATION = HELP_PREFIX + "ModelValidation"; //$NON-NLS-1$
	String DASHBOARD = HELP_PREFIX + "Dashboard"; //$NON-NLS-1$
	String PROB_WHEEL = HELP_PREFIX + "ProbabilityWheel"; //$NON-NLS-1$
	String CONSOLE = HELP_PREFIX + "Console"; //$NON-NLS-1$
	String CALIBRATION = HELP_PREFIX + "Calibration"; //$NON-NLS-1$
	String BUDGET_IMPACT = HELP_PREFIX + "BudgetImpact"; //$NON-NLS-1$
	String MARKOV_PLOT = HELP_PREFIX + "MarkovPlot"; //$NON-NLS-1$
	String MARKOV_CALC_PLOT = HELP_PREFIX + "MarkovCalcPlot"; //$NON-NLS-1$
	String SURVIVAL_PLOT = HELP_PREFIX + "SurvivalPlot"; //$NON-NLS-1$

}
