/*
 * Abstraction for printer preferences, status text and applying the final settings, created
 * through a factory.
 */
package com.dradalia.treeagepro.ui.printing;

import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Shell;

public interface IPrintHelper {

	PrinterData openPreferencesDialog(Shell parentShell, String printerName);

	String getStateText(String printerName);

	void update(PrinterData printerData);

	public final class Factory {

		private Factory() {
			// static factory, not instantiable
		}

		/**
		 * Every call returns a new DefaultPrintHelper.
		 */
		public static IPrintHelper createPrintHelper() {
			return new DefaultPrintHelper();
		}
	}
}
