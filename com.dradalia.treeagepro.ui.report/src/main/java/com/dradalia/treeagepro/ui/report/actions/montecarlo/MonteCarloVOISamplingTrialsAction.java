/*
 * Menu action for EVPPI sampling combined with trials. It supplies MonteCarloBaseAction with its
 * label, setup type and enabled tooltip.
 */
package com.dradalia.treeagepro.ui.report.actions.montecarlo;

import com.dradalia.treeagepro.ui.reports.l10n.Messages;

import org.eclipse.ui.IWorkbenchPage;

public class MonteCarloVOISamplingTrialsAction extends MonteCarloBaseAction {

	public MonteCarloVOISamplingTrialsAction(IWorkbenchPage workbenchPage) {
		super(workbenchPage);
		setText(Messages.cmd_MonteCarloVOISamplingTrialsAction_text);
	}
	
	@Override
	protected MonteCarloSetupType getMonteCarloSetupType() {
		// This action pairs value-of-information sampling with trials, where the other VOI action
		// uses sampling alone.
		return MonteCarloSetupType.MONTE_VOI_TRIALS;
	}

	@Override
	protected String getEnabledTooltip() {
		return "Monte Carlo EVPPI Sampling + Trials";
	}
	
}
