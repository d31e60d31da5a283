/*
 * Runs a one-way sensitivity analysis over a microsimulation from the workbench UI. The
 * sensitivity action supplies the tree document and the stored analysis. The Monte Carlo trials
 * action decides whether parallel sampling is offered. run first builds the sensitivity setup,
 * then asks for Monte Carlo sampling parameters. If the user cancels, it stops there. Otherwise it
 * creates a MonteCarlo for the node and stores the sequence. When storing yields preferences, it
 * starts the script through a UI job. In every case it then unfreezes the node's tree document
 * proxy for that MonteCarlo.
 */
package com.dradalia.treeagepro.ui.report.actions.sensitivity.internal;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarlo;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.oi.impl.ScriptEngine;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.parameters.MCSamplingParameters;
import com.dradalia.treeagepro.report.util.SensitivityMicrosimScriptController;
import com.dradalia.treeagepro.report.util.StoredAnalysisRunner;
import com.dradalia.treeagepro.ui.report.actions.montecarlo.MonteCarloTrialsAction;
import com.dradalia.treeagepro.ui.report.actions.sensitivity.SensitivityOneWayReportAction;
import com.dradalia.treeagepro.ui.report.dialogs.montecarlo.MonteCarloSamplingSetupDialog;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.sequences.StoredAnalysisRunnerUI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

public class SensitivityMicrosimScriptControllerUI extends SensitivityMicrosimScriptController {

	private final AnalysisReportEditorInput reportDataContext;

	private final SensitivityOneWayReportAction action;

	/**
	 * Set by run from the sampling dialog and returned by getMCParameters. It is null before run
	 * and after a cancelled dialog.
	 */
	private ReportParameters microsimDialogParameters;

	private final MonteCarloTrialsAction monteAction;

	public SensitivityMicrosimScriptControllerUI(SensitivityOneWayReportAction action,
			MonteCarloTrialsAction monteAction, AnalysisReportEditorInput reportDataContext) {

		super(reportDataContext);

		this.action = action;
		this.monteAction = monteAction;
		this.reportDataContext = reportDataContext;
	}

	/**
	 * Always returns null; the context passed in is kept in reportDataContext.
	 */
	public AnalysisReportEditorInput getEditor() {
		return null;
	}

	@Override
	protected ReportParameters getSensitivityParameters() {

		return super.getSensitivityParameters();
	}

	protected ReportParameters getMCParameters() {
		return microsimDialogParameters;
	}

	public void run() {

		// Runs before the dialog, so the sensitivity setup is created even when the user then
		// cancels.
		createSensitivity();

		microsimDialogParameters = runDialog();

		if (microsimDialogParameters != null) {
			MonteCarlo mc = new MonteCarlo(node, microsimDialogParameters, null);

			// A null result means no sequence was stored, and no script is started.
			StoredAnalysisPrefs sp = storeSequence();
			if (sp != null) {
				runScript(sp);
			}

			// Reached whether or not a script was scheduled. Because the script only runs later as
			// a job, this unfreeze happens before the script runs.
			node.getTreeDocumentProxy().unfreeze(mc);
		}
	}

	/**
	 * Without a trials action this throws, so runDialog fails before any dialog opens.
	 */
	protected boolean canDoParallel(AnalysisNode node) {
		if (monteAction == null) {
			throw new RuntimeException("monteAction is missing");
		}
		return monteAction.canDoParallel(node);
	}

	protected ReportParameters runDialog() {

		final boolean canDoParallel = canDoParallel(node);

		// Each dialog starts from a new MCSamplingParameters, with the parallel option decided by
		// canDoParallel.
		MonteCarloSamplingSetupDialog dlg = new MonteCarloSamplingSetupDialog(PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getShell(), 0, 0, -1, canDoParallel, new MCSamplingParameters());

		// The report context is set before open so the dialog can use it while shown.
		dlg.setDataContextInput(reportDataContext);

		if (dlg.open() == Window.OK) {
			return dlg.getReportParameters();
		}
		else {
			return null;
		}
	}

	protected StoredAnalysisPrefs.StoredAnalysis getStoredAnalysis() {
		return action.getStoredAnalysis();
	}

	/**
	 * A missing action throws; the tree document always comes from the action.
	 */
	protected TreeDocument getTreeDocument() {
		if (action == null) {
			throw new RuntimeException("treeDocument is not set");
		}
		return action.getTreeDocument();
	}

	protected void runScript(final StoredAnalysisPrefs sp) {
		// The runner gets a null shell here, unlike the command handler, which passes the active
		// part's shell.
		final StoredAnalysisRunner runner = StoredAnalysisRunnerUI.get(getTreeDocument(), null);

		final ScriptEngine se = new ScriptEngine(sp, runner);

		// schedule the script job from the UI thread
		UIJob job = new UIJob("Start script") {

			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				// The UIJob only schedules the inherited job for the engine and then ends at once
				// with OK status.
				SensitivityMicrosimScriptControllerUI.this.getJob(se).schedule();
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

}
