// Stand-in for GMF's ClipboardContentsHelper: reads CustomData of a format from the system clipboard
package org.eclipse.gmf.runtime.common.ui.action.actions.global;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gmf.runtime.common.ui.util.CustomDataTransfer;
import org.eclipse.gmf.runtime.common.ui.util.ICustomData;
import org.eclipse.swt.dnd.Clipboard;

public class ClipboardContentsHelper implements IClipboardContentsHelper {
	private static final ClipboardContentsHelper INSTANCE = new ClipboardContentsHelper();

	public static ClipboardContentsHelper getInstance() {
		return INSTANCE;
	}

	@Override
	public boolean hasData(Clipboard clipboard, String formatType) {
		ICustomData[] data = getData(clipboard, formatType);
		return data != null && data.length > 0;
	}

	@Override
	public ICustomData[] getData(Clipboard clipboard, String formatType) {
		Object contents = clipboard.getContents(CustomDataTransfer.getInstance());
		if (!(contents instanceof ICustomData[] all)) {
			return null;
		}
		List<ICustomData> result = new ArrayList<>();
		for (ICustomData d : all) {
			if (formatType == null || formatType.equals(d.getFormatType())) {
				result.add(d);
			}
		}
		return result.isEmpty() ? null : result.toArray(new ICustomData[0]);
	}
}
