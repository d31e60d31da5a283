// Stand-in for GMF's WrappingLabel: a label figure with an optional icon whose text breaks at new lines and, when wrapping is on,
// at the figure's width; lines are justified and the text block aligned inside the figure; text and icon are measured in the
// logical units of the figure's map mode
package org.eclipse.gmf.runtime.draw2d.ui.figures;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.MapModeUtil;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

public class WrappingLabel extends Figure implements PositionConstants {
	private static final int GAP = 3;

	private String text = "";
	private Image icon;
	private int alignment = CENTER;
	private int textAlignment = CENTER;
	private int textJustification = LEFT;
	private int textPlacement = EAST;
	private boolean textWrap;
	private boolean underline;
	private boolean strikeThrough;
	private boolean focus;
	private boolean selected;

	public WrappingLabel() {
	}

	public WrappingLabel(String text) {
		setText(text);
	}

	public WrappingLabel(Image image) {
		setIcon(image);
	}

	public WrappingLabel(String text, Image image) {
		setText(text);
		setIcon(image);
	}

	public String getText() {
		return text;
	}

	public void setText(String s) {
		String t = s == null ? "" : s;
		if (!t.equals(text)) {
			text = t;
			revalidate();
			repaint();
		}
	}

	public Image getIcon() {
		return icon;
	}

	public void setIcon(Image image) {
		if (icon != image) {
			icon = image;
			revalidate();
			repaint();
		}
	}

	public void setAlignment(int align) {
		alignment = align;
		repaint();
	}

	public int getAlignment() {
		return alignment;
	}

	public void setTextAlignment(int align) {
		textAlignment = align;
		repaint();
	}

	public int getTextAlignment() {
		return textAlignment;
	}

	public void setTextJustification(int justification) {
		textJustification = justification;
		repaint();
	}

	public int getTextJustification() {
		return textJustification;
	}

	public void setTextPlacement(int where) {
		// The placement is stored, but nothing here reads it, so the icon always sits to the left
		// of the text. GMF's WrappingLabel instead puts the text north, south, east or west of the
		// icon, as set here.
		textPlacement = where;
		revalidate();
	}

	public void setTextWrap(boolean wrap) {
		if (textWrap != wrap) {
			textWrap = wrap;
			revalidate();
			repaint();
		}
	}

	public boolean isTextWrapOn() {
		return textWrap;
	}

	public void setTextUnderline(boolean b) {
		underline = b;
		repaint();
	}

	public boolean isTextUnderlined() {
		return underline;
	}

	public void setTextStrikeThrough(boolean b) {
		strikeThrough = b;
		repaint();
	}

	public boolean isTextStrikedThrough() {
		return strikeThrough;
	}

	public void setFocus(boolean b) {
		focus = b;
		repaint();
	}

	public boolean hasFocus() {
		return focus;
	}

	public void setSelected(boolean b) {
		selected = b;
		repaint();
	}

	public boolean isSelected() {
		return selected;
	}

	private IMapMode mapMode() {
		return MapModeUtil.getMapMode(this);
	}

	private int iconWidth() {
		return icon == null ? 0 : mapMode().DPtoLP(icon.getBounds().width + GAP);
	}

	private int iconHeight() {
		return mapMode().DPtoLP(icon.getBounds().height);
	}

	private int lineHeight(Font font) {
		return mapMode().DPtoLP(org.eclipse.draw2d.FigureUtilities.getFontMetrics(font).getHeight());
	}

	/** The text broken into lines for the given text width (no limit when negative or wrapping is off). */
	protected List<String> getLines(int width) {
		List<String> lines = new ArrayList<>();
		Font font = getFont();
		for (String para : text.split("\r\n|\r|\n", -1)) {
			if (!textWrap || width <= 0 || font == null) {
				lines.add(para);
				continue;
			}
			StringBuilder line = new StringBuilder();
			for (String word : para.split("(?<= )")) {
				String candidate = line + word;
				if (line.length() > 0 && textWidth(candidate.stripTrailing(), font) > width) {
					lines.add(line.toString().stripTrailing());
					line.setLength(0);
				}
				line.append(word);
			}
			lines.add(line.toString().stripTrailing());
		}
		return lines;
	}

	private int textWidth(String s, Font font) {
		return mapMode().DPtoLP(org.eclipse.draw2d.FigureUtilities.getTextWidth(s, font));
	}

	private Dimension textSize(List<String> lines) {
		Font font = getFont();
		if (font == null) {
			return new Dimension(0, 0);
		}
		int w = 0;
		for (String l : lines) {
			w = Math.max(w, textWidth(l, font));
		}
		return new Dimension(w, lineHeight(font) * lines.size());
	}

	@Override
	public Dimension getPreferredSize(int wHint, int hHint) {
		if (prefSize != null && wHint < 0 && hHint < 0) {
			return prefSize;
		}
		int textWidthHint = wHint < 0 ? -1 : Math.max(1, wHint - getInsets().getWidth() - iconWidth());
		Dimension d = textSize(getLines(textWidthHint));
		if (icon != null) {
			d.width += iconWidth();
			d.height = Math.max(d.height, iconHeight());
		}
		d.expand(getInsets().getWidth(), getInsets().getHeight());
		d.union(getMinimumSize(wHint, hHint));
		if (wHint < 0 && hHint < 0) {
			prefSize = d;
		}
		return d;
	}

	@Override
	public Dimension getMinimumSize(int wHint, int hHint) {
		return minSize != null ? minSize : new Dimension(0, 0);
	}

	/** The bounds of the text block, in this figure's coordinates. */
	public Rectangle getTextBounds() {
		Rectangle area = getClientArea();
		List<String> lines = getLines(area.width - iconWidth());
		Dimension size = textSize(lines);
		int x = area.x + iconWidth();
		int free = area.width - iconWidth() - size.width;
		if ((alignment & RIGHT) != 0 && (alignment & LEFT) == 0) {
			x += free;
		} else if ((alignment & LEFT) == 0) {
			x += free / 2;
		}
		int y = area.y;
		int freeH = area.height - size.height;
		if ((alignment & BOTTOM) != 0 && (alignment & TOP) == 0 || textAlignment == BOTTOM) {
			y += freeH;
		} else if ((alignment & TOP) == 0 && textAlignment != TOP) {
			y += freeH / 2;
		}
		return new Rectangle(x, y, size.width, size.height);
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		Rectangle area = getClientArea();
		if (selected) {
			graphics.pushState();
			graphics.setBackgroundColor(ColorConstants.menuBackgroundSelected);
			graphics.fillRectangle(area);
			graphics.popState();
		}
		if (icon != null) {
			graphics.drawImage(icon, area.x, area.y + (area.height - iconHeight()) / 2);
		}
		Font font = getFont();
		if (font == null || text.isEmpty()) {
			return;
		}
		Rectangle tb = getTextBounds();
		List<String> lines = getLines(area.width - iconWidth());
		int lineHeight = lineHeight(font);
		int onePixel = mapMode().DPtoLP(1);
		graphics.setFont(font);
		if (selected) {
			graphics.setForegroundColor(ColorConstants.menuForegroundSelected);
		}
		int y = tb.y;
		for (String line : lines) {
			int w = textWidth(line, font);
			int x = tb.x;
			if (textJustification == RIGHT) {
				x += tb.width - w;
			} else if (textJustification == CENTER) {
				x += (tb.width - w) / 2;
			}
			graphics.drawText(line, x, y);
			if (underline) {
				graphics.drawLine(x, y + lineHeight - onePixel, x + w, y + lineHeight - onePixel);
			}
			if (strikeThrough) {
				graphics.drawLine(x, y + lineHeight / 2, x + w, y + lineHeight / 2);
			}
			y += lineHeight;
		}
		if (focus) {
			graphics.drawFocus(tb.getResized(-1, -1));
		}
	}
}
