// Stand-in for GMF's WrappingLabelDelegate: an ILabelDelegate over a WrappingLabel
package org.eclipse.gmf.runtime.diagram.ui.label;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gmf.runtime.draw2d.ui.figures.WrappingLabel;
import org.eclipse.swt.graphics.Image;

public class WrappingLabelDelegate implements ILabelDelegate {
	protected final WrappingLabel wrappingLabel;

	public WrappingLabelDelegate(WrappingLabel wrappingLabel) {
		this.wrappingLabel = wrappingLabel;
	}

	@Override
	public String getText() {
		return wrappingLabel.getText();
	}

	@Override
	public void setText(String text) {
		wrappingLabel.setText(text);
	}

	@Override
	public Image getIcon(int index) {
		return index == 0 ? wrappingLabel.getIcon() : null;
	}

	@Override
	public void setIcon(Image icon, int index) {
		if (index == 0) {
			wrappingLabel.setIcon(icon);
		}
	}

	@Override
	public void setAlignment(int alignment) {
		wrappingLabel.setAlignment(alignment);
	}

	@Override
	public void setTextAlignment(int alignment) {
		wrappingLabel.setTextAlignment(alignment);
	}

	@Override
	public void setTextJustification(int justification) {
		wrappingLabel.setTextJustification(justification);
	}

	@Override
	public void setTextPlacement(int placement) {
		wrappingLabel.setTextPlacement(placement);
	}

	@Override
	public boolean isTextWrapOn() {
		return wrappingLabel.isTextWrapOn();
	}

	@Override
	public void setTextWrapOn(boolean wrapOn) {
		wrappingLabel.setTextWrap(wrapOn);
	}

	@Override
	public void setTextUnderline(boolean underline) {
		wrappingLabel.setTextUnderline(underline);
	}

	@Override
	public void setTextStrikeThrough(boolean strikeThrough) {
		wrappingLabel.setTextStrikeThrough(strikeThrough);
	}

	@Override
	public void setFocus(boolean focus) {
		wrappingLabel.setFocus(focus);
	}

	@Override
	public void setSelected(boolean selected) {
		wrappingLabel.setSelected(selected);
	}

	@Override
	public Rectangle getTextBounds() {
		return wrappingLabel.getTextBounds();
	}
}
