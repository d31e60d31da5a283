/*
 * Menu action for a trials-only Monte Carlo run, that is, microsimulation without outer sampling.
 * It fills in label, setup type and tooltip for MonteCarloBaseAction.
 */
package com.dradalia.treeagepro.ui.report.actions.montecarlo;

import com.dradalia.treeagepro.ui.reports.l10n.Messages;

import org.eclipse.ui.IWorkbenchPage;

public class MonteCarloTrialsAction extends MonteCarloBaseAction {

	public MonteCarloTrialsAction(IWorkbenchPage workbenchPage) {
		super(workbenchPage);
		setText(Messages.cmd_MonteCarloTrialsAction_text);
	}
	
	@Override
	protected MonteCarloSetupType getMonteCarloSetupType() {
		// Unlike its siblings, this action selects the trials-only setup type.
		return MonteCarloSetupType.MONTE_TRIALS_ONLY;
	}

	@Override
	protected String getEnabledTooltip() {
		return "Run Microsimulation (Trials)";
	}
	
}
