/*
 * Static factories for the actions that open sensitivity reports. Three createTextAction overloads
 * differ in how the sensitivity variable reaches the report: not at all, fixed when the action is
 * made, or picked in a dialog when the action runs. createThresholdAction carries the current
 * willingness-to-pay, plus an optional attribute, into the threshold report.
 * getVariableDescription reads a variable name back from the current report's design parameters.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity;

import com.google.common.collect.ImmutableMap;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.ImmutableReportAction;
import com.dradalia.treeagepro.ui.reports.ParameterizedAnalysisReportAction;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.util.SimpleSelectionDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.PlatformUI;

/**
 * Helpers for creating the various sensitivity report actions.
 */
public final class SensitivityOneWayBaseReport
{
	public static IAction createTextAction(String reportId, ReportHelper helper)
	{
		// Only the helper's data context goes to the report, with no extra parameters.
		return new SensitivityReportAction(Messages.SensitivityBaseReport_TextReport,
				reportId, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
				helper.getDataContextInput());
	}

		
	/**
	 * Use the general report action but with additional parameters (the variable on which sensitivity analysis is done)
	 */
	public static IAction createTextAction(String trimmedVariable, String origId, String reportId, 
			ReportHelper helper)
	{
		IReportContextEditorInput editorInput = helper.getDataContextInput();
		Map<String, Object> reportDesignParameters = new HashMap<>();
		// The same trimmed variable serves as both the id and the display name.
		reportDesignParameters.put("variableId", trimmedVariable);
		reportDesignParameters.put("variableName", trimmedVariable);

		// This is a separate HashMap copy, so later changes to one map do not show in the other.
		Map<String, Object> additionalParameters = new HashMap<>(reportDesignParameters);
		
		return new ParameterizedAnalysisReportAction(additionalParameters, reportDesignParameters, origId, reportId,
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
				editorInput);
	}
	
	public static IAction createTextAction(final List<String> treeVariables, final List<String> varListBox, final String title, 
			final String origReportId, ReportHelper helper)
	{
		return new ImmutableReportAction(title, origReportId, helper)
		{
			@Override
			protected ImmutableMap<String, Object> getReportParameters()
			{
				// The dialog lists the entries of varListBox, but the selected index is looked up
				// in treeVariables, so both lists must have the same length and order.
				SimpleSelectionDialog dialog = new SimpleSelectionDialog("Choose Variable", "Variable:",
						varListBox, false, null); 
				
				if (dialog.open() == Window.OK)
				{
					String trimmedVariable = treeVariables.get(dialog.getSelectedIndex()); 
					return ImmutableMap.of("variableId", trimmedVariable,
							"variableName", trimmedVariable);
				}
				else
				{
					// Cancelling gives null instead of a parameter map.
					return null;
				}	
			}
		};
	}

	
	public static IAction createThresholdAction(String title, String origReportId, PrefConst.Attributes attribute, 
			ReportHelper helper)
	{
		IReportContextEditorInput editorInput = helper.getDataContextInput();
		Map<String, Object> reportDesignParameters = new HashMap<>();
		// The willingness-to-pay is copied from the current report's design parameters, so the
		// threshold report uses the same value as the report it was opened from.
		reportDesignParameters.put("willingnessToPay", editorInput.getReportParameters().getReportDesignParameters().get("willingnessToPay"));

		// When attribute is null the key is left out entirely rather than stored as null.
		if (attribute != null)
				reportDesignParameters.put("attribute", attribute.getSqlName());
		
		Map<String, Object> additionalParameters = new HashMap<>(reportDesignParameters);
		
		return new ParameterizedAnalysisReportAction(additionalParameters, reportDesignParameters, title, origReportId,
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), editorInput);
	}
	
	/**
	 * Get the variable description.
	 */
	public static String getVariableDescription(ReportHelper helper, int varNum)
	{
		// The key is "variableName" for varNum 0, and the number is appended otherwise, so varNum
		// 2 reads "variableName2".
		return (String) helper.getDataContextInput().getReportParameters().getReportDesignParameters().get("variableName" + (varNum != 0 ? varNum : ""));
	}
	
}
