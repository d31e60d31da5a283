package com.dradalia.treeagepro.analysis.util.internal;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.dradalia.treeagepro.console.ConsoleManager;
import com.dradalia.treeagepro.util.StringUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Writes analysis messages to the calc console.
 */
public final class DebugPaneConsole {

	private DebugPaneConsole() {}
	
	/**
	 * Empty parts are skipped and the rest are joined with CRLF. With two or more parts a leading
	 * CRLF is added, so title "Note" and message "x" give "\r\nNote\r\nx".
	 */
	public static boolean displayAnyInDebugPane(int index, String title, String message, boolean timestamp) {
		ArrayList<String> contents = new ArrayList<>(3);
		if (timestamp) {
			contents.add(StringUtil.DateUtils.now("yyyy.MM.dd HH:mm:ss.SSS"));
		}
		if (!Strings.isNullOrEmpty(title)) {
			contents.add(title);
		}
		if (!Strings.isNullOrEmpty(message)) {
			contents.add(message);
		}
		String text = Joiner.on("\r\n").join(contents); //$NON-NLS-1$
		if (contents.size() > 1) {
			text = "\r\n" + text; //$NON-NLS-1$
		}
		ConsoleManager.getInstance().getCalcConsole().write(index, text, true);
		return true;
	}
	
	public static boolean displayAnyInDebugPane(String title, String message, boolean timestamp) {
		displayAnyInDebugPane(-1, title, message, timestamp);
		return true;
	}
	
	/**
	 * Displays a message in the console under the given title, or "Note" if none is given.
	 * 
	 * @param title
	 * @param message
	 * @return always true
	 */
	static boolean displayNoteInDebugPane(String title, String message) {
		// Only null becomes "Note". An empty title is later dropped, so no heading appears.
		String sTitle = title ==  null ? "Note" : title;    //$NON-NLS-1$
		return displayAnyInDebugPane(sTitle, message, false);
	}
	
	
	public static void export(File exportFile) {
		ConsoleManager.getInstance().getCalcConsole().export(exportFile);		
	}
	
	
	/**
	 * Clear all messages from the console
	 */
	public static void clear() {
		ConsoleManager.getInstance().getCalcConsole().clear();
	}
	
}
