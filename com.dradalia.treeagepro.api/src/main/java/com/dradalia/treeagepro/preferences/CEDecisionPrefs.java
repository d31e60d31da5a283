/*
 * Holds cost-effectiveness decision settings: key names with defaults registered in setDefaults,
 * and a TreePrefsReader subclass whose read override copies selected values into fields. read
 * takes willingness to pay, maximum cost, minimum effectiveness and the average-inversion value as
 * raw strings through get, and the net-benefit rollback flag through getBoolean. It then maps the
 * inversion setting onto InvertEffectiveness. setToDefault resets only margThresh, and several
 * PARAM_ constants share their string with the plain key of the same meaning, such as
 * WILLINGNESS_TO_PAY and PARAM_WILLINGNESS_TO_PAY.
 */
package com.dradalia.treeagepro.preferences;

public final class CEDecisionPrefs extends TreePrefsReader {

    /**
     * Stored under INVERTING_EFFECTIVENESS by constant name. The exception is no inversion: its
     * registered default is the string "false" (V_DO_NOT_INVERT), not "eff_inv_none".
     */
    public enum InvertEffectiveness {
        eff_inv_none,
        eff_inv_avg,
        eff_inv_incr
    }

    public static final String V_INVERT_AVERAGE = InvertEffectiveness.eff_inv_avg.name();

    public static final String V_INVERT_INCREMENTAL = InvertEffectiveness.eff_inv_incr.name();

    /**
     * Boolean.toString(false) gives "false". read maps it to eff_inv_none, as it does any string
     * other than the two other constant names.
     */
    public static final String V_DO_NOT_INVERT = Boolean.toString(false);

    public static final String WILLINGNESS_TO_PAY = "willingnessToPay";

    public static final String WILLINGNESS_TO_PAY_HIGH = "willingnessToPayHigh";

    public static final String WILLINGNESS_TO_PAY_LOW = "willingnessToPayLow";

    public static final String WILLINGNESS_TO_PAY_INTERVALS = "willingnessToPayIntervals";

    public static final String NMB_INDIFFERENCE_THRESHOLD = "nmbIndifferenceThreshold";

    public static final String PARAM_WILLINGNESS_TO_PAY = "willingnessToPay";

    public static final String PARAM_WILLINGNESS_TO_PAY_HIGH = "willingnessToPayHigh";

    public static final String PARAM_WILLINGNESS_TO_PAY_INTERVALS = "willingnessToPayIntervals";

    public static final String PARAM_WILLINGNESS_TO_PAY_LOW = "willingnessToPayLow";

    public static final String PARAM_MONETARY_SCALE = "monetaryScale";

    public static final String MAXIMUM_COST = "maximumCost";

    public static final String MINIMUM_EFFECTIVENESS = "minimumEffectiveness";

    public static final String INVERT_EFF_AVG = "average";

    public static final String SHOW_AVERAGE_CE = "showAverageCE";

    public static final String SHOW_COMMON_BASELINE = "showCommonBaseline";

    public static final String SHOW_INCREASING_EFF = "showIncreasingEff";

    public static final String INVERTING_EFFECTIVENESS = "invertIncrementalEff";

    public static final String USE_MINIMUM_EFFECTIVENESS = "useMinimumEffectiveness";

    public static final String USE_MAXIMUM_COST = "useMaximumCost";

    public static final String ELIM_EXTENDED_DOMINANCE = "elimExtendedDominance";

    public static final String PARAM_IS_CE = "isCE";

    public static final String PARAM_NET_BENEFITS = "isNetBenefits";

    /**
     * The cost and effectiveness defaults are kept as strings, such as "20000." with a trailing
     * dot, and read copies them unparsed into maxCost and minEff.
     */
    public static final String MAXIMUM_COST_DEFAULT = "20000.";

    public static final String MINIMUM_EFFECTIVENESS_DEFAULT = "0.01";

    public static final String PREDICTION_INTERVALS_CONFIDENCE = "predictionConfidence";

    public static final String PREDICTION_INTERVALS_NUMBER = "predictionIntervals";

    static void setDefaults() {
        PrefConst.putDefault(ELIM_EXTENDED_DOMINANCE, true);
        PrefConst.putDefault(INVERTING_EFFECTIVENESS, V_DO_NOT_INVERT);
        PrefConst.putDefault(MAXIMUM_COST, MAXIMUM_COST_DEFAULT);
        PrefConst.putDefault(MINIMUM_EFFECTIVENESS, MINIMUM_EFFECTIVENESS_DEFAULT);
        PrefConst.putDefault(WILLINGNESS_TO_PAY, "0.");
        PrefConst.putDefault(WILLINGNESS_TO_PAY_LOW, "0.");
        PrefConst.putDefault(WILLINGNESS_TO_PAY_HIGH, "100000.");
        PrefConst.putDefault(INVERT_EFF_AVG, "0.");
        PrefConst.putDefault(USE_MAXIMUM_COST, false);
        PrefConst.putDefault(USE_MINIMUM_EFFECTIVENESS, false);
        PrefConst.putDefault(SHOW_AVERAGE_CE, false);
        PrefConst.putDefault(SHOW_COMMON_BASELINE, false);
        PrefConst.putDefault(SHOW_INCREASING_EFF, false);
        PrefConst.putDefault(PREDICTION_INTERVALS_NUMBER, 10);
        PrefConst.putDefault(PREDICTION_INTERVALS_CONFIDENCE, "95");
    }

    /**
     * Has no public key constant. read fills it from the literal key "rollbackShowNetBen", which
     * setDefaults gives no default.
     */
    private boolean showRollbackNetBen;

    /**
     * Holds the raw willingness-to-pay string, such as "0." from the registered default;
     * setToDefault sets it to "0".
     */
    public String margThresh;

    public String maxCost;

    public String minEff;

    public String invertAvgEff;

    public boolean useMinEff;

    public boolean useMaxCost;

    private InvertEffectiveness invertEff;

    @Override
    protected void read(final String content) {
        showRollbackNetBen = getBoolean("rollbackShowNetBen");
        margThresh = get(WILLINGNESS_TO_PAY);
        maxCost = get(MAXIMUM_COST);
        minEff = get(MINIMUM_EFFECTIVENESS);
        invertAvgEff = get(INVERT_EFF_AVG);
        // Exact, case-sensitive comparison against the constant names. "eff_inv_incr" gives
        // eff_inv_incr and "eff_inv_avg" gives eff_inv_avg; the default "false", "eff_inv_none" or
        // any other string gives eff_inv_none. When the first test fails, the key is read a second
        // time.
        if (get(INVERTING_EFFECTIVENESS).equals(InvertEffectiveness.eff_inv_incr.name())) {
            invertEff = InvertEffectiveness.eff_inv_incr;
        } else if (get(INVERTING_EFFECTIVENESS).equals(InvertEffectiveness.eff_inv_avg.name())) {
            invertEff = InvertEffectiveness.eff_inv_avg;
        } else {
            invertEff = InvertEffectiveness.eff_inv_none;
        }
    }

    /**
     * Resets only margThresh. showRollbackNetBen, maxCost, minEff, invertAvgEff and invertEff keep
     * whatever read or the setters left in them.
     */
    @Override
    protected void setToDefault() {
        margThresh = "0";
    }

    public void setShowRollbackNetBen(final boolean showRollbackNetBen) {
        this.showRollbackNetBen = showRollbackNetBen;
    }

    public boolean isShowRollbackNetBen() {
        return showRollbackNetBen;
    }

    /**
     * Replaces the value that read derived. Nothing here rejects null, and getInvertEff returns
     * whatever was set.
     */
    public void setInvertEff(final InvertEffectiveness invertEff) {
        this.invertEff = invertEff;
    }

    public InvertEffectiveness getInvertEff() {
        return invertEff;
    }

}
