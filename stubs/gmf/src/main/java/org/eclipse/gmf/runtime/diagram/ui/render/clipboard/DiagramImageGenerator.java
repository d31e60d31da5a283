// Stand-in for GMF's DiagramImageGenerator: images (SWT and AWT) of a diagram or some of its edit parts, painted off screen; the figures'
// logical units are painted at their device size (in the map mode of the diagram's figures)
package org.eclipse.gmf.runtime.diagram.ui.render.clipboard;

import java.awt.image.BufferedImage;
import java.util.List;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.gmf.runtime.diagram.ui.render.util.DiagramImageUtils;
import org.eclipse.gmf.runtime.draw2d.ui.internal.graphics.MapModeGraphics;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.MapModeUtil;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class DiagramImageGenerator {
	protected static final int IMAGE_MARGINS = 10;

	private final DiagramEditPart diagramEditPart;

	public DiagramImageGenerator(DiagramEditPart diagramEditPart) {
		this.diagramEditPart = diagramEditPart;
	}

	protected DiagramEditPart getDiagramEditPart() {
		return diagramEditPart;
	}

	/** The map mode of the diagram's figures. */
	protected IMapMode getMapMode() {
		return MapModeUtil.getMapMode(diagramEditPart.getFigure());
	}

	/** The area of the parts' figures with the image margins, in logical units. */
	public Rectangle calculateImageRectangle(List editParts) {
		return DiagramImageUtils.calculateImageRectangle(editParts, getMapMode().DPtoLP(IMAGE_MARGINS), new Dimension(100, 100));
	}

	/** The size in pixels of an image of the parts (with the image margins) at their device size. */
	public Dimension getImageSize(List editParts) {
		Rectangle area = calculateImageRectangle(editParts);
		return new Dimension(getMapMode().LPtoDP(area.width), getMapMode().LPtoDP(area.height));
	}

	/**
	 * Paints the parts on device graphics of the given size: their area (with margins or not), in logical units, is scaled to fit it
	 * through map-mode graphics.
	 */
	public void paintParts(Graphics device, List editParts, int width, int height, boolean useMargins) {
		Rectangle area = useMargins ? calculateImageRectangle(editParts) : DiagramImageUtils.calculateImageRectangle(editParts, 0, new Dimension(100, 100));
		MapModeGraphics g = new MapModeGraphics(device, getMapMode());
		double scale = Math.min((double) width / Math.max(1, getMapMode().LPtoDP(area.width)),
				(double) height / Math.max(1, getMapMode().LPtoDP(area.height)));
		g.scale(scale);
		g.translate(-area.x, -area.y);
		for (Object o : editParts) {
			if (o instanceof GraphicalEditPart part && part.getFigure().isVisible()) {
				g.pushState();
				part.getFigure().paint(g);
				g.popState();
			}
		}
		g.dispose();
	}

	/** Paints the parts into an image of the given size; their area (with margins or not) is scaled to fit it. */
	protected Image paint(List editParts, int width, int height, boolean useMargins) {
		Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		Image image = new Image(display, Math.max(1, width), Math.max(1, height));
		GC gc = new GC(image);
		SWTGraphics swt = new SWTGraphics(gc);
		try {
			swt.setBackgroundColor(display.getSystemColor(SWT.COLOR_WHITE));
			swt.fillRectangle(0, 0, width, height);
			paintParts(swt, editParts, width, height, useMargins);
		} finally {
			swt.dispose();
			gc.dispose();
		}
		return image;
	}

	public ImageDescriptor createSWTImageDescriptorForParts(List editParts) {
		Dimension size = getImageSize(editParts);
		Image image = paint(editParts, size.width, size.height, true);
		try {
			return ImageDescriptor.createFromImageData(image.getImageData());
		} finally {
			image.dispose();
		}
	}

	public ImageDescriptor createSWTImageDescriptorForDiagram() {
		return createSWTImageDescriptorForParts(diagramEditPart.getPrimaryEditParts());
	}

	public ImageDescriptor createConstrainedSWTImageDecriptorForParts(List editParts, int maxWidth, int maxHeight, boolean useMargins) {
		Image image = paint(editParts, maxWidth, maxHeight, useMargins);
		try {
			return ImageDescriptor.createFromImageData(image.getImageData());
		} finally {
			image.dispose();
		}
	}

	public java.awt.Image createAWTImageForParts(List editParts) {
		return toAwt(createSWTImageDescriptorForParts(editParts).getImageData(100));
	}

	public java.awt.Image createAWTImageForDiagram() {
		return createAWTImageForParts(diagramEditPart.getPrimaryEditParts());
	}

	/** An AWT copy of SWT image data. */
	public static BufferedImage toAwt(ImageData data) {
		BufferedImage img = new BufferedImage(data.width, data.height, BufferedImage.TYPE_INT_RGB);
		PaletteData palette = data.palette;
		for (int y = 0; y < data.height; y++) {
			for (int x = 0; x < data.width; x++) {
				RGB rgb = palette.getRGB(data.getPixel(x, y));
				img.setRGB(x, y, rgb.red << 16 | rgb.green << 8 | rgb.blue);
			}
		}
		return img;
	}
}
