/*
 * Formats effectiveness-axis labels with NumericFormatting's effectiveness rules, using the
 * effectiveness payoff's decimal places and units.
 */
package com.dradalia.treeagepro.report.util;

import com.ibm.icu.util.ULocale;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;

class CEEffEctivenessFormatter extends BIRTNumberFormatSpecifier {

  CEEffEctivenessFormatter(final NumericFormatting nf, final TreePreferencesCache prefs) {
    super(nf, prefs);
    // Uses the same key scheme as cost: payoff 2 gives forPayoff2evDecPlaces and
    // forPayoff2chopOffKMBPercent.
    final String key = new StringBuilder().append("forPayoff")
        .append(prefs.effectivenessPayoffCE()).toString();
    final int fd = TreePreferencesUtils.getInt(prefs, key + "evDecPlaces");
    final String units = TreePreferencesUtils.getPref(prefs, key + "chopOffKMBPercent");
    setFields(fd, units);
  }

  @Override
  public String format(final double val, final ULocale locale) {
    return nf.formatEffectiveness(prefs, val, true);
  }

  @Override
  public CEEffEctivenessFormatter copyInstance() {
    // Each copy rereads the preferences in its constructor, so a copy reflects prefs as they stand
    // when BIRT makes it.
    return new CEEffEctivenessFormatter(nf, prefs);
  }

}
