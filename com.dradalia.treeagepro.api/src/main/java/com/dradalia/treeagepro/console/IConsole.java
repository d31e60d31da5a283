package com.dradalia.treeagepro.console;

import java.io.File;

/**
 * IConsole defines what methods a console object should have to allow the 
 * console to write to it.
 * **/
public interface IConsole {
	
	/**
	 * Prints the message to the console with an optional new-line
	 * and optional printf style formatting.
	 * @param message - the message to print.
	 * @param newLine - if true then appends a new-line, otherwise does not.
	 * @param formatting - optional parameters used with the message as "printf-syntax".
	 */
	public void write(String message, boolean newLine, Object... formatting);
	
	/**
	 * Prints the message to the console at the specified indentation level,
	 * with an optional new-line, and optional printf style formatting.
	 * @param indentLevel - the level of indentation used to print the message.
	 * @param message - the message to print.
	 * @param newLine - if true then appends a new-line, otherwise does not.
	 * @param formatting - optional parameters used with the message as "printf-syntax".
	 */
	public void write(int indentLevel, String message, boolean newLine, Object... formatting);
	
	/**
	 * Sets a character limit to the number of characters to store in the 
	 * console.
	 * @param useLimit - whether to set an active limit to the size of the console.
	 * @param limit - the maximum number of characters to store in the console.
	 */
	public void setConsoleLimit(boolean useLimit, int limit);
	
	/**
	 * Clears the console. NullConsole implements every method here as a no-op, so callers cannot
	 * rely on every console storing, limiting or exporting output. ConsoleManager hands out
	 * NullConsole until a real console is set.
	 */
	public void clear();
	
	/**
	 * Exports the console to the given file.
	 */
	public void export(File out);
	
}
