/*
 * Text-form tornado report that differs from the inherited TornadoTextReport only by selecting the
 * NMB attribute.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity.costeff;

import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.ui.reports.sensitivity.TornadoTextReport;

public class TornadoNMBTextReport extends TornadoTextReport
{
    @Override
    protected PrefConst.Attributes getAttribute()
    {
        return PrefConst.Attributes.NMB;
    }
}
