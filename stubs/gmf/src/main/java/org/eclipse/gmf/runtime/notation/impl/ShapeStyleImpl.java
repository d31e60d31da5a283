// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model implementation ShapeStyle
package org.eclipse.gmf.runtime.notation.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.ShapeStyle;
import org.eclipse.gmf.runtime.notation.impl.NotationObjectImpl;

public class ShapeStyleImpl extends NotationObjectImpl implements ShapeStyle {

	protected ShapeStyleImpl(EClass eClass) {
		super(eClass);
	}

	public ShapeStyleImpl() {
		super(NotationPackage.Literals.SHAPE_STYLE);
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

	public String getDescription() {
		return (String) eGet(NotationPackage.Literals.DESCRIPTION_STYLE__DESCRIPTION);
	}

	public void setDescription(String value) {
		eSet(NotationPackage.Literals.DESCRIPTION_STYLE__DESCRIPTION, value);
	}

	public int getFillColor() {
		return (Integer) eGet(NotationPackage.Literals.FILL_STYLE__FILL_COLOR);
	}

	public void setFillColor(int value) {
		eSet(NotationPackage.Literals.FILL_STYLE__FILL_COLOR, value);
	}

	public int getLineColor() {
		return (Integer) eGet(NotationPackage.Literals.LINE_STYLE__LINE_COLOR);
	}

	public void setLineColor(int value) {
		eSet(NotationPackage.Literals.LINE_STYLE__LINE_COLOR, value);
	}

	public int getLineWidth() {
		return (Integer) eGet(NotationPackage.Literals.LINE_STYLE__LINE_WIDTH);
	}

	public void setLineWidth(int value) {
		eSet(NotationPackage.Literals.LINE_STYLE__LINE_WIDTH, value);
	}
}
