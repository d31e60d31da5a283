/*
 * Implements the Python functions of the expression evaluator. evaluate, synchronized on the
 * class, creates the shared GatewayManager once, wraps the current tables, tree node, globals and
 * console in a fresh PythonDradaLiaApp, prepares the gateway with it and dispatches on the
 * function id. Most helpers build Python source that assigns to result, send it through the
 * gateway and pass the reply through toJavaType. PythonRunFile instead runs a script in a separate
 * python process, and it and PythonRun report only success as 1 or failure as 0.
 */
package com.dradalia.treeagepro.functions.python;

import com.google.common.base.Joiner;
import com.dradalia.treeagepro.console.ConsoleManager;
import com.dradalia.treeagepro.console.IParsingConsoleInfo;
import com.dradalia.treeagepro.core.analysis.ITreeNodeProxy;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.evaluation.EvaluationException;
import com.dradalia.treeagepro.evaluation.OperationTable;
import com.dradalia.treeagepro.evaluation.Variable;
import com.dradalia.treeagepro.evaluation.VariableTable;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.identifiers.PythonFunctionDefinition;
import com.dradalia.treeagepro.identifiers.TreeTableDefinition;
import com.dradalia.treeagepro.parser.ITreeGlobalsCache;
import com.dradalia.treeagepro.usage.UsageHelper;

import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PythonExternalFunctions {

	private static GatewayManager gateway;

	private final static String evaluationError = "Evaluation error";

	/**
	 * Synchronized because the gateway and the app handed to its worker are shared static state;
	 * concurrent calls would replace each other's app.
	 */
	static synchronized Object evaluate(PythonFunctionID fid, Object[] args, VariableTable vt, OperationTable ot,
			ITreeNodeProxy treeNode, ParserIdentifierTables pt, ITreeGlobalsCache globals, IParsingConsoleInfo console,
			int lineNumber) {
		UsageHelper.setUsed(3);

		if (gateway == null) {
			gateway = new GatewayManager();
		} 

		PythonDradaLiaApp app = new PythonDradaLiaApp(vt, ot, treeNode, pt, globals, console);
		
		gateway.prepare(app);

		return switch(fid) {
			case FN_PYTHON -> evalPythonExpression(args[0].toString());
			case FN_PYTHONFUNC -> pythonFunc(args);
			case FN_PYTHONRUN -> pythonRun(args);
			case FN_PYTHONRUNFILE -> pythonFile(args);
			case FN_PYTHONGETLIST -> pythonGetList(args, pt);
			case FN_PYTHONUSER -> pythonUserFunction(args, vt);
		};
	}

	/**
	 * args[0] is a Python expression and args[1] a table name; the table is checked first, a
	 * result that is not an Object[] yields null, and an array is written into the table by
	 * FillTableCommand.
	 */
	private static Object pythonGetList(Object[] args, ParserIdentifierTables pt) {
		String expr = (String) args[0];
		String table = (String) args[1];
		
		TreeTableDefinition definition = pt.getTable(table);
		if (definition == null) {
			throw new EvaluationException(String.format("Table \"%s\" not found", table));
		}

		Object a = evalPythonExpression(expr);
		if (!(a instanceof Object[])) {
			return null;
		}

		var cmd = new FillTableCommand((Object[]) a, definition.getTable());
		return cmd.run();
	}

	/**
	 * Fewer than one argument, a start failure or a nonzero exit all land in the catch, which
	 * writes to the calc console and returns 0; for example, exit code 2 returns 0 and exit code 0
	 * returns 1.
	 */
	private static Object pythonFile(Object[] args2) {
		try {
			if (args2.length < 1) {
				throw new EvaluationException("function PythonRunFile requires at least one argument");
			}
			Process p = new ProcessBuilder("python", (String) args2[0]).redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			// Closing stdin gives the script end-of-input instead of leaving it waiting on a pipe
			// nobody writes to.
			p.getOutputStream().close();// stop piping to stdin
			int exitCode = p.waitFor();
			if (exitCode != 0) {
				throw new EvaluationException("function PythonRunFile: script exited with code " + exitCode);
			}
		}
		catch (Exception e) {
			ConsoleManager.getInstance().getCalcConsole().write(evaluationError, true);
			ConsoleManager.getInstance().getCalcConsole().write(e.getMessage(), true);
			return 0; // false
		}
		return 1;// true
	}
	/**
	 * Each argument is sent as its own chunk of source, in order; anything thrown is written to
	 * the calc console and makes the result 0.
	 */
	private static Object pythonRun(Object[] args2) {
		try {
			String stmts = "";

			for (Object a : args2) {
				stmts += gateway.evaluate(a.toString());
			}
		} catch (Exception e) {
			ConsoleManager.getInstance().getCalcConsole().write(evaluationError, true);
			ConsoleManager.getInstance().getCalcConsole().write(e.getMessage(), true);
			return 0;
		}
		return 1;
	}

	/**
	 * args[0] names the module and args[1] the function, and the rest become call arguments; for
	 * example, ("m", "f", "a", 2.0) gives from m import f, then result = f("a", 2.0).
	 */
	private static Object pythonFunc(Object[] args2) {
		if (args2.length < 2) {
			throw new EvaluationException("function PythonFunc requires at least two arguments: module and function name");
		}

		String moduleName = (String) args2[0];
		String functionName = (String) args2[1];

		Object[] copy = new Object[(args2.length - 2)];
		for (int i = 2; i < args2.length; i++) {
			if (args2[i] instanceof String arg) {
				// Backslashes are doubled before quotes are escaped, so the backslash added for a
				// quote is not itself doubled; other values are joined through toString.
				copy[i - 2] = "\"" + arg.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
			}
			else {
				copy[i - 2] = args2[i];
			}
		}
		
		String func = "from " + moduleName + " import " + functionName + "\n" + "result = " + functionName + "("
				+ Joiner.on(", ").join(copy) + ")";

		Object ret = gateway.evaluate(func);
		return toJavaType(ret);
	}

	private static Object pythonUserFunction(Object[] args,VariableTable vt) throws EvaluationException {
		String functionName = (String) args[0];

		// args[0] is only the lookup key; the Python function actually called is the first def
		// found in the stored code.
		Optional<Variable> value = vt.getVariable(functionName); // args[0] is name of user function
		Variable variable;
		if (!value.isPresent() || !((variable = value.get()) instanceof PythonFunctionDefinition)) {
			throw new EvaluationException("Python function is undefined: " + functionName);
		}

		PythonFunctionDefinition definition = (PythonFunctionDefinition) variable;
		String code = definition.getParseable().getValue();

		// In the replacement, each escaped space is a literal space, so every tab becomes four
		// spaces.
		code = code.replaceAll("\\t", "\\ \\ \\ \\ ");

		String functionDefinitionMatcher = "(?i)def\\s+([_a-zA-Z0-9]+)\\s*\\(";

		Matcher matcher = Pattern.compile(functionDefinitionMatcher).matcher(code);

		// With no def in the code, find returns false and group(1) throws IllegalStateException.
		matcher.find();

		functionName = matcher.group(1);

		Object[] copy = new Object[args.length - 1];
		for (int i = 1; i < args.length; i++) {
			if (args[i] instanceof String arg) {
				copy[i - 1] = "\"" + arg.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
			}
			else {
				copy[i - 1] = args[i];
			}
		}
		
		// Appends the call after the definition so one chunk both defines and calls it; for
		// example, code defining g with args ("name", 1.0) ends with result = g(1.0).
		code = code + "\n" + "result = " + functionName + "(" + Joiner.on(", ").join(copy) + ")";

		Object ret = gateway.evaluate(code);
		return toJavaType(ret);
	}

	private static Object evalPythonExpression(String arg) {
		// For example, arg 1+2 is sent as result = 1+2.
		String exp = "result = " + arg;
		Object ret = gateway.evaluate(exp);

		return toJavaType(ret);
	}

	/**
	 * Converts a value returned from Python into a value the evaluator can use.
	 * Numbers become doubles; error results and exceptions are rethrown as evaluation errors.
	 */
	private static Object toJavaType(Object ret) {
		Object result;
		if (ret instanceof String s) {
			result = s;
		}
		else if (ret instanceof Number n) {
			// An Integer 3 from Python comes back as 3.0.
			result = n.doubleValue();
		}  
		else if (ret instanceof List list_) {
			// A list reply is read as an error pair: element 1 is logged, and element 0 is the
			// message unless it is empty, in which case element 1 is used.
			LoggingUtil.getLog().error("\n" + list_.get(1));

			String msg = list_.get(0).toString();
			if (msg.isEmpty()) {
				msg = list_.get(1).toString();
			}
			throw new EvaluationException("\n\n\t" + msg);
		}
		else if (ret instanceof Exception e) {
			// Exceptions arrive here as values returned by GatewayManager.evaluate.
			throw new EvaluationException("\n\n\t" + e.getMessage());
		}
		else {
			// Other values pass through unchanged, which is how pythonGetList receives an
			// Object[].
			result = ret;
		}
		return result;
	}
}
