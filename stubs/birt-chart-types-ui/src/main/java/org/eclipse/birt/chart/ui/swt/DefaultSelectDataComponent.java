/*
 * Stand-in for BIRT's chart wizard class (org.eclipse.birt.chart.ui.swt, served only from p2 sites): the data
 * component of a type or series that edits nothing.
 */
package org.eclipse.birt.chart.ui.swt;

import org.eclipse.birt.chart.ui.swt.interfaces.ISelectDataComponent;
import org.eclipse.swt.widgets.Composite;

public class DefaultSelectDataComponent implements ISelectDataComponent {

    @Override
    public Composite createArea(Composite parent) {
        return null;
    }

    @Override
    public void dispose() {
    }
}
