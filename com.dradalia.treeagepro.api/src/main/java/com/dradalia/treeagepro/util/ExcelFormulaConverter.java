package com.dradalia.treeagepro.util;

import com.dradalia.treeagepro.ast.ASTFunction;

/**
 * Converts a given ASTFunction to a formula string that can directly be
 * inserted in an Excel spreadsheet.
 */
interface ExcelFormulaConverter
{
  /**
   * Converts a given ASTFunction to a formula string that can directly be
   * inserted in an Excel spreadsheet.
   * 
   * @param node
   *          Node to be converted into corresponding Excel function.
   * @param visitor
   *          ConverterASTVisitor for this ExcelFormulaConverter.
   * @return String representing the input node as an excel formula
   */
  String convert(ASTFunction node, ExcelConverterASTVisitor visitor);
}
