// Stand-in for GMF's internal PrinterGraphics: draw2d's printer graphics (fonts and images made for the printer)
package org.eclipse.gmf.runtime.draw2d.ui.internal.graphics;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.printing.Printer;

public class PrinterGraphics extends org.eclipse.draw2d.PrinterGraphics {

	public PrinterGraphics(Graphics g, Printer p, boolean scaleFonts) {
		super(g, p);
	}
}
