/*
 * Immutable chain of variable scopes; each level holds the variables defined on one tree node, a
 * map of local constants and an optional parent, and updates return new tables. getVariable
 * resolves a name in this order: underscore keywords, this level's local constants, the node
 * variables from this level outward, then trackers, distributions, tables and dynamic links from
 * the identifier tables. create builds chains from tree nodes and adds a level only for nodes that
 * define variables. Names are stored in lowercase.
 */
package com.dradalia.treeagepro.evaluation;

import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.model.tree.impl.VariableDefinitionImpl;
import com.dradalia.treeagepro.collections.immutable.PHashMap;
import com.dradalia.treeagepro.collections.immutable.PMap;
import com.dradalia.treeagepro.core.analysis.ITreeNodeProxy;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.core.util.StructuralUtil;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.identifiers.PythonFunctionDefinition;
import com.dradalia.treeagepro.identifiers.TreeNodeVariableDefinition;

import java.util.Objects;
import java.util.Optional;

/**
 * Persistent data structure for variables defined on tree nodes,
 * with a local scope.
 */
public final class VariableTable {

    /**
     * Root with no parent and no entries, returned by create when no node on the path defines a
     * variable.
     */
    public static final VariableTable EMPTY = new VariableTable(Optional.empty(), PHashMap.empty());

    private final Optional<VariableTable> parentTable;
    private final PMap<String, Variable> table;
    /**
     * Only this level's local constants are searched; parents' local maps are never consulted.
     */
    private final PMap<String, Constant> localTable;

    public VariableTable(
            Optional<VariableTable> parentTable,
            PMap<String, Variable> table,
            PMap<String, Constant> localTable) {

        this.parentTable = parentTable;
        this.table = table;
        this.localTable = localTable;
    }

    public VariableTable(
            Optional<VariableTable> parentTable,
            PMap<String, Variable> table) {
        this(parentTable, table, PHashMap.empty());
    }

    /**
     * Returns a new map for the caller to pass to newScope. Both the key and the Constant's name
     * are lowercased.
     */
    public static PMap<String, Constant> addLocalVariables(
            PMap<String, Constant> localTable, String identifier, Object content
    ) {
        identifier = identifier.toLowerCase();
        return localTable.put(
                identifier, new Constant(identifier, content));
    }

    Optional<VariableTable> getParentTable() {
        return this.parentTable;
    }

    public Optional<Variable> getVariable(String identifier) {
        return this.getVariable(identifier, null);
    }

    /**
     * With ids null, keywords and the identifier-table fallbacks are skipped. Keywords are looked
     * up with the name's original case, and everything else in lowercase.
     */
    public Optional<Variable> getVariable(String identifier, ParserIdentifierTables ids) {
        final String lower = identifier.toLowerCase();
        Optional<Variable> kw = getKeyword(identifier, ids);
        if (kw.isPresent()) {
            return kw;
        }
        Optional<Constant> local = localTable.get(lower);
        if (local.isPresent()) {
            return Optional.of(local.get());
        }
        VariableTable currentTable = this;
        // Walks outward through the parents until a level has the name; the identifier tables are
        // consulted only after the root misses.
        while (true) {
            var res = currentTable.table.get(lower);
            if (res.isPresent()) {
                return res;
            } else if (currentTable.parentTable.isPresent()) {
                currentTable = currentTable.parentTable.get();
            } else if (ids == null) {
                return Optional.empty();
            } else {
                return getOtherIdentifier(lower, ids);
            }
        }
    }

    public Optional<Constant> getLocalVariable(String identifier) {
        // Skips the lookup entirely when there are no local constants.
        return localTable.isEmpty() ? Optional.empty() : localTable.get(identifier.toLowerCase());
    }

    /**
     * Adds or replaces the name at this level only; the parent and the local constants are shared
     * with the old table.
     */
    public VariableTable updateVariable(String identifier, Variable content) {
        identifier = identifier.toLowerCase();
        return new VariableTable(
                this.parentTable, this.table.put(identifier, content), this.localTable);
    }

    public VariableTable updateVariable(String identifier, double value) {
        return this.updateVariable(identifier, new Constant(identifier.toLowerCase(), value));
    }

    private static Optional<Variable> getKeyword(String identifier, ParserIdentifierTables ids) {
        // When ids is given, an empty identifier makes charAt throw
        // StringIndexOutOfBoundsException.
        return (ids != null && identifier.charAt(0) == '_') ?
                Optional.ofNullable(ids.getKeyword(identifier)) : Optional.empty();
    }

    /**
     * The first non-null match wins, in the order tracker, distribution, table, then dynamic link.
     */
    private static Optional<Variable> getOtherIdentifier(String identifier, ParserIdentifierTables ids) {
        Variable result = ids.getTracker(identifier);
        if (result == null) {
            result = ids.getDistribution(identifier);
        }
        if (result == null) {
            result = ids.getTable(identifier);
        }
        if (result == null) {
            result = ids.getDynamicLink(identifier);
        }
        return Optional.ofNullable(result);
    }

    /**
     * Keeps the parent and the node variables and swaps in the given local constants.
     */
    public VariableTable newScope(PMap<String, Constant> childTable) {
        return new VariableTable(this.parentTable, this.table, childTable);
    }

    public VariableTable newEmptyScope() {
        // Returns this same instance when there are no local constants, so no new table is built.
        return localTable.isEmpty() ? this : newScope(PHashMap.empty());
    }

    /**
     * Returns parentTable unchanged when the node defines nothing, so the chain only grows for
     * defining nodes. A null parentTable makes Optional.of throw once the node has variables.
     */
    public static VariableTable create(
            ITreeNodeProxy node, NumericFormatting formatting, VariableTable parentTable) {
        final PMap<String, Variable> nodeVariables = getNodeVariables(node, formatting);
        return !nodeVariables.isEmpty() ? new VariableTable(Optional.of(parentTable), nodeVariables) : parentTable;
    }

    public static VariableTable create(ITreeNodeProxy node, NumericFormatting formatting) {
        Optional<VariableTable> result = Optional.empty();
        // Each node that defines variables wraps the chain built so far, so the last defining node
        // yielded by getParentNodes is the one searched first.
        for (final ITreeNodeProxy n : StructuralUtil.getParentNodes(Objects.requireNonNull(node))) {
            final var nodeVariables = getNodeVariables(n, formatting);
            if (!nodeVariables.isEmpty()) {
                result = Optional.of(new VariableTable(result, nodeVariables));
            }
        }
        return result.orElse(EMPTY);
    }

    private static PMap<String, Variable> getNodeVariables(ITreeNodeProxy node, NumericFormatting formatting) {
        PMap<String, Variable> nodeVariables = PHashMap.empty();
        for (VariableDefinition definition : node.getDefinitions()) {
            // Assumes the VariableDefinitionImpl implementation; any other type throws
            // ClassCastException.
            final var vd = (VariableDefinitionImpl) definition;
            final String name = vd.getLowerCaseVariableName();
            // A value beginning with "def " becomes a Python function definition; every other
            // value becomes a tree node variable definition that uses the given formatting.
            if (definition.getValue().startsWith("def ")) {
                nodeVariables = nodeVariables.put(name,
                        new PythonFunctionDefinition(definition.getVariable(), definition));
            } else {
                nodeVariables = nodeVariables.put(name,
                        new TreeNodeVariableDefinition(definition.getVariable(), definition, formatting));
            }
        }
        return nodeVariables;
    }

    @Override
    public String toString() {
        return "Global variables: " + table + ", Local variables: " + localTable + ", Parent table: " + parentTable;
    }
}
