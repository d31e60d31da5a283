/*
 * Sets up a tornado diagram sensitivity analysis on top of SensitivityOneWayReportAction. It names
 * one design for cost-effectiveness reports ("tornadoCE") and another for simple ones ("tornado").
 * The setup dialog depends on whether the tree's preferences use the cost-effectiveness method,
 * and it receives the number of variables defined in the tree. The analysis job is an anonymous
 * TornadoAnalysisJob. It sends error checks back to this action and sets up the console with its
 * total calculation count.
 */
package com.dradalia.treeagepro.ui.report.actions.sensitivity;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.report.job.TornadoAnalysisJob;
import com.dradalia.treeagepro.ui.configurators.ConsoleCustomizer;
import com.dradalia.treeagepro.ui.report.dialogs.TornadoAnalysisCESetupDialog;
import com.dradalia.treeagepro.ui.report.dialogs.TornadoAnalysisSetupDialog;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.util.CalculationErrorData;

import java.util.Optional;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class TornadoChartReportAction extends SensitivityOneWayReportAction 
{
	public TornadoChartReportAction(IWorkbenchPage workbenchPage) 
	{
		super(workbenchPage);
	}

	public TornadoChartReportAction(IWorkbenchPart workbenchPart) 
	{
		super(workbenchPart);
	}

	@Override
	protected int getVariablesNum() 
	{
		// Reports one variable, while the setup dialog is given the count of all the tree's
		// variables.
		return 1;
	}

	@Override
	protected String getCeReport() 
	{
		return "tornadoCE";
	}

	@Override
	protected String getSimpleReport(TreeNode treeNode) 
	{
		return "tornado";
	}
	
	@Override
	protected TornadoAnalysisSetupDialog getDialog() 
	{
		// The number of variables in the tree document, for example 5, is passed to whichever
		// dialog is built.
		int maxVarNum = getTreeDocument().getVariables().size();
		// A cost-effectiveness preference picks the CE dialog; otherwise the plain dialog is
		// built. Both get the same shell, count and a null third argument.
		return getTreePreferences(getTreeDocument()).isCostEffectivenessCalcMethod() ?
				new TornadoAnalysisCESetupDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), maxVarNum, null) :
				new TornadoAnalysisSetupDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), maxVarNum, null);
	}

	@Override
	protected String getEnabledTooltip() 
	{
		return "Run Tornado Diagram";  
	}
	
	@Override
	protected Optional<String> getDisabledTooltip()
	{
		// Optional.or keeps the base class's reason when it gives one. The no-variables message is
		// used only when the base returns empty.
		return super.getDisabledTooltip().or(()-> 
				Optional.of("Disabled because no variables are defined in the tree"));
	}

	@Override
	protected TornadoAnalysisJob createJob(AnalysisReportEditorInput input) 
	{
		return new TornadoAnalysisJob(input) {
			@Override
			public IStatus checkCalculationErrors(CalculationErrorData errorData) 
			{
				return TornadoChartReportAction.this.checkCalculationErrors(errorData);
			}

			@Override
			protected void setupCalcConsole(int calcTotalCount) 
			{
				// The job's total calculation count goes to the console as a present Optional.
				ConsoleCustomizer.setupCalcConsole(Optional.of(Integer.valueOf(calcTotalCount)));
			}
		};
	}
}
