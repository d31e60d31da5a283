/*
 * Builds the map from each unary operator to the NumericFunction that evaluates it on a single
 * double. PLUS and PARENTHESES share one identity function, MINUS negates, and NOT turns zero into
 * 1 and anything else into 0.
 */
package com.dradalia.treeagepro.evaluation;

import com.dradalia.treeagepro.ast.UnaryOperator;

import java.util.EnumMap;
import java.util.Map;

final class UnaryOperators {
    private UnaryOperators() {
    }

    /**
     * Each call returns a new map; operators that are not added here map to null.
     */
    static Map<UnaryOperator, Operation> unaryOperators() {
        final var result = new EnumMap<UnaryOperator, Operation>(UnaryOperator.class);

        final NumericFunction plus = new NumericFunction(UnaryOperator.PLUS.getName()) {
            @Override
            public double evaluate(double value) {
                return value;
            }
        };

        addNumericOperator(result, UnaryOperator.PLUS, plus);
        // Grouping does not change a value, so parentheses reuse the identity function, which
        // carries PLUS's name.
        addNumericOperator(result, UnaryOperator.PARENTHESES, plus);

        addNumericOperator(result, UnaryOperator.MINUS, new NumericFunction(UnaryOperator.MINUS.getName()) {
            @Override
            public double evaluate(double value) {
                return -value;
            }
        });

        addNumericOperator(result, UnaryOperator.NOT, new NumericFunction(UnaryOperator.NOT.getName()) {
            @Override
            public double evaluate(double value) {
                // Examples: NOT 0 gives 1, NOT -0.0 gives 1 because -0.0 == 0, NOT 2.5 gives 0,
                // and NOT NaN gives 0.
                return value == 0 ? 1 : 0;
            }
        });

        return result;
    }

    private static void addNumericOperator(Map<UnaryOperator, Operation> operations, UnaryOperator operator,
                                           NumericFunction function) {
        operations.put(operator, function);
    }
}
