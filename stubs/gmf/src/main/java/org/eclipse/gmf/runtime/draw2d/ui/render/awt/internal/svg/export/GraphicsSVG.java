// Stand-in for GMF's GraphicsSVG: draw2d graphics that write SVG (through Batik's SVG generator); getRoot is the SVG document element
package org.eclipse.gmf.runtime.draw2d.ui.render.awt.internal.svg.export;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class GraphicsSVG extends Graphics {
	private final SVGGraphics2D svg;
	private final Rectangle viewPort;
	private final Deque<State> states = new ArrayDeque<>();
	private State state = new State();

	private static final class State implements Cloneable {
		Color foreground;
		Color background;
		Font font;
		int lineWidth = 1;
		int lineStyle = SWT.LINE_SOLID;
		float[] dash;
		int lineCap = SWT.CAP_FLAT;
		int lineJoin = SWT.JOIN_MITER;
		int antialias = SWT.DEFAULT;
		int alpha = 255;
		boolean xor;
		AffineTransform transform = new AffineTransform();
		Shape clip;

		State copy() {
			try {
				State s = (State) clone();
				s.transform = new AffineTransform(transform);
				return s;
			} catch (CloneNotSupportedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	private GraphicsSVG(Rectangle viewPort) {
		this.viewPort = viewPort.getCopy();
		Document document = GenericDOMImplementation.getDOMImplementation().createDocument("http://www.w3.org/2000/svg", "svg", null);
		svg = new SVGGraphics2D(document);
		svg.setSVGCanvasSize(new java.awt.Dimension(viewPort.width, viewPort.height));
		state.transform.translate(-viewPort.x, -viewPort.y);
		apply();
	}

	public static GraphicsSVG getInstance(Rectangle viewPort) {
		return new GraphicsSVG(viewPort);
	}

	/** The SVG element holding everything drawn. */
	public Element getRoot() {
		Element root = svg.getRoot();
		root.setAttributeNS(null, "width", String.valueOf(viewPort.width));
		root.setAttributeNS(null, "height", String.valueOf(viewPort.height));
		return root;
	}

	public SVGGraphics2D getSVGGraphics2D() {
		return svg;
	}

	private static java.awt.Color awt(Color c) {
		return c == null ? java.awt.Color.BLACK : new java.awt.Color(c.getRed(), c.getGreen(), c.getBlue());
	}

	private void apply() {
		svg.setTransform(state.transform);
		svg.setClip(state.clip);
		float[] dash = switch (state.lineStyle) {
		case SWT.LINE_DASH -> new float[] { 6, 2 };
		case SWT.LINE_DOT -> new float[] { 2, 2 };
		case SWT.LINE_DASHDOT -> new float[] { 6, 2, 2, 2 };
		case SWT.LINE_DASHDOTDOT -> new float[] { 6, 2, 2, 2, 2, 2 };
		case SWT.LINE_CUSTOM -> state.dash;
		default -> null;
		};
		int cap = state.lineCap == SWT.CAP_ROUND ? BasicStroke.CAP_ROUND : state.lineCap == SWT.CAP_SQUARE ? BasicStroke.CAP_SQUARE : BasicStroke.CAP_BUTT;
		int join = state.lineJoin == SWT.JOIN_ROUND ? BasicStroke.JOIN_ROUND : state.lineJoin == SWT.JOIN_BEVEL ? BasicStroke.JOIN_BEVEL : BasicStroke.JOIN_MITER;
		svg.setStroke(new BasicStroke(Math.max(1, state.lineWidth), cap, join, 10, dash, 0));
		svg.setRenderingHint(RenderingHints.KEY_ANTIALIASING, state.antialias == SWT.OFF ? RenderingHints.VALUE_ANTIALIAS_OFF
				: state.antialias == SWT.ON ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_DEFAULT);
		svg.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, state.alpha / 255f));
		if (state.font != null && state.font.getFontData().length > 0) {
			FontData fd = state.font.getFontData()[0];
			int style = ((fd.getStyle() & SWT.BOLD) != 0 ? java.awt.Font.BOLD : 0) | ((fd.getStyle() & SWT.ITALIC) != 0 ? java.awt.Font.ITALIC : 0);
			svg.setFont(new java.awt.Font(fd.getName(), style, fd.getHeight()));
		}
	}

	private void fg() {
		svg.setColor(awt(state.foreground));
	}

	private void bg() {
		svg.setColor(state.background == null ? java.awt.Color.WHITE : awt(state.background));
	}

	@Override
	public void clipRect(Rectangle r) {
		svg.clipRect(r.x, r.y, r.width, r.height);
		state.clip = svg.getClip();
	}

	@Override
	public void setClip(Rectangle r) {
		svg.setClip(r.x, r.y, r.width, r.height);
		state.clip = svg.getClip();
	}

	@Override
	public Rectangle getClip(Rectangle r) {
		java.awt.Rectangle b = svg.getClipBounds();
		if (b == null) {
			r.setBounds(viewPort);
		} else {
			r.setBounds(new Rectangle(b.x, b.y, b.width, b.height));
		}
		return r;
	}

	@Override
	public void dispose() {
		svg.dispose();
	}

	@Override
	public void drawArc(int x, int y, int w, int h, int offset, int length) {
		fg();
		svg.draw(new Arc2D.Double(x, y, w, h, offset, length, Arc2D.OPEN));
	}

	@Override
	public void fillArc(int x, int y, int w, int h, int offset, int length) {
		bg();
		svg.fill(new Arc2D.Double(x, y, w, h, offset, length, Arc2D.PIE));
	}

	@Override
	public void drawFocus(int x, int y, int w, int h) {
		drawRectangle(x, y, w, h);
	}

	@Override
	public void drawImage(Image image, int x, int y) {
		svg.drawImage(toAwt(image.getImageData()), x, y, null);
	}

	@Override
	public void drawImage(Image image, int sx, int sy, int sw, int sh, int tx, int ty, int tw, int th) {
		svg.drawImage(toAwt(image.getImageData()), tx, ty, tx + tw, ty + th, sx, sy, sx + sw, sy + sh, null);
	}

	private static BufferedImage toAwt(ImageData data) {
		BufferedImage img = new BufferedImage(data.width, data.height, BufferedImage.TYPE_INT_ARGB);
		PaletteData palette = data.palette;
		for (int y = 0; y < data.height; y++) {
			for (int x = 0; x < data.width; x++) {
				RGB rgb = palette.getRGB(data.getPixel(x, y));
				int alpha = data.alphaData != null ? data.getAlpha(x, y) : data.alpha >= 0 ? data.alpha : 255;
				if (data.transparentPixel >= 0 && data.getPixel(x, y) == data.transparentPixel) {
					alpha = 0;
				}
				img.setRGB(x, y, alpha << 24 | rgb.red << 16 | rgb.green << 8 | rgb.blue);
			}
		}
		return img;
	}

	@Override
	public void drawLine(int x1, int y1, int x2, int y2) {
		fg();
		svg.drawLine(x1, y1, x2, y2);
	}

	@Override
	public void drawOval(int x, int y, int w, int h) {
		fg();
		svg.draw(new Ellipse2D.Double(x, y, w, h));
	}

	@Override
	public void fillOval(int x, int y, int w, int h) {
		bg();
		svg.fill(new Ellipse2D.Double(x, y, w, h));
	}

	private static java.awt.Polygon polygon(PointList points) {
		java.awt.Polygon p = new java.awt.Polygon();
		for (int i = 0; i < points.size(); i++) {
			p.addPoint(points.getPoint(i).x, points.getPoint(i).y);
		}
		return p;
	}

	@Override
	public void drawPolygon(PointList points) {
		fg();
		svg.draw(polygon(points));
	}

	@Override
	public void fillPolygon(PointList points) {
		bg();
		svg.fill(polygon(points));
	}

	@Override
	public void drawPolyline(PointList points) {
		fg();
		int[] xs = new int[points.size()];
		int[] ys = new int[points.size()];
		for (int i = 0; i < xs.length; i++) {
			xs[i] = points.getPoint(i).x;
			ys[i] = points.getPoint(i).y;
		}
		svg.drawPolyline(xs, ys, xs.length);
	}

	@Override
	public void drawRectangle(int x, int y, int w, int h) {
		fg();
		svg.drawRect(x, y, w, h);
	}

	@Override
	public void fillRectangle(int x, int y, int w, int h) {
		bg();
		svg.fillRect(x, y, w, h);
	}

	@Override
	public void drawRoundRectangle(Rectangle r, int arcWidth, int arcHeight) {
		fg();
		svg.draw(new RoundRectangle2D.Double(r.x, r.y, r.width, r.height, arcWidth, arcHeight));
	}

	@Override
	public void fillRoundRectangle(Rectangle r, int arcWidth, int arcHeight) {
		bg();
		svg.fill(new RoundRectangle2D.Double(r.x, r.y, r.width, r.height, arcWidth, arcHeight));
	}

	@Override
	public void fillGradient(int x, int y, int w, int h, boolean vertical) {
		svg.setPaint(new java.awt.GradientPaint(x, y, awt(state.foreground), vertical ? x : x + w, vertical ? y + h : y, awt(state.background)));
		svg.fillRect(x, y, w, h);
	}

	private void text(String s, int x, int y, boolean fill) {
		if (fill) {
			java.awt.FontMetrics fm = svg.getFontMetrics();
			int width = 0;
			int lines = 0;
			for (String line : s.split("\n", -1)) {
				width = Math.max(width, fm.stringWidth(line));
				lines++;
			}
			bg();
			svg.fillRect(x, y, width, fm.getHeight() * lines);
		}
		fg();
		java.awt.FontMetrics fm = svg.getFontMetrics();
		int lineY = y + fm.getAscent();
		for (String line : s.split("\n", -1)) {
			svg.drawString(line, x, lineY);
			lineY += fm.getHeight();
		}
	}

	@Override
	public void drawString(String s, int x, int y) {
		text(s.replace('\n', ' '), x, y, false);
	}

	@Override
	public void drawText(String s, int x, int y) {
		text(s, x, y, false);
	}

	@Override
	public void fillString(String s, int x, int y) {
		text(s.replace('\n', ' '), x, y, true);
	}

	@Override
	public void fillText(String s, int x, int y) {
		text(s, x, y, true);
	}

	@Override
	public Color getBackgroundColor() {
		return state.background;
	}

	@Override
	public void setBackgroundColor(Color color) {
		state.background = color;
	}

	@Override
	public Color getForegroundColor() {
		return state.foreground;
	}

	@Override
	public void setForegroundColor(Color color) {
		state.foreground = color;
	}

	@Override
	public Font getFont() {
		return state.font != null ? state.font : Display.getDefault().getSystemFont();
	}

	@Override
	public void setFont(Font font) {
		state.font = font;
		apply();
	}

	@Override
	public FontMetrics getFontMetrics() {
		GC gc = new GC(Display.getDefault());
		try {
			gc.setFont(getFont());
			return gc.getFontMetrics();
		} finally {
			gc.dispose();
		}
	}

	@Override
	public int getLineStyle() {
		return state.lineStyle;
	}

	@Override
	public void setLineStyle(int style) {
		state.lineStyle = style;
		apply();
	}

	@Override
	public void setLineDash(int[] dash) {
		state.dash = new float[dash.length];
		for (int i = 0; i < dash.length; i++) {
			state.dash[i] = dash[i];
		}
		state.lineStyle = SWT.LINE_CUSTOM;
		apply();
	}

	@Override
	public void setLineCap(int cap) {
		state.lineCap = cap;
		apply();
	}

	@Override
	public void setLineJoin(int join) {
		state.lineJoin = join;
		apply();
	}

	@Override
	public void setAntialias(int value) {
		state.antialias = value;
		apply();
	}

	@Override
	public void setAlpha(int alpha) {
		state.alpha = alpha;
		apply();
	}

	@Override
	public int getLineWidth() {
		return state.lineWidth;
	}

	@Override
	public void setLineWidth(int width) {
		state.lineWidth = width;
		apply();
	}

	@Override
	public boolean getXORMode() {
		return state.xor;
	}

	@Override
	public void setXORMode(boolean b) {
		state.xor = b;
	}

	@Override
	public void pushState() {
		state.clip = svg.getClip();
		states.push(state.copy());
	}

	@Override
	public void popState() {
		if (!states.isEmpty()) {
			state = states.pop();
			apply();
		}
	}

	@Override
	public void restoreState() {
		if (!states.isEmpty()) {
			state = states.peek().copy();
			apply();
		}
	}

	@Override
	public void scale(double amount) {
		svg.scale(amount, amount);
		state.transform = svg.getTransform();
		state.clip = svg.getClip();
	}

	@Override
	public void translate(int dx, int dy) {
		svg.translate(dx, dy);
		state.transform = svg.getTransform();
		state.clip = svg.getClip();
	}
}
