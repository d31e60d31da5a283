/*
 * Formats probability axis labels with a digit trimmer configured from the probability format
 * preferences, not with NumericFormatting's number rules.
 */
package com.dradalia.treeagepro.report.util;

import com.ibm.icu.util.ULocale;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.preferences.NumericFormatPrefs;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.util.math.MathUtils;

class ProbabilityFormatter extends BIRTNumberFormatSpecifier {

  /**
   * Built per instance and configured in the constructor, so each copy gets its own trimmer.
   */
  private final MathUtils.DecimalDigitFormat format = MathUtils.createDigitTrimmer(false);

  ProbabilityFormatter(final NumericFormatting nf, final TreePreferencesCache prefs) {
    super(nf, prefs);
    final String pattern = NumericFormatting.getProbFormatterString(prefs);
    format.setFormatPattern(pattern, nf);

    final boolean asPercent = TreePreferencesUtils.getBoolean(prefs, "ProbShowAsPercent");
    // With ProbShowAsPercent false, the empty unit matches nothing in setFields, which leaves no
    // multiplier or suffix.
    setFields(TreePreferencesUtils.getInt(prefs, "DecPlacesProb"), asPercent ? NumericFormatPrefs.V_IN_PERCENT : "");
  }

  @Override
  public String format(final double val, final ULocale locale) {
    return format.format(val);
  }

  @Override
  public ProbabilityFormatter copyInstance() {
    return new ProbabilityFormatter(nf, prefs);
  }
}
