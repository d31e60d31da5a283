/*
 * Prepares a decision-tree model for export to a spreadsheet. It mirrors the document tree as a
 * model tree with clone subtrees expanded, and sorts variables into constant parameters, stage
 * formulas and other formulas. It also turns probability, reward, discount and stage expressions
 * into spreadsheet formula text through ExcelConverterASTVisitor. The constructor reads
 * preferences and distributions. convert() must run next, since it builds the model tree, fixes
 * the focus node and fills the strategy list and formula lists that most public getters read.
 * Strategies are the Markov nodes at or directly under the focus node and are addressed by 0-based
 * index, while states are the children of a strategy node; products built here reference a parent
 * node as an @id@ marker.
 */
package com.dradalia.treeagepro.util;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.base.Suppliers;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.google.common.collect.Queues;
import com.google.common.collect.Sets;
import com.google.common.collect.Streams;
import com.google.common.graph.Traverser;
import com.dradalia.model.tree.DistSampParameter;
import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.DistributionType;
import com.dradalia.model.tree.MarkovAnalysisData;
import com.dradalia.model.tree.MarkovJumpTransitionData;
import com.dradalia.model.tree.MarkovNonAbsorbingStateData;
import com.dradalia.model.tree.MarkovStateData;
import com.dradalia.model.tree.MarkovTransitionData;
import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.StateReward;
import com.dradalia.model.tree.StateRewards;
import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TerminationCondition;
import com.dradalia.model.tree.TransitionReward;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.ValueRange;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.model.tree.impl.TreeElementImpl;
import com.dradalia.treeagepro.ast.ASTBinaryOperator;
import com.dradalia.treeagepro.ast.ASTFunction;
import com.dradalia.treeagepro.ast.ASTNode;
import com.dradalia.treeagepro.ast.ASTUnaryOperator;
import com.dradalia.treeagepro.ast.ASTVariable;
import com.dradalia.treeagepro.ast.ASTVector;
import com.dradalia.treeagepro.ast.BinaryOperator;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.DradaLiaElementTypes;
import com.dradalia.treeagepro.evaluation.Evaluator;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.parser.Parser;
import com.dradalia.treeagepro.preferences.PayoffsData;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;

import io.atlassian.fugue.Either;
import io.atlassian.fugue.Iterables;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.Assert;

/**
 * Converter helper that prepares model data and formulas for the Excel export.
 */
@SuppressWarnings("deprecation")
public class ExcelHelper {

    /**
     * Message used by getLastStageNum whenever the termination condition lacks an accepted shape:
     * not a binary operator, an unsupported operator, or _stage on the side that operator does not
     * accept.
     */
    private static final String TERMINATION_CONDITION_ERROR = "Cannot convert terminating condition. Only the following forms are supported:\n_STAGE = *\n_STAGE >= *\n_STAGE > *";

    /**
     * Walks the converter's model tree rather than the document tree by following Node children,
     * so subtrees expanded from clones by ModelTree are visited as well.
     */
    public static final Traverser<Node> MODEL_TREE_TRAVERSER = Traverser.forTree(Node::getChildren);

    public static final int TIME_CALCS_START_COLUMN = 2;

    /**
     * Stored and returned as given; nothing in this class reads it during conversion.
     */
    private String pathToTrex = "";
    /**
     * Layout flag read by getSummarySheetStartRow; false until set.
     */
    private boolean singleSheetPerStrategy;

    /**
     * Evaluates expression text in the model's context; evaluate() maps any non-Double result to
     * 0.0.
     */
    private final Function<String, Object> evaluator;
    /**
     * Document distributions sorted by index; verifyDistributions depends on this order when it
     * compares the index list against 1..n.
     */
    private final List<DistributionSampler> distributions;
    /**
     * Parallel to distributions, one entry per sampler in the same order, carrying its arity.
     */
    private final List<DistributionInfo> distributionInfos;
    /**
     * Cache of getLastStageNum results keyed by strategy index; only successful evaluations are
     * stored, so a failing condition is evaluated again on every call.
     */
    private final Map<Integer, Integer> stagesNum = new HashMap<>();

    /**
     * Gives the identifier tables for a tree node; getLastStageNum uses it to evaluate the
     * termination bound in the strategy node's context.
     */
    private final Function<TreeNode, ParserIdentifierTables> idTablesSupplier;
    /**
     * Identifier tables of the active root, read by getKeywords; when null the keyword set is
     * empty.
     */
    private final ParserIdentifierTables rootIdentifierTables;

    private final TreeNode focusTreeNode;  // The tree node in focus.

    /**
     * The path to the focus node. The integer list is a sequence of 0-based child indices,
     * starting at the root node. For example, if the list contains 3,1,7,
     * then the root's child 3's child 1's child 7 is the focus node.
     * This is NOT the same thing as the "nameID path". The path is relative to the
     * excel converter's model tree, in which clones are expanded.
     */
    private final Deque<Integer> treePath;
    /**
     * Model-tree counterpart of the focus node; null until convert() runs.
     */
    private Node focusModelNode;

    /**
     * Built by convert(); the Node and ModelTree inner classes resolve tree nodes through this
     * field.
     */
    private ModelTree modelTree;

    // Model parsing functionality ------------------------------------------------------------------------------------
    //
    private final NumericFormatting numericFormatting;
    /**
     * Constant parameters per tree node, filled by collectParameters during convert().
     */
    private final VariableParameters variableParameters;
    /**
     * Root variables that use _stage, with per-strategy exclusions, filled during convert().
     */
    private final StageFormulas stageFormulas;

    /**
     * Root variables that are neither parameters nor stage formulas, in root definition order.
     */
    private final List<VariableDefinition> otherFormulas = new ArrayList<>();
    /**
     * Model node ids of the strategies in child order, or a single empty string when the focus is
     * itself a Markov node.
     */
    private final List<String> strategies = new ArrayList<>();
    /**
     * Expected values per strategy id and payoff index; getStrategyNodeIdsSorted reads it in
     * cost-effectiveness mode, so it must be set first with an entry for every strategy.
     */
    private Map<String, Map<Integer, Double>> evMap;
    /**
     * Null unless global discounting is switched on; each discounting method checks for null and
     * falls back to a factor of 1, false or an empty list.
     */
    private DiscountingData discounting;
    private Boolean isWcc; // computed only when first needed

    /**
     * Payoff indices to export, read once from preferences in the constructor.
     */
    private final List<Integer> enabledPayoffs;
    /**
     * Memoized: the first get() looks up the preferences of the document, which needs
     * focusTreeNode to be assigned already.
     */
    private final Supplier<TreePreferencesCache> treePreferencesCache = Suppliers.memoize(
            () -> TreePreferencesRegistry.getTreePreferences(getTreeDocument()).getPrefsCache());
    /**
     * Both descriptions stay empty unless a non-empty value is set.
     */
    private Optional<List<String>> strategiesDescription = Optional.empty();
    private Optional<String> modelDescription = Optional.empty();

    /**
     * Constructor.
     *
     * @param focusTreeNode  The tree node in focus.
     * @param treePath       The path to the focus node. The integer list is a sequence of 0-based child indices,
     *                       starting at the root node. For example, if the list contains 3,1,7,
     *                       then the root's child 3's child 1's child 7 is the focus node.
     *                       This is NOT the same thing as the "nameID path".
     *                       The path is relative to the excel converter's model tree, in which clones are expanded.
     * @param evaluator      Function that evaluates a string expression and returns the result.
     */
    public ExcelHelper(TreeNode focusTreeNode,
                       Deque<Integer> treePath,
                       Function<String, Object> evaluator,
                       Function<TreeNode, ParserIdentifierTables> idTablesSupplier) {

        // Assigned first because getTreeDocument(), used by the following steps and by the
        // memoized preferences lookup, reads this field.
        this.focusTreeNode = focusTreeNode;
        this.idTablesSupplier = idTablesSupplier;
        this.rootIdentifierTables = idTablesSupplier.apply(focusTreeNode.getDocument().getActiveRootNode());
        this.evaluator = evaluator;
        // Sorted before the info list is built so that distributionInfos lines up with
        // distributions index by index.
        this.distributions = sortDistributions();
        this.distributionInfos = IterableUtil.mapList(distributions, this::getDistributionInfo);

        // First get() of the memoized supplier; later calls reuse the same cache.
        TreePreferencesCache cache = treePreferencesCache.get();

        numericFormatting = cache.getNumericFormattingHelper();
        // Keyed by the active root's nameID so that getVariableLabel and getVariableRefName leave
        // root variables unqualified.
        variableParameters = new VariableParameters(getTreeDocument().getActiveRootNode().getNameID());
        stageFormulas = new StageFormulas();

        // Without global discounting the field stays null and the discount formulas come out as 1.
        boolean useGlobalDiscounting = cache.getBoolean("useGlobalDiscounting");
        if (useGlobalDiscounting) {
            this.discounting = new DiscountingData(cache);
        }

        this.enabledPayoffs = TreePreferencesUtils.getM2EEnabledPayoffs(cache);
        // Only stored here; convert() resolves it against the model tree once that tree exists.
        this.treePath = treePath;
    }

    private List<DistributionSampler> sortDistributions() {
        // Copy sorted ascending by getIndex; indices 3, 1, 2 come out as 1, 2, 3.
        return ImmutableList.sortedCopyOf(
                Comparator.comparing(DistributionSampler::getIndex),
                getTreeDocument().getDistributions());
    }

    private TreeDocument getTreeDocument() {
        return getFocusTreeNode().getDocument();
    }

    private NumericFormatting getNumericFormatting() {
        return numericFormatting;
    }

    public ModelTree getModelTree() {
        return modelTree;
    }
    
    /**
     * @return trex path
     */
    public String getPathToTrex() {
		return pathToTrex;
	}
    
    public void setPathToTrex(String tp) {
    	pathToTrex = tp;
    }

    public void setEvMap(Map<String, Map<Integer, Double>> m) {
        evMap = m;
    }

    public void setStrategiesDescriptions(List<String> descriptionList) {
        // An empty list is ignored and any earlier value is kept.
        if (descriptionList.isEmpty())
            return;
        strategiesDescription = Optional.ofNullable(descriptionList);
    }

    public void setModelDescription(String description) {
        // An empty description is ignored and any earlier value is kept.
        if (description.isEmpty()) {
            return;
        }
        modelDescription = Optional.ofNullable(description);
    }

    public Optional<List<String>> getStrategiesDescriptions() {
        return strategiesDescription;
    }

    public Optional<String> getModelDescriptions() {
        return modelDescription;
    }

    public Map<String, Map<Integer, Double>> getEvMap() {
    	return this.evMap;
    }
    
    private TreeNode getFocusTreeNode() {
        return focusTreeNode;
    }

    private Node getFocusModelNode() {
        return focusModelNode;
    }
    
    /**
     * Support for analyzing a postfix of the model, on the converter tree with ModelTree objects.
     * @param modelTree The converter model tree.
     * @param treePath  The path to the model node as a sequence of child indices from the root.
     * @return The model node, or empty if not found.
     */
    private static Optional<Node> getAnalysisNodeByTreePath(ModelTree modelTree, Iterable<Integer> treePath) {
        // Starts at the root, so an empty path returns the root node.
        Node modelNode = null;
        try {
            modelNode = modelTree.getRoot();
            Iterator<Integer> pathIt = treePath.iterator();
            while (pathIt.hasNext()) {
                int childIndex = pathIt.next();
                // Stops at the first Markov node reached and ignores the rest of the path; for a
                // path 2,0,4 where child 2 is Markov, that Markov node is returned.
                if (modelNode.getTreeNode().getNodeType() == NodeType.MARKOV_NODE) {
                    // Models containing Markov don't need to be traversed in the branches below it.
                    break;
                }
                // An index out of range throws, and the catch below then returns the node reached
                // so far.
                modelNode = modelNode.getChildren().get(childIndex);
            }
        }
        catch (Exception ex) {
            // Ignored: the node reached so far is returned.
        }
        return Optional.ofNullable(modelNode);
    }

    /**
     * Must be called before most getters. It checks the model, builds the model tree and fixes the
     * focus node, then collects parameters and strategies. After that it sorts the root's
     * variables into stage formulas and other formulas, and it finally rejects distribution
     * parameters that use _stage.
     */
    public void convert() {
        TreeNode rootTreeNode = getTreeDocument().getActiveRootNode();

        // Any tracker aborts the export before any state is built.
        if (!getTreeDocument().getTrackers().isEmpty()) {
            throw new RuntimeException("The model contains trackers. Conversion of trackers is not supported. "
                    + "Remove all trackers prior to exporting the model.");
        }

        // Runs before the model tree is built, so a bad index list fails before other work.
        verifyDistributions();

        modelTree = new ModelTree(rootTreeNode);
        // The nameID lookup is only a fallback for when the path walk yields no node.
        focusModelNode = getAnalysisNodeByTreePath(modelTree, treePath)
                .orElse(modelTree.getNodeById(getFocusTreeNode().getNameID()));

        // Collect all parameters.
        collectParameters();

        // Focus above Markov level: getMarkovNodes accepts only a Markov or Decision focus and
        // throws otherwise, and each Markov child becomes one strategy.
        if (getFocusModelNode().getTreeNode().getNodeType() != NodeType.MARKOV_NODE) {
            // Each Markov node is a strategy
            for (Node grandchild : getMarkovNodes(getFocusModelNode()))
                strategies.add(grandchild.modelNodeId);
        } else {
            // A Markov focus is the only strategy; getStrategy maps any index back to the focus
            // node, so this empty id is never looked up.
            strategies.add("");
        }

        // Process root variables: those that reference _stage (and not _tunnel) are stage formulas.
        // Variables already collected as root parameters are skipped.

        List<VariableDefinition> nodeVars = variableParameters.getNodeVariables(getModelTree().getRoot().getTreeNodeId());

        // Root definitions in document order; null when the root defines none.
        List<VariableDefinition> latticeVars = getModelTree().getRoot().getTreeNode().getVariableDefinitionsOrNull();
        if (latticeVars != null) {
            for (VariableDefinition var : latticeVars) {
                // Parameters were collected from getDefinitions() in collectParameters earlier in
                // convert(); a match means the definition is a constant and is already exported as
                // a parameter.
                if (nodeVars.contains(var)) {
                    // Already collected as a parameter.
                    continue;
                }
                ASTNode definitionAST = Parser.parse(var.getValue(), getNumericFormatting());
                // Usage is searched through root definitions transitively, so x = y*2 with y =
                // _stage counts as a stage formula; anything that reaches _tunnel is left to
                // otherFormulas instead.
                boolean isStageFormula = findStageUsage(definitionAST) && !findTunnelUsage(definitionAST);
                if (isStageFormula) {
                    stageFormulas.addStageFormula(var.getVariable(), var);
                    // A stage formula is excluded for a strategy when any variable it reaches has
                    // a definition at that strategy node or anywhere below it.
                    for (int i = 0; i < strategies.size(); i++) {
                        if (findDownstreamVariableDefinitionDependency(definitionAST, getStrategy(i))) {
                            stageFormulas.excludeStageFormula(var.getVariable(), i);
                        }
                    }
                    continue;
                }
                otherFormulas.add(var);
            }
        }

        // Distribution parameters must not use _stage, directly or through root definitions; the
        // first such parameter aborts, after the state above has already been filled.
        for (DistributionSampler distribution : getDistributions()) {

            for (DistSampParameter param : distribution.getParams()) {
                ASTNode definitionAST = Parser.parse(param.getValue(), getNumericFormatting());
                if (findStageUsage(definitionAST)) {
                    throw new RuntimeException(
                            "The parameter " + param.getName() + " of the distribution " + distribution.getNameID()
                                    + " references the _stage keyword. Conversion of distributions that depend on keywords is not supported.");
                }
            }
        }
    }

    private void verifyDistributions() {
        // With no distributions there is nothing to check.
        if (distributions.isEmpty()) {
            return;
        }
        List<Integer> indices = Lists.transform(distributions, DistributionSampler::getIndex);
        // Expected list 1..n inclusive; three distributions indexed 1, 2, 4 differ from 1, 2, 3,
        // and the export stops with a message proposing 1, 2, 3.
        ImmutableList<Integer> consecutive = ImmutableList.copyOf(Iterables.rangeTo(1, distributions.size()));
        if (!indices.equals(consecutive)) {
            // Check indices are consecutive: Excel conversion assumes that
            throw new RuntimeException("The model cannot be converted to Excel because some "
                    + "distribution indices are not consecutive: " + indices + ". "
                    + "Change the indices to " + consecutive + " and try exporting again.");
        }
    }

    private void collectParameters() {
        TreeNode rootTreeNode = getTreeDocument().getActiveRootNode();
        Traverser<TreeNode> traverser = SemanticUtil.TREE_NODE_SEMANTIC_TRAVERSER;
        // Pre-order walk of the semantic tree; each node with at least one constant definition
        // gets an entry keyed by its nameID, in walk order.
        for (TreeNode treeNode : traverser.depthFirstPreOrder(rootTreeNode)) {
            variableParameters.addNodeVariables(treeNode.getNameID(), getParameters(treeNode));
        }
    }

    /**
     * Return a list of the redefined variable definitions for all the nodes in the model, excluding the root node.
     * @return List of rows as built by {@link #prepareVariableRow(VariableDefinition, String)}.
     */
    public List<Pair<List<String>, List<Double>>> getRedefinedParameters() {

        // Only nodes that had constant definitions appear here, in the pre-order order of
        // collectParameters.
        Stream<String> allNodes = variableParameters.getNodeIds().stream();
        Predicate<String> redefinitionInNonRootNode = nodeId -> !nodeId.equals(getTreeDocument().getActiveRootNode().getNameID());

        return allNodes
            .filter(redefinitionInNonRootNode)
            .mapMulti((String nodeId, Consumer<Pair<List<String>, List<Double>>> consumer) -> {
                for (VariableDefinition value : variableParameters.getNodeVariables(nodeId)) {
                    consumer.accept(prepareVariableRow(value, nodeId));
                }
            })
            .toList();
    }

    @SuppressWarnings("unused")
    public List<Integer> getDiscountedPayoffs() {
        if (discounting != null)
            return discounting.getDiscountedPayoffs();
        else
            return List.of(); // empty list
    }

    @SuppressWarnings("unused")
    public String getPayoffDiscountFormula(int payoffIndex) {
        if (discounting != null) {
            // Null when the payoff has no configured rate, since DiscountingData skips empty
            // rates.
            String discRateSrc = discounting.getPayoffDiscRate(payoffIndex);
            String cycleLength = discounting.getCycleLength();
            // Rate 0.03 and cycle length 1 give 1/(1+(0.03))^(_stage*(1)), which is then converted
            // in the root's context; an empty cycle length gives the constant formula 1.
            String originalFormula = Strings.isNullOrEmpty(cycleLength) ? "1"
                    : String.format("1/(1+(%s))^(%s*(%s))",
                            discRateSrc,
                            "_stage",
                            cycleLength);
            return transformToFormula(originalFormula);
        } else
            return "1";
    }

    @SuppressWarnings("unused")
    public String getPayoffTransitionDiscountFormula(int payoffIndex) {
        if (discounting != null) {
            String discRateSrc = discounting.getPayoffDiscRate(payoffIndex);
            String cycleLength = discounting.getCycleLength();
            // Same as getPayoffDiscountFormula with the stage shifted by half a cycle. %f under
            // Locale.US always writes the offset as 0.500000, whatever the default locale, giving
            // for example 1/(1+(0.03))^((_stage+0.500000)*(1)).
            String originalFormula = Strings.isNullOrEmpty(cycleLength) ? "1"
                    : String.format(Locale.US, "1/(1+(%s))^((%s+%f)*(%s))",
                            discRateSrc,
                            "_stage",
                            0.5, // half-cycle offset for transitions
                            cycleLength);
            return transformToFormula(originalFormula);
        } else
            return "1";
    }

    @SuppressWarnings("unused")
    public boolean isDiscountingEnabled() {
        if (discounting != null)
            return true;
        else
            return false;
    }

    /**
     * @param vdef Variable
     * @return left: [ "name", "value", "label", "comment" ], right: [ sens_min, sens_max ] if a sensitivity range exists
     */
    @SuppressWarnings("unused")
    public Pair<List<String>, List<Double>> prepareVariableRow(VariableDefinition vdef) {
        // Same row without node qualification and without the reference-name column.
        return prepareVariableRow(vdef, null);
    }

    /**
     * @param vdef Variable
     * @param nodeId For redefined variables, the node in which the variable is redefined. Null otherwise.
     * @return left: [ "name", "value", "label", "comment", "reference name" (only with nodeId) ],
     *         right: [ sens_min, sens_max ] if a sensitivity range exists
     */
    public Pair<List<String>, List<Double>> prepareVariableRow(VariableDefinition vdef, String nodeId) {
        // Left holds the text cells, right the sensitivity bounds.
        Pair<List<String>,List<Double>> data = new Pair<>(new ArrayList<>(), new ArrayList<>());
        // Looked up on the document by name; the label and comment cells below read from it.
        Variable varDef = getVariable(vdef.getVariable());
        // A redefined variable gets a label such as x (Defined in node Label) unless the node is
        // the root.
        data.left().add(nodeId==null || nodeId.isEmpty() ? vdef.getVariable() : variableParameters.getVariableLabel(vdef.getVariable(),nodeId));
        data.left().add(vdef.getValue());
        data.left().add(varDef.getLabelTrimmed());
        data.left().add(varDef.getComment());
        if (nodeId!=null && !nodeId.isEmpty())
            data.left().add(variableParameters.getVariableRefName(vdef.getVariable(),nodeId));
        List<ValueRange> sensitivityRanges = varDef.getSensitivityRanges();
        // Only the first range is exported; right stays empty when there is none, so callers must
        // check its size before reading it.
        if (sensitivityRanges != null && !sensitivityRanges.isEmpty()) {
            // sens_min, sens_max
            data.right().add(sensitivityRanges.get(0).getLowValue());
            data.right().add(sensitivityRanges.get(0).getHighValue());
        }
        return data;
    }

    private List<VariableDefinition> getParameters(TreeNode treeNode) {
        // Keeps definitions that do not parse to a vector and that ExcelConverterASTVisitor
        // classifies as a constants expression; root definitions left out here are sorted by
        // convert().
        return ImmutableList.copyOf(Collections2.filter(treeNode.getDefinitions(), vd -> {
            ASTNode definitionAST = Parser.parse(vd.getValue(), getNumericFormatting());
            boolean isVector = definitionAST instanceof ASTVector;
            if (!isVector && ExcelConverterASTVisitor.isConstantsExpression(definitionAST))
                return true;
            return false;            
        }));
    }

    /**
     * Get the tree nodes that correspond to the strategies (Markov nodes) below the given tree node.
     * @param treeNode  Any node in the tree.
     * @return a List of TreeNodes of type Markov.
     */
    public List<TreeNode> getMarkovNodes(TreeNode treeNode) {
        // Uses the tree node's nameID as the model id, which matches nodes outside expanded
        // clones.
        return IterableUtil.mapList(getMarkovNodes(getModelTree().getNodeById(treeNode.getNameID())), n -> n.getTreeNode());
    }

    public List<Node> getMarkovNodes(Node modelNode)
    {
        // A Markov node is its own single strategy.
        if (modelNode.getTreeNode().getNodeType() == NodeType.MARKOV_NODE) {
            return List.of(modelNode);
        }
        else {
            if (modelNode.getTreeNode().getNodeType() == NodeType.DECISION_NODE) {
                Stream.Builder<Node> markovNodes = Stream.builder();
                // Every child of a Decision node must be Markov; the first child of another type
                // aborts with its display name.
                for (Node child : modelNode.getChildren()) {
                    NodeType childType = child.getTreeNode().getNodeType();
                    if (childType != NodeType.MARKOV_NODE)
                    {
                        throw new RuntimeException(
                                "The Decision Node has a child " + DradaLiaElementTypes.getNodeTypeDisplayName(childType)
                                        + ". The converter only supports Decision nodes with Markov children.");
                    }
                    markovNodes.add(child);
                }
                return markovNodes.build().toList();
            }
        }
        // Any other node type is rejected, including when reached from convert().
        throw new RuntimeException("Tree model is not supported");
    }

    /**
     * @param strategyIndex 0-based index of the strategy.
     * @param absorbingStateIndex 0-based index of the state whose subtree is searched.
     * @param nonAbsorbingStateIndex 0-based index of the target state.
     * @return List of Node.modelNodeId arriving to the target state.
     */
    @SuppressWarnings("unused")
    public List<String> getJumpToStateNodes(int strategyIndex, int absorbingStateIndex, int nonAbsorbingStateIndex) {
        // The target label is normalized by removing new lines and trimming; jump targets and
        // terminal labels below are only trimmed before comparison.
        String stateLabel = TreeElementImpl.removeNewLines(getStateNodeLabel(strategyIndex, nonAbsorbingStateIndex)).trim();
        Node markovNode = getStateNode(strategyIndex, absorbingStateIndex);
        // Breadth-first over the subtree of the state at absorbingStateIndex, expanded clones
        // included.
        Iterable<Node> bfIterator = MODEL_TREE_TRAVERSER.breadthFirst(markovNode);
        List<String> ids = new ArrayList<>();
        for (Node node : bfIterator) {
            // Only terminal nodes qualify: a jump whose target equals the label, or a terminal
            // carrying state data whose own label equals it.
            if (node.getTreeNode().getNodeType() == NodeType.TERMINAL_NODE) {
                if (node.getTreeNode().getMarkovData() instanceof MarkovJumpTransitionData data &&
                    Objects.equals(data.getMarkovJumpState().trim(), stateLabel))
                {
                    // node is a "jump" transition that is jumping to our label
                    ids.add(node.modelNodeId);
                    continue;
                }
                if (node.getTreeNode().getMarkovData() instanceof MarkovStateData &&
                    node.getTreeNode().getLabel().trim().equals(stateLabel))
                {
                    // node is part of a markov state, and the node's label is the desired label
                    ids.add(node.modelNodeId);
                    continue;
                }
            }
        }
        return ids;
    }

    /**
     * @return List of enabled payoff indices.
     */
    public List<Integer> getPayoffsInd() {
        return this.enabledPayoffs;
    }
    
    public enum MarkovStateRewardType {
        INITIAL_REWARD,
        INCREMENTAL_REWARD,
        FINAL_REWARD,
        STARTUP_WCC_REWARD,
        CYCLE_WCC_REWARD,
        EVENT_WCC_REWARD,
    }

    /**
     * Get a formula for state rewards.
     * @return String formula for one payoffInd at one state, based on the state reward type.
     */
    public String getRewardFormula(int strategyIndex, String modelNodeId, int payoffInd, MarkovStateRewardType rewardType)
    {
        // Looked up in the model tree, so ids carrying a clone subscript work too.
        Node markovStateNode = getModelTree().getNodeById(modelNodeId);
        Assert.isNotNull(markovStateNode);

        // Branches on the Markov data type SemanticUtil expects for the node, compared by simple
        // class name.
        String nodeTypeName = SemanticUtil.getMarkovDataTypeExpected(markovStateNode.getTreeNode()).getName();
        if (nodeTypeName.equals(MarkovStateData.class.getSimpleName()) || nodeTypeName.equals(MarkovNonAbsorbingStateData.class.getSimpleName())) {
            MarkovStateData mstateData = (MarkovStateData) markovStateNode.getTreeNode().getMarkovData();

            // state node - get rewards
            for (StateRewards rewards : mstateData.getRewards()) {

                // The first reward set whose index matches the payoff decides the result.
                if (rewards.getSet() == payoffInd) {

                    StateReward reward = switch (rewardType) {
                        case INITIAL_REWARD -> rewards.getInit();
                        case INCREMENTAL_REWARD -> rewards.getIncr();
                        case FINAL_REWARD -> rewards.getFinal();
                        case STARTUP_WCC_REWARD -> rewards.getStartup();
                        case CYCLE_WCC_REWARD -> rewards.getRate();
                        case EVENT_WCC_REWARD -> rewards.getFixed();
                    };

                    // A state must define the requested reward type; a missing or empty value
                    // throws rather than yielding an empty formula.
                    if (reward == null || reward.getValue().isEmpty()) {
                        throw new RuntimeException("Reward not defined at node " + modelNodeId);
                    }
                    else {
                        // A literal zero is written as 0 with no node factor; otherwise a reward
                        // at node N3 becomes @N3@*(converted formula).
                        if (isZero(reward.getValue()))
                            return "0";
                        else
                            return multiplyByNodeId(markovStateNode,
                                    transformToFormula(reward.getValue(), modelNodeId, strategyIndex));
                    }
                }
            }
            // No reward for this payoff: empty formula.
            return "";
        } else {
            if (nodeTypeName.equals(MarkovJumpTransitionData.class.getSimpleName()) || nodeTypeName.equals(MarkovTransitionData.class.getSimpleName())) {
                MarkovTransitionData thisTransition = (MarkovTransitionData) markovStateNode.getTreeNode().getMarkovData();

                // transition node - get rewards
                for (TransitionReward reward : thisTransition.getRewards()) {

                    if (reward.getSet() == payoffInd) {

                        // Unlike states, an undefined transition reward gives an empty formula.
                        if( reward.getValue()==null || reward.getValue().isEmpty()) {
                            // Reward not defined at this node: empty formula.
                            return "";
                        }
                        else {
                            if (isZero(reward.getValue()))
                                return "0";
                            else
                                return multiplyByNodeId(markovStateNode,
                                        transformToFormula(reward.getValue(), modelNodeId, strategyIndex));
                        }

                    }
                }
                // No reward for this payoff: empty formula.
                return "";
            }
        }

        // Reached only when the expected data type is neither state nor transition data.
        throw new RuntimeException("Tree model is not supported");
    }

    /**
     * @param payoffIndex Index of payoff.
     * @return Name of payoff by index
     */
    public String getPayoffName(int payoffIndex) {
    	return TreePreferencesUtils.getPayoffName(payoffIndex, treePreferencesCache.get());
    }
    
    /**
     * @return int array: [cost index, effectiveness index] if CE or null if not CE
     */
    public int[] getCostEffPayoffs()
    {
    	TreePreferencesCache cache = treePreferencesCache.get();
    	// Null rather than an empty array marks a model that is not cost-effectiveness;
    	// getStrategyNodeIdsSorted indexes it only after isCE() is true.
    	if (!isCE()) {
    		return null;
    	} 
    	else{
    		return new int[] {cache.costPayoffCE(),
                    cache.effectivenessPayoffCE() };
    	}
    }

    public boolean isCE() {
    	TreePreferencesCache cache = treePreferencesCache.get();
    	PrefConst.CalcType calcMethod = TreePreferencesUtils.getCalculationMethod(cache);
    	
    	if( calcMethod == PrefConst.CalcType.ct_costEff)
    		return true;
    	else
    		return false;
    }
    
    public boolean isWCC()
    {
        // Cached on the first call; preference changes made later are not seen by this instance.
        if ( null == isWcc )
            isWcc = treePreferencesCache.get().isWCCMethod();
        
    	return isWcc;
    }
    
    /**
     * True only for text that parses as a double equal to zero, such as 0, 0.0 or -0; an
     * expression like 1-1 or unparsable text counts as non-zero.
     */
    private static boolean isZero(String op)
    {
        try {
            double val = Double.parseDouble(op);
            if (val == 0.0)
                return true;
            else
                return false;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Generate Markov Cohort formulas for the nodes in the Markov subtree of one state.
     * Caveat: the formulas reference model nodes by their static IDs (Node.modelNodeId).
     *
     * @param strategyIndex 0-based index of the strategy.
     * @param stateIndex 0-based index of child state of Markov node (strategy).
     * @return Map of <String ID, String formula>, starting with the root of this Markov subtree,
     *         in pre-order traversal order.
     */
    @SuppressWarnings("unused")
    public Map<String,String> getCohortFormulas(int strategyIndex, int stateIndex)
    {
        // breadth-first traverse node tree and build formulas cumulatively
        Map<String,String> transitionFormulas = new HashMap<>();
        // The state's own formula is its probability under the strategy node, taken from the
        // strategy's child map.
        Node treeNode = getStateNode(strategyIndex, stateIndex);
        Map<String,String> nodeFormulas = countChildProbs(treeNode.getParent(), strategyIndex);
        transitionFormulas.put(treeNode.modelNodeId, nodeFormulas.get(treeNode.modelNodeId) );
        // Each chance, logic or label node gives its children their conditional probability
        // multiplied by a reference to itself, such as @C1@*(p). Terminals get their formula from
        // their parent, and any other node type stops the export.
        for( Node node : MODEL_TREE_TRAVERSER.breadthFirst(treeNode) )
        {
            NodeType nodeType = node.getTreeNode().getNodeType();
            if( nodeType==NodeType.CHANCE_NODE ||  nodeType==NodeType.LOGIC_NODE || nodeType==NodeType.LABEL_NODE ) {

                nodeFormulas = countChildProbs(node, strategyIndex);
                for( Map.Entry<String,String> entry : nodeFormulas.entrySet() ) {
                    transitionFormulas.put(entry.getKey(), multiplyByNodeId(node,entry.getValue()));
                }
            }
            else
                if( nodeType!=NodeType.TERMINAL_NODE  ) {
                    throw new RuntimeException("The Markov subtree contains a "+
                            DradaLiaElementTypes.getNodeTypeDisplayName(nodeType)+". Conversion of this node type is not supported.");
                }
        }

        // Sort formulas in the order of a pre-order tree traversal.
        Map<String,String> ver = new LinkedHashMap<>();
        // Re-keyed in pre-order; requireNonNull throws when a node has no formula, for example a
        // chance child with no probability.
        Iterable<Node> verIter = MODEL_TREE_TRAVERSER.depthFirstPreOrder(treeNode);
        for (Node n : verIter) {
            ver.put(n.modelNodeId, Objects.requireNonNull(transitionFormulas.get(n.modelNodeId)));
        }
        return ver;
    }

    /**
     * @param node Non-terminal node (not a state)
     * @return probability formula for each of its children
     */
    private Map<String,String> countChildProbs(Node node, int strategyIndex)
    {
        // Set when a child's probability text starts with #; if several do, the last one wins.
        String complementNodeId = null; // child whose probability is the complement (#)
        NodeType nodeType = node.getTreeNode().getNodeType();
        Map<String,String> model = new LinkedHashMap<>();
        for( Node ch : node.getChildren()  )
        {
            // Children of a label node always get probability 1.
            if( nodeType==NodeType.LABEL_NODE ) {
                model.put(ch.modelNodeId, "1");
                continue;
            }

            // Children with no probability are left out of the map.
            if( ch.getTreeNode().getProb()!=null )
            {
                if( ch.getTreeNode().getProb().getValue().trim().charAt(0) == '#') {
                    // child node represents complement
                    complementNodeId = ch.modelNodeId;
                }
                else{
                    model.put( ch.modelNodeId,
                            transformToFormula(ch.getTreeNode().getProb().getValue(), ch.modelNodeId, strategyIndex)) ;
                }
            }
        }
        // Logic node: each child gets an IF(condition,1.000000,0.000000) formula instead of a
        // probability.
        if( nodeType==NodeType.LOGIC_NODE )
        {
            String logicFormat = "IF(%s,%f,%f)";
            int index = 0;
            Map<String,String> logicprobs = new LinkedHashMap<>();
            Iterator<String> it = model.keySet().iterator();
            for(;index<model.size();index++){
                String condition;
                String id = it.next();
                // The first child uses its own condition; each later child ANDs its own condition
                // with the negation of every other child's condition. With conditions a, b, c the
                // second child gets AND(AND(NOT(a), b), NOT(c)).
                if( index==0 )
                    condition = model.get(id);
                else
                    condition = nestedLogicString("AND",
                            Collections2.transform(model.keySet(), s ->
                                        s.equals(id) ? model.get(s) : "NOT(" + model.get(s) + ")"));
                    logicprobs.put(id, String.format(Locale.US, logicFormat, condition, 1.0, 0.0));
            }
            // The # child of a logic node holds only when no other condition does: the AND of all
            // negated conditions, placed last in the map.
            if (complementNodeId != null) {
                String cond = nestedLogicString("AND",
                        Collections2.transform(model.keySet(), s -> "NOT(" + model.get(s) + ")"));
                logicprobs.put(complementNodeId, String.format(Locale.US, logicFormat, cond, 1.0, 0.0));
            }
            return logicprobs;
        }

        // Chance-node complement is 1 minus each sibling, so siblings p and q give 1-(p)-(q),
        // added after them in the map.
        if (complementNodeId != null) {
            String complement = "1";
            for (String val : model.values())
                complement += "-"+parens(val);
            model.put(complementNodeId, complement );
        }

        return model;
    }


    private static String nestedLogicString(String op, Collection<String> conds)
    {
        // Folds from the front: [a, b, c] becomes AND(AND(a, b), c), and a single condition is
        // returned as is. An empty collection throws from pop().
        ArrayDeque<String> stack = Queues.newArrayDeque(conds);
        while( stack.size()>1 )
        {
            String first = stack.pop();
            String second = stack.pop();
            stack.push( String.format("%s(%s, %s)", op, first, second) );
        }
        return stack.pop();
    }


    public Traverser<ASTNode> getResolvingASTraverser() {
        // A variable's children are its root-level definition parsed again, so walks follow
        // definitions transitively; variables without a root definition and other leaves have no
        // children.
        return Traverser.forTree(n -> {
            if (n instanceof ASTFunction) {
                return ((ASTFunction) n).getArguments();
            } else {
                if (n instanceof ASTBinaryOperator) {
                    return List.of(
                            ((ASTBinaryOperator) n).getLeft(),
                            ((ASTBinaryOperator) n).getRight());
                } else {
                    if (n instanceof ASTUnaryOperator) {
                        return List.of(((ASTUnaryOperator) n).getNode());
                    } else {
                        if (n instanceof ASTVector) {
                            return ((ASTVector) n).getNodes();
                        } else {
                            if (n instanceof ASTVariable) {
                                // Resolution uses the model root only; definitions at lower nodes
                                // are not followed.
                                TreeNode root = getModelTree().getRoot().getTreeNode();
                                VariableDefinition definition = SemanticUtil.findVariableDefinition(root, ((ASTVariable) n).getIdentifier());
                                if (definition == null) {
                                    return List.of();
                                } else {
                                    return List.of(Parser.parse(definition.getValue(), getNumericFormatting()));
                                }
                            } else {
                                return List.of();
                            }
                        }
                    }
                }
            }
        });
    }
    
    private boolean findTunnelUsage(ASTNode node) {
        // Case-insensitive search for _tunnel anywhere in the expression or in the root
        // definitions it reaches.
        return Streams.stream(getResolvingASTraverser().depthFirstPreOrder(node))
                .anyMatch(n -> n instanceof ASTVariable && ((ASTVariable) n).getIdentifier().equalsIgnoreCase("_tunnel"));
    }
   
    private boolean findStageUsage(ASTNode node) {
        // _stage_mid counts as stage usage as well.
        return Streams.stream(getResolvingASTraverser().depthFirstPreOrder(node))
                .anyMatch(n -> n instanceof ASTVariable &&
                        (((ASTVariable) n).getIdentifier().equalsIgnoreCase("_stage") ||
                                ((ASTVariable) n).getIdentifier().equalsIgnoreCase("_stage_mid")));
    }

    private boolean findDownstreamVariableDefinitionDependency(ASTNode node, Node strategyNode) {
        // True when any variable reached, including those reached only through root definitions,
        // has a definition at strategyNode or below.
        return Streams.stream(getResolvingASTraverser().depthFirstPreOrder(node))
                .anyMatch(n -> n instanceof ASTVariable &&
                        findChildNodeDefinitions(strategyNode, Sets.newHashSet(((ASTVariable) n).getIdentifier())));
    }

    private boolean findChildNodeDefinitions(Node node, Set<String> identifiers) {
        for (String identifier : identifiers) {
            // Case-insensitive match against the node's own definitions, then depth-first
            // recursion into its children.
            if (findVariableDefinition(node.getTreeNode().getVariableDefinitionsOrNull(), identifier) != null) {
                return true;
            }
        }
        for (Node child : node.getChildren()) {
            if (findChildNodeDefinitions(child, identifiers)) {
                return true;
            }
        }
        return false;
    }

    private static VariableDefinition findVariableDefinition(List<VariableDefinition> definitions, String identifier) {
        // A null list is treated as empty.
        for (VariableDefinition definition : MoreObjects.firstNonNull(definitions, List.<VariableDefinition>of())) {
            if (identifier.equalsIgnoreCase(definition.getVariable())) {
                return definition;
            }
        }
        return null;
    }

    public double getDistMean(DistributionSampler distribution) {
        // Builds expression text from the sampler index, such as Dist(2), and evaluates it; a
        // non-numeric result reads as 0.0.
        return evaluate("Dist(" + distribution.getIndex() + ")");
    }

    public double getDistMean(DistributionSampler distribution, int index) {
        // Two-argument form, such as Dist(2;1), with the second argument passed through as given.
        return evaluate("Dist(" + distribution.getIndex() + ";" + index + ")");
    }

    public Double evaluate(String expr) {
        // Any result that is not a Double, including null, becomes 0.0.
        Object result = evaluator.apply(expr);
        if (result instanceof Double)
            return (Double) result;
        return 0.0;
    }

    @SuppressWarnings("unused")
    public List<VariableDefinition> getParameters() {
        // Root parameters only, keyed by the root's model id, which equals its nameID because the
        // root gets no subscript.
        return List.copyOf(variableParameters.getNodeVariables(getModelTree().getRoot().modelNodeId));
    }

    @SuppressWarnings("unused")
    public List<VariableDefinition> getAllStageFormulas() {
       // All stage formulas ignoring exclusions, in case-insensitive name order.
       return List.copyOf(stageFormulas.getAllStageFormulas().values());
    }

    @SuppressWarnings("unused")
    public List<VariableDefinition> getStageFormulas(int strategyIndex) {
        // Only formulas not excluded for this strategy, in the same order.
        return List.copyOf(stageFormulas.getStageFormulas(strategyIndex).values());
    }
    

    @SuppressWarnings("unused")
    public List<VariableDefinition> getOtherFormulas(){
        return List.copyOf(otherFormulas);
    }

    public Variable getVariable(String varName) {
        return getTreeDocument().findVariable(varName);
    }

    public List<DistributionSampler> getDistributions() {
        return distributions;
    }

    public List<DistributionInfo> getDistributionInfos() {
        return distributionInfos;
    }

    private DistributionInfo getDistributionInfo(DistributionSampler sampler) {
        // Dirichlet samplers take their arity from the alphaslist parameter; every other sampler
        // has arity 1.
        return sampler.getType() == DistributionType.DIRICHLET
                ? getDirichletDistributionInfo(sampler)
                : new DistributionInfo(sampler, 1);
    }

    private DistributionInfo getDirichletDistributionInfo(DistributionSampler sampler) {
        // Case-insensitive search for a parameter named alphaslist.
        var iterator = Iterables.findFirst(sampler.getParams(),
                p -> "alphaslist".equalsIgnoreCase(p.getName())).iterator();
        if (iterator.hasNext()) {
            DistSampParameter parameter = iterator.next();
            ASTNode astNode = Parser.parse(parameter.getValue(), getNumericFormatting());
            // Arguments are counted only when the value parses to a call named list; three
            // arguments give arity 3, and any other shape falls through to the error.
            var arguments = astNode instanceof ASTFunction funcNode && "list".equalsIgnoreCase(funcNode.getIdentifier())
                    ? funcNode.getArguments().size() : null;
            if (arguments != null && arguments >= 1)
                return new DistributionInfo(sampler, arguments);
            throw new RuntimeException(
                    "Parameter alphaslist of distribution " + sampler.getNameID() + " must be a non-empty list");
        }
        throw new RuntimeException("Distribution " + sampler.getNameID() + " does not have parameter alphaslist");
    }

    public List<Table> getTables() {
        return getTreeDocument().getTables();
    }

    public Set<String> getKeywords() {
        // Lower-case keyword names from the root's identifier tables.
        return rootIdentifierTables == null ? ImmutableSet.of() : rootIdentifierTables.getKeywords().getNamesLowerCase();
    }

    public List<String> getStrategyNodeIds() {
            return List.copyOf(strategies);
    }

    public List<String> getStrategyNodeIdsSorted(){
    	// In cost-effectiveness mode, strategies are ordered by ascending expected cost from
    	// evMap, so costs 300, 100, 200 give the second, third, then first id; otherwise child
    	// order is kept.
    	if ( isCE() )
    	{
    		int costIndex = getCostEffPayoffs()[0];
    		return Ordering.natural().onResultOf((String s) -> evMap.get(s).get(costIndex)).immutableSortedCopy(strategies); 
    	}
    	return getStrategyNodeIds();
    }

    public int getMaxTunnels(int strategyIndex, int stateIndex) {
        Node stateNode = getStateNode(strategyIndex, stateIndex);
        Assert.isNotNull(stateNode);
        MarkovAnalysisData data = stateNode.getTreeNode().getMarkovData();
        int maxTunnels = 0;
        // Only non-absorbing states can have tunnels; every other state reports 0.
        if (data instanceof MarkovNonAbsorbingStateData) {
            maxTunnels = ((MarkovNonAbsorbingStateData) data).getTunnelMaxTempStates();
        }
        return maxTunnels;
    }

	/* Full list of child state nodes */
    public List<String> getStateIds(int strategyIndex) {
        List<String> stateIds = new ArrayList<>();
        // States are the strategy node's children in model-tree order.
        for (Node stateNode : getStrategy(strategyIndex).getChildren()) {
            stateIds.add(stateNode.modelNodeId);
        }
        return stateIds;
    }

    /**
     * @param strategyIndex 0-based
     * @return Node for the specified strategy index.
     */
    private Node getStrategy(int strategyIndex) {
        // Read even for a Markov focus, so the index must be valid for the strategies list.
        String nid = strategies.get(strategyIndex);
        Node ret = getFocusModelNode();
        // With a Markov focus every index maps to the focus node.
        if( ret.getTreeNode().getNodeType()==NodeType.MARKOV_NODE)
            return ret;
        else
            return modelTree.getNodeById(nid);
    }

    public String getStateNodeLabel(int strategyIndex, int stateIndex)
    {
        return getStateNode(strategyIndex, stateIndex).getTreeNode().getLabel();
    }

    private Node getStateNode(int strategyIndex, int stateIndex)
    {
        Node strategyNode = getStrategy(strategyIndex);
        // Eclipse Assert throws when the state index is past the last child.
        Assert.isTrue(stateIndex < strategyNode.getChildren().size());
        return strategyNode.getChildren().get(stateIndex);
    }

    /**
     * Get the "relative path" between the focus model node and one of its descendant model nodes.
     * @return A string with a sequence of "."-separated 1-based child indices leading from the focus node to modelNodeId,
     *         or "" if the node is not found.
     */
    @SuppressWarnings("unused")
    public String getNodePath(String modelNodeId)
    {
        Node focus = getFocusModelNode();
        Node child = getModelTree().getNodeById(modelNodeId);
        // Unknown ids give an empty string; the focus node itself also gives an empty string
        // because the loop in writePathToNode does not run.
        if( child==null )
            return "";
        else
            return writePathToNode(child, focus);
    }

    private static String writePathToNode(Node node, Node ancestor)
    {
        Assert.isNotNull(ancestor);
        Assert.isNotNull(node);
        StringBuilder path = new StringBuilder();

        int index;
        int level = 0;
        // Climbs from node to ancestor; requires node to lie in the ancestor's subtree.
        while( node != ancestor )
        {
            Node parent = node.getParent();
            index = parent.getChildren().indexOf(node);
            node = parent;

            // convert to 1-based index:
            index++;

            if( level>0 ) // separate from the indices already written
                path.insert(0, ".");
            // Prepends each 1-based index, so the third child of the ancestor's first child yields
            // 1.3.
            path.insert(0, index);

            level++;
        }
        return path.toString();
    }

    /**
     * @param modelId
     * @return the argument if it is null or empty, otherwise the label of the node, or "" if it has none.
     */
    public String getNodeLabelById(String modelId) {
        // Null or empty ids are returned unchanged.
        if (Strings.isNullOrEmpty(modelId))
            return modelId;
        else {
            TreeNode treeNode = getModelTree().getNodeById(modelId).getTreeNode();
            String label = treeNode.getLabel();
            return label == null ? "" : label;
        }
    }

    @SuppressWarnings("unused")
    public int getLastStageNum(int strategyIndex) throws RuntimeException {
        // Cached per strategy after the first successful call.
        if (stagesNum.get(strategyIndex) != null)
            return stagesNum.get(strategyIndex);
        Node strategyNode = getStrategy(strategyIndex);
        TreePreferences preferences = TreePreferencesRegistry.getTreePreferences(getTreeDocument());

        PrefConst.CalcType calculationMethod = preferences.getCalculationMethod();
        // The termination condition is chosen by the calculation method and the active payoff, not
        // by the enabled export payoffs.
        int payoffInd = preferences.activePayoff();
        int terminationId = SemanticUtil.getTerminationConditionIndex(calculationMethod, payoffInd);

        TerminationCondition modelTerminationCondition =
                SemanticUtil.getTerminationCondition(strategyNode.getTreeNode(), terminationId, false);

        ASTNode tcNode = Parser.parse(modelTerminationCondition.getValue(), getNumericFormatting());

        if (tcNode instanceof ASTBinaryOperator binOp) {

            ASTNode leftNode = binOp.getLeft();
            ASTNode rightNode = binOp.getRight();

            // Variable delimiting last stage is stored here
            ASTNode stageupperbound;

            // Determine which ASTNode is the stage upper bound
            switch (binOp.getOperator())
            {
                // Equality accepts _stage on either side.
                case EQ ->
                {
                    if (leftNode instanceof ASTVariable var
                            && var.getIdentifier().equalsIgnoreCase("_stage"))
                    {
                        stageupperbound = rightNode;
                    }
                    else if (rightNode instanceof ASTVariable var
                            && var.getIdentifier().equalsIgnoreCase("_stage"))
                    {
                        stageupperbound = leftNode;
                    }
                    else
                    {
                        throw new RuntimeException(TERMINATION_CONDITION_ERROR);
                    }

                }
                // For > and >= the _stage variable must be on the left.
                case GEQ, GT ->
                {
                    if (leftNode instanceof ASTVariable var
                            && var.getIdentifier().equalsIgnoreCase("_stage"))
                    {
                        stageupperbound = rightNode;
                    }
                    else
                    {
                        throw new RuntimeException(TERMINATION_CONDITION_ERROR);
                    }
                }
                // For < and <= it must be on the right, as in 20 < _stage.
                case LEQ, LT ->
                {
                    if (rightNode instanceof ASTVariable var
                            && var.getIdentifier().equalsIgnoreCase("_stage"))
                    {
                        stageupperbound = leftNode;
                    }
                    else
                    {
                        throw new RuntimeException(TERMINATION_CONDITION_ERROR);
                    }
                }
                default -> throw new RuntimeException(TERMINATION_CONDITION_ERROR);
            }

            Object stageNumObj;
            try
            {
                // The bound is evaluated in the strategy node's context, so it may be an
                // expression or a variable rather than a literal.
                stageNumObj = Evaluator.create(strategyNode.getTreeNode(), getNumericFormatting())
                        .evaluate(stageupperbound, idTablesSupplier.apply(strategyNode.getTreeNode()), null, null);
            }
            catch (RuntimeException e)
            {
                throw new RuntimeException("Error evaluating termination condition: " + e.getMessage(), e);
            }

            if (stageNumObj instanceof Double stageNumValue)
            {
                double stageNum = stageNumValue;

                int stagesMinusOne;
                // Whole bounds: _stage >= 20 or _stage = 20 give 20, while strict _stage > 20 or
                // 20 < _stage give 21.
                if (stageNum == (int) stageNum)
                {
                    // is an int exactly
                    stagesMinusOne = ((int) stageNum) + (binOp.getOperator() == BinaryOperator.GT
                            || binOp.getOperator() == BinaryOperator.LT ? 1 : 0);
                }
                else
                {
                    // I.e. we have floating-point number here.
                    if (binOp.getOperator() == BinaryOperator.EQ)
                    {
                        // A non-integer bound can never match with =, so it throws; with the other
                        // operators it becomes floor plus 1, so 19.5 gives 20.
                        throw new RuntimeException(
                                "Terminating condition '" + modelTerminationCondition.getValue() + "' is always false");
                    }
                    else
                    {
                        // Non-integer bound: round up to the next whole stage.
                        stagesMinusOne = (int) (Math.floor(stageNum) + 1);
                    }
                }
                // A result of 0, as from _stage >= 0, is rejected because at least one stage is
                // required.
                if (stagesMinusOne == 0)
                {
                    throw new RuntimeException("Terminating condition '" + modelTerminationCondition.getValue()
                            + "' is immediately true. There should be at least one stage.");
                }
                stagesNum.put(strategyIndex, stagesMinusOne);
                return stagesMinusOne;
            }
            else
            {
                throw new RuntimeException("Error evaluating termination condition: value is not a number");
            }

        }
        else
        {
            throw new RuntimeException(TERMINATION_CONDITION_ERROR);
        }

    }
    
    public Either<Double, String> getWTP() {
    	TreePreferencesCache cache = treePreferencesCache.get();
    	
    	// A missing preference gives right of an empty string. Text that does not parse as a
    	// number is returned as right with the raw text, and a number is returned as left.
    	String wtp = TreePreferencesUtils.getPref(cache, "willingnessToPay");
    	if (wtp == null)
    		return Either.right("");

    	Double wtpNum = cache.parseDouble(wtp);
    	if (wtpNum == null)
    		return Either.right(wtp);
    	return Either.left(wtpNum);
    }

    /**
     * @param strategyIndex   0-based
     * @return Map of formula for each stage formula variable
     */
    @SuppressWarnings("unused")
    public Map<String, String> getTimeCalcs(int strategyIndex) {
    	
    	LinkedHashMap<String, String> calculations = new LinkedHashMap<>();
    	Node stratNode = getStrategy(strategyIndex);
    	String strategyNodeId = stratNode.modelNodeId;
    	
        // Converted in the strategy node's context and keyed by variable name, in case-insensitive
        // name order.
        List<VariableDefinition> stageFormulas = getStageFormulas(strategyIndex);
        for (VariableDefinition stageFormula : stageFormulas) {
            String formula = transformToFormula(stageFormula.getValue(), strategyNodeId, strategyIndex);
            calculations.put(stageFormula.getVariable(), formula);
        }
        return calculations;    	
    }

    /**
     * @param modelNodeId
     * @return Strategy 0-based index given the node id; or 0 if modelNodeId is null/empty or not found.
     */
    private int getStrategyByNodeId(String modelNodeId) {
        // Yields the position of modelNodeId in the strategy list, or 0 when it is not there or
        // the id is unknown.
        Node modelNode = getModelTree().getNodeById(modelNodeId);
        while (modelNode != null) {
            int strategyIndex = getStrategyNodeIds().indexOf(modelNodeId);
            if (strategyIndex != -1) {
                return strategyIndex;
            }
            modelNode = modelNode.getParent();
        }
        return 0;
    }

    private String transformToFormula(String formula) {
        String rootModelNodeId = getModelTree().getRoot().modelNodeId;
        // Formulas with no node context, such as discount factors, are converted at the model
        // root.
        return transformToFormula(formula, rootModelNodeId, getStrategyByNodeId(rootModelNodeId));
    }

    private String transformToFormula(String formula, String modelNodeId, int strategyIndex) {
        ASTNode definitionAST = Parser.parse(formula, getNumericFormatting());
        // A new visitor per call, given the model node, the strategy index, both variable tables
        // and this helper.
        ExcelConverterASTVisitor formulaVisitor = new ExcelConverterASTVisitor(getModelTree().getNodeById(modelNodeId),
                strategyIndex,
                variableParameters, stageFormulas, getNumericFormatting(), this);
        formulaVisitor.setCurrentExpression(formula);
        return formulaVisitor.visitNode(definitionAST);
    }

    private static String parens(String op)
    {
        String ret = op;
        // Empty text stays empty, so the complement and product builders never produce ().
        if( !ret.isEmpty() )
        {
            ret = String.format("(%s)", op);
        }
        return ret;
    }

    private static String multiplyByNodeId(Node node, String op) {
        String prefix = "";
        if( node != null )
            prefix = String.format( "@%s@*%s", node.modelNodeId, parens(op));
        else
            return op;
        return prefix;
    }

    @SuppressWarnings("unused")
    public String getResultsSheetTitle(int strategyIndex) {
        // With one strategy the title is Calcs; with several it gets a 1-based prefix, so index 1
        // gives 2. Strategy Calcs.
        return
                (getStrategyNodeIds().size() > 1 ?  (strategyIndex + 1) + ". Strategy " : "" )
                        + "Calcs";
    }

    @SuppressWarnings("unused")
    public int getSingleSheetStartRow(int strategyIndex) {
        // Returns 9 when any state of the strategy allows tunnels and 7 otherwise.
        boolean hasTunnels = false;
        for (int i = 0; i < getStateIds(strategyIndex).size(); i++) {
            if (getMaxTunnels(strategyIndex, i) > 0) {
                hasTunnels = true;
                break;
            }
        }
        return hasTunnels ? 9 : 7;
    }

    @SuppressWarnings("unused")
    public int getSummarySheetStartRow(int strategyIndex) {
        // The separate-sheet layout always starts at 6.
        return isSingleSheetPerStrategy() ? getSingleSheetStartRow(strategyIndex) : 6;
    }

    public boolean isSingleSheetPerStrategy() {
        return singleSheetPerStrategy;
    }

    public void setSingleSheetPerStrategy(boolean singleSheetPerStrategy) {
        this.singleSheetPerStrategy = singleSheetPerStrategy;
    }

    /**
     * Holds the constant parameter variables defined at each tree node.
     */
    public class VariableParameters {

        /**
         * Variables at this node are root variables and keep unqualified names.
         */
        private final String rootNodeId;

        /**
         * Insertion order is preserved, so getNodeIds follows the order in which nodes were added.
         */
        private final Map<String, List<VariableDefinition>> parameterVars = new LinkedHashMap<>();

        public VariableParameters(String rootNodeId) {
            this.rootNodeId = rootNodeId;
        }

        /**
         * @param treeNodeId The tree node that defines the variables.
         * @param vars       The variables.
         */
        public void addNodeVariables(String treeNodeId, List<VariableDefinition> vars) {
            // Nodes without parameters get no entry and stay out of getNodeIds.
            if (vars == null || vars.isEmpty()) {
                return;
            }
            // A second call for the same node replaces the earlier list.
            parameterVars.put(treeNodeId, vars);
        }

        /**
         * @param treeNodeId Id of the node for which to get variables
         * @return All variables defined at the node.
         */
        public List<VariableDefinition> getNodeVariables(String treeNodeId) {
            List<VariableDefinition> vdefs = parameterVars.get(treeNodeId);
            // Never null: an unknown node gives an empty list.
            return vdefs == null ? Collections.emptyList() : vdefs;
        }

        /**
         * 
         * @param treeNodeId, the treenodeId
         * @param varName, the varName
         * @return the variable whose name matches varName ignoring case at the stated treenode, or null if the treeNode does not have that variable.
         */
        public VariableDefinition getNodeVariable(String treeNodeId, String varName) {
        	List<VariableDefinition> nodeVariables = getNodeVariables(treeNodeId);
        	
        	if (nodeVariables == null || nodeVariables.isEmpty())
        		return null;
        	
    		// The first case-insensitive name match wins.
    		Collection<VariableDefinition> filter = Collections2.filter(nodeVariables, vd -> {
    			return vd.getVariable().equalsIgnoreCase(varName);
    		});
    		
    		if (!filter.isEmpty()) 
    			return filter.iterator().next();
    		return null;
        }

        public String getVariableLabel(String varName, String treeNodeId){
            String ret = varName;
            if( !treeNodeId.equals(this.rootNodeId) ){
             // x at a non-root node labelled Treatment gives x (Defined in node Treatment); the
             // label is looked up with the id as a model id.
             ret = String.format("%s (%s)", varName,
                     "Defined in node "+getNodeLabelById(treeNodeId) );
            }
            return ret;
        }
        
        public String getVariableRefName(String varName, String treeNodeId){
            String ret = varName;
            if( !treeNodeId.equals(this.rootNodeId) ){
                // Non-root variables get an underscore and the node id appended, so redefinitions
                // at different nodes get distinct names.
                ret = String.format("%s_%s", varName, treeNodeId );
            }
            return ret;
        }

        public Set<String> getNodeIds() {
            return parameterVars.keySet();
        }
    }

    /**
     * Holds all stage formulas and, per formula, the strategies for which it is excluded.
     */
    public static class StageFormulas {

        /**
         * Case-insensitive keys, so X and x name the same formula, and iteration follows
         * case-insensitive order.
         */
        private final Map<String, VariableDefinition> stageFormulas = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        /**
         * Keyed by lower-cased name because the multimap compares keys exactly; each excluded
         * strategy index is listed per formula, and duplicates are allowed.
         */
        private final ListMultimap<String, Integer> excludedFormulas = ArrayListMultimap.create();

        public VariableDefinition getStageFormula(String varName, int strategyIndex) {
            var stageDef = stageFormulas.get(varName);
            // Null when the name is unknown or excluded for this strategy.
            if (stageDef == null || excludedFormulas.get(varName.toLowerCase()).contains(strategyIndex))
                return null;
            return stageDef;
        }

        public void addStageFormula(String varName, VariableDefinition vDef) {
            stageFormulas.put(varName, vDef);
        }

        public void excludeStageFormula(String varName, int strategyIndex) {
            excludedFormulas.put(varName.toLowerCase(), strategyIndex);
        }

        public Map<String, VariableDefinition> getStageFormulas(int strategyIndex) {
            // Live filtered view, so later additions or exclusions show in it; callers in this
            // class copy it with List.copyOf.
            return Maps.filterKeys(stageFormulas,
                    n -> !excludedFormulas.get(n.toLowerCase()).contains(strategyIndex));
        }

        public Map<String, VariableDefinition> getAllStageFormulas() {
            return stageFormulas;
        }
    }

    /**
     * A node in the model tree.
     */
    public class Node {

        /**
         * Tree nameID plus the clone subscript, unique within one ModelTree.
         */
        public final String modelNodeId;

        private List<Node> children;
        private final Node parent;

        /**
         * Registers itself with the parent on creation, so child order is creation order.
         */
        protected Node(String id, Node parent) {
            this.modelNodeId = id;
            this.parent = parent;
            if (parent != null) {
                parent.addChild(this);
            }
        }

        public List<Node> getChildren() {
            if (children == null) {
                children = new ArrayList<>();
            }
            return children;
        }

        public Node getParent() {
            return parent;
        }

        public TreeNode getTreeNode() {
            // Resolved through the helper's current modelTree field, so it works only after
            // convert() has assigned that field.
            return getModelTree().getTreeNodeById(modelNodeId);
        }
        
        public String getTreeNodeId() {
            return getModelTree().getTreeNodeById(modelNodeId).getNameID();
        }

        public void addChild(Node node) {
            if (children == null) {
                children = new ArrayList<>();
            }
            children.add(node);
        }

        @Override
        public String toString() {
            return String.format("%s [%s]", modelNodeId, //
                    getChildren().stream().map(c -> c.modelNodeId).map(Objects::toString) //
                            .collect(Collectors.joining("; ")));
        }
    }

    /**
     * The model tree used for converting.
     */
    public class ModelTree {

        public final Node root;

        /**
         * Both maps are keyed by model id and are filled only by createNode.
         */
        public Map<String,TreeNode> idToTreeNode = new HashMap<>();
        public Map<String,Node> idToModelNode = new HashMap<>();

        public ModelTree(TreeNode treeNode) {
            // The root gets an empty subscript, so its model id equals its nameID.
            root = createNode(treeNode, "", null);
            buildModelTree(treeNode, root, "");
        }

        public Node getRoot() {
            return root;
        }

        public Node createNode(TreeNode nodeToClone, String subscript, Node parent) {
            // Nodes of the Entry subtype abort conversion.
            if (nodeToClone.getNodeSubtype() == NodeSubtype.ENTRY_NODE)
                throw new RuntimeException("Conversion of models with Entry nodes is not supported.");

            // A node N5 inside a clone expansion with subscript _ plus a UUID gets id N5 plus that
            // subscript, which keeps it apart from the master's own N5.
            String comboKey = nodeToClone.getNameID() + subscript;

            idToTreeNode.put(comboKey, nodeToClone);
            Node node = new Node(comboKey, parent);
            idToModelNode.put(comboKey,node);
            return node;
        }

        public TreeNode getTreeNodeById(String id) {
            return idToTreeNode.get(id);
        }

        public Node getNodeById(String id) {
            return idToModelNode.get(id);
        }

        /**
         * Builds an identical parallel tree adding clone implicit subtrees.
         *
         * @param rootNodeToClone Tree node to be cloned.
         * @param parent          Parent node to add the cloned node to
         * @param subscript       Subscript for the new node ID (empty for the root node).
         */
        private void buildModelTree(TreeNode rootNodeToClone, Node parent, String subscript) {

            // Parallel stacks: each popped tree node is paired with the model node that will
            // receive its children, giving a depth-first build.
            Deque<TreeNode> orig = Queues.newArrayDeque();
            Deque<Node> nodes = Queues.newArrayDeque();

            orig.push(rootNodeToClone);
            nodes.push(parent);

            while (!orig.isEmpty()) {
                TreeNode origTreeNode = orig.pop();
                Node modelNode = nodes.pop();

                // Leaves have a null child list.
                if (origTreeNode.getChildren() == null) {
                    continue;
                }
                for (TreeNode ch : origTreeNode.getChildren()) {
                    orig.push(ch);

                    // A child attached to a clone master gets its own model node, and the master's
                    // descendants are copied under it with a fresh random subscript. The ids in
                    // each copy therefore differ from the master's, from other copies and from run
                    // to run.
                    if (orig.peek().getAttachToCloneMaster() > 0) {
                        TreeNode clone = orig.peek().getCloneMaster();
                        Node modelCloneNode = createNode(ch, subscript, modelNode);
                        String id = "_" + UUID.randomUUID().toString();
                        buildModelTree(clone, modelCloneNode, id);
                        // The child itself is still pushed, so any children of its own are added
                        // after the cloned ones.
                        nodes.push(modelCloneNode);
                    }
                    else {
                        // Children keep the subscript of the copy they belong to.
                        Node modelChildNode = createNode(ch, subscript, modelNode);
                        nodes.push(modelChildNode);
                    }
                }
            }
        }

    }

    public static final class DistributionInfo {
        public final DistributionSampler distribution;
        public final int arity; // 1, or the size of the alphas list for Dirichlet distributions

        DistributionInfo(DistributionSampler distribution, int arity) {
            this.distribution = distribution;
            this.arity = arity;
        }
    }

    /**
     * Holds global discounting data: discount rates per payoff, and cycle length.
     */
    static final class DiscountingData {

        /**
         * Only payoffs with a non-empty rate are stored, in load order; getDiscountedPayoffs lists
         * exactly these.
         */
        private final Map<Integer, String> payoffDiscountRate  = new LinkedHashMap<>();
        private String cycleLength;

        DiscountingData(TreePreferencesCache cache) {

            // Reads per-payoff rates from the globalDiscountingDiscountRate preference, narrowing
            // each index to int.
            for (PayoffsData pd : TreePreferencesUtils.loadPayoffs(cache, "globalDiscountingDiscountRate"))
                setPayoffDiscRate((int) pd.getIndex(), pd.getValue());

            // Kept as text and may be null or empty, in which case the discount formulas reduce to
            // 1.
            setCycleLength(cache.get("globalDiscountingMarkovCycleLength"));
        }

        private void setPayoffDiscRate(int payoffIndex, String discRateSrc) {
            if (!Strings.isNullOrEmpty(discRateSrc))
                payoffDiscountRate.put(payoffIndex, discRateSrc);
        }

        String getPayoffDiscRate(int payoffIndex) {
            return payoffDiscountRate.get(payoffIndex);
        }

        List<Integer> getDiscountedPayoffs() {
            return List.copyOf(payoffDiscountRate.keySet());
        }

        String getCycleLength() {
            return cycleLength;
        }

        private void setCycleLength(String cycleLength) {
            this.cycleLength = cycleLength;
        }
    }

}
