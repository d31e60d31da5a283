/*
 * Stand-in for BIRT's chart wizard interface (org.eclipse.birt.chart.ui.swt.interfaces, served only from p2
 * sites): the data page's customisable part that the wizard hands to a chart type's base UI.
 */
package org.eclipse.birt.chart.ui.swt.interfaces;

public interface ISelectDataCustomizeUI {
}
