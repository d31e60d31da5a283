/*
 * Writes one terminal column's settings into a tree preference set and reports which calculation
 * method a preference set or cache selects. addTerminalColumn stores each setting under a key
 * ending in the column number. The calculation-method checks read calcType and compare it
 * case-insensitively with PrefConst values.
 */
package com.dradalia.treeagepro.preferences;

import com.dradalia.model.tree.TreePreferencesSet;

public final class TreeCalcPreferencesUtils {
    private TreeCalcPreferencesUtils() {
    }

    /**
     * For colItem 3 the keys are terminalColumnItem3, header3, calculation3 and so on. colItem,
     * calculation, active, colNFData and useCustomFont are dereferenced, so they must not be null.
     */
    public static void addTerminalColumn(TreePreferencesSet preferences,
                                         Integer colItem, String header,
                                         PrefConst.ColumnType calculation,
                                         String customCalc,
                                         PrefConst.ColumnAlgorithm customCalcAlgorithm,
                                         PrefConst.ColumnNFData colNFData,
                                         Boolean useCustomFont,
                                         String customFont,
                                         Boolean active) {
        TreePreferencesUtils.setPref(preferences, "terminalColumnItem" + colItem, colItem.toString());
        TreePreferencesUtils.setPref(preferences, "header" + colItem, header);
        TreePreferencesUtils.setPref(preferences, "calculation" + colItem, calculation.name());
        TreePreferencesUtils.setPref(preferences, "customCalc" + colItem, customCalc);
        // The algorithm is written only for a custom calculation, so customCalcAlgorithm may be
        // null for any other type, and no customCalcAlgorithm key is set then.
        if (calculation == PrefConst.ColumnType.columnCalc_custom) {
            TreePreferencesUtils.setPref(preferences, "customCalcAlgorithm" + colItem, customCalcAlgorithm.name());
        }
        TreePreferencesUtils.setPref(preferences, "colActive" + colItem, active.toString());
        TreePreferencesUtils.setPref(preferences, "numericFormat" + colItem, colNFData.columnNF.name());
        TreePreferencesUtils.setPref(preferences, "numericFormatCustom" + colItem, "" + colNFData.customNF);
        TreePreferencesUtils.setPref(preferences, "useCustomFont" + colItem, useCustomFont.toString());
        TreePreferencesUtils.setPref(preferences, "fontCustom_1_0_0" + colItem, customFont);
    }

    /**
     * Passes null as the default and calls equalsIgnoreCase on the result, so the cache must yield
     * a non-null calcType; the TreePreferencesSet overloads below pass an empty string as the
     * default instead.
     */
    public static boolean isSimpleCalculationMethod(TreePreferencesCache cache) {
        return TreePreferencesUtils.getPrefOrDefault(cache, "calcType", null).equalsIgnoreCase(PrefConst.V_SIMPLE);
    }

    public static boolean isCostEffectivenessCalculationMethod(TreePreferencesCache cache) {
        return TreePreferencesUtils.getPrefOrDefault(cache, "calcType", null).equalsIgnoreCase(PrefConst.V_COST_EFFECTIVENESS);
    }

    /**
     * Reads the useAttributesWeights flag on its own, without checking whether calcType selects
     * cost-effectiveness.
     */
    public static boolean isWeightedCostEffectiveness(TreePreferencesCache cache) {
        return TreePreferencesUtils.getBoolean(cache, "useAttributesWeights");
    }

    public static boolean isSimpleCalculationMethod(TreePreferencesSet prefsSet) {
        return TreePreferencesUtils.getPrefOrDefault(prefsSet, "calcType", "").equalsIgnoreCase(PrefConst.V_SIMPLE);
    }

    public static boolean isCostEffectivenessCalculationMethod(TreePreferencesSet prefsSet) {
        return TreePreferencesUtils.getPrefOrDefault(prefsSet, "calcType", "").equalsIgnoreCase(PrefConst.V_COST_EFFECTIVENESS);
    }
}
