/*
 * Stand-in for the WST JSDT interface of the same name (served only from p2 sites).
 */
package org.eclipse.wst.jsdt.ui;

import org.eclipse.swt.graphics.Image;

public interface ISharedImages {

	Image getImage(String key);
}
