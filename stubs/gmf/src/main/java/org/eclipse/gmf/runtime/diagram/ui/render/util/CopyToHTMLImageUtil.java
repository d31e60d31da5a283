// Stand-in for GMF's CopyToHTMLImageUtil: writes an image of diagram edit parts beside an HTML page that shows it
package org.eclipse.gmf.runtime.diagram.ui.render.util;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.gmf.runtime.diagram.ui.image.ImageFileFormat;

public class CopyToHTMLImageUtil extends CopyToImageUtil {

	public void copyToImage(DiagramEditPart diagramEP, List editParts, IPath destination, ImageFileFormat format, IProgressMonitor monitor)
			throws CoreException {
		Dimension r = new org.eclipse.gmf.runtime.diagram.ui.render.clipboard.DiagramImageGenerator(diagramEP).getImageSize(editParts);
		IPath imagePath = destination.removeFileExtension().addFileExtension(format.getName().toLowerCase());
		write(imagePath, copyToImageByteArray(diagramEP, editParts, r.width, r.height, format, monitor, true));
		String html = "<html>\n<head><title>" + destination.removeFileExtension().lastSegment() + "</title></head>\n<body>\n<img src=\""
				+ imagePath.lastSegment() + "\" width=\"" + r.width + "\" height=\"" + r.height + "\" alt=\"\">\n</body>\n</html>\n";
		write(destination, html.getBytes(StandardCharsets.UTF_8));
	}
}
