/*
 * Resolves every variable reference in an expression tree against a chain of variable tables and
 * rebuilds the tree. Each reference becomes an ASTCompiledVariable that carries the definition it
 * resolved to and that definition's own compiled value. compile checks a shared cache and, on a
 * miss, runs a fresh resolver's compileVariable. compileNode dispatches by node type, and the
 * operator, function and vector methods rebuild their nodes from compiled children, so recursion
 * alternates between compileVariable and compileNode. The fields currentVariable, lastVardef and
 * visitedDefinitions describe the expansion in progress; they are saved and restored around each
 * nested compile so self-references and cycles can be recognised.
 */
package com.dradalia.treeagepro.evaluation;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.dradalia.treeagepro.ast.ASTBinaryOperator;
import com.dradalia.treeagepro.ast.ASTCompiledVariable;
import com.dradalia.treeagepro.ast.ASTFunction;
import com.dradalia.treeagepro.ast.ASTNode;
import com.dradalia.treeagepro.ast.ASTUnaryOperator;
import com.dradalia.treeagepro.ast.ASTVariable;
import com.dradalia.treeagepro.ast.ASTVector;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.identifiers.TreeNodeVariableDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * Does variable resolution and collation ahead of evaluation.
 */
public final class ParseableResolver {

    /**
     * Record equality compares the components with equals, and VariableTable does not override it,
     * so a cache hit needs the very same table instance.
     */
    private record Key(
            VariableTable tbl, ASTVariable vbl, ParserIdentifierTables tables
    ) {}

    /**
     * Shared by all resolvers; soft values let the garbage collector drop entries under memory
     * pressure, and at most 10000 entries are kept.
     */
    private static final Cache<Key, ASTCompiledVariable> CACHE =
            CacheBuilder.newBuilder().softValues().maximumSize(10000).build();

    /**
     * Lowercase name of the variable whose definition is being expanded; null outside any
     * expansion.
     */
    private String currentVariable;
    /**
     * Definition being expanded; lookup skips it so that a variable used inside its own definition
     * resolves to an outer definition of the same name.
     */
    private TreeNodeVariableDefinition lastVardef;

    private final VariableTable topTable;
    private final ParserIdentifierTables identifierTables;
    /**
     * Definitions currently being expanded, outermost first; meeting one of them again means a
     * cyclic reference.
     */
    private final List<TreeNodeVariableDefinition> visitedDefinitions;

    private ParseableResolver(ParserIdentifierTables identifierTables, VariableTable topTable) {
        this.topTable = topTable;
        this.identifierTables = identifierTables;
        this.visitedDefinitions = new ArrayList<>();
    }

    public static ASTCompiledVariable compile(
            ASTVariable vbl, ParserIdentifierTables tables, VariableTable tbl
    ) {
        final Key key = new Key(tbl, vbl, tables);
        var ret = CACHE.getIfPresent(key);
        if (ret == null) {
            // A new resolver per miss means no expansion state carries over from earlier calls.
            final ParseableResolver resolver = new ParseableResolver(tables, tbl);
            ret = resolver.compileVariable(vbl, tbl);
            CACHE.put(key, ret);
        }
        return ret;
    }

    private ASTNode compileNode(ASTNode node, VariableTable tbl) {
        return switch (node) {
            case ASTFunction function -> compileFunction(function, tbl);
            case ASTVariable vbl -> compileVariable(vbl, tbl);
            case ASTBinaryOperator binop -> compileBinaryOperator(binop, tbl);
            case ASTUnaryOperator unop -> compileUnaryOperator(unop, tbl);
            case ASTVector vector -> compileVector(vector, tbl);
            default -> node;
        };
    }

    private ASTCompiledVariable compileVariable(ASTVariable vbl, VariableTable tbl) {
        final String vn = vbl.getIdentifier().toLowerCase();
        // Only a self-reference keeps the caller's table; for example, x = x + 1 on a node whose
        // parent defines x = 5 finds the node's own definition, skips it as lastVardef and
        // resolves to 5. Any other name restarts at the top table.
        if (!vn.equals(currentVariable)) {
            tbl = this.topTable;
        }

        TreeNodeVariableDefinition df = null;
        while (tbl != null) {
            final var tv = tbl.getVariable(vn, this.identifierTables);
            if (tv.isPresent()) {
                final Variable iv = tv.get();

                if (iv instanceof TreeNodeVariableDefinition ndf) {
                    if (ndf == lastVardef) {
                        // lastvardef is used to prevent infinite recursion.
                    } else {
                        df = ndf;
                        break;
                    }
                } else {
                    // Constants, keywords, trackers and other non-definition variables become
                    // leaves with no compiled value node.
                    return new ASTCompiledVariable(vbl.getIdentifier(), null, iv);
                }
            }
            tbl = tbl.getParentTable().orElse(null);
        }
        // Throws when no usable definition was found or when df is already being expanded.
        ensureNoErrorsWithVariable(vbl, vn, df);
        Objects.requireNonNull(df);

        // Saved so that references after this one, within the enclosing definition, see the
        // enclosing variable's state again.
        final TreeNodeVariableDefinition oldLastVarDef = lastVardef;
        final String oldCurrentVariable = currentVariable;

        visitedDefinitions.add(df);
        currentVariable = vn;
        lastVardef = df;
        ASTCompiledVariable var = new ASTCompiledVariable(
                vbl.getIdentifier(), compileNode(df.getValue(), tbl), df);
        visitedDefinitions.remove(df);
        currentVariable = oldCurrentVariable;
        lastVardef = oldLastVarDef;
        return var;
    }

    private void ensureNoErrorsWithVariable(ASTVariable vbl, String vn, TreeNodeVariableDefinition df)
            throws EvaluationException {
        // A missing definition for the name being expanded means it only refers to itself.
        // Otherwise a bare global tracker name gets its own message before the generic undefined
        // error.
        if (df == null) {
            if (vn.equals(currentVariable)) {
                throw new EvaluationException("Variable " + vbl.getIdentifier() + " is recursively defined");
            } else if (identifierTables != null && identifierTables.containsGlobalTracker(vn)) {
                throw new EvaluationException(String.format(
                        "Global tracker %1$s was referenced without quotes. Use GlobalTrkGet(\"%1$s\") "
                                + "or GlobalTrkSet(\"%1$s\"; value) or GlobalTrkIncr(\"%1$s\"; value) to access "
                                + "the global tracker.", vbl.getIdentifier()));
            }
            throw new EvaluationException("Variable " + vbl.getIdentifier() + " is undefined");
        } else if (visitedDefinitions.contains(df)) {
            final StringBuilder errorMessage = new StringBuilder();
            boolean foundVariable = false;
            // Lists every definition being expanded as "name = value", indenting those from df
            // onward. With a, b, c being expanded and df = b, only the b and c lines are indented.
            for (TreeNodeVariableDefinition ndf : visitedDefinitions) {
                foundVariable |= ndf == df;
                if (foundVariable) {
                    errorMessage.append("    ");
                }
                errorMessage.append(ndf.getName()).append(" = ")
                        .append(ndf.getParseable().getValue()).append("\n");
            }
            throw new EvaluationException("Illegal cyclic reference involving variable "
                    + vbl.getIdentifier() + "\n\n" + errorMessage);
        }
    }

    private ASTFunction compileFunction(ASTFunction function, VariableTable tbl) {
        final Stream.Builder<ASTNode> result = Stream.builder();
        for (ASTNode ex : function.getArguments()) {
            // Arguments are compiled in order with the same table; a new function node is returned
            // and the original is left as it was.
            result.add(this.compileNode(ex, tbl));
        }
        return new ASTFunction(function.getIdentifier(), result.build().toList());
    }

    private ASTBinaryOperator compileBinaryOperator(ASTBinaryOperator binop, VariableTable tbl) {
        // The left operand is compiled before the right, so any error in the left side is reported
        // first.
        return new ASTBinaryOperator(
                binop.getOperator(), compileNode(binop.getLeft(), tbl), compileNode(binop.getRight(), tbl));
    }

    private ASTUnaryOperator compileUnaryOperator(ASTUnaryOperator unop, VariableTable tbl) {
        return new ASTUnaryOperator(unop.getOperator(), compileNode(unop.getNode(), tbl));
    }

    private ASTVector compileVector(ASTVector vector, VariableTable tbl) {
        final Stream.Builder<ASTNode> result = Stream.builder();
        for (ASTNode ex : vector.getNodes()) {
            result.add(this.compileNode(ex, tbl));
        }
        return new ASTVector(result.build().toList());
    }
}
