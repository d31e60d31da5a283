/*
 * Configures a one-way threshold sensitivity analysis on top of SensitivityOneWayReportAction. It
 * supplies the report design id, fixes the number of analysed variables at one, builds the setup
 * dialog and creates the job that runs the analysis. The job is an anonymous ThresholdAnalysisJob.
 * Its calculation-error check goes back to this action, and its console setup goes to
 * ConsoleCustomizer with the job's total calculation count.
 */
package com.dradalia.treeagepro.ui.report.actions.sensitivity;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.report.job.ThresholdAnalysisJob;
import com.dradalia.treeagepro.ui.configurators.ConsoleCustomizer;
import com.dradalia.treeagepro.ui.report.dialogs.SensitivityAnalysisSetupDialog;
import com.dradalia.treeagepro.ui.report.dialogs.ThresholdAnalysisSetupDialog;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.util.CalculationErrorData;

import java.util.Optional;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class ThresholdAnalysisReportAction extends SensitivityOneWayReportAction 
{
	public ThresholdAnalysisReportAction(IWorkbenchPage workbenchPage) 
	{
		super(workbenchPage);
		setText(Messages.ThresholdAnalysisReportAction_);
	}

	public ThresholdAnalysisReportAction(IWorkbenchPart workbenchPart) 
	{
		super(workbenchPart);
		setText(Messages.ThresholdAnalysisReportAction_);
	}

	@Override
	protected String getCeReport() 
	{
		// The same design id is returned here and for simple trees, so the threshold report looks
		// the same whatever the calculation method.
		return "sensitivity-text-1way-thresholds";
	}

	@Override
	protected String getSimpleReport(TreeNode treeNode) 
	{
		return "sensitivity-text-1way-thresholds";
	}

	@Override
	protected int getVariablesNum() 
	{
		return 1;
	}
	
	@Override
	protected SensitivityAnalysisSetupDialog getDialog() 
	{
		// The dialog is parented on the active window's shell and sized by getVariablesNum(),
		// which is always one here.
		ThresholdAnalysisSetupDialog dialog = new ThresholdAnalysisSetupDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), getVariablesNum());
		dialog.setTitle(Messages.SensitivityThresholdReportAction_thresholdSensitivityAnalysis);
		return dialog;
	}
	
	@Override
	protected ThresholdAnalysisJob createJob(AnalysisReportEditorInput input) 
	{
		// The anonymous subclass ties the job to this action instance, so errors found during
		// calculation are judged by this action's checkCalculationErrors.
		return new ThresholdAnalysisJob(input) 
		{
			@Override
			public IStatus checkCalculationErrors(CalculationErrorData errorData) {
				return ThresholdAnalysisReportAction.this.checkCalculationErrors(errorData);
			}

			@Override
			protected void setupCalcConsole(int calcTotalCount) 
			{
				// The total is wrapped in an Optional, so the console is set up with a known
				// number of calculations.
				ConsoleCustomizer.setupCalcConsole(Optional.of(Integer.valueOf(calcTotalCount)));
			}
		};
	}

	@Override
	protected String getEnabledTooltip() 
	{
		return "Threshold sensitivity analysis";
	}
}
