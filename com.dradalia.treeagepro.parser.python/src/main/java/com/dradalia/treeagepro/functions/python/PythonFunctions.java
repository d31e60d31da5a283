/*
 * Wraps one PythonFunctionID as an external function: the constructor passes its name and argument
 * names to the base class, and each evaluation forwards every argument to one of two evaluators,
 * chosen by an application preference.
 */
package com.dradalia.treeagepro.functions.python;

import com.dradalia.treeagepro.console.IParsingConsoleInfo;
import com.dradalia.treeagepro.core.analysis.ITreeNodeProxy;
import com.dradalia.treeagepro.evaluation.OperationTable;
import com.dradalia.treeagepro.evaluation.VariableTable;
import com.dradalia.treeagepro.functions.ExternalFunction;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.parser.ITreeGlobalsCache;
import com.dradalia.treeagepro.preferences.ApplicationPrefs;

import java.util.Optional;

public class PythonFunctions extends ExternalFunction {
	public static final String PLUGIN_ID = "com.dradalia.treeagepro.parser.python"; 

	private final PythonFunctionID functionId;

	public PythonFunctions(PythonFunctionID functionId, String category, String briefDesc, String description) {
		// A vararg entry gets an empty fixed argument count; otherwise the count equals the number
		// of argument names, so PythonGetList gives Optional.of(2).
		super(functionId.funcName, category, briefDesc, description, functionId.args, functionId.vararg ? Optional.empty() : Optional.of(functionId.args.size()));
		
		this.functionId = functionId;
	}
	
	@Override
	public String getPluginId() {
		return PLUGIN_ID;
	}

	@Override
	public Object evaluate(Object[] args, VariableTable vt, OperationTable ot, ITreeNodeProxy treeNode,
			ParserIdentifierTables pt, ITreeGlobalsCache globals, IParsingConsoleInfo console, int lineNumber) {
		
		// The preference is read on every call, so a change takes effect without rebuilding this
		// object; when unset it defaults to false, which selects the Jython evaluator.
		if (ApplicationPrefs.getBoolean("useExternalPython", false)) {
			return PythonExternalFunctions.evaluate(functionId, args, vt, ot, treeNode, pt, globals, console, lineNumber);
		} else {
			return PythonJythonFunctions.evaluate(functionId, args, vt, ot, treeNode, pt, globals, console, lineNumber);
		}
	}

}
