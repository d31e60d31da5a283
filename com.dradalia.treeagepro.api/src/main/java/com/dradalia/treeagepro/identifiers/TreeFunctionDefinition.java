/*
 * Turns each custom function of a tree document into an operation whose body is parsed only on
 * first evaluation, with the parsed tree kept for later calls. loadFunctionDefinitions builds one
 * definition per document function from its name id, argument names, body and trimmed label. When
 * the function is called, evaluate binds the argument values to their names in a fresh scope on
 * the caller's variable table. It then evaluates the cached body in that scope, so a body can call
 * its own function again.
 */
package com.dradalia.treeagepro.identifiers;

import com.google.common.base.Strings;
import com.google.common.base.Suppliers;
import com.dradalia.model.tree.Function;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.ast.ASTNode;
import com.dradalia.treeagepro.collections.immutable.PHashMap;
import com.dradalia.treeagepro.collections.immutable.PMap;
import com.dradalia.treeagepro.console.IParsingConsoleInfo;
import com.dradalia.treeagepro.core.analysis.ITreeNodeProxy;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.evaluation.CustomOperation;
import com.dradalia.treeagepro.evaluation.EvaluationHelper;
import com.dradalia.treeagepro.evaluation.Operation;
import com.dradalia.treeagepro.evaluation.OperationTable;
import com.dradalia.treeagepro.evaluation.VariableTable;
import com.dradalia.treeagepro.parser.ITreeGlobalsCache;
import com.dradalia.treeagepro.parser.Parser;

import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Stream;

/**
 * A lazily-evaluated Custom Function definition. Evaluates the function definition in a new scoping
 * where the caller's function arguments are added to the current evaluation scope. This allows recursive function calling.
 */
public final class TreeFunctionDefinition extends CustomOperation {
	
	private final String description;
	/**
	 * Memoized, so a body is parsed once however often or recursively the function is called, and
	 * a body that is never called is never parsed.
	 */
	private final Supplier<ASTNode> lazyAST;

	private TreeFunctionDefinition(String name, List<String> argNames, String functionBody, String description, NumericFormatting numericFormatting) {
		super(name, argNames);
		this.lazyAST = Suppliers.memoize(() -> {
			return Parser.parse(functionBody, numericFormatting);
		});
		this.description = description;
	}

	public static List<TreeFunctionDefinition> loadFunctionDefinitions(TreeDocument doc, NumericFormatting numericFormatting) {
		// A document with no functions skips the builder and returns an immutable empty list.
		if (doc.getFunctions().isEmpty()) {
			return List.of();
		}

		Stream.Builder<TreeFunctionDefinition> functionDefBuilder = Stream.builder();
		for (Function f : doc.getFunctions()) {
			// The copy gives each definition its own immutable argument list, unaffected by later
			// changes to the document's function.
			List<String> args = List.copyOf(f.getArguments());
			TreeFunctionDefinition fd =  new TreeFunctionDefinition(f.getNameID(), args, f.getBody(), f.getLabelTrimmed(), numericFormatting);
			functionDefBuilder.add(fd);
		}

		// The result is unmodifiable and keeps the document's function order.
		return functionDefBuilder.build().toList();
	}
	
	public String getDescription() {
		return description;
	}

	@Override
	protected String readDocumentation() {
		StringBuilder sb = new StringBuilder();
		// One header is written per argument-name list, and the description follows all of them.
		for (List<String> argNamesList : getArguments()) {
			sb.append(Operation.getFunctionHeader(getName(), argNamesList));
		}
		
		// description appears after the args
		if (!Strings.isNullOrEmpty(description)) {
			sb.append("<br>").append(description);
		}
		
		return sb.toString();
	}

	@Override
	public Object evaluate(Object[] argVal, VariableTable variableTable, OperationTable operationTable, ITreeNodeProxy rowTreeNode, ParserIdentifierTables identifierTables,
			ITreeGlobalsCache globalsCache, IParsingConsoleInfo consoleInfo, int nodeId) {
		
		// create a new empty map to pass to local variables 
		PMap localVarMap = PHashMap.empty();
		for (int i = 0; i < argVal.length; i++) { 
			// Names come from the first argument-name list, so the value at position i binds to
			// the i-th name; for arguments (a, b) called with 2 and 5 this gives a=2 and b=5.
			String argName = getArguments().get(0).get(i);
			localVarMap = VariableTable.addLocalVariables(localVarMap, argName, argVal[i]);
		}
		
		// attach a new scope to the variable table for local variables
		VariableTable newScope = variableTable.newScope(localVarMap);

		// evaluate the function (recursion is allowed)
		return EvaluationHelper.evaluate(lazyAST.get(), newScope, operationTable, rowTreeNode, identifierTables, globalsCache, consoleInfo, nodeId);
	}
}
