/*
 * Registers financial and discounting functions in the operation map under lower-case names. Each
 * function is a private nested class. Most extend a numeric base class that passes plain doubles.
 * DiscountContDES extends CustomOperation because it reads simulation keywords from the symbol
 * tables. One Discount instance serves two names. Inputs such as negative periods, or rates at or
 * below -1, are rejected with EvaluationException, while some rate -1 cases return
 * Double.MAX_VALUE.
 */
package com.dradalia.treeagepro.functions;

import com.dradalia.treeagepro.collections.immutable.PMap;
import com.dradalia.treeagepro.console.IParsingConsoleInfo;
import com.dradalia.treeagepro.core.analysis.ITreeNodeProxy;
import com.dradalia.treeagepro.evaluation.CustomOperation;
import com.dradalia.treeagepro.evaluation.EvaluationException;
import com.dradalia.treeagepro.evaluation.NumericBinaryFunction;
import com.dradalia.treeagepro.evaluation.NumericQuadrupleFunction;
import com.dradalia.treeagepro.evaluation.NumericTripleFunction;
import com.dradalia.treeagepro.evaluation.NumericVarargFunction;
import com.dradalia.treeagepro.evaluation.Operation;
import com.dradalia.treeagepro.evaluation.OperationTable;
import com.dradalia.treeagepro.evaluation.VariableTable;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.identifiers.TreeSpecialKeywordDouble;
import com.dradalia.treeagepro.parser.ITreeGlobalsCache;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.List;

public final class FinancialFunctions
{

    /**
     * Never instantiated; only the static addFunctions is used.
     */
    private FinancialFunctions() {}

    public static PMap<String, Operation> addFunctions(PMap<String, Operation> operationMap)
    {
        // "discount" and "utildiscount" map to the same object, so both names evaluate
        // identically.
        final Discount discountInstance = new Discount();
        operationMap = addFunction(operationMap, "discount", discountInstance);
        operationMap = addFunction(operationMap, "utildiscount", discountInstance);
        // The remaining functions are keyed by their lower-cased getName(), e.g. "DiscountContDES"
        // becomes "discountcontdes".
        operationMap = addFunction(operationMap, new DiscountCont());
        operationMap = addFunction(operationMap, new DiscountContDES());
        operationMap = addFunction(operationMap, new Annuity());
        operationMap = addFunction(operationMap, new Compound());
        operationMap = addFunction(operationMap, new Fv());
        operationMap = addFunction(operationMap, new Pv());
        operationMap = addFunction(operationMap, new Pmt());
        operationMap = addFunction(operationMap, new Npv());
        return operationMap;
    }

    private static PMap<String, Operation> addFunction(PMap<String, Operation> operationMap, Operation op)
    {
        return addFunction(operationMap, op.getName(), op);
    }

    private static PMap<String, Operation> addFunction(PMap<String, Operation> operationMap, String name,
            Operation op)
    {
        return operationMap.put(name.toLowerCase(), op);
    }

    /**
     * Annuity factor (1 - (1+r)^-n) / r. For example, r = 0.05 and n = 2 give (1 - 0.907029) /
     * 0.05 ≈ 1.8594.
     */
    private static final class Annuity extends NumericBinaryFunction
    {
        private Annuity()
        {
            super("Annuity", "rate", "periods");
        }

        @Override
        public double evaluate(double ratePerPeriod, double numberOfPeriods)
        {
            // Periods are checked before the zero-rate shortcut, so Annuity(0, -1) throws instead
            // of returning -1.
            if (numberOfPeriods < 0) {
                throw new EvaluationException("Number of periods must be >= 0");
            }

            if (ratePerPeriod == 0) {
                return numberOfPeriods;
            }

            if (ratePerPeriod < -1) {
                throw new EvaluationException("Rate must be >= -1");
            }

            // At rate -1 the base (1+r) is 0. Zero periods give 0, and any positive count gives
            // Double.MAX_VALUE instead of the infinite power.
            if (ratePerPeriod == -1) {
                if (numberOfPeriods == 0) {
                    return 0;
                }
                return Double.MAX_VALUE;
            }

            return (1 - Math.pow(1 + ratePerPeriod, -1 * numberOfPeriods)) / ratePerPeriod;
        }
    }

    /**
     * Growth factor (1+r)^n. For example, r = 0.1 and n = 2 give 1.21.
     */
    private static final class Compound extends NumericBinaryFunction
    {
        private Compound()
        {
            super("Compound", "rate", "periods");
        }

        @Override
        public double evaluate(double ratePerPeriod, double numberOfPeriods)
        {
            // At rate -1 the base is 0. A negative n gives Double.MAX_VALUE, n = 0 is rejected,
            // and a positive n gives 0.
            if (ratePerPeriod == -1) {
                if (numberOfPeriods < 0) {
                    return Double.MAX_VALUE;
                }
                if (numberOfPeriods == 0) {
                    throw new EvaluationException("Number of periods must be > 0 if rate = -1");
                }
                return 0;
            }
            return Math.pow(1 + ratePerPeriod, numberOfPeriods);
        }
    }

    /**
     * Delegates to MathUtils.discount with the utility, rate and time, in that order.
     */
    private static final class Discount extends NumericTripleFunction
    {
        private Discount()
        {
            super("Discount", "util", "rate", "time");
        }

        @Override
        public double evaluate(double utility, double discountRate, double time)
        {
            return MathUtils.discount(utility, discountRate, time);
        }
    }

    /**
     * The four arguments are positional: value, annual rate, start time, end time.
     */
    private static final class DiscountCont extends NumericVarargFunction
    {
        private DiscountCont()
        {
            super("DiscountCont", "value", "annualDiscRate", "timeStart", "timeEnd");
        }

        @Override
        public double evaluate(double[] args)
        {
            return MathUtils.discountCont(args[0], args[1], args[2], args[3]);
        }
    }

    /**
     * Discounts a value continuously between the prior time and the current
     * time of the simulation.
     */
    private static final class DiscountContDES extends CustomOperation
    {

        /**
         * Only value and rate are arguments; the interval comes from the simulation's time
         * keywords.
         */
        private DiscountContDES()
        {
            super("DiscountContDES", List.of("value", "annualDiscRate"));
        }

        @Override
        public Object evaluate(Object[] args, VariableTable variables, OperationTable operationMap,
                ITreeNodeProxy functionCallNodeProxy, ParserIdentifierTables symbolTables, ITreeGlobalsCache globalsCache,
                IParsingConsoleInfo consoleInfo, int row)
        {
            // The keywords are looked up by name on every call and cast to
            // TreeSpecialKeywordDouble. _prior_time is the interval start and _time is its end.
            final TreeSpecialKeywordDouble timeParam =
                    (TreeSpecialKeywordDouble) symbolTables.getKeyword("_time");
            final TreeSpecialKeywordDouble priorTimeParam =
                    (TreeSpecialKeywordDouble) symbolTables.getKeyword("_prior_time");
            // The raw arguments are converted to doubles before indexing.
            double[] arr = MathUtils.mapArrayToDouble(args);
            return MathUtils.discountCont(arr[0], arr[1], priorTimeParam.getValue(),
                    timeParam.getValue());
        }
    }

    /**
     * Future value of pmt paid per period plus pv, both compounded. For example, pmt 100, pv 0, r
     * 0.1 and n 2 give 100 * 0.21 / 0.1 = 210.
     */
    private static final class Fv extends NumericQuadrupleFunction
    {
        private Fv()
        {
            super("FV", "pmt", "pv", "rate", "payments");
        }

        @Override
        public double evaluate(double pmt, double pv, double rate, double nT)
        {
            double r = rate;
            // With no interest the payments simply add up.
            if (r == 0) {
                return pmt * nT + pv;
            }
            // (1+r)^n is computed once and used for both terms.
            double eToR = Math.pow(1 + r, nT);
            return pmt * (eToR - 1) / r + pv * eToR;
        }
    }

    /**
     * The first flow is discounted one period. For example, rate 0.1 with flows 110 and 121 gives
     * 100 + 100 = 200.
     */
    private static final class Npv extends NumericVarargFunction
    {
        private Npv()
        {
            super("NPV", "rate", "flow1", "flow2", "...");
        }

        @Override
        public double evaluate(double[] args)
        {
            // Needs the rate plus at least one flow.
            if (args.length < 2) {
                throw new EvaluationException("Function NPV requires at least 2 arguments");
            }
            double rate = args[0];
            double result = 0;
            for (int i = 1; i < args.length; i++) {
                result += args[i] / Math.pow(1 + rate, i);
            }
            return result;
        }
    }

    /**
     * Level payment that repays the principal: P * r / (1 - (1+r)^-n). For example, 1000 at 0.1
     * over 2 gives 1000 * 0.1 / 0.173554 ≈ 576.19.
     */
    private static final class Pmt extends NumericTripleFunction
    {
        private Pmt()
        {
            super("PMT", "principal", "rate", "term");
        }

        @Override
        public double evaluate(double principal, double rate, double term)
        {
            double rate1 = rate;
            if (rate1 <= -1) {
                throw new EvaluationException("Payment rate must be > -1");
            }
            // The positive-term check also keeps the zero-rate division by term away from zero.
            if (term <= 0) {
                throw new EvaluationException("Payment term should be > 0");
            }
            if (rate1 == 0) {
                return principal / term;
            }
            double eToR = Math.pow(1 + rate1, -1 * term);
            return principal * (rate1 / (1 - eToR));

        }
    }

    /**
     * Present value of end-of-period payments plus a discounted final amount. For example, pmt
     * 100, fv 0, r 0.1 and n 2 give 100 * 1.73554 ≈ 173.55.
     */
    private static final class Pv extends NumericQuadrupleFunction
    {
        private Pv()
        {
            super("PV", "pmt", "fv", "rate", "payments");
        }

        @Override
        public double evaluate(double pmt, double fv, double ratePerPeriod, double nT)
        {
            double rate = ratePerPeriod;

            if (rate <= -1) {
                throw new EvaluationException("Rate must be be > -1");
            }

            double eToR = Math.pow(1 + rate, -nT);

            // The following calculates the present value of an
            // annuity (asuming at end of period)
            // + the present of the FV amount remaining.
            if (rate == 0) {
                // With a zero rate, the payments and the final amount simply add up.
                return pmt * nT + fv;
            }
            return pmt * ((1 - eToR) / rate) + fv / Math.pow(1 + rate, nT);
        }
    }
}
