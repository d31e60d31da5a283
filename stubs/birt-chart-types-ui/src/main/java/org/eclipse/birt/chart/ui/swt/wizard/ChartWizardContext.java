/*
 * Stand-in for BIRT's chart wizard context (org.eclipse.birt.chart.ui.swt.wizard, served only from p2
 * sites): the chart being edited and which format-sheet nodes are enabled.
 */
package org.eclipse.birt.chart.ui.swt.wizard;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.birt.chart.model.Chart;

public class ChartWizardContext {

    private final Chart chart;

    private final Map<String, Boolean> enabled = new HashMap<>();

    public ChartWizardContext(Chart chart) {
        this.chart = chart;
    }

    public Chart getModel() {
        return chart;
    }

    public void setEnabled(String sKey, boolean bEnabled) {
        enabled.put(sKey, bEnabled);
    }

    /** Nodes are enabled until a sheet disables them. */
    public boolean isEnabled(String sKey) {
        return enabled.getOrDefault(sKey, Boolean.TRUE);
    }
}
