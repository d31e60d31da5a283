/*
 * Compares a tree document's variable sets by finding the variables whose defined values differ
 * between sets and evaluating each of them under every set. getVariableSetDiffs gathers all set
 * names and a variable lookup keyed by lowercased name. getVariableSetNameToValuesMap then
 * collects each set's definitions, drops variables with a single distinct value across sets, loads
 * each set's definitions into the parser state and evaluates what remains. Variable names are
 * matched case-insensitively throughout by lowercasing them.
 */
package com.dradalia.treeagepro.analysis.reports.util;

import com.google.common.collect.ImmutableMap;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.model.tree.VariableSet;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBag;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBagFactory;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.identifiers.TreeNodeVariableDefinition;
import com.dradalia.treeagepro.util.IterableUtil;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public interface VariableSetUtil {

    String VARIABLE_SET_DIFFS = "VariableSetDiffs";

    /**
     * Per-set result: the set's definitions, left empty for the active set, and its differing
     * variables evaluated under that set, sorted by name.
     */
    record VariableSetValues(ImmutableMap<Variable, VariableDefinition> varToDefMap, List<EvaluatedVariable> variables) {
    }

    record VariableSetDiffs(List<VariableSetDiff> variables) {
    }

    record VariableSetDiff(String name, List<EvaluatedVariable> variables) {
    }

    static VariableSetDiffs getVariableSetDiffs(AnalysisNode analysisNode) {

        TreeDocument doc = analysisNode.getTreeNodeMaster().getDocument();
        NumericFormatting numericFormatting = analysisNode.getTreeDocumentProxy().getNumericFormatting();
        List<String> variableSets = IterableUtil.mapList(doc.getVariableSets(), VariableSet::getName);
        // Collectors.toMap throws IllegalStateException if two variables have the same name apart
        // from letter case.
        Map<String, Variable> variableMap = doc.getVariables().stream().collect(Collectors.toMap(variable -> variable.getNameID().toLowerCase(), Function.identity()));
        AnalysisBase.CalcRequirements calcReq = analysisNode.setCalcReq(null);
        try {
            List<VariableSetDiff> diffs = getVariableSetNameToValuesMap(doc, variableSets, analysisNode, Set.of(), calcReq, numericFormatting, variableMap)
                    .entrySet().stream()
                    .map(entry -> new VariableSetDiff(entry.getKey(), entry.getValue().variables()))
                    .toList();

            return new VariableSetDiffs(diffs);
        } finally {
            // The requirements returned by setCalcReq reach prepareGC even when the comparison
            // throws.
            calcReq.prepareGC();
        }
    }

    /**
     * Returns one entry per set, keyed by set name in the order of variableSets; a repeated name
     * makes the builder's build throw. omitSkipVar is checked against lowercased names, so its
     * entries only match when lowercase.
     */
    static ImmutableMap<String, VariableSetValues> getVariableSetNameToValuesMap(TreeDocument doc, List<String> variableSets, AnalysisNode analysisNode, Set<String> omitSkipVar, AnalysisBase.CalcRequirements calcReq, NumericFormatting numericFormatting, Map<String, Variable> variables) {
        ImmutableMap<VariableSet, ImmutableMap<Variable, VariableDefinition>> varSetToVarDefs = prepareVariableSetToDefinitionsMap(analysisNode, doc, variableSets, variables);
        Map<String, Map<VariableSet, VariableDefinition>> variableNameToVariableDefinitions = new HashMap<>();
        for (var variableSetNameToDefinitionList : varSetToVarDefs.entrySet()) {
            VariableSet vs = variableSetNameToDefinitionList.getKey();
            for (var definition : variableSetNameToDefinitionList.getValue().entrySet()) {
                VariableDefinition varDef = definition.getValue();
                if (!omitSkipVar.contains(varDef.getVariable().toLowerCase())) {
                    // Groups every set's definition of one variable under its lowercased name, so
                    // values can be compared across sets.
                    variableNameToVariableDefinitions
                            .computeIfAbsent(varDef.getVariable().toLowerCase(), k -> new HashMap<>())
                            .put(vs, varDef);
                }
            }
        }
        // Keeps only variables whose values differ: x = 0.5 in set A and 0.5 in set B gives one
        // distinct value and is dropped, while 0.5 versus 0.7 is kept; a variable defined in just
        // one set is also dropped.
        variableNameToVariableDefinitions.values().removeIf(map -> map.values().stream().map(VariableDefinition::getValue).distinct().count() == 1L);

        ImmutableMap.Builder<String, VariableSetValues> builder = ImmutableMap.builder();
        for (var varSetEntry : varSetToVarDefs.entrySet()) {
            VariableSet vs = varSetEntry.getKey();
            ImmutableMap<Variable, VariableDefinition> varDefs = varSetEntry.getValue();
            // Ordered by name, so entries come out sorted, and a second variable with an equal
            // name is not added.
            Set<EvaluatedVariable> variables1 = new TreeSet<>(Comparator.comparing(EvaluatedVariable::name));
            // Loads this set's definitions into the parser state before its variables are
            // evaluated below, so each set is evaluated with its own values.
            updateVariableDefinitions(analysisNode, varDefs, calcReq, numericFormatting);
            for (var entry : varDefs.values()) {
                if (variableNameToVariableDefinitions.containsKey(entry.getVariable().toLowerCase())) {
                    try {
                        // The variable's name is parsed as the expression, giving its value under
                        // the definitions just loaded.
                        double value = evaluate(analysisNode, calcReq, entry.getVariable());
                        Variable variable = findVariableByName(variables, entry.getVariable());
                        variables1.add(new EvaluatedVariable(variable.getNameID(), variable.getLabelTrimmed(), value));
                    } catch (RuntimeException e) {
                        LoggingUtil.getLog().error("", e);
                    }
                }
            }
            VariableSetValues variableSetData = new VariableSetValues(vs.isActive() ? ImmutableMap.of() : varDefs, List.copyOf(variables1));
            builder.put(vs.getName(), variableSetData);
        }

        return builder.build();
    }

    /**
     * The active set takes the definitions visible from the analysis node's tree node; any other
     * set uses its stored definitions. A definition naming an unknown variable throws, and two
     * definitions that resolve to the same Variable make build throw.
     */
    private static ImmutableMap<VariableSet, ImmutableMap<Variable, VariableDefinition>> prepareVariableSetToDefinitionsMap(AnalysisNode analysisNode, TreeDocument doc, List<String> variableSets, Map<String, Variable> variables) {
        ImmutableMap.Builder<VariableSet, ImmutableMap<Variable, VariableDefinition>> builder = ImmutableMap.builder();
        for (String variableSetName : variableSets) {
            VariableSet vs = findVariableSetByName(doc, variableSetName);
            ImmutableMap.Builder<Variable, VariableDefinition> definitionBuilder = ImmutableMap.builder();
            Collection<VariableDefinition> definitions = vs.isActive() ? getNodeVariableDefinitions(analysisNode.getTreeNodeMaster()) : vs.getDefinitions();
            for (VariableDefinition varDef : definitions) {
                Variable var = findVariableByName(variables, varDef.getVariable());
                definitionBuilder.put(var, varDef);
            }
            builder.put(vs, definitionBuilder.build());
        }
        return builder.build();
    }

    private static VariableSet findVariableSetByName(TreeDocument doc, String name) {
        // Names are compared case-sensitively and the first matching set wins.
        return doc.getVariableSets().stream()
                .filter(v -> v.getName().equals(name))
                .findFirst()
                .orElseThrow(() -> new RuntimeException("Cannot find variable set " + name));
    }

    /**
     * Walks from the node up through its parents, keeping the first definition seen for each
     * lowercased name: if a node and its parent both define x, the node's x is kept.
     */
    private static List<VariableDefinition> getNodeVariableDefinitions(TreeNode node) {
        Set<String> usedDefinitions = new HashSet<>();
        Stream.Builder<VariableDefinition> definistionsStreamBuilder = Stream.builder();
        for (TreeNode currentNode = node; currentNode != null; currentNode = currentNode.getParent()) {
            Collection<VariableDefinition> definitions = currentNode.getDefinitions();
            for (var varDef : definitions) {
                String varName = varDef.getVariable().toLowerCase();
                if (!usedDefinitions.contains(varName)) {
                    usedDefinitions.add(varName);
                    definistionsStreamBuilder.add(varDef);
                }
            }
        }
        return definistionsStreamBuilder.build().toList();
    }

    /**
     * Each definition is wrapped with the variable's lowercased name and the document's number
     * formatting before the parser bag is updated.
     */
    static void updateVariableDefinitions(AnalysisNode analysisNode, ImmutableMap<Variable, VariableDefinition> varDefs, AnalysisBase.CalcRequirements calcReq, NumericFormatting numericFormatting) {
        for (var varDef : varDefs.entrySet()) {
            Variable variable = varDef.getKey();
            VariableDefinition definition = varDef.getValue();
            ParserBag.updateParserNodeDefinitions(analysisNode, calcReq, variable, new TreeNodeVariableDefinition(variable.getNameID().toLowerCase(), definition, numericFormatting));
        }
    }

    /**
     * Obtains a parser bag for the expression from the node and requirements, then parses the
     * expression to a double.
     */
    private static double evaluate(IAnalysisNodeProxy analysisNode, AnalysisBase.CalcRequirements calcReq, String expression) {
        ParserBag parserBag = ParserBagFactory.getParserBag(analysisNode, calcReq, expression);
        return parserBag.parseDouble(expression);
    }

    /**
     * Lookup is by lowercased name, so the map's keys must be lowercase; an absent name throws a
     * RuntimeException instead of returning null.
     */
    static Variable findVariableByName(Map<String, Variable> variables, String name) {
        Variable variable = variables.get(name.toLowerCase());
        if (variable == null)
            throw new RuntimeException("Cannot find variable " + name);
        return variable;
    }

}
