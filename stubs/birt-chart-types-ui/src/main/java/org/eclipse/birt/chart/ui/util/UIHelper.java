/*
 * Stand-in for BIRT's chart wizard UI helper (org.eclipse.birt.chart.ui.util, served only from p2 sites): the
 * wizard images live in the BIRT bundle, which the stand-in does not have, so there is no image.
 */
package org.eclipse.birt.chart.ui.util;

import org.eclipse.swt.graphics.Image;

public final class UIHelper {

    private UIHelper() {
    }

    public static Image getImage(String sPluginRelativePath) {
        return null;
    }
}
