// Stand-in for GMF's IClipboardContentsHelper: reads data of a format from the system clipboard
package org.eclipse.gmf.runtime.common.ui.action.actions.global;

import org.eclipse.gmf.runtime.common.ui.util.ICustomData;
import org.eclipse.swt.dnd.Clipboard;

public interface IClipboardContentsHelper {

	boolean hasData(Clipboard clipboard, String formatType);

	ICustomData[] getData(Clipboard clipboard, String formatType);
}
