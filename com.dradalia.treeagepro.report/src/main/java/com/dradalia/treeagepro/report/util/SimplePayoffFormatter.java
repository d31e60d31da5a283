/*
 * Formats numbers for the active payoff with the digit pattern and settings stored under that
 * payoff's preference keys, and ignores the locale it is given.
 */
package com.dradalia.treeagepro.report.util;

import com.ibm.icu.util.ULocale;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.util.math.MathUtils;

/*package*/ class SimplePayoffFormatter extends BIRTNumberFormatSpecifier {
    private final MathUtils.DecimalDigitFormat format;

    public SimplePayoffFormatter(NumericFormatting nf, TreePreferencesCache prefs) {
        super(nf, prefs);
        // Builds the key prefix from the active payoff; for example, an active payoff of 2 gives
        // keys such as "forPayoff2evDecPlaces".
        String pref = "forPayoff" + prefs.activePayoff();
        format = MathUtils.createDigitTrimmer(false);
        format.setFormatPattern(NumericFormatting.getFormatterString(prefs, pref, true), nf);
        setFields(
            TreePreferencesUtils.getInt(prefs, pref + "evDecPlaces"),
            TreePreferencesUtils.getPref(prefs, pref + "chopOffKMBPercent"));
    }

    @Override public String format(double number, ULocale locale) {
        return format.format(number);
    }

    /**
     * The copy rebuilds everything from nf and prefs, so it reads the preferences of whichever
     * payoff is active when it is copied.
     */
    @Override public SimplePayoffFormatter copyInstance() {
        return new SimplePayoffFormatter(nf, prefs);
    }
}
