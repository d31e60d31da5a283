/*
 * Converts any function node to the Excel text 0, ignoring both arguments; the private constructor
 * makes INSTANCE the only object.
 */
package com.dradalia.treeagepro.util;

import com.dradalia.treeagepro.ast.ASTFunction;

final class ZeroExcelFormulaConverter implements ExcelFormulaConverter {
  
  static final ZeroExcelFormulaConverter INSTANCE = new ZeroExcelFormulaConverter();

  private ZeroExcelFormulaConverter() {}

  @Override
  public String convert(ASTFunction functionNode, ExcelConverterASTVisitor converter) {
    return "0";
  }

}
