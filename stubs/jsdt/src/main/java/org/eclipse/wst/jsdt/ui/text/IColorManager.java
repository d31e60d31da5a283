/*
 * Stand-in for the WST JSDT interface of the same name (served only from p2 sites): the colours of
 * the JavaScript editor, shared and disposed by the manager.
 */
package org.eclipse.wst.jsdt.ui.text;

import org.eclipse.jface.text.source.ISharedTextColors;

public interface IColorManager extends ISharedTextColors {
}
