package com.dradalia.treeagepro.ui.editors.diagram.figures;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gmf.runtime.diagram.ui.label.WrappingLabelDelegate;
import org.eclipse.gmf.runtime.draw2d.ui.figures.WrappingLabel;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.MapModeUtil;
import org.eclipse.swt.graphics.Font;

/**
 * The diagram's text label: a wrapping label that can highlight parts of its text (the matches of
 * a search). The highlighted parts are drawn again over a highlight background. Text is measured in
 * the logical units of the label's map mode.
 */
public class WrappingLabelEx extends WrappingLabel {

	/** [start, end) offsets into the text; empty when nothing is highlighted. */
	private final List<int[]> highlights = new ArrayList<>();

	public WrappingLabelEx(boolean wrap) {
		super();
		setTextWrap(wrap);
	}

	/**
	 * @param segments [start, end) text offsets to highlight; null or empty removes the highlighting
	 */
	public void highlightText(List<int[]> segments) {
		highlights.clear();
		if (segments != null) {
			highlights.addAll(segments);
		}
		repaint();
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		Font font = getFont();
		if (highlights.isEmpty() || font == null || getText().isEmpty()) {
			return;
		}
		IMapMode mm = MapModeUtil.getMapMode(this);
		Rectangle textBounds = getTextBounds();
		int iconWidth = getIcon() == null ? 0 : mm.DPtoLP(getIcon().getBounds().width);
		List<String> lines = getLines(getClientArea().width - iconWidth);
		int lineHeight = mm.DPtoLP(FigureUtilities.getFontMetrics(font).getHeight());
		String text = getText();
		graphics.pushState();
		graphics.setFont(font);
		graphics.setBackgroundColor(ColorConstants.yellow);
		graphics.setForegroundColor(getForegroundColor());
		int lineStart = 0;
		int y = textBounds.y;
		for (String line : lines) {
			// wrapping drops the spaces at line ends, so each line is looked up from where the
			// previous one ended
			int found = text.indexOf(line, lineStart);
			if (found >= 0) {
				lineStart = found;
			}
			int lineEnd = lineStart + line.length();
			int x = textBounds.x;
			int width = mm.DPtoLP(FigureUtilities.getTextWidth(line, font));
			if (getTextJustification() == RIGHT) {
				x += textBounds.width - width;
			} else if (getTextJustification() == CENTER) {
				x += (textBounds.width - width) / 2;
			}
			for (int[] segment : highlights) {
				int start = Math.max(segment[0], lineStart);
				int end = Math.min(segment[1], lineEnd);
				if (start < end) {
					int offset = mm.DPtoLP(FigureUtilities.getTextWidth(text.substring(lineStart, start), font));
					graphics.fillText(text.substring(start, end), x + offset, y);
				}
			}
			lineStart = lineEnd;
			y += lineHeight;
		}
		graphics.popState();
	}

	/**
	 * The label delegate of a WrappingLabelEx.
	 */
	public static class WrappingLabelExDelegate extends WrappingLabelDelegate {

		public WrappingLabelExDelegate(WrappingLabelEx wrappingLabel) {
			super(wrappingLabel);
		}
	}
}
