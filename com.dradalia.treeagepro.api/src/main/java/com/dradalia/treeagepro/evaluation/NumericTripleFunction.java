/*
 * Base for numeric functions of exactly three doubles, declared as a single name list with a fixed
 * count of 3.
 */
package com.dradalia.treeagepro.evaluation;

import java.util.List;
import java.util.Optional;

public abstract class NumericTripleFunction extends Operation {

    public NumericTripleFunction(String name, String firstArg, String secondArg, String thirdArg) {
        super(name, List.of(List.of(firstArg, secondArg, thirdArg)), Optional.of(3));
    }

    public abstract double evaluate(double firstArg, double secondArg, double thirdArg);
}
