package com.dradalia.treeagepro.console;

import java.io.File;

/**
 * NullConsole is a placeholder console object that can be used to avoid having 
 * to check whether a console object has been created before any output can be 
 * written to it.
 * **/
public final class NullConsole implements IConsole {
	
	/**
	 * Every method does nothing. The message is never formatted, so a malformed printf pattern
	 * raises no error here.
	 */
	@Override
	public void write(String message, boolean newLine, Object... formatting) {
		// Nothing to do
	}
	
	@Override
	public void write(int indentLevel, String message, boolean newLine, Object... formatting) {
		// Nothing to do
	}
	
	@Override
	public void setConsoleLimit(boolean useLimit, int limit) {
		// Nothing to do
	}
	
	@Override
	public void clear() {
		// Nothing to do
	}
	
	/**
	 * Nothing to export
	 */
	@Override
	public void export(File out){
		// Nothing to do
	}
}
