/*
 * Implements the print helper with the SWT print dialog for preferences and Java Print Service
 * lookups for status. The status text comes from the print service whose name matches the chosen
 * printer. When that service reports no state, the state is derived from other attributes.
 */
package com.dradalia.treeagepro.ui.printing;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;
import javax.print.attribute.standard.PrinterState;
import javax.print.attribute.standard.QueuedJobCount;

import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Shell;

public class DefaultPrintHelper implements IPrintHelper {

	@Override
	public PrinterData openPreferencesDialog(Shell parentShell, String printerName) {
		// Returns the PrinterData chosen in the SWT print dialog, or null when the user cancels.
		return new PrintDialog(parentShell).open();
	}

	@Override
	public String getStateText(String printerName) {
		PrintService printService = findPrintService(printerName);
		return printService == null ? "" : getPrinterState(printService).toString();
	}

	@Override
	public void update(PrinterData printerData) {
		//do nothing
	}

	private PrintService findPrintService(String printerName) {
		// Services are looked up on every call, and the first one whose name equals printerName
		// exactly is returned; a null or unknown name gives null.
		PrintService[] services = PrintServiceLookup.lookupPrintServices(DocFlavor.INPUT_STREAM.AUTOSENSE, null);
		for (PrintService ps : services) {
			if (ps.getName().equals(printerName)) {
				return ps;
			}
		}
		return null;
	}

	private PrinterState getPrinterState(PrintService printService) {
		PrinterState printerState = printService.getAttribute(PrinterState.class);
		// Without a reported state it is derived: no attributes gives UNKNOWN, not accepting jobs
		// gives STOPPED, and a zero or missing queue count gives IDLE. A count of 2, for example,
		// gives PROCESSING.
		if (printerState == null) {
			PrinterIsAcceptingJobs acceptingJobs = printService.getAttribute(PrinterIsAcceptingJobs.class);
			QueuedJobCount jobCount = printService.getAttribute(QueuedJobCount.class);
			if (acceptingJobs == null && jobCount == null) {
				printerState = PrinterState.UNKNOWN;
			} else if (acceptingJobs == PrinterIsAcceptingJobs.NOT_ACCEPTING_JOBS) {
				printerState = PrinterState.STOPPED;
			} else if (jobCount == null || jobCount.getValue() == 0) {
				printerState = PrinterState.IDLE;
			} else {
				printerState = PrinterState.PROCESSING;
			}
		}
		return printerState;
	}

}
