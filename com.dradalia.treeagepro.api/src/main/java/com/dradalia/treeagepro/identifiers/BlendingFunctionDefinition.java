/*
 * Turns each blending entry of a tree document into a callable custom operation that evaluates the
 * entry's curve expressions at a time value and combines the results. loadFunctionDefinitions
 * chooses each operation's parameter list from the entry's type and time-parameter mode. evaluate
 * first resolves the time from the _time keyword, the _stage keyword or an explicit argument. It
 * then either mixes two adjacent curves by a weight (type 0) or moves from curve 1 to curve 2 over
 * a time window (any other type). Each curve evaluation temporarily overwrites _time or _stage in
 * the shared node table and writes both back afterwards.
 */
package com.dradalia.treeagepro.identifiers;

import com.google.common.base.Preconditions;
import com.dradalia.model.tree.Blending;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.console.IParsingConsoleInfo;
import com.dradalia.treeagepro.core.analysis.ITreeNodeProxy;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.evaluation.CustomOperation;
import com.dradalia.treeagepro.evaluation.EvaluationException;
import com.dradalia.treeagepro.evaluation.EvaluationHelper;
import com.dradalia.treeagepro.evaluation.OperationTable;
import com.dradalia.treeagepro.evaluation.VariableTable;
import com.dradalia.treeagepro.parser.ITreeGlobalsCache;
import com.dradalia.treeagepro.parser.Parser;
import com.dradalia.treeagepro.util.BlendingUtil;

import java.util.List;
import java.util.stream.Stream;

import org.apache.commons.math3.distribution.BetaDistribution;
import org.eclipse.emf.common.util.EList;

public final class BlendingFunctionDefinition extends CustomOperation {

    /**
     * Argument order matters: evaluate reads the explicit time at index type + 1. That is index 1
     * in blendParameters2 and index 2 in transParameters3, both the last position.
     */
    private static final List<String> blendParameters1 = List.of("blendingParameter");
    private static final List<String> blendParameters2 = List.of("blendingParameter", "inputTime");
    private static final List<String> transParameters2 = List.of("transitionStart", "transitionLength");
    private static final List<String> transParameters3 = List.of("transitionStart", "transitionLength", "inputTime");

    /**
     * Model entry supplying the operation name, type, time-parameter mode, curve count,
     * expressions and the adjustment and transition settings read through BlendingUtil.
     */
    private final Blending entry;

    /**
     * Private, so instances come only from loadFunctionDefinitions, which pairs each entry with
     * the parameter list that matches its type and mode.
     */
    private BlendingFunctionDefinition(final Blending entry, final List<String> parameters) {
        super(entry.getName(), parameters);
        this.entry = entry;
    }

    /**
     * Builds one definition per blending, in the document's order.
     */
    public static List<BlendingFunctionDefinition> loadFunctionDefinitions(final TreeDocument document, final NumericFormatting format) {
        final EList<Blending> blendings = document.getBlendings();

        final Stream.Builder<BlendingFunctionDefinition> builder = Stream.builder();

        for (final Blending blending : blendings) {

            // type 1 is a transition, otherwise a blend; time parameter 2 is an explicit input time argument
            final List<String> parameters;
            if (blending.getType() == 1) {
                parameters = blending.getTimeParameter() == 2 ? transParameters3 : transParameters2;
            } else {
                parameters = blending.getTimeParameter() == 2 ? blendParameters2 : blendParameters1;
            }

            builder.add(new BlendingFunctionDefinition(blending, parameters));
        }

        // Stream.toList returns an unmodifiable list.
        return builder.build().toList();
    }

    @Override
    protected String getDocPath() {
        // The page name encodes the argument count. For example, type 1 with time mode 2 gives
        // "doc/trans_3args.html", and type 0 with mode 0 gives "doc/blend_1arg.html".
        final String docName;
        if (entry.getType() == 1) {
            docName = "trans_" + (entry.getTimeParameter() == 2 ? "3args" : "2args");
        } else {
            docName = "blend_" + (entry.getTimeParameter() == 2 ? "2args" : "1arg");
        }

        return "doc/" + docName + ".html";
    }

    /**
     * Accepts any Number subtype and widens it to double; any other value raises an
     * EvaluationException that names the argument.
     */
    private static double expectDouble(Object obj, String name) {
        if (obj instanceof Number number) {
            return number.doubleValue();
        } else {
            throw new EvaluationException("The argument \"" + name + "\" is expected to be a number " +
                "but has the value " + obj.toString());
        }
    }

    /**
     * Time mode 0 reads _time and mode 1 reads _stage, neither checked for sign; any other mode
     * takes the last argument and requires it to be non-negative. The blending or transition
     * arguments are then validated before any curve is evaluated.
     */
    @Override
    public Object evaluate(Object[] args, VariableTable variables, OperationTable functions, ITreeNodeProxy parent,
        ParserIdentifierTables currentNodeTable, ITreeGlobalsCache globalCache, IParsingConsoleInfo consoleInfo, int loopVariation) {

        // time parameter 0 uses _time, 1 uses _stage, otherwise the last argument
        final double timeParameter;
        if (entry.getTimeParameter() == 0) {
            timeParameter = ((Number) currentNodeTable.getKeyword("_time").getValue()).doubleValue();
        } else if (entry.getTimeParameter() == 1) {
            timeParameter = ((Number) currentNodeTable.getKeyword("_stage").getValue()).doubleValue();
        } else {
            // For type 0 this is args[1]; for type 1 it is args[2].
            timeParameter = expectDouble(args[entry.getType() + 1], "inputTime");
            Preconditions.checkArgument(timeParameter >= 0.0, "The time parameter should be non-negative");
        }

        // Evaluates one expression at a given time. It saves both keywords, overrides the one the
        // time mode uses (mode 2 overrides neither), binds inputTime, then parses and evaluates
        // the expression and insists on a numeric result. The expression is parsed again on every
        // call.
        final TriFunction function = (name, expression, timeValue) -> {
            final double prevTime = ((Number) currentNodeTable.getKeyword("_time").getValue()).doubleValue();
            final double prevStage = ((Number) currentNodeTable.getKeyword("_stage").getValue()).doubleValue();

            try {
                if (entry.getTimeParameter() == 0) {
                    ((TreeSpecialKeywordDouble) currentNodeTable.getKeyword("_time")).setValueRawD(timeValue);
                } else if (entry.getTimeParameter() == 1) {
                    ((TreeSpecialKeywordDouble) currentNodeTable.getKeyword("_stage")).setValueRawD(timeValue);
                }

                // inputTime is bound in every mode, so an expression can use it even when the time
                // came from _time or _stage.
                final VariableTable newTable = variables.updateVariable("inputTime", timeValue);

                final Object result = EvaluationHelper.evaluate(Parser.parse(expression,
                    currentNodeTable.getNumericFormattingHelper()), newTable, functions, parent,
                    currentNodeTable, globalCache, consoleInfo, loopVariation);
                if (result instanceof Number) {
                    return ((Number) result).doubleValue();
                } else {
                    throw new EvaluationException(name + " has non-numeric value " + result.toString());
                }
            } finally {
                // Runs on success and on exception, so after each curve evaluation the node table
                // holds the _time and _stage values read before it.
                currentNodeTable.getKeywords().addKeywordDouble("_time", prevTime);
                currentNodeTable.getKeywords().addKeywordDouble("_stage", prevStage);
            }
        };


        if (entry.getType() == 0) {
            final double blendingParameter = expectDouble(args[0], "blendingParameter");

            final int curveCount = entry.getCurvesNumber();
            // A blending parameter of 1 means curve 1 alone and curveCount means the last curve;
            // values in between mix neighbouring curves.
            Preconditions.checkArgument(
                blendingParameter >= 1.0 && blendingParameter <= curveCount,
                "Blending parameter (" + blendingParameter + ") is not in range [1, " + curveCount + "]");

            final String exp1;
            final String exp2;
            final double weight;
            // With two curves the weight is p - 1. Any other count takes the three-curve path: p
            // below 2 mixes expressions 0 and 1, otherwise 1 and 2. For example, p = 2.25 picks
            // expressions 1 and 2 with weight 0.25.
            if (entry.getCurvesNumber() == 2) {
                exp1 = entry.getExpressions().get(0);
                exp2 = entry.getExpressions().get(1);
                weight = blendingParameter - 1;
            } else {
                if (blendingParameter < 2) {
                    exp1 = entry.getExpressions().get(0);
                    exp2 = entry.getExpressions().get(1);
                    weight = blendingParameter - 1;
                } else {
                    exp1 = entry.getExpressions().get(1);
                    exp2 = entry.getExpressions().get(2);
                    weight = blendingParameter - 2;
                }
            }

            final double val1 = function.apply("Curve 1", exp1, timeParameter);
            final double val2 = function.apply("Curve 2", exp2, timeParameter);

            // Linear mix. Weight 0 returns curve 1's value and weight 1 returns curve 2's; for
            // example, values 10 and 20 with weight 0.25 give 12.5.
            return val1 * (1 - weight) + val2 * weight;
        } else {
            // Transition branch: curve 1 applies before the start, curve 2 after start plus
            // length, and a mix of the two in between.
            final double transitionStart = expectDouble(args[0], "transitionStart");
            Preconditions.checkArgument(transitionStart >= 0.0, "Start time should be non-negative");

            final double transitionLength = expectDouble(args[1], "transitionLength");
            Preconditions.checkArgument(transitionLength >= 0.0, "Transition length should be non-negative");

            final double time = timeParameter;

            final double yAdjustment1;
            final double yAdjustment2;

            // The adjustment rescales one curve so both meet at transitionStart. Mode 1 scales
            // curve 1 by f2/f1; any other non-zero mode scales curve 2 by f1/f2. For example, f1 =
            // 4 and f2 = 2 in mode 1 give a factor of 0.5, so curve 1 becomes 2 at the start.
            final int adjustment = BlendingUtil.getAdjustment(entry);
            if (adjustment != 0) {
                final double f1 = function.apply("Curve 1", entry.getExpressions().get(0), transitionStart);
                final double f2 = function.apply("Curve 2", entry.getExpressions().get(1), transitionStart);
                if (adjustment == 1) {
                    yAdjustment1 = f2 / f1;
                    yAdjustment2 = 1.0;
                } else {
                    yAdjustment1 = 1.0;
                    yAdjustment2 = f1 / f2;
                }
            } else {
                yAdjustment1 = 1.0;
                yAdjustment2 = 1.0;
            }

            // With a transition length of 0 the middle range is empty, so the division below is
            // never reached and the result jumps straight to curve 2 at the start time.
            if (time < transitionStart) {
                return function.apply("Curve 1", entry.getExpressions().get(0), timeParameter) * yAdjustment1;
            } else if (time < transitionStart + transitionLength) {
                // Runs from 0 at the start toward 1 at the end; for example, start 5, length 10
                // and time 8 give 0.3.
                final double normalized = (time - transitionStart) / transitionLength;

                final double a = function.apply("Curve 1", entry.getExpressions().get(0), timeParameter) * yAdjustment1;
                final double b = function.apply("Curve 2", entry.getExpressions().get(1), timeParameter) * yAdjustment2;

                final double factor;
                // The Beta(3,3) cumulative distribution gives an S-shaped ramp that is symmetric
                // around 0.5; at 0.3 it is about 0.163, against 0.3 for the linear method. Only
                // the cumulative probability is used, so no random generator is passed; 1e-09 is
                // the inverse-CDF accuracy.
                if (BlendingUtil.getTransitionMethod(entry) == BlendingUtil.TransitionMethod.BETA.ordinal()) {
                    factor = new BetaDistribution(null, 3.0, 3.0, 1e-09).cumulativeProbability(normalized);
                } else {
                    factor = normalized;
                }

                return a * (1 - factor) + b * factor;
            } else {
                return function.apply("Curve 2", entry.getExpressions().get(1), timeParameter) * yAdjustment2;
            }
        }
    }

    /**
     * Local functional interface so the curve helper returns a primitive double and can carry a
     * curve name for error messages.
     */
    interface TriFunction {
        double apply(String name, String expression, double timeValue);
    }
}
