/*
 * Renders an expression tree as text, laying out function calls with complex arguments over
 * several indented lines. format first rebuilds the tree bottom-up in formatRecursively, which
 * calls transformAST on each rebuilt node so a call's arguments are checked after they have been
 * formatted themselves. transformAST wraps each argument of such a call in ASTFormatNode layers
 * for newlines and tabs. output then walks the rebuilt tree and builds the string, carrying the
 * current tab level down through nested format nodes. The input tree is never modified; new nodes
 * are built instead.
 */
package com.dradalia.treeagepro.parser.util;

import com.google.common.base.Strings;
import com.dradalia.treeagepro.ast.AST;
import com.dradalia.treeagepro.ast.ASTBinaryOperator;
import com.dradalia.treeagepro.ast.ASTConstant;
import com.dradalia.treeagepro.ast.ASTFormatNode;
import com.dradalia.treeagepro.ast.ASTFunction;
import com.dradalia.treeagepro.ast.ASTNode;
import com.dradalia.treeagepro.ast.ASTUnaryOperator;
import com.dradalia.treeagepro.ast.ASTVariable;
import com.dradalia.treeagepro.ast.ASTVector;
import com.dradalia.treeagepro.ast.BinaryOperator;
import com.dradalia.treeagepro.ast.Format;
import com.dradalia.treeagepro.ast.UnaryOperator;
import com.dradalia.treeagepro.util.IterableUtil;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class ASTFormatter {
    private ASTFormatter() {
    }

    /**
     * Formatting always starts at indent level 0, so top-level multi-line arguments are indented
     * only by each format node's own indent.
     */
    public static String format(ASTNode node) {
        return output(formatRecursively(node), 0);
    }

    /**
     * Only function calls are rewritten; every other node comes back unchanged. An argument counts
     * as simple when it is a constant, a variable, a unary operator applied to a constant or
     * variable, or a binary operator with a constant on both sides. One non-simple argument is
     * enough to put every argument on its own line.
     */
    private static ASTNode transformAST(ASTNode node) {
        if (!(node instanceof ASTFunction function)) return node;

        List<ASTNode> children = AST.getChildren(function);
        // Function calls whose arguments are not all simple (constants, variables, simple unary or
        // constant-only binary expressions) get each argument on its own indented line.
        if (children.stream().anyMatch(node1 ->
                !(node1 instanceof ASTConstant) && !(node1 instanceof ASTVariable)
                        && (!(node1 instanceof ASTUnaryOperator)
                        || (!(((ASTUnaryOperator) node1).getNode() instanceof ASTConstant)
                        && !(((ASTUnaryOperator) node1).getNode() instanceof ASTVariable)))
                        && (!(node1 instanceof ASTBinaryOperator)
                        || !(((ASTBinaryOperator) node1).getLeft() instanceof ASTConstant)
                        || !(((ASTBinaryOperator) node1).getRight() instanceof ASTConstant)))) {
            Stream.Builder<ASTNode> builder = Stream.builder();
            for (int i = 0; i < children.size(); i++) {
                ASTNode child = children.get(i);
                // Wrapping order matters: output unwraps from the outside in, so PRE_CRLF (outer)
                // writes the newline before PRE_INDENT (inner) writes the tabs. For the last
                // argument, POST_INDENT is outermost, so its tabs come after the POST_CRLF newline
                // and the closing parenthesis lands on a fresh line at the call's own level. For
                // f(g(x); 1) at level 0 the result is "f(\n" + tabs + "g(x); \n" + tabs + "1\n)".
                ASTNode formatNode = new ASTFormatNode(child, Format.PRE_INDENT);
                formatNode = new ASTFormatNode(formatNode, Format.PRE_CRLF);
                if (i == children.size() - 1) {
                    formatNode = new ASTFormatNode(formatNode, Format.POST_CRLF);
                    formatNode = new ASTFormatNode(formatNode, Format.POST_INDENT);
                }
                builder.add(formatNode);
            }
            // The rebuilt call keeps the original identifier but carries the wrapped arguments in
            // place of the plain ones.
            return new ASTFunction(function.getOriginalIdentifier(), builder.build().toList());
        }
        return node;
    }

    /**
     * Children are formatted before their parent is passed to transformAST, so nested calls are
     * laid out first. Constants and variables are reused as they are; all other known node kinds
     * are copied.
     */
    private static ASTNode formatRecursively(ASTNode node) {
        final ASTNode node1;
        if (node instanceof ASTBinaryOperator) {
            final ASTBinaryOperator binaryNode = (ASTBinaryOperator) node;
            node1 = new ASTBinaryOperator(binaryNode.getOperator(),
                    formatRecursively(binaryNode.getLeft()), formatRecursively(binaryNode.getRight()));
        } else if (node instanceof ASTFunction) {
            final ASTFunction functionNode = (ASTFunction) node;
            node1 = new ASTFunction(functionNode.getOriginalIdentifier(),
                    IterableUtil.mapList(functionNode.getArguments(), ASTFormatter::formatRecursively));
        } else if (node instanceof ASTUnaryOperator) {
            final ASTUnaryOperator unaryNode = (ASTUnaryOperator) node;
            node1 = new ASTUnaryOperator(unaryNode.getOperator(), formatRecursively(unaryNode.getNode()));
        } else if (node instanceof ASTVector) {
            final ASTVector vectorNode = (ASTVector) node;
            node1 = new ASTVector(IterableUtil.mapList(vectorNode.getNodes(), ASTFormatter::formatRecursively));
        } else if (node instanceof ASTConstant || node instanceof ASTVariable) {
            node1 = node;
        } else {
            // ASTFormatNode or unknown ASTNode subclass
            return node;
        }
        return transformAST(node1);
    }

    /**
     * level is the number of tabs added by enclosing PRE_INDENT nodes. It only grows when a
     * PRE_INDENT node is passed through, so arguments of a call nested inside an indented argument
     * are indented one step further.
     */
    private static String output(ASTNode node, int level) {
        if (node instanceof ASTBinaryOperator) {
            final ASTBinaryOperator binaryNode = (ASTBinaryOperator) node;
            // The element operator is written without whitespace on either side.
            return output(binaryNode.getLeft(), level) + (binaryNode.getOperator() == BinaryOperator.ELEMENT
                    ? output(binaryNode.getRight(), level)
                    : (" " + binaryNode.getOperator().getName() + " " + output(binaryNode.getRight(), level)));
        } else if (node instanceof ASTFunction) {
            final ASTFunction functionNode = (ASTFunction) node;
            // Arguments are always separated by "; ", regardless of the spacing in the input.
            return functionNode.getOriginalIdentifier()
                    + functionNode.getArguments().stream()
                    .map(node1 -> output(node1, level))
                    .collect(Collectors.joining("; ", "(", ")"));
        } else if (node instanceof ASTUnaryOperator) {
            final ASTUnaryOperator unaryNode = (ASTUnaryOperator) node;
            return unaryNode.getOperator() == UnaryOperator.PARENTHESES
                    ? "(" + output(unaryNode.getNode(), level) + ")"
                    : (unaryNode.getOperator().getName() + output(unaryNode.getNode(), level));
        } else if (node instanceof ASTVector) {
            final ASTVector vectorNode = (ASTVector) node;
            return vectorNode.getNodes().stream()
                    .map(node1 -> output(node1, level))
                    .collect(Collectors.joining("; ", "[", "]"));
        } else if (node instanceof ASTConstant) {
            final ASTConstant constantNode = (ASTConstant) node;
            return constantNode.getText();
        } else if (node instanceof ASTVariable) {
            final ASTVariable variableNode = (ASTVariable) node;
            return variableNode.getIdentifier();
        } else if (node instanceof ASTFormatNode) {
            final ASTFormatNode formatNode = (ASTFormatNode) node;
            String start = "";
            String end = "";
            switch (formatNode.getFormat()) {
                case PRE_CRLF:
                    start = "\n";
                    break;
                case POST_CRLF:
                    end = "\n";
                    break;
                case PRE_INDENT:
                    // The tabs are the node's own indent plus the inherited level, and the wrapped
                    // node is output at that deeper level as well.
                    start = Strings.repeat("\t", formatNode.getIndent() + level);
                    break;
                case POST_INDENT:
                    // The closing tabs use the unchanged level, so they match the indentation of
                    // the line where the call began.
                    end = Strings.repeat("\t", level);
                    break;
                default:
                    break;
            }
            return start + output(formatNode.getNode(),
                    level + (formatNode.getFormat() == Format.PRE_INDENT ? formatNode.getIndent() : 0)) + end;
        }
        // Any node kind not handled above is written as nothing.
        return "";
    }
}
