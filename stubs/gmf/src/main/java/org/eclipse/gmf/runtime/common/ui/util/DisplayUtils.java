// Stand-in for GMF's DisplayUtils: the display of this thread, else the default one
package org.eclipse.gmf.runtime.common.ui.util;

import org.eclipse.swt.widgets.Display;

public final class DisplayUtils {
	private DisplayUtils() {
	}

	public static Display getDisplay() {
		Display d = Display.getCurrent();
		return d != null ? d : Display.getDefault();
	}
}
