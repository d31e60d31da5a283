/*
 * Reports each variable of a tree document: whether it is read anywhere, its category path, its
 * first definition and that definition's evaluated value, and its first sensitivity range. The
 * constructors index the variables by lower-cased name, mark them all unused and run
 * findTreeElementUses, which clears the mark for variables that are read and records each
 * variable's own definitions. setNodeContext prepares the calculation requirements cr and the
 * analysis node. When a context node is named, it also prepares a shared parser bag.
 * TreeVariableReportInfo later uses these to evaluate values. fillTables sorts the variables by
 * name, or by category path first when grouped, and writes one row each.
 */
package com.dradalia.treeagepro.analysis.reports.model.internal;

import com.google.common.collect.Ordering;
import com.dradalia.model.tree.Category;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.ValueRange;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.internal.AnalysisNodeImpl;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBag;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBagFactory;
import com.dradalia.treeagepro.analysis.reports.TreeElementReportDataManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.report.IReportContextInput;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.util.StringUtil;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Provides data for Variables report.
 */
public final class VariablesReportDataManager extends TreeElementReportDataManager {
  /**
   * Holds the values for one row. It is computed from the shared maps and from cr, node and bag,
   * so setNodeContext and findTreeElementUses must already have run.
   */
  public final class TreeVariableReportInfo {
    private Boolean unused = false;
    private String formula = "";
    private Double value = null;
    private String definedAt = "";
    private String definitionInfo = "";
    private Double low = (double) 0;
    private Double high = (double) 0;
    private final String name;

    private TreeVariableReportInfo(Variable v) {
      name = v.getNameID();

      if (variablesUnused.containsKey(name.toLowerCase())) {
        // Names that start with "tunnel_" are never flagged as unused, even when nothing reads
        // them.
        unused = !name.toLowerCase().startsWith("tunnel_");
      }

      List<VariableDefinition> first = firstDefinitions.get(v.getNameID());

      if ((first != null) && !first.isEmpty()) {
        VariableDefinition mod = first.get(0);
        formula = mod.getValue();

        ParserBag parser = bag;

        try {
          // With no shared bag, the first definition's formula is evaluated in the context of its
          // own node. With a shared bag, the variable is evaluated by name at the context node
          // instead.
          if (bag == null) {
            IAnalysisNodeProxy traceVariableNode = AnalysisNodeImpl.findProxyNodeInSubtree((TreeNode) mod.eContainer(), node);
            //clear error set on previous iteration
            cr.getErrorData().setError(false);
            ParserBag variableParser = ParserBagFactory.getParserBag(traceVariableNode, cr, "variable");
            double value = variableParser.parseDouble(formula);

            // The value is kept only when parsing set no error. Otherwise it stays null and the
            // Val column shows an empty string.
            if (!variableParser.isError()) {
              this.value = value;
            }
            parser = variableParser;
          } else {
            double value = bag.parseDouble(v.getNameID());
            if (!bag.isError()) {
              this.value = value;
            }
          }
        } catch (Exception e) {
          /* The error handling should handle everything */
        }

        // Clears the parser's error so that it does not carry over to the next variable.
        if (parser != null) {
          parser.resetError();
        }


        definedAt = ((TreeElement) mod.getContainer()).getNameID() + ": " +
                    ((TreeElement) mod.getContainer()).getLabelTrimmed();
        definitionInfo = mod.getComment() != null ? mod.getComment() : definitionInfo;
      }

      try {
        // Uses the first sensitivity range only. If the variable has none, the exception is
        // swallowed and Low and High stay 0.
        ValueRange range = v.getSensitivityRanges().get(0);
        low = range.getLowValue();
        high = range.getHighValue();
      } catch (Exception e) {
      }
    }

    public Boolean getUnused() {
      return unused;
    }

    public String getName() {
      return name;
    }
  }

  /**
   * List of hardcoded variables which should not be reported as unused.
   */
  private static final Set<String> SKIPPED_UNUSED_VARIABLES = Set.of(
      "_pre_analysis", "_post_analysis",
          "_monte_pre_trial_eval", "_monte_post_trial_eval",
          "_monte_pre_sample_eval", "_monte_post_sample_eval",
          "_monte_pre_info_sample_eval", "_monte_post_info_sample_eval",
          "_monte_pre_cycle_eval", "_monte_post_cycle_eval",
          "_monte_pre_cycle_trial_eval",
          "_monte_post_cycle_trial_eval",
          "_pre_sens_iter",
          "_post_sens_iter");
  /**
   * Keyed by the variable's exact name. The first definition in each list supplies the formula,
   * the value and the definition details.
   */
  public final HashMap<String, List<VariableDefinition>> firstDefinitions = new HashMap<>();
  public final HashMap<String, Variable> variables = new HashMap<>();
  public final HashMap<String, Variable> variablesUnused = new HashMap<>();
  private boolean isGrouped;

  /**
   * Builds the maps without a report context, for callers that only need getVariableInfo.
   */
  public VariablesReportDataManager(TreeDocument document) {
    super(document);

    if (document.getVariables().isEmpty()) {
      return;
    }

    for (Variable v : document.getVariables()) {
      variables.put(v.getNameID().toLowerCase(), v);
    }

    variablesUnused.putAll(variables);

    findTreeElementUses();
  }

  public VariablesReportDataManager(TreeDocument tree, IReportContextInput<?> context, String dataProviderId,
      String reportTitle,
      boolean isGrouped)
      throws Exception {
    super(tree, context, dataProviderId, reportTitle);

    this.isGrouped = isGrouped;

    if (tree.getVariables().isEmpty()) {
      return;
    }

    for (Variable v : tree.getVariables()) {
      variables.put(v.getNameID().toLowerCase(), v);
    }

    variablesUnused.putAll(variables);

    findTreeElementUses();
  }

  @Override
  protected void setNodeContext() {
    TreeNode root = tree.getActiveRootNode();
    if (root != null) {
      // The context node comes from the "treeNodeNameID" data provider parameter. Without a report
      // context the id is empty and the active root is used.
      String contextNodeId = reportDataContext != null
          ? (String) reportDataContext.getReportParameters().getDataProviderParameters().get("treeNodeNameID")
          : "";
      // a shared parser bag is only prepared when a context node was found
      boolean useContextNode = false;
      if (contextNodeId != null && !contextNodeId.isEmpty()) {
        TreeNode nodeToScan = SemanticUtil.findNode(tree, contextNodeId);
        if (nodeToScan != null) {
          root = nodeToScan;
          useContextNode = true;
        }
      }
      final AnalysisNode rootNode = TreeNodeProxyUtilities.getAnalysisNode(root);
      this.cr = new AnalysisBase() {
        @Override
        public AnalysisNode getAnalysisNode() {
          // Refers to the node field, which is assigned just below, after createCalcRequirements
          // returns.
          return (AnalysisNode) VariablesReportDataManager.this.node;
        }
      }.createCalcRequirements(rootNode.getTreeDocumentProxy(), rootNode);

      this.node = AnalysisNodeImpl.findProxyNodeInSubtree(root, rootNode);
      // Returns before the shared bag is built when no calculation requirements could be created.
      if (this.cr == null) {
        return;
      }
      if (useContextNode) {
        this.bag = ParserBagFactory.getParserBag(this.node, cr, "Parseables");
      }
    }
  }

  /**
   * Scan variable definitions and calculate where and how variables are used.
   */
  private void findTreeElementUses() {
    // hardcoded variables are never reported as unused
    SKIPPED_UNUSED_VARIABLES.forEach(v -> variablesUnused.remove(v));

    for (Variable v : variables.values()) {
      List<?> uses = tree.getDocumentParseablesAdapter().findTreeElementUses(v, -1);

      if (!uses.isEmpty()) {
        for (Object use : uses) {
          if (use instanceof VariableDefinition def) {
            List<VariableDefinition> first = firstDefinitions.get(v.getNameID());

            if (first == null) {
              first = new ArrayList<>();
              firstDefinitions.put(v.getNameID(), first);
            }

            // A definition of this variable is recorded but does not count as a use. Any other
            // use, including a definition of a different variable, marks it as used. Example: a
            // variable that is only defined and never read is still reported as UNUSED!.
            if (def.getVariable().equalsIgnoreCase(v.getNameID())) {
              first.add(def);
            } else {
              variablesUnused.remove(v.getNameID().toLowerCase());
            }
          } else {
            variablesUnused.remove(v.getNameID().toLowerCase());
          }
        }
      }
    }
  }

  @Override
  protected void createTables() throws SQLException {
    createTable("Variables", "(" +
        "Name VARCHAR, " +
        "Description VARCHAR, " +
        "Category VARCHAR , " +
        "Unused VARCHAR, " +
        " DefinedAt VARCHAR, " +
        "Formula VARCHAR, " +
        "Val VARCHAR, " +
        "DefinitionInfo VARCHAR, " +
        " Low DOUBLE, " +
        "High DOUBLE, " +
        "Comment VARCHAR)");
  }

  @Override
  protected void fillTables(ReportParameters params) {
    Comparator<Variable> comparator = StringUtil.getComparatorByNameID(false);
    if (isGrouped) {
      // In grouped mode, variables are ordered by their category path first, and by name within
      // each group.
      comparator = Comparator.comparing(this::generateCategoriesString).thenComparing(comparator);
    }
    // Sorts a copy of the map's values, because HashMap order is not stable.
    executeDBInsertVariablesReport(Ordering.from(comparator).sortedCopy(variables.values()));
  }

  /**
   * Builds one info object per variable, in HashMap order and without sorting.
   */
  public List<TreeVariableReportInfo> getVariableInfo() {
    List<TreeVariableReportInfo> infoList = new ArrayList<>();
    for (Variable v : variables.values()) {
      TreeVariableReportInfo info = new TreeVariableReportInfo(v);
      infoList.add(info);
    }
    return infoList;
  }

  private void executeDBInsertVariablesReport(Iterable<Variable> variables) {
    // A failing insert is logged and ends the loop, so the remaining variables are not written.
    try {
      PreparedStatement ps = prepareInsertRequest("Variables", 11);

      for (Variable v : variables) {
        VariablesReportDataManager.TreeVariableReportInfo info = new VariablesReportDataManager.TreeVariableReportInfo(v);

        ps.setString(1, v.getNameID());
        ps.setString(2, v.getLabelTrimmed());
        ps.setString(3, generateCategoriesString(v));
        ps.setString(4, info.unused ? "UNUSED!" : "");
        ps.setString(5, info.definedAt);
        ps.setString(6, info.formula);
        ps.setString(7, String.valueOf(info.value == null ? "" : info.value));
        ps.setString(8, info.definitionInfo);
        ps.setDouble(9, info.low);
        ps.setDouble(10, info.high);
        ps.setString(11, v.getCommentTrimmed());
        ps.execute();
      }
    } catch (SQLException e) {
      LoggingUtil.getLog().error("", e);
    }
  }

  /**
   * Builds each category's path from the outermost ancestor down to the category, stopping at the
   * first container with a null name. Example: category Costs inside Drugs gives "Drugs > Costs".
   * Several categories are joined with ", ".
   */
  private String generateCategoriesString(Variable v) {
    List<String> set = new ArrayList<>();
    for (Category category : v.getCategories()) {
      List<String> names = new ArrayList<>();
      Category parent = category;
      while (parent.getName() != null) {
        names.add(parent.getName());
        parent = (Category) parent.eContainer();
      }
      Collections.reverse(names);
      set.add(String.join(" > ", names));
    }
    return String.join(", ", set);
  }
}
