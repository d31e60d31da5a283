/*
 * Reads the rollback display options from a TreePreferences object once, in the constructor, into
 * final fields. The rollbackCalc string is compared case-insensitively against four constants to
 * set the do* flags. When that key is absent, equalsIgnoreCase gets null and returns false, so all
 * four flags are false.
 */
package com.dradalia.treeagepro.preferences;

public final class RollbackPrefs {
    public final boolean rbPrefsRiskPrefOn;
    public final boolean doEV;
    public final boolean doMaximin;
    public final boolean doPayoffs;
    public final boolean doProbs;
    public final PrefConst.DisplayPathProbabilitiesAt displayPathProbabilitiesAt;

    public final boolean showFormulas;

    public RollbackPrefs(final TreePreferences prefSet) {
        rbPrefsRiskPrefOn = prefSet.getBoolean("useRiskFunction");
        final String rbCalc = prefSet.get("rollbackCalc");
        doEV = PrefConst.V_EXPECTED_VALUES.equalsIgnoreCase(rbCalc);
        doMaximin = PrefConst.VALUE_MAXIMIN.equalsIgnoreCase(rbCalc);
        doPayoffs = PrefConst.VALUE_PAYOFFS_ONLY.equalsIgnoreCase(rbCalc);
        doProbs = PrefConst.VALUE_PATH_PROBABILITIES.equalsIgnoreCase(rbCalc);
        displayPathProbabilitiesAt = prefSet.getDisplayPathProbabilitiesAt();

        showFormulas = prefSet.getBoolean("rollbackDisplayFormulas");
    }
}
