/*
 * Finds the values along one sensitivity variable where two strategies' results cross and the
 * crossing value is best among all strategies, and the range of the best result. calcFnc chooses
 * what is compared at a grid point. setOptimalRanges walks each range's grid for the best value,
 * then calls setUpThresholdList when all strategies compete. setUpThresholdList checks every
 * strategy pair point by point and passes crossings through findAndAddThreshVal, linesMeetAt,
 * pointIsOptimal and addThreshVal.
 */
package com.dradalia.treeagepro.analysis.reports.sensitivity.threshold;

import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOptimalRange;
import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOutput;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensDimension;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensVar;
import com.dradalia.treeagepro.preferences.PrefConst.CEType;
import com.dradalia.treeagepro.util.math.GeometryUtils;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.List;

public class ThresholdFinder1D extends ThresholdFinder{
    /**
     * Chooses the measure calcFnc returns; the CEType constructor also sets optHigh from it.
     */
    protected CEType ceType;
    public ThresholdList optRgn;

    // 1-based extra payoff number when the sensitivity variable is an extra payoff, otherwise null.
    private final Integer payoff;

    /**
     * Cost-effectiveness outputs are compared by net benefit at the given willingness to pay,
     * others by expected value.
     */
    protected ThresholdFinder1D(SensitivityOutput out, double willingnessToPay) {
        super(out, willingnessToPay);
        which3DimInterval = 0;
        ceType = (isCE) ? CEType.CETYPE_NETBENEFIT : CEType.NOT_CETYPE;
        optRgn = new ThresholdList();
        payoff = null;
    }

    /**
     * Compares the raw values of extra payoff payoffNum, with willingness to pay 0.
     */
    protected ThresholdFinder1D(SensitivityOutput out, int payoffNum) {
        super(out, 0);
        which3DimInterval = 0;
        ceType = CEType.NOT_CETYPE;
        optRgn = new ThresholdList();
        payoff = payoffNum;
    }

    public ThresholdFinder1D(SensitivityOutput sensitivityOutput) {
        this(sensitivityOutput, sensitivityOutput.getWillingnessToPay());
    }

    /**
     * Cost is better when lower, effect when higher unless the output inverts incremental effect,
     * and net benefits when higher. Any other type keeps the base constructor's direction.
     */
    public ThresholdFinder1D(SensitivityOutput out, CEType ceType) {
        super(out);
        which3DimInterval = 0;
        this.ceType = ceType;
        switch (ceType) {
            case CETYPE_COST:
                optHigh = false;
                break;
            case CETYPE_EFF:
                optHigh = !(out.isInvertIncrEff());
                break;
            case CETYPE_NETBENEFIT:
            case CETYPE_NETHEALTHBENEFIT:
                wtp = sensitivityOutput.getWillingnessToPay();
                optHigh = true;
                break;
            default:
                break;
        }

        optRgn = new ThresholdList();
        payoff = null;
    }

    /**
     * Checks run in order, so cost and effect types win over an extra payoff, and an extra payoff
     * wins over net benefit. On a cost-effectiveness output, both net-benefit types and NOT_CETYPE
     * reach the same netBenefit call.
     */
    protected double calcFnc(int s, SensVar var, int iNum) {
        if (ceType == CEType.CETYPE_COST) {
            return cost(s, var.getDimensionIndex(), iNum);
        } else if (ceType == CEType.CETYPE_EFF) {
            return eff(s, var.getDimensionIndex(), iNum);
        } else if (payoff != null) {
            return sensitivityOutput.getRawDataMatrix_Extras()[payoff-1][s][which3DimInterval][var.getDimensionIndex()][iNum];
        } else if (sensitivityOutput.isCE()) {
            return MathUtils.netBenefit(cost(s, var.getDimensionIndex(), iNum), eff(s, var.getDimensionIndex(), iNum),
                moneyScale, wtp, isInvertEff());
        } else  {
            return ev(s, var.getDimensionIndex(), iNum);
        }
    }

    private void setUpThresholdList(ThresholdList theList, SensVar var) {
        setUpThresholdList(theList, var, -1, null);
    }

    // Which interval do we start and end at.
    // If fromiNum is -1, then the whole variable
    // range will be used.
    private void setUpThresholdList(ThresholdList thresholdList, SensVar var, int fromiNum, int[] sgys) {
        // The point range is inclusive: the whole variable spans points 0 to getIntervals(), and
        // one interval spans fromiNum and fromiNum + 1.
        int fiNum = (fromiNum >= 0) ? fromiNum : 0;
        int tiNum = (fromiNum >= 0) ? fromiNum + 1 : var.getIntervals();

        // sgys, when given, maps local positions to strategy indexes, so only those strategies are
        // paired.
        final int strategyCt = (sgys != null) ? sgys.length : sensitivityOutput.getStrategyCt();

        for (int si = 0; si < strategyCt - 1; si++) {
            final int strAi = (sgys != null) ? sgys[si] : si;
            for (int sj = si + 1; sj < strategyCt; sj++) {
                final int strBj = (sgys != null) ? sgys[sj] : sj;
                // -1 means no known winner, both at the start and after a tie; otherwise it holds
                // isOptimal(A, B) at the last point.
                int lastFncOpt = -1;
                int lastiNumChange = 0;
                for (int iNum = fiNum; iNum <= tiNum; iNum++) {
                    double Ai = calcFnc(strAi, var, iNum);
                    double Bj = calcFnc(strBj, var, iNum);

                    // A tie after a known winner is a threshold exactly at that grid point, past
                    // point 0, if no other strategy beats the tied value. With low 0, high 10 and
                    // 5 intervals, point 2 lies at x = 4.
                    if (MathUtils.veryClose(Ai, Bj)) {
                        if (lastFncOpt != -1) {
                            double xloc = var.getLow() + (iNum * (var.getHigh() - var.getLow())) / var.getIntervals();
                            if ((iNum > 0) && pointIsOptimal(var, Ai, 0, iNum, -1)) {
                                String optUpToS = getOptionName((isOptimal(calcFnc(strAi, var, iNum), calcFnc(strBj, var, iNum)) == 1) ? strAi : strBj);
                                // The strategy that was ahead before the tie is passed first.
                                addThreshVal(thresholdList, optUpToS, (lastFncOpt != 0) ? si : sj, (lastFncOpt != 0) ? sj : si, xloc, Ai);
                            }
                            lastFncOpt = -1;
                        }
                        continue;
                    }

                    if (lastFncOpt != -1) {
                        int nowFncOpt = isOptimal(Ai, Bj);
                        // With higher better, A = 5, B = 3 followed by A = 2, B = 4 gives 1 then
                        // 0. The crossing is then sought between those two points, with the
                        // earlier winner passed first.
                        if (lastFncOpt != nowFncOpt) {
                            lastiNumChange = iNum - 1;
                            if (lastFncOpt != 0) {
                                findAndAddThreshVal(var, thresholdList, si, sj, iNum, sgys);
                            } else {
                                findAndAddThreshVal(var, thresholdList, sj, si, iNum, sgys);
                            }

                            lastFncOpt = nowFncOpt;
                            continue;
                        }
                    } else {
                        lastFncOpt = isOptimal(Ai, Bj);
                    }
                }
            }
        }

    }

    private String getOptionName(int optStrategyIndex) {
        return sensitivityOutput.getOptionName(optStrategyIndex);
    }

    /**
     * Intersects the two straight segments over the interval from point iNum - 1 to iNum, so iNum
     * must be at least 1.
     */
    protected GeometryUtils.LinesMeetAt linesMeetAt(SensVar var, int si, int sj, int iNum) {
        double Ai1 = calcFnc(si,var, iNum - 1);
        double Bj1 = calcFnc(sj,var, iNum - 1);
        double Ai2 = calcFnc(si,var, iNum);
        double Bj2 = calcFnc(sj,var, iNum);

        final double width = (var.getHigh() - var.getLow()) / var.getIntervals();
        double xloc = var.getLow() + (iNum * width);
        GeometryUtils.LinesMeetAt linesMeetAt = new GeometryUtils.LinesMeetAt(xloc - width, xloc, Ai1, Bj1, Ai2, Bj2);

        return linesMeetAt;
    }

    /**
     * True when no strategy beats f by more than the veryClose tolerance, since values within it
     * count as ties. With iNum2 at least 0, each strategy is interpolated at fraction portion
     * between the two points. With two or fewer strategies it returns true at once.
     */
    private boolean pointIsOptimal(SensVar var, double f, double portion, int iNum1, int iNum2) {
        if (sensitivityOutput.getStrategyCt() <= 2) {
            return true;
        }
        boolean interp = (iNum2 >= 0);
        for (int si = 0; si < sensitivityOutput.getStrategyCt(); si++) {
            double Si1 = calcFnc(si, var, iNum1);
            double fncVal = (interp) ? Si1 + portion * (calcFnc(si, var, iNum2) - Si1) : Si1;
            if (MathUtils.veryClose(fncVal, f)) {
                continue;
            }
            if (isOptimal(fncVal, f) == 1)
                return false;
        }
        return true;
    }

    /**
     * Returns null and adds nothing when a threshold already lies at nearly the same x, so a
     * crossing shared by several pairs is recorded once.
     */
    private Threshold addThreshVal(ThresholdList thresholdList, String optUpToS, int si, int sj, double x, double y) {
        for (var threshold : thresholdList.thresholds) {
            if (MathUtils.veryClose(threshold.x, x)) {
                return null;
            }
        }
        var oneThreshold = thresholdList.add(si, sj, x, y);
        oneThreshold.optUpToS = optUpToS;
        return oneThreshold;
    }

    /**
     * The crossing is added only if pointIsOptimal holds there. si and sj are mapped through sgys
     * for evaluation but stored unmapped. The stored name is whichever of the two is at least as
     * good at iNum2, past the crossing.
     */
    protected void findAndAddThreshVal(SensVar var, ThresholdList thresholdList,
                                       int si, int sj, int iNum2, int[] sgys) {
        final int strAi = (sgys != null) ? sgys[si] : si;
        final int strBj = (sgys != null) ? sgys[sj] : sj;
        GeometryUtils.LinesMeetAt linesMeetAt = linesMeetAt(var, strAi, strBj, iNum2);
        if (pointIsOptimal(var, linesMeetAt.y, linesMeetAt.portion, iNum2-1, iNum2)) {

            double Ai = calcFnc(strAi, var, iNum2);
            double Bj = calcFnc(strBj, var, iNum2);
            String dominantStrat = getOptionName((isOptimal(Ai,Bj) == 1) ? strAi : strBj);
            addThreshVal(thresholdList, dominantStrat, si, sj, linesMeetAt.x, linesMeetAt.y);
        }
    }

    /**
     * Stops at the first range whose dimension has no main variable. Each grid point gets the best
     * value, or only strategy optStrategyIndex's value when that is 0 or more, and the range gets
     * their minimum, maximum and end values.
     */
    public void setOptimalRanges(List<SensitivityOptimalRange> sensitivityOptRange, final int optStrategyIndex, boolean extendThresholdValues) {
        final int strategyCt = sensitivityOutput.getStrategyCt();

        int vNum = 0;
        double ORlow = 0;
        double ORhigh = 0;
        for (SensitivityOptimalRange range : sensitivityOptRange) {
            SensDimension theDimension = range.getDim();
            if (theDimension.getMainSensVar() == null) {
                break;
            }

            double lowVal = 0;
            double highVal = 0;
            double[] fVal = new double[theDimension.getIntervals()+1];

            for (int iNum = 0; iNum <= theDimension.getIntervals(); iNum++) {
                double bestStrategy = Double.NaN;
                for (int si = 0; si < strategyCt; si++) {
                    if ((optStrategyIndex >= 0) && (si != optStrategyIndex))
                        continue;
                    double currentVal = calcFnc(si, theDimension.getMainSensVar(), iNum);
                    // When all strategies compete, strategy 0 seeds the best value.
                    if (si == 0 || optStrategyIndex >= 0) {
                        bestStrategy = currentVal;
                    } else {
                        if (isOptimal(currentVal, bestStrategy) == 1)
                            bestStrategy = currentVal;
                    }
                }

                fVal[iNum] = bestStrategy;
                // Only the first point sets both extremes; because of the else-if, a point that
                // lowers the minimum is not also checked against the maximum.
                if (iNum == 0) {
                    lowVal = bestStrategy;
                    highVal = bestStrategy;
                } else if (bestStrategy < lowVal) {
                    lowVal = bestStrategy;
                } else if (bestStrategy > highVal) {
                    highVal = bestStrategy;
                }
            }

            range.setLowVal(lowVal);
            range.setHighVal(highVal);
            range.setParamLow(fVal[0]);
            range.setParamHigh(fVal[fVal.length-1]);

            if (Double.isInfinite(lowVal) || Double.isNaN(lowVal) ||
                    Double.isInfinite(highVal) || Double.isNaN(highVal)) {
                range.setHasSingularity(true);
            }

            // Thresholds are searched only when all strategies compete.
            if (optStrategyIndex < 0) {
                setUpThresholdList(range.getThreshPoints(), theDimension.getMainSensVar());
            }

            // The extremes are saved before threshold heights can widen them.
            range.setNonExtendedLowVal(range.getLowVal());
            range.setNonExtendedHighVal(range.getHighVal());

            if (extendThresholdValues) {
                List<Threshold> threshPoints = range.getThreshPoints().thresholds;
                for (Threshold thresh : threshPoints) {
                    if (thresh.y < lowVal) {
                        lowVal = thresh.y;
                        range.setLowVal(lowVal);
                    } else if (thresh.y > highVal) {
                        highVal = thresh.y;
                        range.setHighVal(highVal);
                    }
                }
            }

            if (vNum == 0) {
                ORlow = lowVal;
                ORhigh = highVal;
            } else {
                if (lowVal < ORlow)
                    ORlow = lowVal;
                if (highVal > ORhigh)
                    ORhigh = highVal;
            }

            vNum++;
        }

        if (MathUtils.veryClose(ORlow, ORhigh)) {
            ORhigh += 0.1;
        }
    }
}
