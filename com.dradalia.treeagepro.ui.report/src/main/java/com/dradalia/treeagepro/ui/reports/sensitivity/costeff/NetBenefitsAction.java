/*
 * Opens the net monetary benefit report editor, optionally asking the user for its parameters
 * first. run builds an analysis editor input for the report id and opens the editor only when
 * setReportParameters returns true. In old mode the dialog is skipped; otherwise the chosen
 * willingness to pay is formatted into "wtpString", and the dialog's parameters either become the
 * input's parameters or are merged into the existing ones. Only when merging is a net-benefit
 * threshold row written to the sensitivity output's database. The legacy action is only stored and
 * returned here, for ILegacyReportCompatible callers.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity.costeff;

import com.dradalia.treeagepro.ui.reports.ILegacyReportCompatible;
import org.eclipse.jface.action.IAction;
import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOutput;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.report.dialogs.NetBenefitCurveParametersDialog;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.ParameterizedAnalysisReportAction;
import com.dradalia.treeagepro.ui.reports.ReportAction;
import com.dradalia.treeagepro.ui.reports.util.ReportEditorFactory;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.util.ErrorHandler;
import com.dradalia.treeagepro.util.WrappedException;

import java.sql.SQLException;

import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public final class NetBenefitsAction extends ParameterizedAnalysisReportAction implements ILegacyReportCompatible
{
	private final ReportHelper helper;
	/**
	 * When true, run opens the editor straight away without showing the parameters dialog.
	 */
	private final boolean old;
	private IAction legacyAction;


	public NetBenefitsAction(IWorkbenchPage workbenchPage, ReportHelper helper, String reportName, String metadataName, boolean old)
	{
		super(reportName, metadataName, workbenchPage, null);
		this.helper = helper;
		this.old = old;
	}

	public NetBenefitsAction(IWorkbenchPage workbenchPage, ReportHelper helper, String reportName, boolean hideThreshold)
	{
		// This constructor always sets old mode, so the dialog never shows; hideThreshold only
		// selects the report id.
		super(reportName, reportId(hideThreshold), workbenchPage, null);
		this.helper = helper;
		old = true;
	}

	@Override
	public void setLegacyAction(IAction action)
	{
		legacyAction = action;
	}

	@Override
	public IAction getLegacyAction()
	{
		return legacyAction;
	}

	/**
	 * For example, false gives "sensitivity-1way-NMB-chart" and true gives
	 * "sensitivity-1way-NMB-chart-hidethresh".
	 */
	private static String reportId(boolean hideThreshold)
	{
		String reportId = "sensitivity-1way-NMB-chart"; //$NON-NLS-1$
		if (hideThreshold) reportId += "-hidethresh"; //$NON-NLS-1$
		return reportId;
	}


	@Override
	public void run()
	{
		AnalysisReportEditorInput input = ReportAction.createAnalysisReportEditorInput(helper, getReportId());
		// A false result means the dialog was cancelled, so no editor is opened.
		if (setReportParameters(input)) {
			try {
				ReportEditorFactory.openReportEditor(workbenchPage, input);
			} catch (PartInitException e) {
				// The checked PartInitException is rethrown unchecked through ErrorHandler.wrap,
				// since run cannot declare it.
				throw ErrorHandler.wrap(e);
			}
		}
	}


	/**
	 * Returns false only when the dialog does not close with OK; in old mode the input is left as
	 * built.
	 */
	private boolean setReportParameters(IReportContextEditorInput<AnalysisParams> input)
	{
		if (old) return true;

		NetBenefitCurveParametersDialog dialog = new NetBenefitCurveParametersDialog();
		dialog.setDataContextInput(input);
		if (dialog.open() != Window.OK) return false;

		ReportParameters reportParameters = input.getReportParameters();
		ReportParameters dialogParameters = dialog.getReportParameters();

		// The dialog is expected to have stored willingnessToPay as a Double in its design
		// parameters; the cast then unboxes it.
		double willingnessToPay = (Double) dialogParameters.getReportDesignParameters().get("willingnessToPay"); //$NON-NLS-1$
		// the dialog parameters become the input's parameters when the input has none yet
		(reportParameters == null ? dialogParameters : reportParameters).getReportDesignParameters().put("wtpString", helper.formatWTP(willingnessToPay)); //$NON-NLS-1$

		// Fresh parameters are adopted as they are, while existing ones take the dialog's design
		// values and also get a threshold row.
		if (reportParameters == null) {
			input.setReportParameters(dialogParameters);
		} else {
			reportParameters.appendReportDesignParameters(dialogParameters);
			insertThreshold(reportParameters, willingnessToPay);
		}
		// The parameters are read back from the input so the legacy action sees the final set,
		// whichever branch ran.
		configureLegacyAction(input.getReportParameters().getReportDesignParameters());
		return true;
	}


	private static void insertThreshold(ReportParameters reportParameters, double willingnessToPay)
	{
		SensitivityOutput data = (SensitivityOutput) reportParameters.getDataProviderParameters().get(SensitivityOutput.PACKAGED_REPORT_KEY);
		// With fewer than two strategies no threshold row is written.
		if (data.getStrategyCt() <= 1) return;

		// The willingness to pay is set on the same output object that is passed to the insert
		// below.
		data.setWillingnessToPay(willingnessToPay);
		String variableId = (String) reportParameters.getDataProviderParameters().get("variableId"); //$NON-NLS-1$

		// Only the net-benefit cost-effectiveness type is requested.
		PrefConst.CEType[] thresholdArray = {PrefConst.CEType.CETYPE_NETBENEFIT};

		try {
			data.getDb().insertOneThresholdRow(data, thresholdArray, variableId);

		} catch (SQLException e) {
			// The failure is logged and then rethrown unchecked, so the caller of run still sees
			// it.
			LoggingUtil.getLog().error("", e); //$NON-NLS-1$
			throw new WrappedException(e);
		}
	}
}
