/*
 * Extends the one-way sensitivity chart with a view menu entry that opens the matching
 * cost-effectiveness text report. getTextReportAction takes the current input's design parameters,
 * sets both "variableId" and "variableName" to the variable id read from getParameters(helper),
 * and hands two separate map instances holding those values to a ParameterizedAnalysisReportAction
 * for "sensitivity-1way-CE-text" on the active page.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity.costeff;

import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.ParameterizedAnalysisReportAction;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.sensitivity.SensitivityOneWayBaseReport;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import java.util.HashMap;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public final class SensitivityOneWayNMBBaseReport extends SensitivityOneWayBaseReport
{
	@Override
	public void makeContributions(IToolBarManager toolBarManager, IContributionManager viewMenu, Composite dataArea, ReportHelper helper, boolean framed)
	{
		super.makeContributions(toolBarManager, viewMenu, dataArea, helper, framed);
		// The text report entry is appended after all inherited contributions.
		viewMenu.add(getTextReportAction(helper));
	}


	public static ParameterizedAnalysisReportAction getTextReportAction(ReportHelper helper)
	{
		IReportContextEditorInput<AnalysisParams> input = helper.getDataContextInput();
		// The variable comes from getParameters(helper) rather than from the input's own design
		// parameters, and the same value is written to both keys below.
		String variableName = (String) getParameters(helper).getReportDesignParameters().get("variableId"); //$NON-NLS-1$
		// Copying into a new map leaves the input's own design parameters untouched by the puts
		// that follow.
		HashMap<Object, Object> newDesignParams = new HashMap<>(input.getReportParameters().getReportDesignParameters());
		newDesignParams.put("variableId", variableName); //$NON-NLS-1$
		newDesignParams.put("variableName", variableName); //$NON-NLS-1$

		HashMap<Object, Object> changedDesignParams = new HashMap<>(newDesignParams);
		String menuText = Messages.SensitivityBaseReport_TextReport;
		return new ParameterizedAnalysisReportAction(changedDesignParams, newDesignParams, menuText, "sensitivity-1way-CE-text", PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), input); //$NON-NLS-1$
	}
}
