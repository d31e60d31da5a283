/*
 * Carries out three families of command functions whose arguments arrive as an untyped Object
 * array. Global matrix commands fill a numbered matrix from a tree table or set its column labels.
 * Spreadsheet commands open a workbook, export a matrix report or run a macro through one provider
 * shared by all instances. Table commands do reverse lookups or write a Cholesky decomposition
 * into a new or existing table. Each entry point checks the argument count, matches the command
 * name case-insensitively and throws EvaluationException for unknown commands or wrong counts.
 */
package com.dradalia.treeagepro.analysis.tree.internal;

import com.google.common.base.Preconditions;
import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TableRow;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.model.tree.event.TreeDocumentEventBroker;
import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.dlink.DynamicLinksProvider;
import com.dradalia.treeagepro.dlink.DynamicLinksProviderFactory;
import com.dradalia.treeagepro.evaluation.EvaluationException;
import com.dradalia.treeagepro.functions.GlobalFunctions;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.identifiers.TreeTableDefinition;
import com.dradalia.treeagepro.report.TextReport;
import com.dradalia.treeagepro.usage.UsageHelper;
import com.dradalia.treeagepro.util.WrappedException;
import com.dradalia.treeagepro.util.math.MathUtils;
import com.dradalia.treeagepro.util.math.Matrix;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class CommandFunctionsUtilities {

	public static final String GLOBALMATRIXN = "GLOBALMATRIXN";

	public static final String TABLES = "TABLES";

	public static final String EXCEL = "EXCEL";
	public static final String SPREADSHEET = "SPREADSHEET";

	private static final String MACRO = "MACRO";

	private static final String EXPORTGLOBALMATRIX = "EXPORTGLOBALMATRIX";
	private static final String EXPORTGLOBALMATRIXN = "EXPORTGLOBALMATRIXN";
	private static final String OPEN = "OPEN";


	private static final String GET_TABLE = "GetTable";
	private static final String COLUMN_LABLES = "ColumnLabels";

	private static final String CHOLESKYDECOMP = "CHOLESKYDECOMP";

	private static final String REVERSELOOKUPTRUNCATE = "REVERSELOOKUPTRUNCATE";

	private static final String REVERSELOOKUPINTERPOLATE = "REVERSELOOKUPINTERPOLATE";

	private static final String REVERSELOOKUPCEILING = "REVERSELOOKUPCEILING";

	private static final String REVERSELOOKUP = "REVERSELOOKUP";

	// shared spreadsheet provider, created on first spreadsheet command
	private static DynamicLinksProvider spreadsheetProvider;

	/**
	 * Source of the named tables and of the global matrices used by every command.
	 */
	private final ParserIdentifierTables identifierTables;

	/**
	 * Taken from identifierTables in the constructor with a cast, so the object returned there
	 * must be a GlobalMatrixData.
	 */
	private final GlobalMatrixData matrices;

	public CommandFunctionsUtilities(ParserIdentifierTables identifierTables) {
		this.identifierTables = identifierTables;
		this.matrices = (GlobalMatrixData) identifierTables.getGlobalMatrices();
	}

	/**
	 * Argument layout: p[0] is the matrix number, p[1] the command name and p[2] onward the
	 * command's own arguments, so at least three elements are required. The matrix is looked up
	 * before the command is matched.
	 */
	public void doGlobalCommand(Object[] p) {
		if (p.length < 3) {
			throw new EvaluationException("Not enough arguments for function GLOBALMATRIXN"); //$NON-NLS-1$
		}

		UsageHelper.setUsed(1);

		int m = MathUtils.checkedCast((Number) p[0]);
		String command = (String) p[1];

		GlobalMatrixData.checkNonNegative(m);

		Matrix matrix = this.matrices.getMatrix(m);

		if (command.equalsIgnoreCase(GET_TABLE)) {
			getTable(matrix, p);
		} else if (command.equalsIgnoreCase(COLUMN_LABLES)) {
			columnLabels(matrix, p);
		} else {
			throw new EvaluationException("Unknown command: " + command);
		}
	}

	/**
	 * p[2] names the table, an optional p[3] is the starting row and an optional p[4] the starting
	 * column, both defaulting to 1. Example: five arguments with 2 and 3 put the row index in
	 * column 3 from row 2 and the table values in columns 4 onward.
	 */
	private void getTable(Matrix matrix, Object[] p) {
		int r;
		int c;
		switch (p.length) {
		case 3: { // Put index in A1, data starting in B1
			r = 1;
			c = 1;
			break;
		}
		case 4: {
			r = MathUtils.checkedCast((Number) p[3]);
			c = 1;
			break;
		}
		case 5: {
			r = MathUtils.checkedCast((Number) p[3]);
			c = MathUtils.checkedCast((Number) p[4]);
			break;
		}
		default:
			throw new EvaluationException("Wrong number of arguments for command " + GET_TABLE);
		}

		// Both must be at least 1, because fillMatrixFromTable writes the index label at list
		// position startingColumn - 1.
		GlobalMatrixData.checkPositive(r, c);

		String tableName = (String) p[2];
		TreeTableDefinition table = identifierTables.getTable(tableName);
		Preconditions.checkNotNull(table, "Table %s does not exist", tableName);
		fillMatrixFromTable(matrix, r, c, table);
	}

	/**
	 * Runs entirely under the matrix lock, so the labels and elements of one fill cannot
	 * interleave with another writer using the same lock. Matrix columns count from 1, while the
	 * label list counts from 0.
	 */
	private static void fillMatrixFromTable(Matrix matrix, int startingRow, int startingColumn, TreeTableDefinition table) {
		synchronized (matrix) {
			// set the column labels
			List<String> columnLabels = new ArrayList<>(matrix.getColumnLabels());
			// Pads the labels so every later set call is in range. Example: with no existing
			// labels, a 3-column table and starting column 2, it adds C0 to C4; then position 1
			// becomes Index and positions 2 to 4 take the table's labels.
			for (int j = columnLabels.size(); j < table.getColumnsCount() + startingColumn; j++) {
				columnLabels.add("C" + j); //$NON-NLS-1$
			}
			columnLabels.set(startingColumn - 1, "Index"); //$NON-NLS-1$

			Table origTable = table.getData().getTreeTable();
			for (int j = 0; j < table.getColumnsCount(); j++) {
				// A table with fewer stored labels than columns gets Value1, Value2 and so on for
				// the rest, numbered by column.
				if (j < origTable.getColumnLabels().size()) {
					columnLabels.set(j + startingColumn, origTable.getColumnLabels().get(j));
				} else {
					columnLabels.set(j + startingColumn, "Value" + (j + 1));
				}
			}
			matrix.setColumnLabels(List.copyOf(columnLabels));
			// Row i of the sorted table goes to matrix row startingRow + i: its index in the
			// starting column, then each value in the columns after it. Each row must supply at
			// least getColumnsCount values.
			List<TableRow> rows = table.getSortedList();
			for (int i = 0; i < rows.size(); i++) {
				Number indexID = rows.get(i).getIndex();
				matrix.setElement(startingRow + i, startingColumn, indexID);
				List<? extends Number> value = rows.get(i).getValues();
				for (int j = 0; j < table.getColumnsCount(); j++) {
					matrix.setElement(startingRow + i, startingColumn + 1 + j, value.get(j));
				}
			}
		}
	}

	/**
	 * Replaces the whole label list with p[2] onward; doGlobalCommand has already required at
	 * least one such label.
	 */
	private static void columnLabels(Matrix matrix, Object[] p) {
		Stream.Builder<String> builder = Stream.builder();
		for (int i = 2; i < p.length; i++) {
			builder.add((String) p[i]);
		}
		synchronized (matrix) {
			matrix.setColumnLabels(builder.build().toList());
		}
	}

	/**
	 * p[0] is the command. The provider is created lazily under the class lock, then every
	 * spreadsheet command runs while holding the provider's lock, so calls to the shared provider
	 * are serialized.
	 */
	public void doSpreadsheetCommand(Object[] p, boolean showExcelApplication, TreeDocument document)
			throws Exception {
		synchronized (CommandFunctionsUtilities.class) {
			if (spreadsheetProvider == null) {
				spreadsheetProvider = DynamicLinksProviderFactory.getDynamicLinksProvider();
			}
		}

		synchronized (spreadsheetProvider) {

			String command = (String) p[0];

			if (command.equalsIgnoreCase(OPEN)) {
				excelOpen(showExcelApplication, p, document);
			} else if (command.equalsIgnoreCase(EXPORTGLOBALMATRIX)) {
				exportMatrix(EXPORTGLOBALMATRIX, 0, 1, showExcelApplication, p, document);
			} else if (command.equalsIgnoreCase(EXPORTGLOBALMATRIXN)) {
				if (p.length < 2) {
					throw new EvaluationException("Not enough arguments for command " + EXPORTGLOBALMATRIXN);
				}
				exportMatrix(EXPORTGLOBALMATRIXN, MathUtils.checkedCast((Number) p[1]), 2, showExcelApplication, p, document);
			} else if (command.equalsIgnoreCase(MACRO)) {
				macro(p);
			} else {
				throw new EvaluationException("Unknown command: " + command);
			}
		}
	}

	/**
	 * start is where the optional arguments begin: 1 for EXPORTGLOBALMATRIX, which always uses
	 * matrix 0, and 2 for EXPORTGLOBALMATRIXN, whose p[1] gives the matrix. Up to four follow:
	 * file name, sheet name (default Matrix), starting cell and CE matrix file name. Example: p =
	 * {EXPORTGLOBALMATRIXN, 3, "out.xls"} exports matrix 3 to out.xls on sheet Matrix.
	 */
	private void exportMatrix(String cmd, int n, int start, boolean showExcelApplication, Object[] p,
			TreeDocument document) throws Exception {
		int plen = p.length - start;
		if (plen > 4) {
			throw new EvaluationException("Wrong number of arguments for command " + cmd);
		}
		String fName = plen > 0 ? (String) p[start] : ""; //$NON-NLS-1$
		String sheetName = plen > 1 ? (String) p[start + 1] : "Matrix"; //$NON-NLS-1$
		String startingCellName = plen > 2 ? (String) p[start + 2] : ""; //$NON-NLS-1$
		String fNameCEMatrix = plen > 3 ? (String) p[start + 3] : ""; //$NON-NLS-1$

		Matrix matrix = this.matrices.getMatrixIfPresent(n);
		TextReport report;
		// build the report while holding the matrix lock
		synchronized (matrix) {
			report = this.matrices.getTextReport(matrix, n, fNameCEMatrix, document);
		}
		// The header and the export happen after the matrix lock is released, working from the
		// report built under it.
		report.setHeader(this.matrices.getFile(), GlobalFunctions.GlobalFuncIDs.FN_GLOBAL.funcName, n);

		// A blank file name gives a report file derived from the matrices' file, the global
		// function name and the matrix number, with an xls extension.
		File file = fName.isBlank() ? TextReport.getReportFile(this.matrices.getFile(),
				GlobalFunctions.GlobalFuncIDs.FN_GLOBAL.funcName, n, "xls") : //$NON-NLS-1$
				new File(fName);
		spreadsheetProvider.exportTextReport(report, file, sheetName, startingCellName, fNameCEMatrix);
	}

	/**
	 * Needs exactly the command and a non-empty file name. With the show flag the application is
	 * started visibly before the workbook opens; otherwise the provider's default open is used. An
	 * unresolved path raises WrappedException.
	 */
	private static void excelOpen(boolean showExcelApplication, Object[] p, TreeDocument document) {
		if (p.length != 2) {
			throw new EvaluationException("Wrong number of arguments for command " + OPEN);
		}

		String fname = (String) p[1];
		if (fname.isEmpty()) {
			throw new EvaluationException("Empty spreadsheet argument for command " + OPEN);
		}
		String fnameTemp = checkFileExists(fname, document);
		if (fnameTemp != null) {

			if (showExcelApplication) {
				spreadsheetProvider.startApplication(true);
				spreadsheetProvider.openWorkbook(fnameTemp);
			} else {
				spreadsheetProvider.defaultOpenFile(fnameTemp);
			}
		} else {
			throw new WrappedException("Unable to open workbook " + p[1] //$NON-NLS-1$
					+ ". Check the links preferences to confirm the location of the correct source spreadsheet. Files may have been moved or new files been installed.", //$NON-NLS-1$
					null);
		}
	}

	/**
	 * Needs exactly the command and a non-empty macro name, which is passed to the provider
	 * unchanged.
	 */
	private static void macro(Object[] p) {
		if (p.length != 2) {
			throw new EvaluationException("Wrong number of arguments for command " + MACRO);
		}

		String macroName = (String) p[1];
		if (macroName.isEmpty()) {
			throw new EvaluationException("Empty macro argument for command " + MACRO);
		}

		spreadsheetProvider.run(macroName);
	}

	/**
	 * p[0] is the table name, p[1] the command and p[2] onward its arguments; at least three
	 * elements, and both names must be non-empty.
	 */
	public Object doTableCommand(Object[] p, TreeDocument document) {
		if (p.length < 3) {
			throw new EvaluationException("Not enough arguments for command " + TABLES);
		}

		String tableName = (String) p[0];
		String command = (String) p[1];

		if (tableName.isEmpty()) {
			throw new EvaluationException("Empty table argument for command " + TABLES);
		}

		if (command.isEmpty()) {
			throw new EvaluationException("Empty command argument for command " + TABLES);
		}

		TreeTableDefinition table = (TreeTableDefinition) (Object) identifierTables.getTables().getVariable(tableName);
		if (table == null) {
			throw new EvaluationException("Table " + tableName + " does not exist");
		}
		return doTable(table, command, p, document);
	}

	/**
	 * Each reverse lookup command selects the mode number handed to huntReverse. Matching is
	 * case-insensitive and the first match wins.
	 */
	private Object doTable(TreeTableDefinition table, String function, Object[] p, TreeDocument document) {
		if (function.equalsIgnoreCase(REVERSELOOKUP)) {
			return tableReverse(REVERSELOOKUP, table, 2, p);
		}

		if (function.equalsIgnoreCase(REVERSELOOKUPINTERPOLATE)) {
			return tableReverse(REVERSELOOKUPINTERPOLATE, table, 2, p);
		}

		if (function.equalsIgnoreCase(REVERSELOOKUPTRUNCATE)) {
			return tableReverse(REVERSELOOKUPTRUNCATE, table, 1, p);
		}

		if (function.equalsIgnoreCase(REVERSELOOKUPCEILING)) {
			return tableReverse(function, table, 4, p);
		}

		if (function.equalsIgnoreCase(CHOLESKYDECOMP)) {
			return tableCholesky(table, p, document);
		}

		throw new EvaluationException("Unknown command: " + function);
	}

	/**
	 * Needs exactly four elements: p[2] is the value to search for, read as a double, and p[3] the
	 * index passed with it.
	 */
	private static Object tableReverse(String function, TreeTableDefinition table, int mode, Object[] p) {
		if (p.length != 4) {
			throw new EvaluationException("Wrong number of arguments for command " + function);
		}

		double probValue = ((Number) p[2]).doubleValue();
		int index = MathUtils.checkedCast((Number) p[3]);

		return table.huntReverse(mode, probValue, index);
	}

	/**
	 * Needs exactly three elements. p[2] is the output table ID: its lower-case form is used for
	 * lookup and creation, while the original spelling becomes the table's name ID. An empty ID
	 * creates nothing, and the method returns 0.0 in every case.
	 */
	private Object tableCholesky(TreeTableDefinition table, Object[] p, TreeDocument document) {
		if (p.length != 3) {
			throw new EvaluationException("Wrong number of arguments for command " + CHOLESKYDECOMP);
		}

		String outputTableID = (String) p[2];
		String idString = outputTableID.toLowerCase();

		if (!idString.isEmpty()) {
			TreeTableDefinition outTable = table.createSimilarTable(idString);
			outTable.getTable().setNameID(outputTableID);

			// if outputTableID is an existing table's name, replace that table
			TreeTableDefinition oldTable = identifierTables.getTable(idString);
			// Stays null when no table already has the name.
			Integer oldtablePos = null;
			if (oldTable != null) {
				oldtablePos = document.getTables().indexOf(oldTable.getTable());
			}

			// The decomposition fills the output table before it is registered with the identifier
			// tables and the document.
			table.createCholeskyDecompTable(outTable);
			identifierTables.getTables().addTreeTable(outTable);

			TreeDocumentEventBroker eventManager = document.getDocumentEventBroker();
			if (oldTable != null) {
				// replace the rows of the existing table
				eventManager.addEObject(oldTable.getTable(), TreePackage.Literals.TABLE__ROWS, outTable.getTable().getRows(), null);
			} else {
				// Add the outTable to treedoc
				eventManager.addEObject(document, TreePackage.Literals.TREE_DOCUMENT__TABLES, outTable.getTable(), oldtablePos);
			}
		}

		return Double.valueOf(0.0);
	}

	/**
	 * Tries the trimmed name as a file path, then as a workspace member, then relative to the
	 * folder holding the tree file. The first match is returned as a portable path string, and
	 * null means none matched.
	 */
	private static String checkFileExists(String fname, TreeDocument document) {
		IPath fpath = new Path(fname.trim());
		// Removing the last segment drops the tree file's own name, leaving its folder.
		IPath projpath = new Path(ResourcesManager.getInstance().getTreeFilePath(document)).removeLastSegments(1);
		IPath tFilePath = projpath.append(fname);

		// check first whether file is local (absolute path)
		if (fpath.toFile().exists()) {
			return fpath.toPortableString();
		}

		// check relative to the Eclipse workspace root
		if (ResourcesPlugin.getWorkspace().getRoot().findMember(fpath) != null) {
			return ResourcesPlugin.getWorkspace().getRoot().findMember(fpath).getLocation().toPortableString();
		}

		// check from tree file's location
		if (tFilePath.toFile().exists()) {
			return tFilePath.toPortableString();
		}

		return null;
	}
}
