// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model implementation FontStyle
package org.eclipse.gmf.runtime.notation.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.gmf.runtime.notation.FontStyle;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.impl.NotationObjectImpl;

public class FontStyleImpl extends NotationObjectImpl implements FontStyle {

	protected FontStyleImpl(EClass eClass) {
		super(eClass);
	}

	public FontStyleImpl() {
		super(NotationPackage.Literals.FONT_STYLE);
	}

	public int getFontColor() {
		return (Integer) eGet(NotationPackage.Literals.FONT_STYLE__FONT_COLOR);
	}

	public void setFontColor(int value) {
		eSet(NotationPackage.Literals.FONT_STYLE__FONT_COLOR, value);
	}

	public String getFontName() {
		return (String) eGet(NotationPackage.Literals.FONT_STYLE__FONT_NAME);
	}

	public void setFontName(String value) {
		eSet(NotationPackage.Literals.FONT_STYLE__FONT_NAME, value);
	}

	public int getFontHeight() {
		return (Integer) eGet(NotationPackage.Literals.FONT_STYLE__FONT_HEIGHT);
	}

	public void setFontHeight(int value) {
		eSet(NotationPackage.Literals.FONT_STYLE__FONT_HEIGHT, value);
	}

	public boolean isBold() {
		return (Boolean) eGet(NotationPackage.Literals.FONT_STYLE__BOLD);
	}

	public void setBold(boolean value) {
		eSet(NotationPackage.Literals.FONT_STYLE__BOLD, value);
	}

	public boolean isItalic() {
		return (Boolean) eGet(NotationPackage.Literals.FONT_STYLE__ITALIC);
	}

	public void setItalic(boolean value) {
		eSet(NotationPackage.Literals.FONT_STYLE__ITALIC, value);
	}

	public boolean isUnderline() {
		return (Boolean) eGet(NotationPackage.Literals.FONT_STYLE__UNDERLINE);
	}

	public void setUnderline(boolean value) {
		eSet(NotationPackage.Literals.FONT_STYLE__UNDERLINE, value);
	}

	public boolean isStrikeThrough() {
		return (Boolean) eGet(NotationPackage.Literals.FONT_STYLE__STRIKE_THROUGH);
	}

	public void setStrikeThrough(boolean value) {
		eSet(NotationPackage.Literals.FONT_STYLE__STRIKE_THROUGH, value);
	}
}
