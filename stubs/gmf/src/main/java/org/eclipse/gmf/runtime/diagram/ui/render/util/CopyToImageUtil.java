// Stand-in for GMF's CopyToImageUtil: writes an image of diagram edit parts in a format (SVG through GraphicsSVG, the others through SWT),
// the figures' logical units at their device size
package org.eclipse.gmf.runtime.diagram.ui.render.util;

import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.gmf.runtime.diagram.ui.image.ImageFileFormat;
import org.eclipse.gmf.runtime.diagram.ui.render.clipboard.DiagramImageGenerator;
import org.eclipse.gmf.runtime.draw2d.ui.internal.graphics.MapModeGraphics;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.MapModeUtil;
import org.eclipse.gmf.runtime.draw2d.ui.render.awt.internal.svg.export.GraphicsSVG;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;

public class CopyToImageUtil {

	public byte[] copyToImageByteArray(DiagramEditPart diagramEP, List editParts, int width, int height, ImageFileFormat format,
			IProgressMonitor monitor, boolean useMargins) throws CoreException {
		List parts = editParts == null ? diagramEP.getPrimaryEditParts() : editParts;
		if (format == ImageFileFormat.SVG || format == ImageFileFormat.PDF) {
			return svg(MapModeUtil.getMapMode(diagramEP.getFigure()), parts, width, height, useMargins);
		}
		ImageData data = new DiagramImageGenerator(diagramEP).createConstrainedSWTImageDecriptorForParts(parts, width, height, useMargins).getImageData(100);
		return encode(data, format);
	}

	public void copyToImage(DiagramEditPart diagramEP, IPath destination, ImageFileFormat format, IProgressMonitor monitor) throws CoreException {
		List parts = diagramEP.getPrimaryEditParts();
		IMapMode mm = MapModeUtil.getMapMode(diagramEP.getFigure());
		Rectangle r = DiagramImageUtils.calculateImageRectangle(parts, mm.DPtoLP(10), new Dimension(100, 100));
		byte[] bytes = copyToImageByteArray(diagramEP, parts, mm.LPtoDP(r.width), mm.LPtoDP(r.height), format, monitor, true);
		write(destination, bytes);
	}

	protected static void write(IPath destination, byte[] bytes) throws CoreException {
		try {
			java.nio.file.Files.write(destination.toFile().toPath(), bytes);
		} catch (java.io.IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.gmf.runtime.standin", e.getMessage(), e));
		}
	}

	protected static byte[] encode(ImageData data, ImageFileFormat format) {
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { data };
		int swt = SWT.IMAGE_PNG;
		if (format == ImageFileFormat.JPEG || format == ImageFileFormat.JPG) {
			swt = SWT.IMAGE_JPEG;
			loader.compression = format.getQuality();
		} else if (format == ImageFileFormat.BMP) {
			swt = SWT.IMAGE_BMP;
		} else if (format == ImageFileFormat.GIF) {
			swt = SWT.IMAGE_GIF;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		loader.save(out, swt);
		return out.toByteArray();
	}

	private static byte[] svg(IMapMode mm, List parts, int width, int height, boolean useMargins) throws CoreException {
		Rectangle area = DiagramImageUtils.calculateImageRectangle(parts, useMargins ? mm.DPtoLP(10) : 0, new Dimension(100, 100));
		GraphicsSVG svg = GraphicsSVG.getInstance(new Rectangle(0, 0, width, height));
		MapModeGraphics g = new MapModeGraphics(svg, mm);
		double scale = Math.min((double) width / Math.max(1, mm.LPtoDP(area.width)), (double) height / Math.max(1, mm.LPtoDP(area.height)));
		g.scale(scale);
		g.translate(-area.x, -area.y);
		for (Object o : parts) {
			if (o instanceof GraphicalEditPart part && part.getFigure().isVisible()) {
				g.pushState();
				part.getFigure().paint(g);
				g.popState();
			}
		}
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			g.dispose();
			t.transform(new DOMSource(svg.getRoot()), new StreamResult(out));
			return out.toByteArray();
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.gmf.runtime.standin", e.getMessage(), e));
		} finally {
			svg.dispose();
		}
	}
}
