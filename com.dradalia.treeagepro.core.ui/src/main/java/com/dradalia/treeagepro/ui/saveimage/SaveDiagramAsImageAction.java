package com.dradalia.treeagepro.ui.saveimage;

import com.dradalia.treeagepro.core.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.ApplicationUtil;
import com.dradalia.treeagepro.ui.util.CommonEditorsUtil;
import com.dradalia.treeagepro.ui.util.FileDialogs;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.geometry.Translatable;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.ui.parts.GraphicalEditor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;

/**
 * This is an abstract handler that saves a diagram into an image. The subclasses
 * supply the edit parts to be drawn.
 */
public abstract class SaveDiagramAsImageAction extends AbstractHandler {
	/**
	 * These are fields because save() runs later, inside the progress dialog, and reads values
	 * from the already closed dialog.
	 */
	private SimpleSaveAsImageDialog dialog = null;
	private GraphicalEditPart root;
	private List<GraphicalEditPart> parts;
	private ProgressMonitorDialog progressDialog;

	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {

		final IEditorPart editorPart = CommonEditorsUtil.getActiveEditor();
		// Only graphical editors have edit parts to draw; other editors are ignored.
		if (!(editorPart instanceof GraphicalEditor)) {
			return null;
		}

		final GraphicalEditor activeEditor = (GraphicalEditor) editorPart;
		root = (GraphicalEditPart) activeEditor.getAdapter(EditPart.class);
		parts = getAllParts(root);

		final IFile dst_diagram = CommonEditorsUtil.getDiagramFolderAndFile().right().orElse(null);
		final String default_filter_path = FileDialogs.getSavePath(dst_diagram, false).toOSString();
		// Null when the editor has no diagram file, so no file name is suggested.
		final String default_filename = dst_diagram == null ? null : dst_diagram.getLocation().removeFileExtension().lastSegment();

		/* get default image dimensions from moving bounding box that encompasses all figures */
		final Rectangle movingBoundingBox = DiagramGenerator.calculateImageRectangle(parts, 0, new Dimension(100, 100));

		// 1. this shows a dialog to get a location from the user
		final List<SaveFormat> formatList = SaveFormat.getFormatList(true);
		// The format list, filter names and extension arrays share one order, so the chosen filter
		// index maps straight back into formatList. RPTX is left out.
		final FileDialogs.FilePathAndFilterIndex filepathAndIndex = FileDialogs.saveAsWithFilterIndex("Save As Image",
				SaveFormat.getFilterNames(formatList), default_filename, default_filter_path, SaveFormat.getFileExtensions(formatList), true);

		if (filepathAndIndex == null) {
			return null;
		}

		final String filePath = filepathAndIndex.filePath();
		final SaveFormat selectedFormat = formatList.get(filepathAndIndex.filterIndex());

		if (filePath == null) {
			return null;
		}

		final IPath path = Path.fromOSString(filePath);

		// The diagram's bounding box becomes the chart size, and the scale starts at 1.0.
		dialog = new SimpleSaveAsImageDialog(Display.getCurrent().getActiveShell(), selectedFormat,
				movingBoundingBox.width, movingBoundingBox.height, 1.0);

		// The saved file is opened only when saving completed.
		if (runCopyToImageUI(selectedFormat, path)) {
			ApplicationUtil.openSavedImages(filePath);
		}

		return null;
	}


	private boolean runCopyToImageUI(final SaveFormat format, final IPath path) {
		// 2. once the user chooses a location for the image file to be saved at, launch the configuration dialog
		// and let the user choose the options they want
		// 3. if cancel button is clicked, nothing is saved
		if (dialog.open() == Window.CANCEL) {
			return false;
		}

		final String oomMessage = Messages.SaveDiagramAsImageAction_outOfMemoryMessage;

		// 4. the save work runs inside the progress dialog
		final IRunnableWithProgress progress = (monitor) -> {
			save(format, path);
		};

		try {
			// 5. run the progress bar and save the file
			// 6. if memory runs out, ask the user whether to retry with the configuration dialog
			progressDialog = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
			// With fork false, save() runs on the UI thread, where Display.getCurrent() is
			// available. The run can be cancelled.
			progressDialog.run(false, true, progress);
			return true;
		} catch (final InvocationTargetException e) {
			// Memory and SWT errors ask whether to retry. Yes reopens the configuration dialog so
			// a smaller size can be chosen, and each Yes recurses once more.
			if (e.getTargetException() instanceof OutOfMemoryError || e.getTargetException() instanceof SWTError) {
				final int answer = new MessageDialog(dialog.getShell(), Messages.SaveDiagramAsImageAction_cannotSaveDiagram, null, oomMessage,
						MessageDialog.ERROR, new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 0).open();
				// Index 0 is Yes, following the order of the label array above.
				if (answer == 0/* Yes */) {
					return runCopyToImageUI(format, path);
				}
			} else { // unknown, might not be able to be sure what the actual cause is here
				final String message = e.getTargetException().getMessage();
				openErrorDialog(message);
			}
		} catch (final InterruptedException e) {
			// Just drop it
		}
		// Cancel, interruption, a declined retry or any error all return false, so nothing is
		// opened.
		return false;
	}

	private void save(final SaveFormat format, final IPath path) throws InvocationTargetException {

		final int width = dialog.getImageDimensionsComposite().getWidth();
		final int height = dialog.getImageDimensionsComposite().getHeight();

		// Two work units: drawing the diagram, then writing the file.
		progressDialog.getProgressMonitor().beginTask("Save Diagram To image", 2);
		progressDialog.getProgressMonitor().subTask("Drawing diagram to image");

		final DiagramGenerator generator = new DiagramGenerator(format, width, height, root);
		generator.paintToGraphics(parts);

		progressDialog.getProgressMonitor().worked(1);
		progressDialog.getProgressMonitor().subTask("Save image to file");

		try {
			// Wrapped so that a failure here reaches the handler in runCopyToImageUI like any
			// other error.
			generator.saveToFile(path);
		} catch (final Exception e) {
			throw new InvocationTargetException(e);
		}

		progressDialog.getProgressMonitor().worked(1);
	}

	private static void openErrorDialog(final String message) {
		MessageDialog.openError(Display.getCurrent().getActiveShell(), Messages.SaveDiagramAsImageAction_copyProblem,
				NLS.bind(Messages.SaveDiagramAsImageAction_copyCouldNotBeCompleted, message));
	}

	/**
	 * Translates the given location from the source figure's coordinates up the parent chain
	 * until the destination figure (or the top) is reached.
	 */
	public static final Translatable translateTo(final Translatable loc, final IFigure source, final IFigure destination) {
		IFigure f = source;
		// Stops before applying the destination's own translation. If no ancestor matches, the
		// point ends in the coordinates of the topmost figure's parent. loc is changed in place
		// and returned.
		while (f != null && f != destination) {
			f.translateToParent(loc);
			f = f.getParent();
		}
		return loc; // return the adjusted point
	}

	/**
	 * Returns the parts to draw, found under the editor's root part.
	 */
	protected abstract List<GraphicalEditPart> getAllParts(GraphicalEditPart rootPart);
}
