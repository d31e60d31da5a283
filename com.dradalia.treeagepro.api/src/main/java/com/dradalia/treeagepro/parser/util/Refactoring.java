/*
 * Rewrites every expression string in a tree document by parsing it, passing its syntax tree to a
 * caller-supplied transformation, and writing back formatted text. refactor visits the active tree
 * first, then the document's functions, then its distributions. Each expression goes through
 * refactorElement, which reads it with a getter, rewrites it in refactorExpression, and calls the
 * setter only when the text changed. refactorAST asks the transformation about each node top-down;
 * a non-null answer replaces that subtree and is not descended into. The first failing expression
 * stops the walk with a RefactoringException, leaving earlier changes in place.
 */
package com.dradalia.treeagepro.parser.util;

import com.dradalia.model.tree.ArrayRow;
import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.MarkovAnalysisData;
import com.dradalia.model.tree.MarkovStateData;
import com.dradalia.model.tree.MarkovTransitionData;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.Parseable;
import com.dradalia.model.tree.Probability;
import com.dradalia.model.tree.StateRewards;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.treeagepro.ast.ASTBinaryOperator;
import com.dradalia.treeagepro.ast.ASTFunction;
import com.dradalia.treeagepro.ast.ASTNode;
import com.dradalia.treeagepro.ast.ASTUnaryOperator;
import com.dradalia.treeagepro.ast.ASTVector;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.parser.Parser;
import com.dradalia.treeagepro.util.IterableUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Transforms a TreeDocument, including all user tree nodes, functions, and distributions,
 * according to an arbitrary transformation function applied to its ASTs.
 */
public final class Refactoring {
    private final TreeDocument doc;
    private final NumericFormatting format;
    private final Function<ASTNode, ASTNode> transformation;

    private Refactoring(TreeDocument doc, NumericFormatting format, Function<ASTNode, ASTNode> transformation) {
        this.doc = Objects.requireNonNull(doc);
        this.format = Objects.requireNonNull(format);
        this.transformation = Objects.requireNonNull(transformation);
    }

    /**
     * Transforms a TreeDocument in place, including all user tree nodes, functions, and distributions,
     * according to an arbitrary transformation function applied to their expressions' ASTs.
     * <p>
     * If the transformation function returns a non-null result, then that result replaces the input expression's AST
     * and the transformation function will not be subsequently applied to any of its descendant ASTs.
     *
     * @param doc the TreeDocument to transform in place
     */
    public static void refactorTreeDocument(
            TreeDocument doc,
            NumericFormatting format,
            Function<ASTNode, ASTNode> transformation) throws RefactoringException {
        new Refactoring(doc, format, transformation).refactor();
    }

    private void refactor() throws RefactoringException {
        // The walk starts outside any Markov subtree, so the root's own Markov data is never
        // treated as state or transition data.
        refactorTreeNode(doc.getActiveRootNode(), false);
        refactorFunctions();
        refactorDistributions();
    }

    /**
     * insideMarkov is true for every descendant of a Markov or partitioned-survival node. Variable
     * definitions, tracker modifications and probabilities are handled on every node. Inside such
     * a subtree, the Markov rewards are handled and terminal payoffs are skipped. Outside,
     * terminal payoffs are handled, as are the terminations of Markov and partitioned-survival
     * nodes.
     */
    private void refactorTreeNode(TreeNode treeNode, boolean insideMarkov) throws RefactoringException {
        refactorParseables(treeNode.getVariableDefinitionsOrNull(), treeNode);
        refactorParseables(treeNode.getTrackerModificationsOrNull(), treeNode);

        final Probability probability = treeNode.getProb();
        refactorProb(probability, treeNode);

        final boolean childrenInsideMarkov;
        if (insideMarkov) {
            final MarkovAnalysisData markovAnalysisData = treeNode.getMarkovData();
            if (markovAnalysisData instanceof MarkovTransitionData) {
                refactorParseables(((MarkovTransitionData) markovAnalysisData).getRewardsOrNull(),
                        treeNode);
            } else if (markovAnalysisData instanceof MarkovStateData) {
                refactorRewards((MarkovStateData) markovAnalysisData, treeNode);
            }
            // Once set, the flag is passed to the whole subtree, so it is never cleared deeper
            // down.
            childrenInsideMarkov = true;
        } else {
            if (treeNode.getNodeType() == NodeType.TERMINAL_NODE) {
                refactorParseables(treeNode.getPayoffs(), treeNode);
            }
            childrenInsideMarkov = treeNode.getNodeType() == NodeType.MARKOV_NODE
                    || treeNode.getNodeType() == NodeType.PART_SA_NODE;
            if (childrenInsideMarkov) {
                refactorParseables(treeNode.getTerminations(), treeNode);
            }
        }

        for (TreeNode child : treeNode.getChildren()) {
            refactorTreeNode(child, childrenInsideMarkov);
        }
    }

    private void refactorProb(Probability probability, TreeNode treeNode) throws RefactoringException {
        // A probability that is exactly "#" after stripping whitespace is skipped and never
        // parsed; null probabilities and null values are skipped as well.
        if (probability != null && probability.getValue() != null && !probability.getValue().strip().equals("#")) {
            refactorElement(probability, Probability::getValue, Probability::setValue, treeNode);
        }
    }

    private void refactorFunctions() throws RefactoringException {
        // Functions do not belong to a tree node.
        refactorList(doc.getFunctions(), com.dradalia.model.tree.Function::getBody,
                com.dradalia.model.tree.Function::setBody, null);
    }

    private void refactorDistributions() throws RefactoringException {
        for (DistributionSampler distribution : doc.getDistributions()) {
            // Distributions do not belong to a tree node.
            refactorParseables(distribution.getParams(), null);
        }
    }

    private <P extends Parseable> void refactorParseables(List<P> parseables, TreeNode treeNode)
            throws RefactoringException {
        refactorList(parseables, Parseable::getValue, Parseable::setValue, treeNode);
    }

    private void refactorRewards(MarkovStateData markov, TreeNode treeNode) throws RefactoringException {
        // Each reward entry is handled one at a time. The six scalar rewards may contain nulls,
        // which refactorList skips.
        for (StateRewards rewards : markov.getRewards()) {
            // All non-array state rewards.
            refactorParseables(Arrays.asList(
                    rewards.getInit(),
                    rewards.getIncr(),
                    rewards.getFinal(),
                    rewards.getStartup(),
                    rewards.getFixed(),
                    rewards.getRate()),
                    treeNode);
            // The event and time arrays are walked only when the model reports that feature as
            // set, so unset arrays are never read.
            if (rewards.eIsSet(TreePackage.Literals.STATE_REWARDS__EVENT_ARRAY)) {
                refactorArray(rewards.getEventArray(), treeNode);
            }
            if (rewards.eIsSet(TreePackage.Literals.STATE_REWARDS__TIME_ARRAY)) {
                refactorArray(rewards.getTimeArray(), treeNode);
            }
        }
    }

    private <P> void refactorList(
            List<P> list,
            Function<P, String> getExpressionString,
            BiConsumer<P, String> setExpressionString,
            TreeNode treeNode) throws RefactoringException {
        // A null list and null elements are skipped, so absent sections of the model do not fail.
        if (list != null) {
            for (P parseable : list) {
                if (parseable != null) {
                    refactorElement(parseable, getExpressionString, setExpressionString, treeNode);
                }
            }
        }
    }

    private void refactorArray(List<ArrayRow> array, TreeNode treeNode) throws RefactoringException {
        for (ArrayRow arrayRow : array) {
            // Both the index and the value of a row are expressions and are refactored separately,
            // each written back on its own only if changed.
            refactorElement(arrayRow, ArrayRow::getIndex, ArrayRow::setIndex, treeNode);
            refactorElement(arrayRow, ArrayRow::getValue, ArrayRow::setValue, treeNode);
        }
    }

    private <E> void refactorElement(
            E element,
            Function<E, String> getExpressionString,
            BiConsumer<E, String> setExpressionString,
            TreeNode treeNode) throws RefactoringException {
        final String expressionString = getExpressionString.apply(element);
        final String output = refactorExpression(expressionString, treeNode);
        // Writing only on change keeps untouched model elements unmodified, including when a blank
        // or null expression comes back as it was.
        if (!Objects.equals(output, expressionString)) {
            setExpressionString.accept(element, output);
        }
    }

    private String refactorExpression(String expressionString, TreeNode treeNode) throws RefactoringException {
        // Null and blank expressions are returned unchanged without parsing.
        if (expressionString != null && !expressionString.isBlank()) {
            try {
                final ASTNode parsed = Parser.parseWithFormatting(expressionString, format);
                // Set to true when any part of the AST was replaced.
                final boolean[] replaced = new boolean[1];
                final ASTNode output = refactorAST(parsed, replaced);
                // If nothing was replaced, the original text is kept exactly, so expressions the
                // transformation ignores do not pick up ASTFormatter's spacing or line layout.
                return replaced[0] ? ASTFormatter.format(output) : expressionString;
            } catch (RuntimeException e) {
                // Wrap the error with the tree node the expression belongs to.
                throw new RefactoringException(e.getMessage(), e, treeNode);
            }
        }
        return expressionString;
    }

    /**
     * The transformation sees each node before its children. A null result means no replacement,
     * so the node's children are visited and the node is rebuilt around them. Constants, variables
     * and other leaf or unknown kinds are returned as they are.
     */
    private ASTNode refactorAST(ASTNode node, boolean[] replaced) {
        final ASTNode transformed = transformation.apply(node);
        if (transformed != null) {
            replaced[0] = true;
            return transformed;
        }
        if (node instanceof ASTUnaryOperator) {
            final ASTUnaryOperator unaryNode = (ASTUnaryOperator) node;
            return new ASTUnaryOperator(unaryNode.getOperator(), refactorAST(unaryNode.getNode(), replaced));
        }
        if (node instanceof ASTBinaryOperator) {
            final ASTBinaryOperator binaryNode = (ASTBinaryOperator) node;
            return new ASTBinaryOperator(binaryNode.getOperator(),
                    refactorAST(binaryNode.getLeft(), replaced),
                    refactorAST(binaryNode.getRight(), replaced));
        }
        if (node instanceof ASTFunction) {
            final ASTFunction functionNode = (ASTFunction) node;
            return new ASTFunction(functionNode.getOriginalIdentifier(),
                    IterableUtil.mapList(functionNode.getArguments(), node1 -> refactorAST(node1, replaced)));
        }
        if (node instanceof ASTVector) {
            final ASTVector vectorNode = (ASTVector) node;
            return new ASTVector(IterableUtil.mapList(vectorNode.getNodes(),
                    node1 -> refactorAST(node1, replaced)));
        }
        return node;
    }

    /**
     * Carries the tree node of the expression that failed, or null when the expression belongs to
     * a function or distribution. Its constructor is private, so only Refactoring creates it.
     */
    public static final class RefactoringException extends Exception {
        private final TreeNode treeNode;

        private RefactoringException(String message, RuntimeException cause, TreeNode treeNode) {
            super(message, cause);
            this.treeNode = treeNode;
        }

        public TreeNode getTreeNode() {
            return treeNode;
        }
    }
}
