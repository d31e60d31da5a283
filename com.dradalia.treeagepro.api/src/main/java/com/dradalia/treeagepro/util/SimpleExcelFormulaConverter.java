/*
 * Renders a parsed function call as an Excel formula call: the upper-cased Excel name followed by
 * the visitor's rendering of each argument, comma-separated. When an argument count was fixed, a
 * call with a different count throws. Example: name sum with arguments a and b gives SUM(a,b).
 */
package com.dradalia.treeagepro.util;

import com.dradalia.treeagepro.ast.ASTFunction;

import java.util.Optional;

final class SimpleExcelFormulaConverter implements ExcelFormulaConverter {

	private final String excelName;
	private final Optional<Integer> numberOfArgs;

	SimpleExcelFormulaConverter(String excelName, int numberOfArgs) {
		this.excelName = excelName.toUpperCase();
		this.numberOfArgs = Optional.of(numberOfArgs);
	}

	SimpleExcelFormulaConverter(String excelName) {
		this.excelName = excelName.toUpperCase();
		this.numberOfArgs = Optional.empty();
	}

	@Override
	public String convert(ASTFunction ast, ExcelConverterASTVisitor visitor) {
		if (!numberOfArgs.isEmpty() && ast.getArguments().size() != numberOfArgs.get())
			throw ExcelConverterASTVisitor.throwIncorrectNumberOfArgumentsException(ast, numberOfArgs.get());
		return "%s(%s)".formatted(excelName, String.join(",", visitor.visitList(ast.getArguments())));
	}
	
}
