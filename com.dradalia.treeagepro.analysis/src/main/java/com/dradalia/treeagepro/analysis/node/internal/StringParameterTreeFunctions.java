/*
 * Two static helpers for functions with string arguments that need the tree. One dispatches a
 * command by name to CommandFunctionsUtilities; the other finds the 1-based position of a state
 * under the root Markov node.
 */
package com.dradalia.treeagepro.analysis.node.internal;

import com.google.common.base.Predicate;
import com.google.common.base.Throwables;
import com.google.common.collect.Iterables;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.tree.internal.CommandFunctionsUtilities;
import com.dradalia.treeagepro.evaluation.EvaluationException;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;

import java.util.Arrays;

/**
 * 	Function calls with string based parameters that need access to tree resources or load them
 */
public final class StringParameterTreeFunctions {
	private StringParameterTreeFunctions() {	
	}
	
	/**
	 * argsLessTree[0] is the command name, matched ignoring case, and the remaining elements are
	 * passed on as the command's arguments. Only TABLES returns its command's result; the other
	 * known commands return 0.0, and an unknown name throws EvaluationException.
	 */
	public static Object doCommandFunction(Object[] argsLessTree, ParserIdentifierTables tables, TreeDocument doc) {
		String fName = (String) argsLessTree[0];
		CommandFunctionsUtilities commandFunctions = new CommandFunctionsUtilities(tables);
		if (fName.equalsIgnoreCase("GLOBALMATRIXN")) {
			commandFunctions.doGlobalCommand(Arrays.copyOfRange(argsLessTree, 1, argsLessTree.length));
		} else if (fName.equalsIgnoreCase("TABLES")) {
			return commandFunctions.doTableCommand(Arrays.copyOfRange(argsLessTree, 1, argsLessTree.length), doc);
		} else if (fName.equalsIgnoreCase("EXCEL") 
				|| fName.equalsIgnoreCase("SPREADSHEET")) {
			boolean isExcel = fName.equalsIgnoreCase("EXCEL");
			try {
				commandFunctions.doSpreadsheetCommand(Arrays.copyOfRange(argsLessTree, 1, argsLessTree.length), isExcel, doc);
			} catch (Exception e) {
				// The spreadsheet command can throw checked exceptions, which are rethrown
				// unchecked so the method keeps a plain signature.
				throw Throwables.propagate(e);
			}
		} else {
			throw new EvaluationException("Unknown command: " + fName);
		}
		return Double.valueOf(0.0);
	}

	/**
	 * Returns the 1-based position of the first child of the root Markov node whose trimmed label
	 * equals args[0] ignoring case. It returns -1 when there is no Markov root or no match; for
	 * children A, B and C, "b" gives index 1 and so returns 2.
	 */
	static double doStateIndexFunction(TreeNodeFacade self, Object[] args) {
		TreeNodeFacade rootMarkovNode = self.getTreeNodeProxy().findRootMarkovNode();
		if (rootMarkovNode == null) {
			return Double.valueOf(-1.0);
		}
		final String stateLabel = (String) args[0];
		int idx = Iterables.indexOf(rootMarkovNode.getTreeNodeMaster().getChildren(), new Predicate<TreeNode>(){
			@Override
			public boolean apply(TreeNode input) {
				return stateLabel.equalsIgnoreCase(input.getLabelTrimmed());
			}});
		return idx < 0 ? Double.valueOf(-1.0) : Double.valueOf(1 + idx); // 1-based index
	}
	
}
