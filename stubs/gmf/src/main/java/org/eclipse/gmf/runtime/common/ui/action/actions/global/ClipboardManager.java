// Stand-in for GMF's ClipboardManager: data copied is cached per transfer and put on the system clipboard when flushed (or read)
package org.eclipse.gmf.runtime.common.ui.action.actions.global;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.gmf.runtime.common.ui.util.DisplayUtils;
import org.eclipse.gmf.runtime.common.ui.util.ICustomData;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.Transfer;

public class ClipboardManager {
	private static final ClipboardManager INSTANCE = new ClipboardManager();

	private final Map<Transfer, Object> cache = new LinkedHashMap<>();

	public static ClipboardManager getInstance() {
		return INSTANCE;
	}

	public synchronized void addToCache(Object data, Transfer transfer) {
		cache.put(transfer, data);
	}

	public synchronized boolean doesCacheHaveType(Transfer transfer) {
		return cache.containsKey(transfer);
	}

	public synchronized void flushCacheToClipboard() {
		if (cache.isEmpty()) {
			return;
		}
		Clipboard clipboard = new Clipboard(DisplayUtils.getDisplay());
		try {
			clipboard.setContents(cache.values().toArray(), cache.keySet().toArray(new Transfer[0]));
		} finally {
			clipboard.dispose();
			cache.clear();
		}
	}

	public ICustomData[] getClipboardData(String formatType, IClipboardContentsHelper helper) {
		flushCacheToClipboard();
		Clipboard clipboard = new Clipboard(DisplayUtils.getDisplay());
		try {
			return helper.getData(clipboard, formatType);
		} finally {
			clipboard.dispose();
		}
	}

	public boolean doesClipboardHaveData(String formatType, IClipboardContentsHelper helper) {
		flushCacheToClipboard();
		Clipboard clipboard = new Clipboard(DisplayUtils.getDisplay());
		try {
			return helper.hasData(clipboard, formatType);
		} finally {
			clipboard.dispose();
		}
	}
}
