/*
 * Starts a budget impact analysis as a background job and allows one run at a time. A static
 * currentDocument marks a run in progress: checkBusy warns and returns false while it is set,
 * start sets it, and the job's done listener clears it. start pins the active editor, wraps the
 * job's monitor so progress reaches the view's page, and on completion hands the results to the
 * page, opening the view if needed.
 */
package com.dradalia.treeagepro.ui.views.bia;

import com.dradalia.model.tree.BudgetImpactPreferences;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.usage.UsageHelper;

import java.util.List;
import java.util.Optional;

import org.eclipse.core.runtime.ICoreRunnable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ProgressMonitorWrapper;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

public class BudgetImpactMonitor {

	private static volatile Optional<TreeDocument> currentDocument = Optional.empty();

	/**
	 * Returns true when no analysis is running; start itself does not perform this check.
	 */
	public static boolean checkBusy() {
		if (currentDocument.isPresent()) {
			MessageDialog.openWarning(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getShell(), "BIA already running",
					"Another instance of Budget Impact Analysis already running.\n" +
							"Please wait until it completes to perform a new analysis.");
			return false;
		}
		return true;
	}

	/**
	 * Units of work completed so far by the running analysis; reset when the task
	 * begins and increased on every call to worked.
	 */
	volatile static int worked = 0;

	/**
	 * The job's total work is subtrees times periods, matching the one unit BudgetImpactAnalysis
	 * reports per pair; 3 subtrees and 4 periods give a task of 12 units.
	 */
	public static void start(TreeDocument doc, List<TreeNode> subtrees, BudgetImpactPreferences preferences) {
		currentDocument = Optional.of(doc);
		var editor = EditorsUtil.getActiveTreeDiagramEditor();
		editor.state.pinEditor("The model \"" + editor.getTitle()
				+ "\" cannot be closed because is currently being used in the Budget Impact Analysis.");
		final String jobName = "Budget Impact Analysis";
		int totalWork = subtrees.size() * preferences.getPeriods().size();
		final Job job = Job.create(jobName, (ICoreRunnable) monitor -> {
			// Each progress call looks the page up with open false, so updates are dropped while
			// the view or page is absent; the updates use the outer totalWork, not beginTask's
			// argument.
			final IProgressMonitor progressMonitor = new ProgressMonitorWrapper(monitor) {
				@Override
				public void beginTask(String name, int totalWork) {
					worked = 0;
					BudgetImpactAnalysisView.getPage(doc, false)
							.ifPresent(page -> page.beginTask(jobName, totalWork));
				}
				@Override
				public void worked(int work) {
					worked += work;
					BudgetImpactAnalysisView.getPage(doc, false)
							.ifPresent(page -> page.updateTask(jobName, totalWork, worked));
				}
			};
			UsageHelper.setUsed(16);
			progressMonitor.beginTask(jobName, totalWork);
			BudgetImpactAnalysis bia = new BudgetImpactAnalysis(progressMonitor);
			BudgetImpactAnalysis.AnalysisResults results = bia.runAnalysis(subtrees, preferences);
			// Results are delivered with open true, which opens the view and shows the document's
			// editor.
			BudgetImpactAnalysisView.getPage(doc, true)
				.ifPresent(page -> page.setAnalysisResults(results));
		});
		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				currentDocument = Optional.empty();
				editor.state.unpinEditor();
				BudgetImpactAnalysisView.getPage(doc, false)
					.ifPresent(page -> page.endTask());
			}
		});
		job.schedule();
	}

}
