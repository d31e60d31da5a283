/*
 * Defines zero-argument numeric functions and registers three built-ins, pi, inf and urn, into the
 * function map under lowercased names, through nested addFunction calls that run innermost first.
 */
package com.dradalia.treeagepro.evaluation;

import com.dradalia.treeagepro.collections.immutable.PMap;

import java.util.List;

public abstract class NumericNoargFunction extends Operation {

    public NumericNoargFunction(String name) {
        super(name, List.of());
    }

    public abstract double get();

    static PMap<String, Operation> addFunctions(PMap<String, Operation> functions) {
        return addFunction(addFunction(addFunction(functions, new NumericNoargFunction("pi") {
            @Override
            public double get() {
                return Math.PI;
            }
        }), new NumericNoargFunction("inf") {
            @Override
            public double get() {
                // Returns the largest finite double, not positive infinity.
                return Double.MAX_VALUE;
            }
        }), new NumericNoargFunction("urn") {
            @Override
            public double get() {
                // Uniform in [0, 1) and drawn anew on each call, so repeated evaluations differ.
                return Math.random();
            }
        });
    }

    private static PMap<String, Operation> addFunction(PMap<String, Operation> functions, NumericNoargFunction function) {
        return functions.put(function.getName().toLowerCase(), function);
    }
}
