// Stand-in for GMF's ILabelDelegate: the text, icon and alignment of the label figure of a text edit part
package org.eclipse.gmf.runtime.diagram.ui.label;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Image;

public interface ILabelDelegate {

	String getText();

	void setText(String text);

	Image getIcon(int index);

	void setIcon(Image icon, int index);

	void setAlignment(int alignment);

	void setTextAlignment(int alignment);

	void setTextJustification(int justification);

	void setTextPlacement(int placement);

	boolean isTextWrapOn();

	void setTextWrapOn(boolean wrapOn);

	void setTextUnderline(boolean underline);

	void setTextStrikeThrough(boolean strikeThrough);

	void setFocus(boolean focus);

	void setSelected(boolean selected);

	Rectangle getTextBounds();
}
