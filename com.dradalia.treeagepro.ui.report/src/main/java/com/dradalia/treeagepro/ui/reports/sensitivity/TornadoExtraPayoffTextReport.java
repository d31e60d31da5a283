/*
 * Tornado text report for the extra payoff; it differs from its base only in the attribute it
 * returns.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity;

import com.dradalia.treeagepro.preferences.PrefConst;

public final class TornadoExtraPayoffTextReport extends TornadoTextReport {
    @Override
    protected PrefConst.Attributes getAttribute() {
        return PrefConst.Attributes.ATTRIBUTE;
    }
}
