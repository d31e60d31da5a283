/*
 * Enumerates the functions backed by Python, each with its display name, its ordered argument
 * names and a flag for a variable argument count; the shorter constructor sets that flag to false.
 */
package com.dradalia.treeagepro.functions.python;

import java.util.List;
import java.util.stream.Stream;

public enum PythonFunctionID {
	
	FN_PYTHON ("Python", 
			"expr"),
	FN_PYTHONFUNC ("PythonFunc", 
			true,
			"module", "function", "arg1", "arg2", "..."),
	FN_PYTHONRUN ("PythonRun", 
			true,
			"stmt1", "stmt2", "..."),
	FN_PYTHONRUNFILE ("PythonRunFile", 
			"path"),
	FN_PYTHONGETLIST ("PythonGetList", 
			"list", "table"),
	FN_PYTHONUSER ("User", 
			true,
			"function", "arg1", "arg2", "..."); 

	
	final String funcName;
	final List<String> args;
	final boolean vararg;
	
	private PythonFunctionID(String funcName, String ...args) {
		this(funcName, false, args);
	}

	private PythonFunctionID(String funcName, boolean vararg, String ...args) {
		this.funcName = funcName;
		// Stream.toList returns an unmodifiable list, so the argument names cannot be changed
		// after construction.
		this.args = Stream.of(args).toList();
		this.vararg = vararg;
	}
}
