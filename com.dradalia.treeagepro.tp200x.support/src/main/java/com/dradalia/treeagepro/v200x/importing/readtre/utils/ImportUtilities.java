/*
 * Walks an INodeImporter tree depth-first, calling a callback on each node before its kids, and
 * maps yes/no style strings to 1 or 0 flags.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.utils;

import com.dradalia.treeagepro.v200x.importing.INodeImporter;

public class ImportUtilities {
  public static interface NodeImporterActionFunc {
    // Semantics: argument NodeImporter is the node that this run() call is working on.
    public boolean myMethod(INodeImporter nodeImp, Object extData);
  }

  public static class ForAllNodeImporters {
    public static void run(NodeImporterActionFunc func, 
                    INodeImporter nodeImp, Object extData, boolean includeCloneCopies)
    {
      // The callback's boolean result is ignored, and each node is visited before its kids, so the
      // walk is pre-order.
      func.myMethod(nodeImp, extData);

      if (nodeImp.getKids() != null)
      {
        // A clone copy is itself visited, but its kids are skipped unless includeCloneCopies is
        // set.
        if (includeCloneCopies || !nodeImp.isCloneCopy()) {
          for (INodeImporter kid : nodeImp.getKids()) {
            run(func, kid, extData, includeCloneCopies);
          }
        }
      }
    }
  }

  public static Integer isTrueString(String s) {
    if (s == null) {
      return 0;
    }
    
    s = s.trim().toUpperCase();

    // The input is trimmed and upper-cased first, so " yes " gives 1, while null and anything else
    // give 0; "maybe" gives 0 here and in isFalseString.
    if (s.equals("1") || s.equals("YES") || s.equals("TRUE") || s.equals("ON")) {
      return 1;
    } else {
      return 0;
    }
  }

  public static Integer isFalseString(String s) {
    if (s == null) {
      return 0;
    }

    s = s.trim().toUpperCase();

    if (s.equals("0") || s.equals("NO") || s.equals("FALSE") || s.equals("OFF")) {
      return 1;
    } else {
      return 0;
    }
  }
}
