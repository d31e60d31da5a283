/*
 * Turns parsed model expressions into Excel formula text for one model node and one strategy.
 * Callers enter through visitNode or visitList, which dispatch by node type to the private visit
 * overloads. Function calls go through a static table of converters, looked up by lower-cased
 * name, and each converter calls back into the visitor for its arguments. Variables are resolved
 * by walking from the focus node up through its parents, and each definition found is parsed and
 * visited in turn. The bag of variables being evaluated and the map of nodes where a
 * self-referencing definition was already used are shared by all visits on one instance, and
 * together they stop recursive definitions from looping.
 */
package com.dradalia.treeagepro.util;

import com.google.common.base.Strings;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multiset;
import com.google.common.collect.TreeMultiset;
import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.ast.AST;
import com.dradalia.treeagepro.ast.ASTBinaryOperator;
import com.dradalia.treeagepro.ast.ASTCompiledVariable;
import com.dradalia.treeagepro.ast.ASTConstant;
import com.dradalia.treeagepro.ast.ASTFunction;
import com.dradalia.treeagepro.ast.ASTNode;
import com.dradalia.treeagepro.ast.ASTUnaryOperator;
import com.dradalia.treeagepro.ast.ASTVariable;
import com.dradalia.treeagepro.ast.ASTVector;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.functions.DebugFunctions;
import com.dradalia.treeagepro.parser.Parser;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.poi.ss.util.CellReference;
import org.eclipse.core.runtime.Assert;

/**
 * One instance is bound to a single focus node and strategy, and its recursion-tracking state
 * builds up over every call made on it.
 */
public final class ExcelConverterASTVisitor {

    /**
     * Header line of every message built by createParseException.
     */
    private static final String EXPR_ERROR = "Expression can't be parsed";
    /**
     * Formula text emitted for the stage variable; refTable and wrapRangeNameArg also compare
     * arguments against it.
     */
    private static final String CYCLE = "cycle";
    /**
     * Default lookup function emitted by refTable; only truncate and exact tables replace it.
     */
    private static final String INTERPOLATE = "InterpolateTable";
    private static final String TRUNCATE = "TruncateTable";

    /**
     * Used only to enrich parse-error messages; while it stays empty, the expression line is left
     * out.
     */
    private String currentExpression = "";
    private final ExcelHelper.Node focusModelNode;
    /**
     * Stage formula references append strategy + 1 to the variable name, so strategy 0 yields
     * names ending in _1.
     */
    private final int strategy;
    private final NumericFormatting numericFormatting;
    private final ExcelHelper.StageFormulas stageFormulas;
    /**
     * For each variable identifier, holds the model node ids where that variable's
     * self-referencing definition has already been substituted once.
     */
    private final ListMultimap<String, String> visitedVarDefsMap = ArrayListMultimap.create();
    /**
     * Counts how many nested evaluations of each identifier are in progress; when a count falls to
     * zero, that identifier's entry in visitedVarDefsMap is cleared.
     */
    private final Multiset<String> evaluatedVarsBag = TreeMultiset.create();
    private final ExcelHelper excelHelper;
    private final ExcelHelper.VariableParameters variableParameters;
    /**
     * Keys are lower-case function names, and visit(ASTFunction) lower-cases identifiers before
     * lookup, so function names match regardless of case.
     */
    private static final ImmutableMap<String, ExcelFormulaConverter> FORMULA_CONVERTERS =
            formulaConverters();

    /**
     * Creates a visitor converting expressions in the context of the given model node.
     *
     * @param focusModelNode model node whose variable definitions are resolved
     * @param strategy       current strategy
     */
    public ExcelConverterASTVisitor(final ExcelHelper.Node focusModelNode, final int strategy,
                                    final ExcelHelper.VariableParameters variableParameters,
                                    final ExcelHelper.StageFormulas stageFormulas,
                                    final NumericFormatting numericFormatting,
                                    final ExcelHelper excelHelper) {
        // Stores every collaborator exactly as passed; no argument is checked here.
        this.focusModelNode = focusModelNode;
        this.strategy = strategy;
        this.variableParameters = variableParameters;
        this.stageFormulas = stageFormulas;
        this.numericFormatting = numericFormatting;
        this.excelHelper = excelHelper;
    }

    /**
     * Builds the function table once for the class; ImmutableMap.Builder.build throws on a
     * duplicate key, so each model function name may be registered only once.
     */
    private static ImmutableMap<String, ExcelFormulaConverter> formulaConverters() {
        final ImmutableMap.Builder<String, ExcelFormulaConverter> builder = ImmutableMap.builder();
        // Standard
        builder.put("abs", new SimpleExcelFormulaConverter("abs", 1));
        builder.put("ln", new SimpleExcelFormulaConverter("ln", 1));
        builder.put("log", new SimpleExcelFormulaConverter("log", 1));
        builder.put("exp", new SimpleExcelFormulaConverter("exp", 1));
        builder.put("sqrt", new SimpleExcelFormulaConverter("sqrt", 1));
        // Aliases let several model names share one Excel function: floor becomes INT, modulo
        // becomes MOD and avg becomes AVERAGE.
        builder.put("floor", new SimpleExcelFormulaConverter("int", 1));
        builder.put("mod", new SimpleExcelFormulaConverter("mod", 2));
        builder.put("modulo", new SimpleExcelFormulaConverter("mod", 2));
        builder.put("if", new SimpleExcelFormulaConverter("if", 3));
        builder.put("choose", new SimpleExcelFormulaConverter("choose"));
        builder.put("max", new SimpleExcelFormulaConverter("max"));
        builder.put("min", new SimpleExcelFormulaConverter("min"));
        builder.put("average", new SimpleExcelFormulaConverter("average"));
        builder.put("avg", new SimpleExcelFormulaConverter("average"));
        builder.put("erf", new SimpleExcelFormulaConverter("erf"));

        // Custom
        builder.put("int", (fn, v) -> {
            int argumentsCount = 1;
            if (fn.getArguments().size() != argumentsCount) {
                throw throwIncorrectNumberOfArgumentsException(fn, argumentsCount);
            }
            return "ROUNDDOWN(%s,0)".formatted(v.visit(fn.getArguments().get(0)));
        });
        // CEILING with significance 1 rounds up to the next whole number, so 2.1 gives 3.
        builder.put("ceiling", (fn, v) -> {
            int argumentsCount = 1;
            if (fn.getArguments().size() != argumentsCount) {
                throw throwIncorrectNumberOfArgumentsException(fn, argumentsCount);
            }
            return "CEILING(%s,1)".formatted(v.visit(fn.getArguments().get(0)));
        });
        // With one argument it rounds to zero decimals; a second argument is passed as the digit
        // count. Any other argument count throws, and the message names 1 as the required count.
        builder.put("round", (fn, v) -> {
            int minimumArgumentsCount = 1;
            if (fn.getArguments().size() == 1) {
                return "ROUND(%s,0)".formatted(v.visit(fn.getArguments().get(0)));
            } else if (fn.getArguments().size() == 2) {
                return "ROUND(%s,%s)".formatted(
                        v.visit(fn.getArguments().get(0)), v.visit(fn.getArguments().get(1))
                );
            }
            throw throwIncorrectNumberOfArgumentsException(fn, minimumArgumentsCount);
        });
        // Both operands are parenthesised so compound operands keep their grouping under ^;
        // pow(a+b,2) becomes (a+b)^(2).
        builder.put("pow", (fn, v) -> {
            int argumentsCount = 2;
            if (fn.getArguments().size() != argumentsCount) {
                throw throwIncorrectNumberOfArgumentsException(fn, argumentsCount);
            }
            return "(%s)^(%s)".formatted(
                    v.visit(fn.getArguments().get(0)), v.visit(fn.getArguments().get(1)));
        });
        // Writes the n-th root as a fractional power; root(8,3) becomes (8)^(1/(3)).
        builder.put("root", (fn, v) -> {
            int argumentsCount = 2;
            if (fn.getArguments().size() != argumentsCount) {
                throw throwIncorrectNumberOfArgumentsException(fn, argumentsCount);
            }
            return "(%s)^(1/(%s))".formatted(
                    v.visit(fn.getArguments().get(0)), v.visit(fn.getArguments().get(1)));
        });
        // Computes 1-(1-p)^t as 1-EXP(LN(1-p)*t), the probability over t periods; p=0.1 and t=2
        // give 0.19. The IF returns 1 when p is 1, where LN(0) would otherwise be evaluated. The
        // first argument is visited once and its text reused.
        builder.put("probtoprob", (fn, v) -> {
            int argumentsCount = 2;
            if (fn.getArguments().size() != argumentsCount) {
                throw throwIncorrectNumberOfArgumentsException(fn, argumentsCount);
            }
            final String p = v.visit(fn.getArguments().get(0));
            return "IF((%s)=1,1,(1-EXP(LN(1-(%s))*(%s))))".formatted(
                    p, p, v.visit(fn.getArguments().get(1)));
        });
        // Converts probability p over time t to the rate -LN(1-p)/t; p=0.5 and t=1 give about
        // 0.693.
        builder.put("probtorate", (fn, v) -> {
            int argumentsCount = 2;
            if (fn.getArguments().size() != argumentsCount) {
                throw throwIncorrectNumberOfArgumentsException(fn, argumentsCount);
            }
            final String p = v.visit(fn.getArguments().get(0));
            return "(-LN(1-(%s))/(%s))".formatted(
                    p, v.visit(fn.getArguments().get(1)));
        });
        // Converts rate r over time t to the probability 1-EXP(-r*t); r=0.1 and t=1 give about
        // 0.0952.
        builder.put("ratetoprob", (fn, v) -> {
            int argumentsCount = 2;
            if (fn.getArguments().size() != argumentsCount) {
                throw throwIncorrectNumberOfArgumentsException(fn, argumentsCount);
            }
            final String r = v.visit(fn.getArguments().get(0));
            return "(1-EXP(-(%s)*(%s)))".formatted(
                    r, v.visit(fn.getArguments().get(1)));
        });
        // With one argument, CHOOSE picks a distribution by the given index; distributions of
        // arity 1 are named directly, and others contribute their first element through
        // INDEX(name,1). With two arguments, the second indexes into the chosen distribution. Any
        // other argument count throws.
        builder.put("dist", (fn, v) -> {
            final List<ASTNode> args = fn.getArguments();
            if (args.size() == 1) {
                final String distributions = v.excelHelper.getDistributionInfos().stream().map(
                        info -> info.arity == 1 ? info.distribution.getNameID()
                                : "INDEX(%s,1)".formatted(info.distribution.getNameID()))
                        .collect(Collectors.joining(", "));
                final String cycle = v.visit(args.get(0));
                return "CHOOSE(%s,%s)".formatted(cycle, distributions);
            } else if (args.size() == 2) {
                final String distributions = v.excelHelper.getDistributions().stream()
                        .map(TreeElement::getNameID).collect(Collectors.joining(", "));
                final String cycle = v.visit(args.get(0));
                final String arrayIndex = v.visit(args.get(1));
                return "INDEX(CHOOSE(%s,%s),%s)".formatted(cycle, distributions, arrayIndex);
            } else {
                throw throwIncorrectNumberOfArgumentsException(fn, 1);
            }
        });
        // Emits a MATCH that finds the quoted state name in a header row of the strategy's results
        // sheet. The row is the summary start row minus 2, and the range starts at zero-based
        // column 3 ("D") with one column per state id, so three states search D through F.
        builder.put("stateindex", (fn, v) -> {
            int argumentsCount = 1;
            if (fn.getArguments().size() != argumentsCount) {
                throw throwIncorrectNumberOfArgumentsException(fn, argumentsCount);
            }
            final int columnRef = 3;
            final int endColumn =
                    columnRef + v.excelHelper.getStateIds(v.strategy).size() - 1;
            return "MATCH(\"%s\",'%s'!%s%s:%s%s,0)".formatted(
                    v.visit(fn.getArguments().get(0)),
                    v.excelHelper.getResultsSheetTitle(v.strategy),
                    CellReference.convertNumToColString(columnRef),
                    v.excelHelper.getSummarySheetStartRow(v.strategy) - 2,
                    CellReference.convertNumToColString(endColumn),
                    v.excelHelper.getSummarySheetStartRow(v.strategy) - 2
            );
        });
        // Discrete discounting, value/(1+rate)^time; 100, 0.05 and 1 give about 95.24.
        builder.put("discount", (fn, v) -> {
            int argumentsCount = 3;
            if (fn.getArguments().size() != argumentsCount) {
                throw throwIncorrectNumberOfArgumentsException(fn, argumentsCount);
            }
            return "((%s)/((1+(%s))^(%s)))".formatted(
                    v.visit(fn.getArguments().get(0)), v.visit(fn.getArguments().get(1)),
                    v.visit(fn.getArguments().get(2)));
        });
        // Averages continuous discounting over the span from start to end:
        // cashflow*(EXP(-LN(1+r)*start)-EXP(-LN(1+r)*end))/LN(1+r)/(end-start). When the rate is 0
        // or start equals end, it returns the plain cashflow, which avoids dividing by LN(1) or by
        // zero. The format string takes its twelve placeholders in the order listed below, so the
        // two must change together.
        builder.put("discountcont", (fn, v) -> {
            int argumentsCount = 4;
            if (fn.getArguments().size() != argumentsCount) {
                throw throwIncorrectNumberOfArgumentsException(fn, argumentsCount);
            }
            final String cashflow = v.visit(fn.getArguments().get(0));
            final String rate = v.visit(fn.getArguments().get(1));
            final String startTime = v.visit(fn.getArguments().get(2));
            final String endTime = v.visit(fn.getArguments().get(3));
            return ("IF(OR(%s=0,%s=%s),%s,(%s)*"
                    + "(-(EXP(-LN(1+(%s))*(%s))-EXP(-LN(1+(%s))*(%s))))"
                    + "/LN(1+(%s))"
                    + "/(%s-(%s)))").formatted(rate, startTime, endTime, cashflow,
                    cashflow, rate, endTime, rate, startTime, rate, endTime, startTime);
        });
        // Emits 1-(1-p)^t directly, so p=0.2 and t=2 give 0.36.
        builder.put("hazardbyrate", (fn, v) -> {
            int argumentsCount = 2;
            if (fn.getArguments().size() != argumentsCount) {
                throw throwIncorrectNumberOfArgumentsException(fn, argumentsCount);
            }
            final String p = v.visit(fn.getArguments().get(0));
            final String t = v.visit(fn.getArguments().get(1));
            return "(1-(1-(%s))^(%s))".formatted(p, t);
        });

        // Fn_Debug* functions all map to ZERO.
        builder.put(DebugFunctions.DebugFunctionID.FN_DEBUG.funcName.toLowerCase(), ZeroExcelFormulaConverter.INSTANCE);
        builder.put(DebugFunctions.DebugFunctionID.FN_DEBUG_ON.funcName.toLowerCase(), ZeroExcelFormulaConverter.INSTANCE);
        builder.put(DebugFunctions.DebugFunctionID.FN_DEBUG_OFF.funcName.toLowerCase(), ZeroExcelFormulaConverter.INSTANCE);
        builder.put(DebugFunctions.DebugFunctionID.FN_DEBUG_WRITE.funcName.toLowerCase(), ZeroExcelFormulaConverter.INSTANCE);
        builder.put(DebugFunctions.DebugFunctionID.FN_DEBUG_WRITE_FORCE.funcName.toLowerCase(), ZeroExcelFormulaConverter.INSTANCE);
        builder.put(DebugFunctions.DebugFunctionID.FN_DEBUG_TIME.funcName.toLowerCase(), ZeroExcelFormulaConverter.INSTANCE);
        builder.put(DebugFunctions.DebugFunctionID.FN_DEBUG_TIME_FORCE.funcName.toLowerCase(), ZeroExcelFormulaConverter.INSTANCE);
        builder.put(DebugFunctions.DebugFunctionID.FN_DEBUG_EXPORT.funcName.toLowerCase(), ZeroExcelFormulaConverter.INSTANCE);
        builder.put(DebugFunctions.DebugFunctionID.FN_DEBUG_CLEAR.funcName.toLowerCase(), ZeroExcelFormulaConverter.INSTANCE);
        return builder.build();
    }

    /**
     * Tables for element lookups are searched in the document that owns the focus tree node.
     */
    private TreeDocument getTreeDocument() {
        return focusModelNode.getTreeNode().getDocument();
    }

    /**
     * Public method for the external visitation.
     *
     * @param node node to visit
     * @return string representation of the expression
     */
    public String visitNode(final ASTNode node) {
        // Entry point: results depend on the recursion state left by earlier calls on this
        // instance.
        return visit(node);
    }

    /**
     * Pattern switch over node types; any other node type becomes an empty string, which
     * convertElement treats as a parse error.
     */
    private String visit(final ASTNode node) {
        return switch (node) {
            case final ASTBinaryOperator binaryOperator -> visit(binaryOperator);
            case final ASTUnaryOperator unaryOperator -> visit(unaryOperator);
            case final ASTConstant constant -> visit(constant);
            case final ASTFunction function -> visit(function);
            case final ASTVariable variable -> visit(variable);
            case final ASTVector vector -> visit(vector);
            default -> "";
        };
    }

    /**
     * Handles name[index]. The left side must be a variable and the right a vector; otherwise a
     * parse error is thrown. A name that is not a table is expanded and used as CHOOSE options, so
     * v defined as 5,7,9 makes v[2] become CHOOSE(2, 5, 7, 9).
     */
    private String convertElement(final ASTNode left, final ASTNode right) {
        if (!(left instanceof ASTVariable variable) || !(right instanceof ASTVector)) {
            throw createParseException();
        }

        final Table table = getTable(variable.getIdentifier());
        if (table == null) {
            final String expr = visit(left);
            if (Strings.isNullOrEmpty(expr)) {
                throw createParseException();
            }
            return "CHOOSE(%s, %s)".formatted(visit(right), expr);
        }

        final List<ASTNode> indexes = ((ASTVector) right).getNodes();

        // One index means row only, and the column falls back to the table's default column; a
        // second index gives the column.
        if (indexes.size() > 2 || indexes.isEmpty()) {
            throw createParseException();
        }

        final String row = visit(indexes.get(0));
        final String col;
        if (indexes.size() > 1) {
            col = visit(indexes.get(1));
        } else {
            col = String.valueOf(table.getDefaultColumn());
        }

        return refTable(table, row, col);
    }

    /**
     * Excel has no infix logical operators, so AND is emitted as a function call.
     */
    private String convertAnd(ASTNode left,  ASTNode right) {
        final String f1 = visit(left);
        final String f2 = visit(right);
        return "AND(%s,%s)".formatted(f1, f2);
    }

    /**
     * Same as convertAnd, but emits Excel's OR function.
     */
    private String convertOr(ASTNode left,  ASTNode right) {
        final String f1 = visit(left);
        final String f2 = visit(right);
        return "OR(%s,%s)".formatted(f1, f2);
    }

    /**
     * AND, OR and element access need function-style output; other operators are written infix
     * using the operator's name.
     */
    private String visit(final ASTBinaryOperator binaryOperator) {
        final String result;
        switch (binaryOperator.getOperator()) {
            case AND:
                result = convertAnd(binaryOperator.getLeft(), binaryOperator.getRight());
                break;

            case OR:
                result = convertOr(binaryOperator.getLeft(), binaryOperator.getRight());
                break;

            case ELEMENT:
                result = convertElement(binaryOperator.getLeft(), binaryOperator.getRight());
                break;

            default: {
                // Binary operands are parenthesised so the tree's grouping survives in flat text;
                // a product whose left operand is a+b yields (a+b)*c.
                String left = visit(binaryOperator.getLeft());
                if (binaryOperator.getLeft() instanceof ASTBinaryOperator) {
                    left = "(" + left + ")";
                }

                String right = visit(binaryOperator.getRight());
                if (binaryOperator.getRight() instanceof ASTBinaryOperator) {
                    right = "(" + right + ")";
                }

                result = left + binaryOperator.getOperator().getName() + right;
                break;
            }
        }
        return result;
    }

    /**
     * Interpolating tables use INTERPOLATE, truncating tables use TRUNCATE, and exact tables use
     * INDEX with +1 added to both indexes; any other lookup method stays on INTERPOLATE. For an
     * interpolating table T, T[cycle,3] becomes InterpolateTable(T,VALUE(cycle),3).
     */
    private static String refTable(final Table table, final String row, final String col) {
        String referenceFunction = INTERPOLATE;
        String offset = "";
        switch (table.getLookupMethod()) {
            case ROW_COL_TRUNCATE -> referenceFunction = TRUNCATE;
            case ROW_COL_EXACT -> {
                referenceFunction = "INDEX";
                offset = "+1";
            }
        }
        return "%s(%s,%s,%s)".formatted(referenceFunction, table.getNameID(),
                wrapRangeNameArg(CYCLE, row + offset), wrapRangeNameArg(CYCLE, col + offset));
    }

    /**
     * Wraps only an argument that is exactly the range name; "cycle+1" or any other expression is
     * returned unchanged.
     */
    private static String wrapRangeNameArg(final String rangeName, final String arg) {
        if (arg.equals(rangeName)) {
            return "%s(%s)".formatted("VALUE", arg);
        }
        return arg;
    }

    /**
     * Parentheses are kept, unary plus is dropped, minus is fully wrapped so -x becomes (-(x)),
     * and NOT becomes a function call.
     */
    private String visit(final ASTUnaryOperator unaryOperator) {
        final String result;
        switch (unaryOperator.getOperator()) {
            case PARENTHESES:
                result = "(%s)".formatted(visit(unaryOperator.getNode()));
                break;

            case PLUS:
                result = visit(unaryOperator.getNode());
                break;

            case MINUS:
                result = "(-(%s))".formatted(visit(unaryOperator.getNode()));
                break;

            case NOT:
                result = "NOT(%s)".formatted(visit(unaryOperator.getNode()));
                break;

            default:
                throw new MatchException(null, null);
        }
        return result;
    }

    /**
     * Output is whatever the constant value's toString gives.
     */
    private static String visit(final ASTConstant constant) {
        return constant.getValue().toString();
    }

    /**
     * An unknown function aborts the conversion with its name in the message; there is no fallback
     * formula.
     */
    private String visit(final ASTFunction function) {
        final ExcelFormulaConverter formulaConverter =
                FORMULA_CONVERTERS.get(function.getIdentifier().toLowerCase());
        if (formulaConverter == null) {
            throw new RuntimeException("The model uses the function \"" + function.getIdentifier()
                    + "\" which is not supported by the converter.");
        }
        return formulaConverter.convert(function, this);
    }

    /**
     * Resolves the variable to a definition and converts it. A definition that is itself a
     * variable may be a special stage name, a keyword, which throws, or a name that becomes a
     * stage formula reference or stays bare. Binary definitions are parenthesised so substitution
     * keeps precedence: x defined as a+b turns x*2 into (a+b)*2.
     */
    private String visit(final ASTVariable variable) {
        final String result;
        // Marks this identifier as in progress; the matching remove below happens only when
        // conversion returns normally.
        evaluatedVarsBag.add(variable.getIdentifier());
        final ASTNode definition = parseVariable(variable);
        if (definition instanceof final ASTVariable variableNode) {
            if (variableNode.getIdentifier().equalsIgnoreCase("_stage")) {
                result = CYCLE;
            } else if (variableNode.getIdentifier().equalsIgnoreCase("_stage_mid")) {
                // Mid-stage is the cycle plus half a stage, such as 2.5 for cycle 2.
                result = "(" + CYCLE + "+0.5)";
            } else if (variableNode.getIdentifier().equalsIgnoreCase("_tunnel")) {
                // Emits a fixed text for the tunnel variable rather than a cell reference.
                result = "~_tunnel~";
            } else if (excelHelper.getKeywords().contains(variableNode.getIdentifier().toLowerCase())) {
                throw new RuntimeException("Keyword " + variableNode.getIdentifier()
                        + " is not supported by the converter");
            } else {
                result = refStageFormula(variableNode.getIdentifier());
            }
        } else if (definition instanceof ASTBinaryOperator) {
            result = "(%s)".formatted(visit(definition));
        } else {
            result = visit(definition);
        }
        // When no outer evaluation of the same identifier remains, forgetting its visited nodes
        // lets the next independent reference resolve recursive definitions from scratch.
        evaluatedVarsBag.remove(variable.getIdentifier());
        if (!evaluatedVarsBag.contains(variable.getIdentifier())) {
            visitedVarDefsMap.removeAll(variable.getIdentifier());
        }
        return result;
    }

    /**
     * If the strategy has a stage formula for the name, the name is turned into a per-cycle
     * lookup; strategy 0 and name x give INDEX(x_1,cycle+1). Otherwise the bare name is returned.
     */
    private String refStageFormula(final String name) {
        String result = name;
        final VariableDefinition defn =
                getStageFormulas().getStageFormula(name, strategy);
        if (defn != null) {
            result = "INDEX(%s,%s)".formatted(name + "_" + (strategy + 1), CYCLE + "+1");
        }
        return result;
    }

    /**
     * Joins converted elements with ", " so a vector can be spliced directly into a function's
     * argument list, as CHOOSE does.
     */
    private String visit(final ASTVector vector) {
        return String.join(
                ", ",
                Collections2.transform(
                        vector.getNodes(),
                        input -> visit(input)
                )
        );
    }

    /**
     * Converts each expression in order on this same instance, so recursion state is shared across
     * the list.
     */
    List<String> visitList(final List<ASTNode> expressions) {
        final Stream.Builder<String> builder = Stream.builder();
        for (final ASTNode expression : expressions) {
            builder.add(visit(expression));
        }
        return builder.build().toList();
    }

    /**
     * Matches table names case-insensitively and returns the first match, or null if no table
     * matches.
     */
    private Table getTable(final String id) {
        for (final Table table : getTreeDocument().getTables()) {
            if (table.getNameID().equalsIgnoreCase(id)) {
                return table;
            }
        }
        return null;
    }

    /**
     * Returns the variable name of the strategy's stage formula, or null when there is none.
     */
    private String findStageFormula(final String varId) {
        final VariableDefinition stageDefinition = getStageFormulas().getStageFormula(varId, strategy);
        if (stageDefinition == null) {
            return null;
        }
        return stageDefinition.getVariable();
    }

    /**
     * Resolution order at each node: a variable parameter becomes its reference name; at the root
     * only, a stage formula name is used; otherwise the definition found by SemanticUtil is
     * parsed. With none of these, the search moves to the parent. Past the root (null node), the
     * variable itself is returned unresolved.
     */
    private ASTNode findVariableDefinition(final ExcelHelper.Node node, final ASTVariable variable) {
        if (node == null) {
            return variable;
        }

        if (getVariableParameters().getNodeVariable(node.getTreeNodeId(), variable.getIdentifier())
                != null) {
            final String parameterName = getVariableParameters().getVariableRefName(
                    variable.getIdentifier(), node.getTreeNodeId());
            // A parameter registered at this node must have a reference name; Eclipse Assert
            // throws an AssertionFailedException if it is null.
            Assert.isNotNull(parameterName);
            return new ASTVariable(parameterName);
        }

        if (node.getParent() == null) {
            final String stageFormulaName = findStageFormula(variable.getIdentifier());
            if (stageFormulaName != null) {
                return new ASTVariable(stageFormulaName);
            }
        }

        final VariableDefinition variableDefinition =
                SemanticUtil.findVariableDefinition(node.getTreeNode(),
                        variable.getIdentifier());
        if (variableDefinition != null) {
            final ASTNode tree = Parser.parse(variableDefinition.getValue(),
                    numericFormatting);

            // A definition that is just another variable name is followed from the same node; a
            // self-alias such as x defined as x falls through to the recursion check.
            if (tree instanceof final ASTVariable astVariable
                    && !(variable.getIdentifier().equals(astVariable.getIdentifier()))) {
                return findVariableDefinition(node,
                        astVariable);
            }

            if (!isRecursiveExpression(tree, variable)) {
                return tree;
            }
            // A recursive definition is used once per model node, then resolved at the parent.
            final List<String> vList = visitedVarDefsMap.get(variable.getIdentifier());
            // For x defined as x+1 at node N, the first lookup substitutes the definition and
            // records N. The inner x then finds N recorded and continues at N's parent, so the
            // chain ends at the root with an unresolved variable.
            if (!vList.contains(node.modelNodeId)) {
                vList.add(node.modelNodeId);
                return tree;
            }
        }
        return findVariableDefinition(node.getParent(), variable);
    }

    /**
     * Every resolution starts at the focus node, even while converting a definition found higher
     * up.
     */
    private ASTNode parseVariable(final ASTVariable variable) {
        return findVariableDefinition(focusModelNode, variable);
    }

    private ExcelHelper.VariableParameters getVariableParameters() {
        return variableParameters;
    }

    private ExcelHelper.StageFormulas getStageFormulas() {
        return stageFormulas;
    }

    /**
     * Set before converting so any parse error can show the source expression.
     */
    void setCurrentExpression(final String expr) {
        this.currentExpression = expr;
    }

    /**
     * Builds, but does not throw, the exception; callers throw it. The message always includes the
     * focus tree node id.
     */
    private RuntimeException createParseException() {
        String errorMessage = EXPR_ERROR + "\nNode: " + focusModelNode.getTreeNodeId();
        if (!Strings.isNullOrEmpty(currentExpression)) {
            errorMessage += "\nExpression: " + currentExpression;
        }
        return new RuntimeException(errorMessage);
    }

    /**
     * Method checks if expression has only constants (no variables).
     *
     * @param expression expression to check
     * @return true if expression contains no variables, false otherwise
     */
    static boolean isConstantsExpression(final ASTNode expression) {
        // Visits every node breadth-first, and any plain or compiled variable makes the result
        // false; 2*(3+1) returns true.
        for (final ASTNode node : AST.TRAVERSER.breadthFirst(expression)) {
            if (node instanceof ASTVariable || node instanceof ASTCompiledVariable) {
                return false;
            }
        }
        return true;
    }

    /**
     * Case-sensitive check of whether the definition mentions the same identifier, as a plain or
     * compiled variable, anywhere in its tree.
     */
    private static boolean isRecursiveExpression(final ASTNode varDef, final ASTVariable variable) {
        for (final ASTNode node : AST.TRAVERSER.breadthFirst(varDef)) {
            if ((node instanceof final ASTVariable variable2 && variable2.getIdentifier().equals(
                    variable.getIdentifier())) || (node instanceof final ASTCompiledVariable compiledVar
                    && compiledVar.getIdentifier().equals(variable.getIdentifier()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Throws from inside its body, so the declared return type only lets callers write throw at
     * the call site. The message holds the upper-cased function name, the required count and the
     * actual argument count.
     */
    static RuntimeException throwIncorrectNumberOfArgumentsException(final ASTFunction fn,
                                                                     final int arguments) {
        throw new RuntimeException("Function " + fn.getIdentifier().toUpperCase() + " requires "
                + arguments + " " + StringUtil.getNounForm(arguments, "argument") + " but got "
                + (fn.getArguments().size()));
    }

}
