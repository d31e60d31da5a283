package com.dradalia.treeagepro.ui.reports;

import com.dradalia.treeagepro.report.ReportParameters;

/**
 * Interface for classes that could run 'special report editing' dialogs.
 *
 */
public interface IParametersDialog {
	/**
	 * Parameters the dialog collected for the report.
	 */
	public ReportParameters getReportParameters();
}
