/*
 * Runs stored analyses for one tree document from the UI, keeping one runner per document in the
 * inherited runners map. get creates or reuses the runner, the links it creates run inside a
 * UIJob, and simple results or errors appear as message dialogs. A display taken from a shell is
 * kept so that getShell can find the active shell.
 */
package com.dradalia.treeagepro.ui.reports.sequences;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.oi.impl.IStoredAnalysisRunner;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;
import com.dradalia.treeagepro.report.util.StoredAnalysisRunner;
import com.dradalia.treeagepro.util.CalculationErrorData;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

public class StoredAnalysisRunnerUI extends StoredAnalysisRunner
{
	public static StoredAnalysisRunner get(TreeDocument treeDocument, Shell shell)
	{
		StoredAnalysisRunnerUI storedAnalysisRunner = get(treeDocument);
		storedAnalysisRunner.setShell(shell);
		return storedAnalysisRunner;
	}

	public static StoredAnalysisRunnerUI get(TreeDocument treeDocument)
	{
		StoredAnalysisRunner runner = runners.get(treeDocument);
		// A missing entry, or a runner that is not this UI subclass, is replaced, so later calls
		// for the same document reuse this instance.
		if (!(runner instanceof StoredAnalysisRunnerUI))
		{
			runner = new StoredAnalysisRunnerUI(treeDocument);
			runners.put(treeDocument, runner);
		}
		return (StoredAnalysisRunnerUI) runner;
	}

	private StoredAnalysisRunnerUI(TreeDocument treeDocument)
	{
		super(treeDocument);
	}

	public Job getJob(final IStoredAnalysisRunner.IStoredAnalysisLink link)
	{
		// UIJob runs the link on the UI thread, which the link's workbench lookups need.
		return new UIJob("Sequence analysis") {
			public IStatus runInUIThread(IProgressMonitor monitor)
			{
				link.run();
				return Status.OK_STATUS;
			}
		};
	}

	@Override
	public StoredAnalysisLinkUI createAnalysisLink(StoredAnalysisPrefs.StoredAnalysis storedAnalysis)
	{
		return new StoredAnalysisLinkUI(this, storedAnalysis);
	}

	protected void displaySimpleResult(AnalysisBase expectedValue, String expectedValueResult)
	{
		CalculationErrorData errData = expectedValue.getErrorData();
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		if (errData != null && errData.isError())
		{
			// When the error was already shown elsewhere, no dialog appears at all.
			if (!errData.errorShown())
				MessageDialog.openInformation(shell, "Error", errData.getErrorDetails());
		}
		else
		{
			MessageDialog.openInformation(shell,
					"Result",
					expectedValueResult);
		}
	}

	private Display display;

	public void setShell(Shell shell)
	{
		if (shell != null)
			setDisplay(shell.getDisplay());
	}

	public Shell getShell()
	{
		// Requires setShell with a non-null shell first; otherwise display is null.
		return getDisplay().getActiveShell();
	}

	protected Display getDisplay()
	{
		return display;
	}

	protected void setDisplay(Display display)
	{
		this.display = display;
	}
}
