/*
 * Registers the If and Choose operations, which only declare their names and parameter lists, into
 * a function map under lowercase keys.
 */
package com.dradalia.treeagepro.functions;

import com.dradalia.treeagepro.collections.immutable.PMap;
import com.dradalia.treeagepro.evaluation.Operation;

import java.util.List;

public final class ConditionalFunctions {

  public static final class If extends Operation {
    public If() {
      super("If", List.of("condition", "trueValue", "falseValue"));
    }
  }

  public static final class Choose extends Operation {
    public Choose() {
      super("Choose", List.of("index", "value1", "value2", "..."));
    }
  }

  private ConditionalFunctions() {}

  public static PMap<String, Operation> addFunctions(PMap<String, Operation> functions) {
    // Each put returns the map used by the next call, so callers must keep the returned map.
    return functions.put("if", new If()).put("choose", new Choose());
  }
}
