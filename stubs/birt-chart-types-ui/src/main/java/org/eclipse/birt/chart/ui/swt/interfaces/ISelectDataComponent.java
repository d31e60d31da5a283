/*
 * Stand-in for BIRT's chart wizard interface (org.eclipse.birt.chart.ui.swt.interfaces, served only from p2
 * sites): a part of the data page that edits the data of a series definition.
 */
package org.eclipse.birt.chart.ui.swt.interfaces;

import org.eclipse.swt.widgets.Composite;

public interface ISelectDataComponent {

    /** Builds the component's controls in the parent and returns their container. */
    Composite createArea(Composite parent);

    void dispose();
}
