package com.dradalia.treeagepro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.evaluation.Evaluator;
import com.dradalia.treeagepro.evaluation.VariableTable;
import com.dradalia.treeagepro.parser.ParseException;
import com.dradalia.treeagepro.util.math.RegionalSettings;

import java.util.Locale;

import org.junit.jupiter.api.Test;

/** Job: parse and evaluate formulas with variables and the built-in function library. */
class FormulaEvaluationTest {

    private final Evaluator evaluator = Evaluator.create(new NumericFormatting(new RegionalSettings(Locale.US)))
            .updateVariableTable(VariableTable.EMPTY.updateVariable("cost", 200).updateVariable("p", 0.25));

    @Test
    void evaluatesVariablesAndBuiltInFunctions() {
        assertEquals(200 * 0.25 + 4 + 3, evaluator.evaluateNumeric("cost * p + sqrt(16) + max(1; 3)"), 1e-12);
        assertEquals(50, evaluator.evaluateNumeric("if(p > 0.5; 0; Cost / 4)"), 1e-12);
    }

    @Test
    void malformedFormulaIsReported() {
        assertThrows(ParseException.class, () -> evaluator.evaluateNumeric("cost * (p + "));
    }
}
