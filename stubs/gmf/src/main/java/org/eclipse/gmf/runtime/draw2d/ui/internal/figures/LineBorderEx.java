// Stand-in for GMF's LineBorderEx: a line border
package org.eclipse.gmf.runtime.draw2d.ui.internal.figures;

import org.eclipse.draw2d.LineBorder;

public class LineBorderEx extends LineBorder {
}
