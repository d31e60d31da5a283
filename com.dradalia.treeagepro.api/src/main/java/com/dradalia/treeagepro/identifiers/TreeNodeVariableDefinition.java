package com.dradalia.treeagepro.identifiers;

import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.ast.ASTNode;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.evaluation.Variable;
import com.dradalia.treeagepro.parser.Parser;

/**
 * A lazily-evaluated Variable Definition, specific to a TreeNode.
 * The AST is parsed on the first call to getValue and cached for later calls.
 */
public class TreeNodeVariableDefinition extends Variable {
	
	private final VariableDefinition parseable;
	/**
	 * A null value means the definition is not parsed yet. If parsing throws, nothing is cached
	 * and the next call parses again.
	 */
	private ASTNode lazyAST;
	// Numeric formatting used when the definition is parsed.
	private final NumericFormatting formatting;
	
	public TreeNodeVariableDefinition(String name, VariableDefinition parseable, NumericFormatting numericFormatting) {
		super(name);
		this.parseable = parseable;  // can be null
		// The formatting is kept so that the delayed parse uses the formatting given at
		// construction.
		this.formatting = numericFormatting;
	}
	
	@Override
	public ASTNode getValue() {
		// lazily parse and save the AST on the first evaluation
		if (lazyAST == null) {
			// A null definition is parsed as an empty expression.
			lazyAST = Parser.parse(parseable == null ? "" : parseable.getValue(), formatting);
		}
		return lazyAST;
	}
	
	public VariableDefinition getParseable() {
		return parseable;
	}

}
