/*
 * Gives Python code one handle into the tree evaluator. Through it, Python can evaluate tree
 * expressions, read global matrices, read and change global trackers, and read or fill value
 * tables. PythonThread builds one instance per thread and binds it as dradalia in the
 * interpreter's locals. Before each later use it calls setDradaLiaEvaluator, so every method works
 * against the six context fields last set rather than the ones given to the constructor.
 */
package com.dradalia.treeagepro.functions.python;

import com.dradalia.treeagepro.console.IParsingConsoleInfo;
import com.dradalia.treeagepro.core.analysis.ITreeNodeProxy;
import com.dradalia.treeagepro.evaluation.EvaluationException;
import com.dradalia.treeagepro.evaluation.EvaluationHelper;
import com.dradalia.treeagepro.evaluation.OperationTable;
import com.dradalia.treeagepro.evaluation.VariableTable;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.identifiers.TreeTableDefinition;
import com.dradalia.treeagepro.identifiers.TreeTracker;
import com.dradalia.treeagepro.parser.ITreeGlobalsCache;
import com.dradalia.treeagepro.parser.ParallelTrials;
import com.dradalia.treeagepro.parser.Parser;
import com.dradalia.treeagepro.util.math.Matrix;

import org.python.core.PyObject;
import org.python.core.PyType;

/**
 * Exposed to Python as dradalia. Its context fields are replaced on every getInterpreter call, so
 * Python calls act on the tree currently being evaluated on this thread.
 */
public class PythonDradaLiaApp extends PyObject {
	@SuppressWarnings("unused")
	public static final PyType TYPE = PyType.fromClass(PythonDradaLiaApp.class);

	private IParsingConsoleInfo console;
	private VariableTable varTable;
	private OperationTable opTable;
	private ITreeNodeProxy treeNode;
	private ParserIdentifierTables identifierTables;
	private ITreeGlobalsCache tgc;

	public PythonDradaLiaApp(VariableTable varTable,
			OperationTable opTable,
			ITreeNodeProxy treeNode,
			ParserIdentifierTables identifierTables,
			ITreeGlobalsCache tgc,
			IParsingConsoleInfo console) {
		setDradaLiaEvaluator(varTable, opTable, treeNode, identifierTables, tgc, console);
	}

	public Object eval(String expression) {
		// Parses with the tree's numeric formatting helper and evaluates against the stored
		// context, so Python can call back into the tree's own expression language.
		return EvaluationHelper.evaluate(Parser.parse(expression, identifierTables.getNumericFormattingHelper()),
				varTable, opTable, treeNode, identifierTables, tgc, console);
	}

	//just for debugging, handy to have for debugging
	@SuppressWarnings("unused")
	public final double debug(String texte, String titre) {
		if (console != null) {
			console.displayAny(texte, titre, true);
		}
		// Returns 1.0 so the call can sit inside a numeric expression; with a null console nothing
		// is shown.
		return 1.0;
	}

	public final Matrix getGlobalMatrix() {
		// Index 0 is the first global matrix.
		return getGlobalMatrixN(0);
	}

	public final Matrix getGlobalMatrixN(int matrixIndex) {
		return identifierTables.getGlobalMatrices().getMatrix(matrixIndex);
	}

	public final double getGlobalTracker(String name) {
		return getTrackerByName(identifierTables, name, "getGlobalTracker").getValueRawD();
	}

	public final void setGlobalTracker(String name, Number value) {
		// Python ints and floats both arrive as Number and are stored as double.
		getTrackerByName(identifierTables, name, "setGlobalTracker").setValueRawD(value.doubleValue());
	}

	public final void incrGlobalTracker(String name, Number value) {
		getTrackerByName(identifierTables, name, "incrGlobalTracker").incrValueRawD(value.doubleValue());
	}

	private static TreeTracker getTrackerByName(ParserIdentifierTables identifierTables,
			String name,
			String methodName) {
		// A missing tracker throws, and the message names the Python-facing method that asked for
		// it.
		return identifierTables.getGlobalTracker(name)
				.orElseThrow(() -> new EvaluationException(
						"Error occurred while evaluating Python function " + methodName + ": global tracker '" + name
								+ "' does not exist"));
	}

	public final PythonDradaLiaTable getTable(String name) {
		// Value tables are set up from the current node's document before each lookup, so the
		// table reflects the tree now being evaluated.
		identifierTables.setupValueTables(treeNode.getDocument());
		TreeTableDefinition table = identifierTables.getTable(name);
		return new PythonDradaLiaTable(table);
	}

	public final void loadTable(String tabName, Object[] tableData) {
		identifierTables.setupValueTables(treeNode.getDocument());
		TreeTableDefinition table = identifierTables.getTable(tabName);
		if (table == null) {
			throw new EvaluationException(String.format("Table \"%s\" not found", tabName));
		}
		// Fills the table synchronously on the calling thread.
		FillTableCommand runnable = new FillTableCommand(tableData, table.getTable());
		runnable.run();
	}

	public final ParallelTrials getParallelTrials() {
		return tgc.getParallelTrials();
	}

	void setDradaLiaEvaluator(VariableTable varTable,
			OperationTable opTable,
			ITreeNodeProxy treeNode,
			ParserIdentifierTables identifierTables,
			ITreeGlobalsCache tgc,
			IParsingConsoleInfo console) {
		// Replaces the whole context at once; PythonThread calls this on each reuse so the same
		// bound object serves successive trees.
		this.varTable = varTable;
		this.opTable = opTable;
		this.treeNode = treeNode;
		this.identifierTables = identifierTables;
		this.tgc = tgc;
		this.console = console;
	}
}
