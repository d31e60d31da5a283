package com.dradalia.treeagepro.ui.saveimage;

import com.dradalia.treeagepro.util.SVGUtil;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.ScaledGraphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Translatable;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.editparts.LayerManager;
import org.eclipse.gmf.runtime.draw2d.ui.render.awt.internal.svg.export.GraphicsSVG;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Display;

/** Manages saving images to file once they have been drawn to graphics */
public final class DiagramGenerator {

	/**
	 * PDF is drawn through the same vector graphics as SVG and converted from SVG only when saved.
	 */
	private final SaveFormat format;
	private final int width;
	private final int height;
	private final IFigure printableLayer;

	private Image image;
	private ImageData imageData;
	private GC gc;
	private GraphicsSVG svgGraphics;

	/**
	 * @param format the save format of file
	 * @param width the width of the saved image
	 * @param height the height of the saved image
	 * @param part some part in the diagram, its printable layer is used as the drawing root
	 */
	public DiagramGenerator(SaveFormat format, int width, int height, GraphicalEditPart part) {
		this.format = format;
		this.width = width;
		this.height = height;
		// The printable layer is the shared origin, so figures from any depth are painted in one
		// coordinate space.
		this.printableLayer = LayerManager.Helper.find(part).getLayer(LayerConstants.PRINTABLE_LAYERS);
	}

	private Graphics setUpGraphics() {
		// Vector formats record drawing calls; every other format rasterises into an SWT image of
		// exactly width by height.
		if (this.format == SaveFormat.SVG || this.format == SaveFormat.PDF) {
			svgGraphics = GraphicsSVG.getInstance(new org.eclipse.draw2d.geometry.Rectangle(0, 0, width, height));
			return svgGraphics;
		} else {
			// Display.getCurrent() is null off the UI thread, so raster formats must be painted
			// from the UI thread.
			Device dev = Display.getCurrent();
			image = new Image(dev, new org.eclipse.swt.graphics.Rectangle(0, 0, width, height));
			gc = new GC(image);
			SWTGraphics g = new SWTGraphics(gc);
			// Advanced graphics must be on for anti-aliasing to take effect.
			gc.setAdvanced(true);
			g.setAntialias(SWT.ON);

			return g;
		}
	}

	/*==============================================*/
	/* Saving to file or bytes */

	public void saveToFile(IPath path) throws Exception {
		String ext = path.getFileExtension();
		// createFile either returns OK or throws CoreException, so a failure never reaches the
		// status check.
		IStatus status = createFile(path);
		if (status.isOK()) {
			try (OutputStream output = Files.newOutputStream(Paths.get(path.toOSString()))) {
				// ext is used only by the ImageIO fallback below, as the ImageIO format name.
				if (format == SaveFormat.BMP)
					saveToOutputStreamSWT(output, SWT.IMAGE_BMP);
				else if (format == SaveFormat.GIF)
					saveToOutputStreamSWT(output, SWT.IMAGE_GIF);
				else if (format == SaveFormat.PNG)
					saveToOutputStreamSWT(output, SWT.IMAGE_PNG);
				else if (format == SaveFormat.TIFF)
					saveToOutputStreamSWT(output, SWT.IMAGE_TIFF);
				else if (format == SaveFormat.JPEG)
					saveToOutputStreamSWT(output, SWT.IMAGE_JPEG);
				else if (format == SaveFormat.SVG || format == SaveFormat.PDF)
					saveToOutputStreamVector(output);
				else
					saveToOutputStreamAWT(output, ext);
			}
		}
	}

	/* Converts the image to bytes in the given SWT image format. */
	public byte[] saveToBytes(int format) {
		// Needs the raster image, so paintToGraphics must already have run with a non-vector
		// format.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		saveToOutputStreamSWT(out, format);
		return out.toByteArray();
	}

	private void saveToOutputStreamAWT(OutputStream output, String ext) throws IOException {

		int width = imageData.width;
		int height = imageData.height;
		// The masks match the default ARGB colour model, so byte 0 of each source pixel lands in
		// blue and byte 2 in red.
		SinglePixelPackedSampleModel sm =
				new SinglePixelPackedSampleModel(DataBuffer.TYPE_INT, width, height, new int[] {0xFF0000, 0x00FF00, 0x0000FF, 0xFF000000});
		WritableRaster raster =
				Raster.createWritableRaster(sm,
						ImageDataProcessor.convertByteRGBAtoIntRGB(imageData.data), new Point(0, 0));
		BufferedImage buffered = new BufferedImage(ColorModel.getRGBdefault(), raster, false, null);
		ImageIO.write(buffered, ext, output);
	}

	private void saveToOutputStreamSWT(OutputStream output, int format) {
		ImageData data = imageData;
		if (format == SWT.IMAGE_TIFF) {
			data = ImageDataProcessor.RGBAtoRGB(data);
		} else if (format == SWT.IMAGE_GIF || format == SWT.IMAGE_BMP) {
			data = ImageDataProcessor.get8BitPaletteImageData(data);
		}
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] {data};
		// For JPEG this is the quality, 100 being the highest.
		loader.compression = 100;
		loader.save(output, format);
	}

	private void saveToOutputStreamVector(OutputStream out) throws IOException {
		if (format == SaveFormat.SVG) {
			SVGUtil.writeSVGToStream(svgGraphics.getRoot(), out);
		} else if (format == SaveFormat.PDF) {
			// The SVG is buffered in memory because the PDF converter takes the whole document as
			// bytes.
			ByteArrayOutputStream pdfOut = new ByteArrayOutputStream();
			SVGUtil.writeSVGToStream(svgGraphics.getRoot(), pdfOut);
			out.write(SVGUtil.convertSVGToPDF(pdfOut.toByteArray(), this.width, this.height));
		}
	}

	private static IStatus createFile(IPath path) throws CoreException {

		// The result is null when the path is outside the workspace; then nothing is done here and
		// the output stream creates the file.
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(path);
		// Check for pre-existing file
		if (file != null && !file.exists()) {

			File newFile = new File(path.toOSString());
			if (newFile.exists()) {
				// Sync the workspace with the file already on disk
				file.refreshLocal(IResource.DEPTH_ZERO, null);
			} else {
				// Refresh the workspace, then create an empty file in it
				ResourcesPlugin.getWorkspace().getRoot().refreshLocal(IResource.DEPTH_INFINITE, null);
				// create with force off throws if the workspace is out of sync with the disk,
				// hence the refresh first.
				file.create(new ByteArrayInputStream(new byte[0]), false, null);
			}
		}
		return Status.OK_STATUS;
	}

	/*==============================================*/
	/* Drawing the image */

	public void paintToGraphics(List<GraphicalEditPart> parts) {
		Graphics g = setUpGraphics();
		// Zero padding and a 100 by 100 minimum keep the width and height positive, so the scale
		// below never divides by zero.
		org.eclipse.draw2d.geometry.Rectangle treeRect = calculateImageRectangle(parts, 0.0d,
				new Dimension(100, 100));

		// If the size differs, paint through scaled graphics.
		final Graphics target;
		if (treeRect.height != height || treeRect.width != width) {
			ScaledGraphics sg = new ScaledGraphics(g);
			// The smaller ratio keeps the aspect ratio and fits both sides. For example, an 800 by
			// 400 tree into 400 by 400 gives min(0.5, 1.0) = 0.5.
			double scale = Math.min((double) width / treeRect.width, (double) height / treeRect.height);
			sg.scale(scale);
			target = sg;
		} else {
			target = g;
		}
		target.translate(-treeRect.x, -treeRect.y);
		target.pushState();

		// paint all parts, connections after the other parts
		parts.stream()
		.sorted(Comparator.comparing(p -> p instanceof ConnectionEditPart))
		.forEach(part -> paintFigure(target, part.getFigure(), printableLayer));
		if (gc != null) {
			if (target != g)
				target.dispose();
			g.dispose();
			gc.dispose();
			imageData = image.getImageData();
			image.dispose();
		}
	}

	/**
	 * Paints a figure translated relative to the given printable layer.
	 *
	 * @param g the graphics to paint to
	 * @param figure the figure to paint
	 * @param printableLayer the figure to be relative to
	 */
	public static void paintFigure(Graphics g, IFigure figure, IFigure printableLayer) {
		if (!figure.isVisible() || figure.getBounds().isEmpty())
			return;

		org.eclipse.draw2d.geometry.Rectangle r = figure.getBounds().getCopy();
		org.eclipse.draw2d.geometry.Rectangle relativeRect = r.getCopy();
		translateTo(relativeRect, figure, printableLayer);

		// figure.paint draws at its own bounds, so this offset moves it into layer coordinates.
		// For example, bounds x 10 under parents adding 40 gives relative x 50 and dx 40.
		int dx = relativeRect.x - r.x;
		int dy = relativeRect.y - r.y;
		g.pushState();
		g.translate(dx, dy);
		figure.paint(g);
		g.popState();
		g.restoreState();

	}

	/**
	 * Translates the given translatable relative to the root figure
	 *
	 * @param translatable the translatable to translate
	 * @param srcFigure the object that the source translatable uses for local coordinates
	 * @param rootFigure the figure to be relative to
	 * @return the translated translatable
	 */
	public static Translatable translateTo(Translatable translatable, IFigure srcFigure, IFigure rootFigure) {
		IFigure figure = srcFigure;
		// If rootFigure is not an ancestor, the walk runs to the top of the tree. The argument is
		// mutated and returned.
		while (figure != null && figure != rootFigure) {
			figure.translateToParent(translatable);
			figure = figure.getParent();
		}
		return translatable;
	}

	/**
	 * Calculates a rectangle that encompasses all the given figures
	 *
	 * @param parts the graphical parts to encompass
	 * @param padding the padding around the rectangle of the figures (padding on all four sides)
	 * @param minimumSize the width and height used when the area encompassing the parts has no
	 *        positive width or height
	 * @return a rectangle encompassing all the given figures with the given padding
	 */
	public static org.eclipse.draw2d.geometry.Rectangle calculateImageRectangle(List<GraphicalEditPart> parts,
			double padding, Dimension minimumSize) {
		// The extreme sentinels let the first figure set all four edges. An empty list starts at
		// zero and relies on minimumSize.
		double left = parts.isEmpty() ? 0.0 : Double.MAX_VALUE;
		double right = parts.isEmpty() ? 0.0 : -Double.MAX_VALUE;
		double top = parts.isEmpty() ? 0.0 : Double.MAX_VALUE;
		double bottom = parts.isEmpty() ? 0.0 : -Double.MAX_VALUE;

		IFigure rootFigure = null;
		if (!parts.isEmpty()) {
			// Every part is measured against the first part's printable layer.
			rootFigure = LayerManager.Helper.find(parts.get(0)).
					getLayer(LayerConstants.PRINTABLE_LAYERS);
		}

		for (GraphicalEditPart part : parts) {
			IFigure figure = part.getFigure();
			org.eclipse.draw2d.geometry.Rectangle r = figure.getBounds().getCopy();
			translateTo(r, figure, rootFigure);
			left = Math.min(left, r.x);
			right = Math.max(right, r.x + r.width);
			top = Math.min(top, r.y);
			bottom = Math.max(bottom, r.y + r.height);
		}
		// Add padding
		double width = right - left;
		double height = bottom - top;
		// Width and height were taken before the shift, so padding is added on both sides. For
		// example, left 10, right 110 and padding 5 give x 5 and width 110.
		left -= padding;
		top -= padding;

		// With a null minimumSize, a zero or negative width or height is returned as is.
		if (minimumSize != null) {
			if (width <= 0.0)
				width = minimumSize.width;
			if (height <= 0.0)
				height = minimumSize.height;
		}
		PrecisionRectangle bounds = new PrecisionRectangle();
		bounds.setX(left);
		bounds.setY(top);
		bounds.setWidth(width + 2 * padding);
		bounds.setHeight(height + 2 * padding);
		return bounds;
	}
}
