// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model interface FontStyle
package org.eclipse.gmf.runtime.notation;

import org.eclipse.emf.ecore.EObject;

public interface FontStyle extends Style {
	int getFontColor();

	void setFontColor(int value);

	String getFontName();

	void setFontName(String value);

	int getFontHeight();

	void setFontHeight(int value);

	boolean isBold();

	void setBold(boolean value);

	boolean isItalic();

	void setItalic(boolean value);

	boolean isUnderline();

	void setUnderline(boolean value);

	boolean isStrikeThrough();

	void setStrikeThrough(boolean value);
}
