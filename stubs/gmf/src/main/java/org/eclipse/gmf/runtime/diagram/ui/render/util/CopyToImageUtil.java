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
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.gmf.runtime.diagram.ui.image.ImageFileFormat;
import org.eclipse.gmf.runtime.diagram.ui.render.clipboard.DiagramImageGenerator;
import org.eclipse.gmf.runtime.draw2d.ui.render.awt.internal.svg.export.GraphicsSVG;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;

public class CopyToImageUtil {

	public byte[] copyToImageByteArray(DiagramEditPart diagramEP, List editParts, int width, int height, ImageFileFormat format,
			IProgressMonitor monitor, boolean useMargins) throws CoreException {
		List parts = editParts == null ? diagramEP.getPrimaryEditParts() : editParts;
		// For PDF, this stub writes the same SVG markup as for SVG, whereas GMF's exporter writes
		// a PDF document for that format.
		if (format == ImageFileFormat.SVG || format == ImageFileFormat.PDF) {
			return svg(new DiagramImageGenerator(diagramEP), parts, width, height, useMargins);
		}
		ImageData data = new DiagramImageGenerator(diagramEP).createConstrainedSWTImageDecriptorForParts(parts, width, height, useMargins).getImageData(100);
		return encode(data, format);
	}

	public void copyToImage(DiagramEditPart diagramEP, IPath destination, ImageFileFormat format, IProgressMonitor monitor) throws CoreException {
		List parts = diagramEP.getPrimaryEditParts();
		Dimension size = new DiagramImageGenerator(diagramEP).getImageSize(parts);
		byte[] bytes = copyToImageByteArray(diagramEP, parts, size.width, size.height, format, monitor, true);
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

	private static byte[] svg(DiagramImageGenerator generator, List parts, int width, int height, boolean useMargins) throws CoreException {
		GraphicsSVG svg = GraphicsSVG.getInstance(new Rectangle(0, 0, width, height));
		generator.paintParts(svg, parts, width, height, useMargins);
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			t.transform(new DOMSource(svg.getRoot()), new StreamResult(out));
			return out.toByteArray();
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.gmf.runtime.standin", e.getMessage(), e));
		} finally {
			svg.dispose();
		}
	}
}
