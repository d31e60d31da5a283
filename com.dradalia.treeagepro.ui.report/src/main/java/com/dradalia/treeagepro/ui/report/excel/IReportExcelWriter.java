package com.dradalia.treeagepro.ui.report.excel;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * If a report provider has specialized logic to write report data in excel file then its corresponding concrete
 * IReportExcelWriter implementation class can be plugged in using the
 * 'com.dradalia.treeagepro.ui.report.excel.writer' extension point.
 *
 */
public interface IReportExcelWriter {

	void writeReport();

	/**
	 * Returns the class attribute of the first writer extension whose reportId matches, or null
	 * when none does. reportId must be non-null.
	 */
	static String getReportExcelWriterClassName(final String reportId) {
		for (final var e : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("com.dradalia.treeagepro.ui.report.excel.writer")) { //$NON-NLS-1$
			if (reportId.equals(e.getAttribute("reportId"))) { //$NON-NLS-1$
				return e.getAttribute("class"); //$NON-NLS-1$
			}
		}
		return null;
	}
}
