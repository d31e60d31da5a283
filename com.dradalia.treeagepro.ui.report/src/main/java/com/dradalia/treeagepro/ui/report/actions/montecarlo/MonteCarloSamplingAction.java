/*
 * Menu action for a samples-only Monte Carlo run. It hands MonteCarloBaseAction its label, setup
 * type and enabled tooltip.
 */
package com.dradalia.treeagepro.ui.report.actions.montecarlo;

import com.dradalia.treeagepro.ui.reports.l10n.Messages;

import org.eclipse.ui.IWorkbenchPage;

public class MonteCarloSamplingAction extends MonteCarloBaseAction {

	public MonteCarloSamplingAction(IWorkbenchPage workbenchPage) {
		super(workbenchPage);
		setText(Messages.cmd_MonteCarloSamplingAction_text);
	}
	
	@Override
	protected MonteCarloSetupType getMonteCarloSetupType() {
		// Apart from label and tooltip, this setup type is what sets this action apart from its
		// sibling Monte Carlo actions.
		return MonteCarloSetupType.MONTE_SAMPLES_ONLY;
	}

	@Override
	protected String getEnabledTooltip() {
		return "Run Probabilistic Sensitivity Analysis (Samples)";
	}
	
}
