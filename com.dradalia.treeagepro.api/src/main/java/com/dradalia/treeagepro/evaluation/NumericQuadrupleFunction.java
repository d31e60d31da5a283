/*
 * Base for numeric functions that take exactly four doubles: a single argument-name list of four
 * names with a fixed count of 4.
 */
package com.dradalia.treeagepro.evaluation;

import java.util.List;
import java.util.Optional;

public abstract class NumericQuadrupleFunction extends Operation {

    public NumericQuadrupleFunction(String name, String firstArg, String secondArg, String thirdArg, String fourthArg) {
        super(name, List.of(List.of(firstArg, secondArg, thirdArg, fourthArg)), Optional.of(4));
    }

    public abstract double evaluate(double firstArg, double secondArg, double thirdArg, double fourthArg);
}
