/*
 * Menu action for EVPPI sampling that gives MonteCarloBaseAction its label, the
 * value-of-information setup type and its enabled tooltip.
 */
package com.dradalia.treeagepro.ui.report.actions.montecarlo;

import com.dradalia.treeagepro.ui.reports.l10n.Messages;

import org.eclipse.ui.IWorkbenchPage;

public class MonteCarloVOISamplingAction extends MonteCarloBaseAction {

	public MonteCarloVOISamplingAction(IWorkbenchPage workbenchPage) {
		super(workbenchPage);
		setText(Messages.cmd_MonteCarloVOISamplingAction_text);
	}
	
	@Override
	protected MonteCarloSetupType getMonteCarloSetupType() {
		// The value-of-information setup type replaces the plain samples type used by
		// MonteCarloSamplingAction.
		return MonteCarloSetupType.MONTE_VOI;
	}

	@Override
	protected String getEnabledTooltip() {
		return "Monte Carlo EVPPI Sampling";
	}
	
}
