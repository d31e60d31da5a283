/*
 * Holds the function and operator lookup tables that the evaluator uses. A static default table is
 * built once, when the class loads, by threading one persistent map through every built-in group's
 * addFunctions, then adding str and any functions contributed through the platform extension
 * registry. The binary and unary operator maps come from their own factories. create layers a
 * document's blending and tree function definitions on top of that map and shares the operator
 * maps; when the document defines none, it returns the shared DEFAULT. Function keys are stored
 * lowercased, which getFunction mirrors and getFunctionFast does not.
 */
package com.dradalia.treeagepro.evaluation;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.ast.BinaryOperator;
import com.dradalia.treeagepro.ast.UnaryOperator;
import com.dradalia.treeagepro.collections.immutable.PHashMap;
import com.dradalia.treeagepro.collections.immutable.PMap;
import com.dradalia.treeagepro.console.IParsingConsoleInfo;
import com.dradalia.treeagepro.core.analysis.ITreeNodeProxy;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.functions.ConditionalFunctions;
import com.dradalia.treeagepro.functions.DebugFunctions;
import com.dradalia.treeagepro.functions.DistFunctions;
import com.dradalia.treeagepro.functions.DynamicLinkFunctions;
import com.dradalia.treeagepro.functions.ExternalFunction;
import com.dradalia.treeagepro.functions.ExternalFunctionFactory;
import com.dradalia.treeagepro.functions.FinancialFunctions;
import com.dradalia.treeagepro.functions.GlobalFunctions;
import com.dradalia.treeagepro.functions.GlobalTrackerFunctions;
import com.dradalia.treeagepro.functions.MatrixFunctions;
import com.dradalia.treeagepro.functions.NodeFunctions;
import com.dradalia.treeagepro.functions.PathProbabilityFunctions;
import com.dradalia.treeagepro.functions.ProbabilityFunctions;
import com.dradalia.treeagepro.functions.StringParameterFunctions;
import com.dradalia.treeagepro.identifiers.BlendingFunctionDefinition;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.identifiers.TreeFunctionDefinition;
import com.dradalia.treeagepro.parser.ITreeGlobalsCache;
import com.dradalia.treeagepro.util.ErrorHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public final class OperationTable {

    /**
     * Static fields initialize in textual order, so FUNCTIONS and both operator maps must stay
     * above DEFAULT, which reads them; if moved below it, DEFAULT would capture nulls.
     */
    private static final PMap<String, Operation> FUNCTIONS = functions();
    private static final Map<BinaryOperator, Operation> BINARY_OPERATORS = BinaryOperators.binaryOperators();
    private static final Map<UnaryOperator, Operation> UNARY_OPERATORS = UnaryOperators.unaryOperators();

    /**
     * Names left out of getFunctionsExceptDeprecated but still resolvable through getFunction.
     */
    private static final ImmutableSet<String> DEPRECATED = ImmutableSet.of(
            "global", "globaln",
            "distsamp", "debug");

    public static final OperationTable DEFAULT = new OperationTable(FUNCTIONS, BINARY_OPERATORS, UNARY_OPERATORS);

    private final PMap<String, Operation> functions;
    private final Map<BinaryOperator, Operation> binaryOperators;
    private final Map<UnaryOperator, Operation> unaryOperators;

    /**
     * Private, so tables come only from DEFAULT or create; the maps are held as given.
     */
    private OperationTable(PMap<String, Operation> functions,
                           Map<BinaryOperator, Operation> binaryOperators,
                           Map<UnaryOperator, Operation> unaryOperators) {
        this.functions = functions;
        this.binaryOperators = binaryOperators;
        this.unaryOperators = unaryOperators;
    }

    private static PMap<String, Operation> functions() {
        // Nesting runs innermost first, so the numeric groups are put before the conditional,
        // global and other groups, then str, with external functions last. Under map put
        // semantics, a later entry under an existing key takes the earlier one's place.
        return addExternalFunctions(
                addStrFunction(
                        MatrixFunctions.addFunctions(
                                        GlobalTrackerFunctions.addFunctions(
                                                DebugFunctions.addFunctions(
                                                        PathProbabilityFunctions.addFunctions(
                                                                DynamicLinkFunctions.addFunctions(
                                                                        ProbabilityFunctions.addFunctions(
                                                                                FinancialFunctions.addFunctions(
                                                                                        NodeFunctions.addFunctions(
                                                                                                StringParameterFunctions.addFunctions(
                                                                                                        DistFunctions.addFunctions(
                                                                                                                GlobalFunctions.addFunctions(
                                                                                                                        ConditionalFunctions.addFunctions(
                                                                                                                                NumericVarargFunction.addFunctions(
                                                                                                                                        NumericNoargFunction.addFunctions(
                                                                                                                                                NumericBinaryFunction.addFunctions(
                                                                                                                                                        NumericFunction.addFunctions(
                                                                                                                                                                PHashMap.empty()))))))))))))))))));
    }

    private static PMap<String, Operation> addStrFunction(PMap<String, Operation> functions) {
        // Stored under the key str with display name Str and one argument; evaluate ignores every
        // context parameter and formats args[0] through EvaluationHelper.
        return functions.put("str", new CustomOperation(
                "Str", List.of("object")) {
            @Override
            public Object evaluate(Object[] args, VariableTable localVariables, OperationTable operations,
                                   ITreeNodeProxy node, ParserIdentifierTables identifierTables,
                                   ITreeGlobalsCache globalsCache, IParsingConsoleInfo console,
                                   int formulaElementNestingIndex) {
                return EvaluationHelper.evaluationResultToString(args[0]);
            }
        });
    }

    private static PMap<String, Operation> addExternalFunctions(PMap<String, Operation> functions) {
        // Without an extension registry, no external functions are added and the map is returned
        // as received.
        if (Platform.getExtensionRegistry() == null) {
            return functions;
        }
        // Caches factories by id, so several declarations naming the same factory share a single
        // instance that is created once.
        Map<String, ExternalFunctionFactory> externalFunctionFactories = new HashMap<>();
        for (IConfigurationElement extension : Platform.getExtensionRegistry()
                .getConfigurationElementsFor("com.dradalia.treeagepro.ext.functions")) {
            // The contributor's name becomes the plugin id of the error status and is also passed
            // to createFunction.
            String name = extension.getContributor().getName();
            String functionName = extension.getAttribute("name");
            String functionIconPath = extension.getAttribute("icon");
            String functionDocumentationPath = extension.getAttribute("doc");
            String externalFunctionFactoryId = extension.getAttribute("factory");
            String externalFunctionClass = extension.getAttribute("class");
            try {
                // A declaration needs either a class or a factory attribute; when both are
                // present, the class branch below wins.
                if (externalFunctionFactoryId == null && externalFunctionClass == null) {
                    throw new CoreException(new Status(IStatus.ERROR, name,
                            "Neither class nor factory attribute is specified for the " + functionName
                                    + " external function declaration"));
                }
                ExternalFunction function;
                if (externalFunctionClass != null) {
                    function = (ExternalFunction) extension.createExecutableExtension("class");
                } else {
                    ExternalFunctionFactory factory = externalFunctionFactories.get(externalFunctionFactoryId);
                    if (factory == null) {
                        factory = (ExternalFunctionFactory) extension.createExecutableExtension("factory");
                        externalFunctionFactories.put(externalFunctionFactoryId, factory);
                    }
                    function = factory.createFunction(
                            functionName, name,
                            functionIconPath, functionDocumentationPath);
                }
                // A factory may return null, in which case the declaration is skipped.
                if (function != null) {
                    functions = functions.put(functionName.toLowerCase(), function);
                }
            } catch (CoreException e) {
                // This runs while the class initializes FUNCTIONS, so throwing what
                // ErrorHandler.wrap returns stops OperationTable's class initialization.
                throw ErrorHandler.wrap(e);
            }
        }
        return functions;
    }

    public static OperationTable create(TreeDocument document, NumericFormatting numericFormatting) {
        List<? extends CustomOperation> treeFunctions = TreeFunctionDefinition.loadFunctionDefinitions(document,
                numericFormatting);
        List<? extends CustomOperation> blendingFunctions = BlendingFunctionDefinition.loadFunctionDefinitions(document,
                numericFormatting);
        // Documents without custom functions share DEFAULT, so no map is built and the same
        // instance comes back each time.
        if (treeFunctions.isEmpty() && blendingFunctions.isEmpty()) {
            return DEFAULT;
        }
        // Starts from the full built-in map, external functions included, and keeps each put's
        // returned map.
        PMap<String, Operation> functions = FUNCTIONS;
        for (CustomOperation function : blendingFunctions) {
            functions = functions.put(function.getName().toLowerCase(), function);
        }
        // Tree functions are put after blending functions, so when both define the same lowercased
        // name, the tree function is the one kept; either kind can also shadow a built-in.
        for (CustomOperation customOperation : treeFunctions) {
            functions = functions.put(customOperation.getName().toLowerCase(), customOperation);
        }
        return new OperationTable(functions, BINARY_OPERATORS, UNARY_OPERATORS);
    }

    public Optional<Operation> getFunction(String functionName) {
        // Lowercases the query to match the stored keys, so SIN, Sin and sin all find the same
        // entry; the result is empty when the name is absent.
        return functions.get(functionName.toLowerCase());
    }

    public Operation getFunctionFast(String functionName) {
        // Skips lowercasing and returns null when the name is absent, so callers must pass an
        // already lowercased name; Sin misses where sin hits.
        return functions.getOrNull(functionName);
    }

    public Operation getBinaryOperator(BinaryOperator operator) {
        // Returns null for an operator that has no entry.
        return binaryOperators.get(operator);
    }

    public Operation getUnaryOperator(UnaryOperator operator) {
        return unaryOperators.get(operator);
    }

    public Set<String> getFunctions() {
        // The keys are lowercased names, and aliases such as avg and average are listed
        // separately.
        return functions.keySet();
    }

    public Set<String> getFunctionsExceptDeprecated() {
        // Guava returns a live view of the key set minus DEPRECATED, not a copy.
        return Sets.difference(getFunctions(), DEPRECATED);
    }

    @Override
    public String toString() {
        return "Functions: " + functions + ", Binary operators: " + binaryOperators
                + ", Unary operators: " + unaryOperators;
    }
}
