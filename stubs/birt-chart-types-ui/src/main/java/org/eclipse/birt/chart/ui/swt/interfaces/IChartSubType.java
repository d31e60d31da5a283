/*
 * Stand-in for BIRT's chart wizard interface (org.eclipse.birt.chart.ui.swt.interfaces, served only from p2
 * sites): one subtype of a chart type as the wizard lists it.
 */
package org.eclipse.birt.chart.ui.swt.interfaces;

import org.eclipse.swt.graphics.Image;

public interface IChartSubType {

    String getName();

    Image getImage();

    String getDescription();

    String getDisplayName();
}
