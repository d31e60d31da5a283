/*
 * Formats cost-axis labels with NumericFormatting's cost rules, taking decimal places and units
 * from the cost payoff's preferences.
 */
package com.dradalia.treeagepro.report.util;

import com.ibm.icu.util.ULocale;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;

/**
 * Axis label formatter for cost values, using the cost payoff's decimal places and units (K, M, B, %).
 */
class CECostFormatter extends BIRTNumberFormatSpecifier {

  public CECostFormatter(final NumericFormatting nf, final TreePreferencesCache p) {
    super(nf, p);
    // If costPayoffCE() returns 1, the preference keys read are forPayoff1evDecPlaces and
    // forPayoff1chopOffKMBPercent.
    final String key = new StringBuilder().append("forPayoff")
        .append(p.costPayoffCE()).toString();
    final int fd = TreePreferencesUtils.getInt(p, key + "evDecPlaces");
    final String units = TreePreferencesUtils.getPref(p, key + "chopOffKMBPercent");
    setFields(fd, units);
  }

  @Override
  public String format(final double val, final ULocale locale) {
    // Delegates to formatCost with the shared prefs; the locale argument is ignored.
    return nf.formatCost(prefs, val, true);
  }

  @Override
  public CECostFormatter copyInstance() {
    return new CECostFormatter(nf, prefs);
  }

}
