/*
 * Tornado text report whose range list is filled for the INCR attribute instead of EV.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity;

import com.dradalia.treeagepro.preferences.PrefConst;

public class TornadoIncrTextReport extends TornadoTextReport  
{
    @Override
    protected PrefConst.Attributes getAttribute() {
        return PrefConst.Attributes.INCR;
    }
}
