/*
 * Menu action that runs Monte Carlo samples and trials together. It supplies MonteCarloBaseAction
 * with its label, setup type and enabled tooltip.
 */
package com.dradalia.treeagepro.ui.report.actions.montecarlo;

import com.dradalia.treeagepro.ui.reports.l10n.Messages;

import org.eclipse.ui.IWorkbenchPage;

public class MonteCarloSamplingTrialsAction extends MonteCarloBaseAction {

	public MonteCarloSamplingTrialsAction(IWorkbenchPage workbenchPage) {
		super(workbenchPage);
		setText(Messages.cmd_MonteCarloSamplingTrialsAction_text);
	}
	
	@Override
	protected MonteCarloSetupType getMonteCarloSetupType() {
		// The combined setup type is the one choice that separates this action from the
		// samples-only and trials-only actions.
		return MonteCarloSetupType.MONTE_SAMPLES_TRIALS;
	}

	@Override
	protected String getEnabledTooltip() {
		return "Run PSA and Microsimulation (Samples and Trials)";
	}
	
}
