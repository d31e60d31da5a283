package com.dradalia.treeagepro.ui.editors.diagram.util;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.gmf.runtime.diagram.ui.image.ImageFileFormat;
import org.eclipse.gmf.runtime.diagram.ui.render.clipboard.DiagramImageGenerator;
import org.eclipse.gmf.runtime.diagram.ui.render.util.CopyToImageUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;

/**
 * Diagram image export beyond the GMF utility: images of a given size (the size the user chose in
 * the save dialog) and saving an already rendered image in a chosen format.
 */
public class CopyToImageUtilEx extends CopyToImageUtil {

	/**
	 * Renders the parts into an image of exactly width x height and writes it to the destination
	 * (SVG as an SVG document).
	 */
	public void copyToConstrainedImage(DiagramEditPart diagramEditPart, IPath destination, List parts, ImageFileFormat format,
			int width, int height, IProgressMonitor monitor, boolean useMargins) throws CoreException {
		if (format == ImageFileFormat.SVG) {
			write(destination, copyToImageByteArray(diagramEditPart, parts, width, height, format, monitor, useMargins));
			return;
		}
		Image image = new DiagramImageGeneratorEx(diagramEditPart)
				.createConstrainedSWTImageDecriptorForParts(parts, width, height, useMargins).createImage();
		try {
			monitor.worked(1);
			saveToFile(destination, image, format);
			monitor.worked(1);
		} finally {
			image.dispose();
		}
	}

	/**
	 * Writes the image to the file in the format (JPEG with the format's quality); formats SWT
	 * cannot write as such (SVG, PDF) are written as PNG.
	 */
	public void saveToFile(IPath destination, Image image, ImageFileFormat format) {
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { image.getImageData() };
		int swtFormat = SWT.IMAGE_PNG;
		if (format == ImageFileFormat.JPEG || format == ImageFileFormat.JPG) {
			swtFormat = SWT.IMAGE_JPEG;
			loader.compression = format.getQuality();
		} else if (format == ImageFileFormat.BMP) {
			swtFormat = SWT.IMAGE_BMP;
		} else if (format == ImageFileFormat.GIF) {
			swtFormat = SWT.IMAGE_GIF;
		}
		loader.save(destination.toOSString(), swtFormat);
	}

	/**
	 * The image generator for a tree diagram's edit parts.
	 */
	public static class DiagramImageGeneratorEx extends DiagramImageGenerator {

		public DiagramImageGeneratorEx(DiagramEditPart diagramEditPart) {
			super(diagramEditPart);
		}
	}
}
