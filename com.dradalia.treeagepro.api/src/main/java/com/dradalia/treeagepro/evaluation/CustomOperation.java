/*
 * Base for operations whose argument names come as one list, or as several overload lists with an
 * optional selected index, all passed straight to Operation.
 */
package com.dradalia.treeagepro.evaluation;

import com.dradalia.treeagepro.console.IParsingConsoleInfo;
import com.dradalia.treeagepro.core.analysis.ITreeNodeProxy;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.parser.ITreeGlobalsCache;

import java.util.List;
import java.util.Optional;

public abstract class CustomOperation extends Operation {

  /** constructor for custom operation */
  public CustomOperation(String name, List<String> args) {
    super(name, args);
  }

  /* constructor for overloaded custom operation */
  public CustomOperation(String name, List<List<String>> args, Optional<Integer> index) {
    super(name, args, index);
  }

  /**
   * Subclasses compute the result from paramValues and the supplied tables, tree node, cache and
   * console; the Object return type allows non-numeric results.
   */
  public abstract Object evaluate(
      Object[] paramValues,
      VariableTable varTable,
      OperationTable opTable,
      ITreeNodeProxy treeNode,
      ParserIdentifierTables identifierTables,
      ITreeGlobalsCache globalsCache,
      IParsingConsoleInfo console,
      int stackTraceLine);
}
