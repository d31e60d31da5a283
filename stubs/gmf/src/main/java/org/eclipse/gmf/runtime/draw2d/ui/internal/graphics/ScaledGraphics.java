// Stand-in for GMF's internal ScaledGraphics: draws through another Graphics at a zoom: coordinates, sizes and line widths are
// scaled by the zoom; fonts and images (whose sizes are device units) by getFontZoom(), which subclasses may keep apart from it
package org.eclipse.gmf.runtime.draw2d.ui.internal.graphics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextLayout;

public class ScaledGraphics extends Graphics {
	private record State(double zoom, double fractionalX, double fractionalY, Font font, int lineWidth) {
	}

	private final Graphics graphics;
	private final List<State> stack = new ArrayList<>();
	private final Map<String, Font> zoomedFonts = new HashMap<>();
	private int stackPointer;
	private double zoom = 1;
	private double fractionalX;
	private double fractionalY;
	private Font localFont;
	private int localLineWidth;

	public ScaledGraphics(Graphics g) {
		graphics = g;
		localFont = g.getFont();
		localLineWidth = g.getLineWidth();
	}

	/** The zoom of coordinates from this graphics to the one it draws through. */
	protected double getZoom() {
		return zoom;
	}

	/** The zoom of fonts and images: the zoom of the coordinates. */
	protected double getFontZoom() {
		return zoom;
	}

	@Override
	public void scale(double amount) {
		zoom *= amount;
		graphics.setFont(zoomFont(localFont));
		graphics.setLineWidth(zoomLineWidth(localLineWidth));
	}

	@Override
	public double getAbsoluteScale() {
		return zoom * graphics.getAbsoluteScale();
	}

	@Override
	public void translate(int dx, int dy) {
		double x = dx * zoom + fractionalX;
		double y = dy * zoom + fractionalY;
		int ix = (int) Math.floor(x);
		int iy = (int) Math.floor(y);
		fractionalX = x - ix;
		fractionalY = y - iy;
		graphics.translate(ix, iy);
	}

	private int zx(double x) {
		return (int) Math.floor(x * zoom + fractionalX);
	}

	private int zy(double y) {
		return (int) Math.floor(y * zoom + fractionalY);
	}

	private Rectangle zoomRect(int x, int y, int w, int h) {
		int left = zx(x);
		int top = zy(y);
		return new Rectangle(left, top, zx(x + w) - left, zy(y + h) - top);
	}

	/** A clip covering every device pixel the local rectangle touches. */
	private Rectangle zoomClip(Rectangle r) {
		int left = zx(r.x);
		int top = zy(r.y);
		int right = (int) Math.ceil(r.right() * zoom + fractionalX);
		int bottom = (int) Math.ceil(r.bottom() * zoom + fractionalY);
		return new Rectangle(left, top, right - left, bottom - top);
	}

	private int[] zoomPoints(int[] points) {
		int[] result = new int[points.length];
		for (int i = 0; i + 1 < points.length; i += 2) {
			result[i] = zx(points[i]);
			result[i + 1] = zy(points[i + 1]);
		}
		return result;
	}

	private int zoomLineWidth(int width) {
		return (int) Math.round(width * zoom);
	}

	/** The font at its zoomed height (made once per graphics), the font itself at its own height. */
	private Font zoomFont(Font font) {
		if (font == null) {
			return null;
		}
		FontData[] data = font.getFontData();
		int height = Math.max(1, (int) Math.round(data[0].getHeight() * getFontZoom()));
		if (height == data[0].getHeight()) {
			return font;
		}
		String key = data[0].getName() + "/" + data[0].getStyle() + "/" + height;
		return zoomedFonts.computeIfAbsent(key, k -> {
			for (FontData d : data) {
				d.setHeight(height);
			}
			return new Font(font.getDevice(), data);
		});
	}

	/** Where zoomed text starts, its baseline where the local font's would be at the font zoom. */
	private Point zoomTextPoint(int x, int y) {
		int baseline = 0;
		Font zoomed = graphics.getFont();
		if (localFont != null && zoomed != null && zoomed != localFont) {
			FontMetrics local = FigureUtilities.getFontMetrics(localFont);
			FontMetrics target = FigureUtilities.getFontMetrics(zoomed);
			baseline = (int) Math.round((local.getHeight() - local.getDescent()) * getFontZoom()) - (target.getHeight() - target.getDescent());
		}
		return new Point(zx(x), zy(y) + baseline);
	}

	@Override
	public void clipRect(Rectangle r) {
		graphics.clipRect(zoomClip(r));
	}

	@Override
	public void setClip(Rectangle r) {
		graphics.setClip(zoomClip(r));
	}

	@Override
	public Rectangle getClip(Rectangle rect) {
		graphics.getClip(rect);
		int left = (int) Math.floor((rect.x - fractionalX) / zoom);
		int top = (int) Math.floor((rect.y - fractionalY) / zoom);
		int right = (int) Math.ceil((rect.right() - fractionalX) / zoom);
		int bottom = (int) Math.ceil((rect.bottom() - fractionalY) / zoom);
		rect.x = left;
		rect.y = top;
		rect.width = right - left;
		rect.height = bottom - top;
		return rect;
	}

	@Override
	public void dispose() {
		while (stackPointer > 0) {
			popState();
		}
		for (Font f : zoomedFonts.values()) {
			f.dispose();
		}
		zoomedFonts.clear();
	}

	@Override
	public void drawArc(int x, int y, int w, int h, int offset, int length) {
		Rectangle z = zoomRect(x, y, w, h);
		graphics.drawArc(z.x, z.y, z.width, z.height, offset, length);
	}

	@Override
	public void fillArc(int x, int y, int w, int h, int offset, int length) {
		Rectangle z = zoomRect(x, y, w, h);
		graphics.fillArc(z.x, z.y, z.width, z.height, offset, length);
	}

	@Override
	public void drawFocus(int x, int y, int w, int h) {
		Rectangle z = zoomRect(x, y, w, h);
		graphics.drawFocus(z.x, z.y, z.width, z.height);
	}

	@Override
	public void drawImage(Image image, int x, int y) {
		org.eclipse.swt.graphics.Rectangle size = image.getBounds();
		graphics.drawImage(image, 0, 0, size.width, size.height, zx(x), zy(y), (int) Math.round(size.width * getFontZoom()),
				(int) Math.round(size.height * getFontZoom()));
	}

	@Override
	public void drawImage(Image image, int sx, int sy, int sw, int sh, int tx, int ty, int tw, int th) {
		Rectangle z = zoomRect(tx, ty, tw, th);
		graphics.drawImage(image, sx, sy, sw, sh, z.x, z.y, z.width, z.height);
	}

	@Override
	public void drawLine(int x1, int y1, int x2, int y2) {
		graphics.drawLine(zx(x1), zy(y1), zx(x2), zy(y2));
	}

	@Override
	public void drawOval(int x, int y, int w, int h) {
		Rectangle z = zoomRect(x, y, w, h);
		graphics.drawOval(z.x, z.y, z.width, z.height);
	}

	@Override
	public void fillOval(int x, int y, int w, int h) {
		Rectangle z = zoomRect(x, y, w, h);
		graphics.fillOval(z.x, z.y, z.width, z.height);
	}

	@Override
	public void drawPoint(int x, int y) {
		graphics.drawPoint(zx(x), zy(y));
	}

	@Override
	public void drawPolygon(int[] points) {
		graphics.drawPolygon(zoomPoints(points));
	}

	@Override
	public void drawPolygon(PointList points) {
		graphics.drawPolygon(zoomPoints(points.toIntArray()));
	}

	@Override
	public void fillPolygon(int[] points) {
		graphics.fillPolygon(zoomPoints(points));
	}

	@Override
	public void fillPolygon(PointList points) {
		graphics.fillPolygon(zoomPoints(points.toIntArray()));
	}

	@Override
	public void drawPolyline(int[] points) {
		graphics.drawPolyline(zoomPoints(points));
	}

	@Override
	public void drawPolyline(PointList points) {
		graphics.drawPolyline(zoomPoints(points.toIntArray()));
	}

	@Override
	public void drawRectangle(int x, int y, int w, int h) {
		Rectangle z = zoomRect(x, y, w, h);
		graphics.drawRectangle(z.x, z.y, z.width, z.height);
	}

	@Override
	public void fillRectangle(int x, int y, int w, int h) {
		Rectangle z = zoomRect(x, y, w, h);
		graphics.fillRectangle(z.x, z.y, z.width, z.height);
	}

	@Override
	public void drawRoundRectangle(Rectangle r, int arcWidth, int arcHeight) {
		graphics.drawRoundRectangle(zoomRect(r.x, r.y, r.width, r.height), (int) (arcWidth * zoom), (int) (arcHeight * zoom));
	}

	@Override
	public void fillRoundRectangle(Rectangle r, int arcWidth, int arcHeight) {
		graphics.fillRoundRectangle(zoomRect(r.x, r.y, r.width, r.height), (int) (arcWidth * zoom), (int) (arcHeight * zoom));
	}

	@Override
	public void fillGradient(int x, int y, int w, int h, boolean vertical) {
		Rectangle z = zoomRect(x, y, w, h);
		graphics.fillGradient(z.x, z.y, z.width, z.height, vertical);
	}

	@Override
	public void drawString(String s, int x, int y) {
		graphics.drawString(s, zoomTextPoint(x, y));
	}

	@Override
	public void fillString(String s, int x, int y) {
		graphics.fillString(s, zoomTextPoint(x, y));
	}

	@Override
	public void drawText(String s, int x, int y) {
		graphics.drawText(s, zoomTextPoint(x, y));
	}

	@Override
	public void drawText(String s, int x, int y, int style) {
		graphics.drawText(s, zoomTextPoint(x, y), style);
	}

	@Override
	public void fillText(String s, int x, int y) {
		graphics.fillText(s, zoomTextPoint(x, y));
	}

	/** The layout drawn as a copy in the zoomed font, as wide as the zoomed width. */
	@Override
	public void drawTextLayout(TextLayout layout, int x, int y, int selectionStart, int selectionEnd, Color selectionForeground,
			Color selectionBackground) {
		TextLayout zoomed = new TextLayout(layout.getDevice());
		try {
			// Only the text, font, alignment, orientation and width reach the zoomed copy, so the
			// layout's style ranges and line spacing are dropped. The ScaledGraphics of GMF and of
			// draw2d copy those onto their zoomed layout as well.
			zoomed.setText(layout.getText());
			zoomed.setFont(zoomFont(layout.getFont() != null ? layout.getFont() : localFont));
			zoomed.setAlignment(layout.getAlignment());
			zoomed.setOrientation(layout.getOrientation());
			if (layout.getWidth() > 0) {
				zoomed.setWidth(Math.max(1, (int) Math.round(layout.getWidth() * zoom)));
			}
			graphics.drawTextLayout(zoomed, zx(x), zy(y), selectionStart, selectionEnd, selectionForeground, selectionBackground);
		} finally {
			zoomed.dispose();
		}
	}

	@Override
	public Color getBackgroundColor() {
		return graphics.getBackgroundColor();
	}

	@Override
	public void setBackgroundColor(Color color) {
		graphics.setBackgroundColor(color);
	}

	@Override
	public Color getForegroundColor() {
		return graphics.getForegroundColor();
	}

	@Override
	public void setForegroundColor(Color color) {
		graphics.setForegroundColor(color);
	}

	@Override
	public Font getFont() {
		return localFont;
	}

	@Override
	public void setFont(Font font) {
		localFont = font;
		graphics.setFont(zoomFont(font));
	}

	/** The metrics of the local font, in device units at its own size. */
	@Override
	public FontMetrics getFontMetrics() {
		return FigureUtilities.getFontMetrics(localFont);
	}

	@Override
	public int getLineWidth() {
		return localLineWidth;
	}

	@Override
	public void setLineWidth(int width) {
		localLineWidth = width;
		graphics.setLineWidth(zoomLineWidth(width));
	}

	@Override
	public int getLineStyle() {
		return graphics.getLineStyle();
	}

	@Override
	public void setLineStyle(int style) {
		graphics.setLineStyle(style);
	}

	@Override
	public void setLineDash(int[] dash) {
		graphics.setLineDash(dash);
	}

	@Override
	public int getLineCap() {
		return graphics.getLineCap();
	}

	@Override
	public void setLineCap(int cap) {
		graphics.setLineCap(cap);
	}

	@Override
	public int getLineJoin() {
		return graphics.getLineJoin();
	}

	@Override
	public void setLineJoin(int join) {
		graphics.setLineJoin(join);
	}

	@Override
	public boolean getXORMode() {
		return graphics.getXORMode();
	}

	@Override
	public void setXORMode(boolean xor) {
		graphics.setXORMode(xor);
	}

	@Override
	public int getAlpha() {
		return graphics.getAlpha();
	}

	@Override
	public void setAlpha(int alpha) {
		graphics.setAlpha(alpha);
	}

	@Override
	public int getAntialias() {
		return graphics.getAntialias();
	}

	@Override
	public void setAntialias(int value) {
		graphics.setAntialias(value);
	}

	@Override
	public int getTextAntialias() {
		return graphics.getTextAntialias();
	}

	@Override
	public void setTextAntialias(int value) {
		graphics.setTextAntialias(value);
	}

	@Override
	public int getFillRule() {
		return graphics.getFillRule();
	}

	@Override
	public void setFillRule(int rule) {
		graphics.setFillRule(rule);
	}

	@Override
	public int getInterpolation() {
		return graphics.getInterpolation();
	}

	@Override
	public void setInterpolation(int interpolation) {
		graphics.setInterpolation(interpolation);
	}

	@Override
	public void pushState() {
		graphics.pushState();
		State s = new State(zoom, fractionalX, fractionalY, localFont, localLineWidth);
		if (stackPointer < stack.size()) {
			stack.set(stackPointer, s);
		} else {
			stack.add(s);
		}
		stackPointer++;
	}

	@Override
	public void popState() {
		graphics.popState();
		restoreLocal(stack.get(--stackPointer));
	}

	@Override
	public void restoreState() {
		graphics.restoreState();
		restoreLocal(stack.get(stackPointer - 1));
	}

	private void restoreLocal(State s) {
		zoom = s.zoom();
		fractionalX = s.fractionalX();
		fractionalY = s.fractionalY();
		localFont = s.font();
		localLineWidth = s.lineWidth();
	}
}
