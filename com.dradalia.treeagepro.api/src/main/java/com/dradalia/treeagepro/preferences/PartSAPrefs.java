/*
 * Defines the preference keys, limits and option enums for partitioned survival analysis, and
 * registers several of its defaults with PrefConst. Static helpers read a state node's function
 * type from its attributes and resolve the survival and reporting time units from a preferences
 * cache. Each time unit resolves to annual or monthly, and a pair of helpers maps those two units
 * to list indexes 0 and 1 and back.
 */
package com.dradalia.treeagepro.preferences;

import com.dradalia.model.tree.TreeNode;

public final class PartSAPrefs {

    public static final String CUSTOM_INTEGRATION_STEP_ENABLED = "partSACustomIntegrationStepEnabled";
    public static final String INTEGRATION_STEP = "partSAIntegrationStep";
    public static final String CROSSOVER_BEHAVIOR = "partSACrossoverBehavior";
    public static final String DEFAULT_TIME_HORIZON = "partSADefaultTimeHorizon";
    public static final String SURVIVAL_CURVES_GRAPHING_STEPS = "partSASurvivalCurvesGraphingSteps";
    public static final String SURVIVAL_TIME_UNIT = "partSASurvivalTimeUnit";
    public static final String TIME_REPORT_UNIT = "partSATimeReportUnit";
    public static final String SURVIVAL_CURVES_SHOW_DIALOG = "partSASurvivalCurvesShowDialog";

    public static final String STATE_UNDER_CURVE = "partSAStateUnderCurve";
    public static final String STATE_FUNCTION_TYPE ="partSAStateFunctionType";
    public static final String QUERY = "partSAQuery";

    public static final String SHOW_CROSSOVERS = "partSAShowCrossovers";

    /**
     * Inclusive bounds for the survival curve graphing step count. The default of 400 set below
     * falls within them.
     */
    public static final int SURVIVAL_CURVES_GRAPHING_STEPS_MIN = 2;
    public static final int SURVIVAL_CURVES_GRAPHING_STEPS_MAX = 5000;

    public enum PartSAStateFunctionType {
        SURVIVAL("Survival Function"),
        HAZARD("Hazard Function");

        private final String label;

        PartSAStateFunctionType(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    public enum PartSACrossoverBehavior {
        STOP("Stop Analysis"),
        PUSH_DOWNSTREAM("Push Downstream");

        private final String label;

        PartSACrossoverBehavior(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Only six keys get defaults here. The two time units are stored as the text "1", and the
     * graphing step count and the two flags as non-text values.
     */
    static void setDefaults() {
        PrefConst.putDefault(DEFAULT_TIME_HORIZON, "10");
        PrefConst.putDefault(SURVIVAL_TIME_UNIT, "1");
        PrefConst.putDefault(TIME_REPORT_UNIT, "1");
        PrefConst.putDefault(SURVIVAL_CURVES_GRAPHING_STEPS, 400);
        PrefConst.putDefault(SURVIVAL_CURVES_SHOW_DIALOG, true);
        PrefConst.putDefault(SHOW_CROSSOVERS, true);
    }

    /**
     * A node without the attribute counts as a survival function. Any other value must be an exact
     * constant name, since Enum.valueOf throws IllegalArgumentException for unknown text.
     */
    public static PartSAStateFunctionType getStateFunctionType(TreeNode state) {
        String stateFuncType = state.getAttributes().get(STATE_FUNCTION_TYPE);
        if (stateFuncType == null) {
            return PartSAStateFunctionType.SURVIVAL;
        }

        return PartSAStateFunctionType.valueOf(stateFuncType);
    }

    private static PrefConst.TimeUnit getTimeUnitFromPreferences(TreePreferencesCache pref, String prefName) {
        PrefConst.TimeUnit tu = PrefConst.TimeUnit.getTimeUnitByPeriod(pref.get(prefName));
        // Anything other than monthly, including a period that resolves to null, is treated as
        // annual.
        return tu == PrefConst.TimeUnit.MONTHLY ? tu : PrefConst.TimeUnit.ANNUAL;
    }

    public static PrefConst.TimeUnit getSurvivalTimeUnit(TreePreferencesCache pref) {
        return getTimeUnitFromPreferences(pref, SURVIVAL_TIME_UNIT);
    }

    public static PrefConst.TimeUnit getTimeReportUnit(TreePreferencesCache pref) {
        return getTimeUnitFromPreferences(pref, TIME_REPORT_UNIT);
    }

    /**
     * Annual maps to 0 and every other unit to 1, and getTimeUnitByIndex reverses this. The round
     * trip holds for the two units the preference getters return.
     */
    public static int getTimeUnitIndex(PrefConst.TimeUnit timeUnit) {
        return (timeUnit == PrefConst.TimeUnit.ANNUAL) ? 0 : 1;
    }

    public static PrefConst.TimeUnit getTimeUnitByIndex(int index) {
        return (index == 0) ? PrefConst.TimeUnit.ANNUAL : PrefConst.TimeUnit.MONTHLY;
    }

}
