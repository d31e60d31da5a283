package com.dradalia.treeagepro.ui.reports;

import org.eclipse.swt.printing.Printer;

/**
 * It has one abstract method, so a lambda can implement it.
 */
public interface IPrintingOperation
{

	/**
	 * Begins the actual printing of pages.
	 * 
	 * @param printer
	 *            - the printer device.
	 */
	void run(Printer printer);

}
