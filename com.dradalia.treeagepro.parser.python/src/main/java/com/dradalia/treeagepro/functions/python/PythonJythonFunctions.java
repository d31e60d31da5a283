/*
 * Carries out the Python-related tree functions. evaluate picks one of six handlers by function
 * ID, and each handler gets the current thread's interpreter from PythonThread, which also
 * repoints the bound dradalia object to the caller's context. The handlers evaluate an expression,
 * execute statements or a file, import and call a module function, call a user function defined in
 * the variable table, or evaluate a list into a table. Python results come back through
 * toJavaType, which turns numbers into doubles, strings into String, and lists or tuples into
 * Object arrays; Java arguments go the other way through toJythonType.
 */
package com.dradalia.treeagepro.functions.python;

import com.google.common.base.Joiner;
import com.google.common.collect.Streams;
import com.dradalia.treeagepro.console.ConsoleManager;
import com.dradalia.treeagepro.console.IParsingConsoleInfo;
import com.dradalia.treeagepro.core.analysis.ITreeNodeProxy;
import com.dradalia.treeagepro.evaluation.EvaluationException;
import com.dradalia.treeagepro.evaluation.OperationTable;
import com.dradalia.treeagepro.evaluation.Variable;
import com.dradalia.treeagepro.evaluation.VariableTable;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.identifiers.PythonFunctionDefinition;
import com.dradalia.treeagepro.identifiers.TreeTableDefinition;
import com.dradalia.treeagepro.parser.ITreeGlobalsCache;
import com.dradalia.treeagepro.usage.UsageHelper;

import java.util.Optional;

import org.python.core.PyBoolean;
import org.python.core.PyException;
import org.python.core.PyFloat;
import org.python.core.PyFunction;
import org.python.core.PyInteger;
import org.python.core.PyObject;
import org.python.core.PyString;
import org.python.util.PythonInterpreter;

public class PythonJythonFunctions {
	private static final String IMPORT_ERROR = "ImportError";
	private static final String evaluationError = "Evaluation error";

	static Object evaluate(PythonFunctionID functionID,
			Object[] arguments,
			VariableTable varTable,
			OperationTable opTable,
			ITreeNodeProxy treeNode,
			ParserIdentifierTables identifierTables,
			ITreeGlobalsCache globalsCache,
			IParsingConsoleInfo console,
			int nodeIndex) {
		UsageHelper.setUsed(3);
		// The switch has no default, so it compiles only while every PythonFunctionID constant has
		// a case.
		return switch (functionID) {
		case FN_PYTHON -> evalPythonExpression(varTable, opTable, treeNode, identifierTables, globalsCache, console,
				arguments[0].toString());
		case FN_PYTHONFUNC -> pythonFunc(arguments, varTable, opTable, treeNode, identifierTables, globalsCache, console);
		case FN_PYTHONRUN -> pythonRun(arguments, varTable, opTable, treeNode, identifierTables, globalsCache, console);
		case FN_PYTHONRUNFILE -> pythonFile(arguments, varTable, opTable, treeNode, identifierTables, globalsCache,
				console);
		case FN_PYTHONGETLIST -> pythonGetList(arguments, varTable, opTable, treeNode, identifierTables, globalsCache,
				console);
		case FN_PYTHONUSER -> pythonUserFunction(arguments, varTable, opTable, treeNode, identifierTables, globalsCache,
				console);
		};
	}

	/**
	 * PythonGetList(DialogPars, ReturnTableName)
	 * <p>
	 * Fills a table with results
	 *
	 * @param arguments
	 * @param varTable
	 * @param opTable
	 * @param treeNode
	 * @param identifierTables
	 * @param tgc
	 * @param console
	 *
	 */
	private static Object pythonGetList(Object[] arguments,
			VariableTable varTable,
			OperationTable opTable,
			ITreeNodeProxy treeNode,
			ParserIdentifierTables identifierTables,
			ITreeGlobalsCache tgc,
			IParsingConsoleInfo console) {
		String dialogPars = (String) arguments[0]; // DialogPars
		String returnTableName = (String) arguments[1]; // ReturnTableName
		// The table is looked up before any Python runs, so a missing table fails before the
		// expression has any effect.
		TreeTableDefinition table = identifierTables.getTable(returnTableName);
		if (table == null) {
			throw new EvaluationException(String.format("Table \"%s\" not found", returnTableName));
		}
		// Eval
		Object eval = evalPythonExpression(varTable, opTable, treeNode, identifierTables, tgc, console, dialogPars);
		// Only a Python list or tuple becomes an Object[] in toJavaType; any other result returns
		// null and the table is left untouched.
		if (!(eval instanceof Object[])) {
			return null;
		}
		Object[] values = (Object[]) eval;
		FillTableCommand runnable = new FillTableCommand(values, table.getTable());
		return runnable.run();
	}

	private static Object pythonFile(Object[] arguments,
			VariableTable varTable,
			OperationTable opTable,
			ITreeNodeProxy treeNode,
			ParserIdentifierTables identifierTables,
			ITreeGlobalsCache tgc,
			IParsingConsoleInfo console) {
		try {
			String fileLocation = (String) arguments[0]; // FileName
			// Backslashes are doubled before quotes are escaped, since the other order would
			// double the backslash added for each quote; the path C:\dir\it's.py becomes
			// execfile('C:\\dir\\it\'s.py').
			String fileCommand = String.format("execfile('%s')",
					fileLocation.replace("\\", "\\\\").replace("'", "\\'"));
			PythonInterpreter interpreter = PythonThread.getInterpreter(varTable, opTable, treeNode, identifierTables,
					tgc, console);
			interpreter.exec(fileCommand);
		} catch (PyException e) {
			// Import failures are told apart only by the exception text containing ImportError;
			// both paths write to the calculation console and return 0 instead of throwing, while
			// 1 means the file ran.
			if (e.toString().contains(IMPORT_ERROR)) {
				ConsoleManager.getInstance().getCalcConsole().write("Error importing package. Maybe you need to set "
						+ "path to python installation directory", true);
			} else {
				ConsoleManager.getInstance().getCalcConsole().write(evaluationError, true);
			}
			return 0;
		} catch (Exception e) {
			ConsoleManager.getInstance().getCalcConsole().write(evaluationError, true);
			return 0;
		}
		return 1;
	}

	private static Object pythonRun(Object[] arguments,
			VariableTable varTable,
			OperationTable opTable,
			ITreeNodeProxy treeNode,
			ParserIdentifierTables identifierTables,
			ITreeGlobalsCache tgc,
			IParsingConsoleInfo console) {
		try {
			// Each string is executed in order on the same thread's interpreter; a failure stops
			// the loop, leaves earlier statements' effects in place, and returns 0.
			for (Object obj : arguments) {
				String string = (String) obj;
				PythonInterpreter interpreter = PythonThread.getInterpreter(varTable, opTable, treeNode, identifierTables,
						tgc, console);
				interpreter.exec(string);
			}
		} catch (PyException e) {
			if (e.toString().contains(IMPORT_ERROR)) {
				ConsoleManager.getInstance().getCalcConsole()
						.write("Error importing package. You may need to set Path to include the Python installation directory",
								true);
			} else {
				ConsoleManager.getInstance().getCalcConsole().write(evaluationError, true);
			}
			return 0;
		} catch (Exception e) {
			ConsoleManager.getInstance().getCalcConsole().write(evaluationError, true);
			return 0;
		}
		return 1;
	}

	private static Object pythonFunc(Object[] arguments,
			VariableTable varTable,
			OperationTable opTable,
			ITreeNodeProxy treeNode,
			ParserIdentifierTables identifierTables,
			ITreeGlobalsCache tgc,
			IParsingConsoleInfo console) {
		if (arguments.length < 2) {
			throw new EvaluationException("PythonFunc requires at least two arguments");
		}
		String module = (String) arguments[0]; // ModuleName
		String functionName = (String) arguments[1]; // FunctionName
		Object[] functionArgs = new Object[arguments.length - 2];
		for (int i = 2; i < arguments.length; i++) {
			// Strings are escaped and double-quoted so they reach Python as literals; other values
			// go in through toString. Arguments m, f, 2.0 and x give: from m import f; out =
			// f(2.0, "x").
			if (arguments[i] instanceof String) {
				functionArgs[i - 2] = '"' + arguments[i].toString().replace("\\", "\\\\").replace("\"", "\\\"") + '"';
			} else {
				functionArgs[i - 2] = arguments[i];
			}
		}
		String command = "from " + module + " import " + functionName + "; " + "out = " + functionName + "("
				+ Joiner.on(", ").join(functionArgs) + ")";

		PythonInterpreter interpreter = PythonThread.getInterpreter(varTable, opTable, treeNode, identifierTables, tgc,
				console);
		interpreter.exec(command);

		// The result is read back from the name out in the interpreter's namespace, which persists
		// on this thread and is overwritten by each call.
		PyObject pyOut = interpreter.get("out");
		return toJavaType(pyOut);
	}

	/**
	 * Calls a user-defined python function
	 * @param arguments Arguments [0]=name of the function, [1..n]=args
	 * @return the return value of the function
	 * @throws EvaluationException
	 */
	private static Object pythonUserFunction(Object[] arguments,
			VariableTable varTable,
			OperationTable opTable,
			ITreeNodeProxy treeNode,
			ParserIdentifierTables identifierTables,
			ITreeGlobalsCache tgc,
			IParsingConsoleInfo console) throws EvaluationException {
		String name = (String) arguments[0];

		Optional<Variable> var = varTable.getVariable(name);
		// The name must resolve to a PythonFunctionDefinition; an ordinary variable of that name
		// is rejected just like a missing one.
		if (var.isEmpty() || !(var.get() instanceof PythonFunctionDefinition)) {
			throw new EvaluationException("Python function is undefined: " + name);
		}

		return pythonUserFunction(arguments, name, (PythonFunctionDefinition) var.get(), varTable, opTable, treeNode,
				identifierTables, tgc, console);
	}

	private static Object pythonUserFunction(Object[] arguments,
			String name,
			PythonFunctionDefinition def,
			VariableTable varTable,
			OperationTable opTable,
			ITreeNodeProxy treeNode,
			ParserIdentifierTables identifierTables,
			ITreeGlobalsCache tgc,
			IParsingConsoleInfo console) throws EvaluationException {
		PythonInterpreter interpreter = PythonThread.getInterpreter(varTable, opTable, treeNode, identifierTables, tgc,
				console);

		PyFunction pyFunction = (PyFunction) def.getPythonFunction();
		// The function is compiled once and cached on its definition, so later calls skip this
		// block.
		if (pyFunction == null) {
			//From REGEX : "(?i)def\s+[_a-zA-Z0-9]+\s*\("
			//Matches def then whitespace then identifier then possible whitespace then (
			// ((?i) at the beginning makes it case-insensitive
			//This will replace the name of the function with the name it is given in the Variabls list
			String code = def.getParseable().getValue().replaceAll("\\t", "\\ \\ \\ \\ ").replaceFirst(
					"(?i)def\\s+[_a-zA-Z0-9]+\\s*\\(", "def " + name + " (");
			interpreter.exec(code);

			pyFunction = (PyFunction) interpreter.get(name);
			def.setPythonFunction(pyFunction);
		}

		//Don't use arguments[0] since that is the name of the function
		PyObject[] pyArgs = new PyObject[arguments.length - 1];
		for (int i = 1; i < arguments.length; i++) {
			pyArgs[i - 1] = toJythonType(arguments[i]);
		}

		try {
			PyObject ret = pyFunction.__call__(pyArgs);
			// A Python error raised inside the function is rethrown as an EvaluationException
			// carrying the Python message.
			return toJavaType(ret);
		} catch (PyException ex) {
			throw new EvaluationException("\n\n\t" + ex.getMessage());
		}
	}

	private static PyObject toJythonType(Object arg) {
		// Only Double, Integer and Boolean get their own Python types; anything else is cast to
		// String, so other Java types throw ClassCastException.
		if (arg instanceof Double) {
			return new PyFloat((Double) arg);
		} else if (arg instanceof Integer) {
			return new PyInteger((Integer) arg);
		} else if (arg instanceof Boolean) {
			return new PyBoolean((Boolean) arg);
		} else {
			return new PyString((String) arg);
		}
	}

	private static Object evalPythonExpression(VariableTable varTable,
			OperationTable opTable,
			ITreeNodeProxy treeNode,
			ParserIdentifierTables identifierTables,
			ITreeGlobalsCache tgc,
			IParsingConsoleInfo console,
			String name) {
		return toJavaType(
				PythonThread.getInterpreter(varTable, opTable, treeNode, identifierTables, tgc, console).eval(name));
	}

	private static Object toJavaType(Object ret) {
		if (ret instanceof PyObject) {
			PyObject retObj = (PyObject) ret;
			// Dispatch is by Python type name: ints, floats, bools and longs all become doubles,
			// so True gives 1.0, and types not listed, such as dict, become null.
			return switch (retObj.getType().getName()) {
			case "int", "float", "bool", "long" -> retObj.asDouble();
			case "str", "string" -> retObj.asString();
			// Lists and tuples convert element by element and recursively, so [1, "a", [2]] gives
			// Object[]{1.0, "a", Object[]{2.0}}.
			case "list", "tuple" -> Streams.stream(retObj.asIterable()).map(PythonJythonFunctions::toJavaType).toArray();
			default -> null;
			};
		} else {
			// Values that are already Java objects pass through unchanged.
			return ret;
		}
	}

}
