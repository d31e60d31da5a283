/*
 * Lets the user change the order of a sensitivity report's variables and reopens the report editor
 * with that order. The constructor takes the active workbench page and the variable names. run()
 * then builds an index array. With exactly two variables it swaps the stored order; otherwise it
 * asks the user through an OrderDialog. The array is stored under "variablesIndexes" in a new
 * parameters object, which is set on the editor input before the editor is reopened.
 */
package com.dradalia.treeagepro.ui.report.actions.sensitivity;

import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.OrderComposite;
import com.dradalia.treeagepro.ui.reports.OrderDialog;
import com.dradalia.treeagepro.ui.reports.sensitivity.SensitivityReportAction;
import com.dradalia.treeagepro.ui.reports.util.ReportEditorFactory;

import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public final class SensitivityVariableOrderAction extends SensitivityReportAction 
{
	/**
	 * Variable names for this report; its size decides between swapping the order directly and
	 * showing the dialog.
	 */
	private final List<String> variables;

	public SensitivityVariableOrderAction(String reportDesignId, IReportContextEditorInput<?> input, List<String> variables) 
	{
		super("Change order of variables", reportDesignId, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), input);
		this.variables = variables;
	}

	@Override
	public void run() 
	{
		AnalysisReportEditorInput editorInput = getEditorInput();
		int[] indexes;
		if (variables.size() == 2) {
			// With two variables the current order is simply swapped
			int[] previousIndexes = (int[]) editorInput.getReportParameters().getReportDesignParameters().get("variablesIndexes");
			// With no stored order the result is {1, 0}; with a stored {1, 0} it becomes {0, 1}. A
			// stored array must have at least two entries.
			indexes = new int[] {previousIndexes == null ? 1 : previousIndexes[1], previousIndexes == null ? 0 : previousIndexes[0]};
		} 
		else {
			List<OrderComposite.Item> items = OrderComposite.Item.get(variables);
			OrderDialog dialog = new OrderDialog(Display.getCurrent().getActiveShell(), "Variables", "variable", items);
			// Cancelling the dialog returns early, so the parameters stay the same and the editor
			// is not reopened.
			if (dialog.open() != Window.OK) 
			{
				return;
			}
			indexes = dialog.getIndexes();
		}
		// The new parameters are built from the current ones, and only "variablesIndexes" is
		// replaced before they are set back on the input.
		ReportParameters parameters = new ReportParameters(editorInput.getReportParameters());
		parameters.getReportDesignParameters().put("variablesIndexes", indexes);
		editorInput.setReportParameters(parameters);
		try 
		{
			ReportEditorFactory.openReportEditor(workbenchPage, editorInput);
		} 
		catch (PartInitException e) 
		{
			// PartInitException is checked, and run() cannot declare it, so it is rethrown
			// unchecked.
			throw new RuntimeException(e);
		}
	}
}
