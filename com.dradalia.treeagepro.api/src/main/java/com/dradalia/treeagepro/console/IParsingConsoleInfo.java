/*
 * Declares the operations of a parsing debug console: logging parsed tokens with an indent level
 * and a mark flag, displaying typed values, opening and closing contexts around AST nodes, reading
 * and setting a debug-output level, and exporting or clearing what was collected.
 */
package com.dradalia.treeagepro.console;

import com.dradalia.treeagepro.ast.ASTNode;

import java.util.function.Supplier;

public interface IParsingConsoleInfo {
	public void parsingLine(String prefix, Object token, int indentLevel, boolean mark);
	
	/**
	 * Overload taking a Supplier, which lets an implementation defer building the token.
	 */
	public void parsingLine(String prefix, Supplier<Object> token, int indentLevel, boolean mark);
	
	public void displayAny(String o, String type, boolean left);
	public void displayAny(String o, String type, boolean left, boolean pointer);
	
	public boolean isOutputParsingToDebug();
	public int getOutputParsingToDebug();
	public void setOutputParsingToDebug(int value);
	
	public void startContext(ASTNode node, String type);
	
	public void endContext(ASTNode node, String type);
	
	public void export(int pid);
	
	public void export(String fileName);
	
	public void clear();
}
