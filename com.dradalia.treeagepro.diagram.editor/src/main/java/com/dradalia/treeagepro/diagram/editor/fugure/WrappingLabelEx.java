package com.dradalia.treeagepro.diagram.editor.fugure;

import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.text.FlowPage;
import org.eclipse.draw2d.text.TextFlow;

/**
 * A node's name label: the text wraps at the label's width and each line is centred.
 */
public class WrappingLabelEx extends FlowPage {

	private final TextFlow textFlow = new TextFlow();

	public WrappingLabelEx() {
		setHorizontalAligment(PositionConstants.CENTER);
		add(textFlow);
	}

	public String getText() {
		return textFlow.getText();
	}

	public void setText(String text) {
		textFlow.setText(text == null ? "" : text); //$NON-NLS-1$
	}

	/**
	 * @return the bounds the wrapped text takes, in the same coordinates as this label's bounds
	 *         (valid after the label is laid out)
	 */
	public Rectangle getTextBounds() {
		// the page lays its text out in local coordinates
		Rectangle bounds = textFlow.getBounds().getCopy();
		translateToParent(bounds);
		return bounds;
	}
}
