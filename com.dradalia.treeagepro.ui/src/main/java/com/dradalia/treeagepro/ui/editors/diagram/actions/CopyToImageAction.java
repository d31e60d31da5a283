/*
 * Exports the diagram selection to an image, PDF, HTML or TIFF file. run asks for a target path,
 * measures the selection in device pixels scaled by the display zoom, and presets
 * SaveAsImageDialog with that size. runCopyToImageUI then runs save inside a
 * ProgressMonitorDialog, and save records failures in a MultiStatus that both methods share.
 * createOperationSet decides what is exported: the whole diagram, a surface's primary children, or
 * a selection holding at least one shape. Any other selection yields an empty set, and
 * calculateEnabled then disables the action. doRun calls run inside the editing domain's exclusive
 * section.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.dialogs.SaveAsImageDialog;
import com.dradalia.treeagepro.ui.editors.diagram.util.CopyToImageUtilEx;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.saveimage.ImageDataProcessor;
import com.dradalia.treeagepro.ui.saveimage.SaveFormat;
import com.dradalia.treeagepro.ui.util.ApplicationUtil;
import com.dradalia.treeagepro.ui.util.CommonEditorsUtil;
import com.dradalia.treeagepro.ui.util.FileDialogs;
import com.dradalia.treeagepro.util.SVGUtil;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.apache.batik.ext.awt.image.codec.imageio.ImageIOJPEGImageWriter;
import org.apache.batik.ext.awt.image.spi.ImageWriterRegistry;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.Request;
import org.eclipse.gef.editparts.LayerManager;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gmf.runtime.diagram.ui.actions.DiagramAction;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.ShapeEditPart;
import org.eclipse.gmf.runtime.diagram.ui.image.ImageFileFormat;
import org.eclipse.gmf.runtime.diagram.ui.internal.editparts.ISurfaceEditPart;
import org.eclipse.gmf.runtime.diagram.ui.render.internal.DiagramUIRenderPlugin;
import org.eclipse.gmf.runtime.diagram.ui.render.internal.l10n.DiagramUIRenderMessages;
import org.eclipse.gmf.runtime.diagram.ui.render.util.CopyToHTMLImageUtil;
import org.eclipse.gmf.runtime.diagram.ui.render.util.CopyToImageUtil;
import org.eclipse.gmf.runtime.diagram.ui.render.util.DiagramImageUtils;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.MapModeUtil;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.internal.DPIUtil;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Action that copies the selected diagram elements to an image file.
 */
public class CopyToImageAction extends DiagramAction {

    public CopyToImageAction(IWorkbenchPage page) {
        super(page);
    }

    @Override
    public void init() {
        super.init();
        // The label comes from GMF's render messages, and the action id is the simple class name.
        setText(DiagramUIRenderMessages.CopyToImageAction_Label);
        setId(CopyToImageAction.class.getSimpleName());
        ISharedImages workbenchImages = PlatformUI.getWorkbench().getSharedImages();
        setImageDescriptor(workbenchImages.getImageDescriptor(ISharedImages.IMG_TOOL_COPY));
        setHoverImageDescriptor(workbenchImages.getImageDescriptor(ISharedImages.IMG_TOOL_COPY));
        setDisabledImageDescriptor(workbenchImages.getImageDescriptor(ISharedImages.IMG_TOOL_COPY_DISABLED));
    }

    @Override
    public void run() {
        List<SaveFormat> formatList = SaveFormat.getFormatList(true);
        // When no path comes back, run returns before any bounds are measured or dialogs opened.
        String saveImagePath = showSaveAsImageDialog(Messages.dlg_SaveAsImage_title, formatList);

        if (saveImagePath == null) {
            return;
        }
        IPath path = Path.fromOSString(saveImagePath);
        // The format is found by matching the chosen file's extension against the same list the
        // file dialog offered.
        SaveFormat format = SaveFormat.getFormatByExtension(formatList, path.getFileExtension());
        Rectangle rect = getImageBounds(getOperationSet());
        // Logical bounds become device pixels using the zoom percentage. For example, 400x300 at
        // 150% zoom becomes 600x450, so the size dialog shows real pixel counts; runCopyToImageUI
        // divides by the same factor afterwards.
        rect = rect.scale(DPIUtil.getDeviceZoom() / 100.0);
        SaveAsImageDialog saveAsImageDialog = new SaveAsImageDialog(Display.getCurrent().getActiveShell(), format, rect.width, rect.height);
        // The saved file is opened only when runCopyToImageUI reports that the progress run
        // finished without throwing or recording an error.
        if (runCopyToImageUI(saveAsImageDialog, path, format)) {
            // For HTML export, save writes its output beside the chosen path with an html
            // extension, so that file is opened instead. For example, tree.png leads to tree.html
            // being opened.
            ApplicationUtil.openSavedImages(new String[] { saveAsImageDialog.exportToHTML() ? path.removeFileExtension().addFileExtension("html").toOSString() : saveImagePath }); //$NON-NLS-1$
        }
    }

    /**
     * The default directory and file name come from the diagram's file when one is known. The name
     * has its extension removed. Without a file, the name is null and the directory comes from
     * getSavePath(null, false).
     */
    public static String showSaveAsImageDialog(String title, List<SaveFormat> formatList) {
        Optional<IFile> file = CommonEditorsUtil.getDiagramFolderAndFile().right();
        String defaultDir = FileDialogs.getSavePath(file.orElse(null), false).toOSString();
        String fileName = file.isPresent() ? file.get().getLocation().removeFileExtension().lastSegment() : null;
        return FileDialogs.saveAs(//
                title, //
                SaveFormat.getFilterNames(formatList), //
                fileName, defaultDir, //
                SaveFormat.getFileExtensions(formatList), //
                true);
    }

    public static Rectangle getImageBounds(List<IGraphicalEditPart> elements) {
        // The rectangle is in logical map-mode units. LPtoDP below converts it in place, so the
        // caller receives device-pixel sizes.
        Rectangle srcRect = DiagramImageUtils.calculateImageRectangle(elements, 0.0, new Dimension(100, 100));
        // This lookup needs an active tree diagram editor whose edit-part registry holds the root
        // under LayerManager.ID.
        ScalableFreeformRootEditPart rootEditPart = (ScalableFreeformRootEditPart) //
                ((GraphicalViewer) EditorsUtil.getActiveTreeDiagramEditor().getDiagramGraphicalViewer()).getEditPartRegistry().get(LayerManager.ID);

        MapModeUtil.getMapMode(rootEditPart.getLayer(LayerConstants.PRINTABLE_LAYERS)).LPtoDP(srcRect);
        return srcRect;
    }

    private boolean runCopyToImageUI(SaveAsImageDialog saveAsImageDialog, IPath path, SaveFormat format) {
        // Cancelling the size dialog returns false, so run opens no file.
        if (saveAsImageDialog.open() == IDialogConstants.CANCEL_ID) {
            return false;
        }
        // This undoes the zoom scaling done in run. For example, 600x450 at 150% zoom gives
        // 400x300 logical units, and those are passed to save.
        Rectangle realSize = new Rectangle(//
                0, 0, //
                saveAsImageDialog.getWidth(), saveAsImageDialog.getHeight()).scale(100.0 / DPIUtil.getDeviceZoom());
        // The status starts OK, and save adds a child on each failure. Only the first child's
        // message is shown to the user.
        MultiStatus status = new MultiStatus(DiagramUIRenderPlugin.getPluginId(), IStatus.OK, DiagramUIRenderMessages.CopyToImageAction_Label, null);
        final IRunnableWithProgress runnable = monitor -> save(status, saveAsImageDialog, path, realSize, format, monitor);

        ProgressMonitorDialog dlg = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
        try {
            // With fork false the runnable runs on the UI thread, and true makes the progress
            // dialog cancelable.
            dlg.run(false, true, runnable);
            if (!status.isOK()) {
                openErrorDialog(status.getChildren()[0].getMessage());
                return false;
            }
            return true;
        } catch (InvocationTargetException e) {
            LoggingUtil.getLog().warn(e.getTargetException().getMessage(), e);
            // save catches only Exception, so OutOfMemoryError and SWTError reach this point
            // wrapped in InvocationTargetException. For a non-HTML export, answering Yes (index 0)
            // reopens the size dialog through recursion, so a smaller size can be tried. Answering
            // No, or any HTML export, ends with false.
            if (e.getTargetException() instanceof OutOfMemoryError || e.getTargetException() instanceof SWTError) {
                if (saveAsImageDialog.exportToHTML()) {
                    openErrorDialog(DiagramUIRenderMessages.CopyToImageAction_outOfMemoryMessage);
                } else {
                    final MessageDialog dialog = new MessageDialog(saveAsImageDialog.getShell(), //
                            DiagramUIRenderMessages.CopyToImageOutOfMemoryDialog_title, null,
                            DiagramUIRenderMessages.CopyToImageOutOfMemoryDialog_message, MessageDialog.ERROR,
                            new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 0);
                    if (dialog.open() == 0) {
                        return runCopyToImageUI(saveAsImageDialog, path, format);
                    }
                }
            } else {
                openErrorDialog(e.getTargetException().getMessage());
            }

            return false;
        } catch (InterruptedException e) {
            // A cancelled run still reports any error that save recorded before it stopped.
            LoggingUtil.getLog().warn(e.getMessage(), e);
            if (!status.isOK()) {
                openErrorDialog(status.getChildren()[0].getMessage());
            }
            return false;
        }
    }

    /**
     * TIFF export skips the z-order sort and the progress steps. It renders the selection
     * constrained to the requested size and writes the SWT ImageData through ImageDataProcessor.
     */
    private void saveTIFF(Rectangle realSize, IPath path) {
        ImageData imageData = new CopyToImageUtilEx.DiagramImageGeneratorEx(getDiagramEditPart())//
                .createConstrainedSWTImageDecriptorForParts(getOperationSet(), realSize.width, realSize.height, true)//
                .getImageData();
        ImageDataProcessor.writeTIFFImage(imageData, path.toOSString());
    }

    /**
     * The finally block restores colours and ends the monitor on every path, including the early
     * TIFF return. Exceptions become status children instead of propagating; Errors are not caught
     * here.
     */
    private void save(MultiStatus status, SaveAsImageDialog saveAsImageDialog, IPath path, Rectangle size, SaveFormat format, IProgressMonitor monitor) {
        List partsToCopy = getOperationSet();
        GrayscaleDiagramUtil grayscale = new GrayscaleDiagramUtil();
        try {
            if (saveAsImageDialog.isGrayscale()) {
                grayscale.switchGrayscale(partsToCopy, true);
            }
            if (format == SaveFormat.TIFF) {
                saveTIFF(size, path);
                return;
            }
            // Parts are sorted by their order in the printable layers, so overlapping shapes paint
            // in the same order as on screen.
            DiagramImageUtils.zOrderSort(partsToCopy, LayerManager.Helper.find(getDiagramEditPart()).getLayer(LayerConstants.PRINTABLE_LAYERS));
            monitor.beginTask("", 6);
            monitor.worked(1);
            monitor.setTaskName(NLS.bind(DiagramUIRenderMessages.CopyToImageAction_copyingSelectedElementsToImageFileMessage, path.toOSString()));
            if (saveAsImageDialog.exportToHTML()) {
                final IPath htmlFileName = path.removeFileExtension().addFileExtension("html"); //$NON-NLS-1$
                new CopyToHTMLImageUtil().copyToImage(getDiagramEditPart(), partsToCopy, htmlFileName, saveAsImageDialog.getImageFormat(), monitor);
            } else if (saveAsImageDialog.getImageFormat() == ImageFileFormat.PDF) {
                // PDF output is made by first rendering SVG bytes at the requested size. SVGUtil
                // then converts those bytes to PDF at the same size, and the result is written to
                // the chosen path.
                byte[] svgByteArray = new CopyToImageUtil().copyToImageByteArray(getDiagramEditPart(), partsToCopy, size.width, size.height, ImageFileFormat.SVG, monitor,
                        true);
                monitor.worked(1);
                svgByteArray = SVGUtil.convertSVGToPDF(svgByteArray, size.width, size.height);
                monitor.worked(1);
                Files.write(path.toFile().toPath(), svgByteArray);
            } else if (saveAsImageDialog.getImageFormat() == ImageFileFormat.PNG) {
                byte[] pngByteArray = new CopyToImageUtilEx().copyToImageByteArray(getDiagramEditPart(), partsToCopy, size.width, size.height, saveAsImageDialog.getImageFormat(),
                        monitor, true);
                monitor.worked(1);
                Files.write(path.toFile().toPath(), pngByteArray);
            } else {
                // An ImageIO-based JPEG writer is registered with Batik's registry on each export
                // that reaches this branch, before the constrained copy writes the file.
                ImageWriterRegistry.getInstance().register(new ImageIOJPEGImageWriter());
                new CopyToImageUtilEx().copyToConstrainedImage(getDiagramEditPart(), path, partsToCopy, saveAsImageDialog.getImageFormat(), size.width, size.height, monitor, true);
            }
            // CPD-OFF
        } catch (CoreException e) {
            LoggingUtil.getLog().warn(e.getMessage(), e);
            // A CoreException keeps its own status. Any other exception is logged as an error and
            // wrapped in an ERROR status with the plugin id "exportToFile".
            status.add(e.getStatus());
        } catch (Exception e) {
            LoggingUtil.getLog().error(e.getMessage(), e);
            status.add(new Status(Status.ERROR, "exportToFile", 0, //$NON-NLS-1$
                    e.getMessage(), null));
            // CPD-ON
        } finally {
            if (saveAsImageDialog.isGrayscale()) {
                grayscale.switchGrayscale(partsToCopy, false);
            }
            monitor.done();
        }
    }

    @Override
    protected boolean calculateEnabled() {
        // The operation set is empty whenever createOperationSet rejects the selection, and that
        // disables the action.
        return !getOperationSet().isEmpty();
    }

    /**
     * Opens an error dialog with the given message
     *
     * @param message
     *            error message
     */
    private static void openErrorDialog(String message) {
        MessageDialog.openError(Display.getCurrent().getActiveShell(), DiagramUIRenderMessages.CopyToImageAction_copyToImageErrorDialogTitle,
                NLS.bind(DiagramUIRenderMessages.CopyToImageAction_copyToImageErrorDialogMessage, message));
    }

    /**
     * Returns objects to operate on based on the selection. The selection at
     * the appropriate levels is derived according to EditPart containment.
     *
     * @return list of operation set
     */
    @Override
    @SuppressWarnings("unchecked")
    protected List createOperationSet() {
        List modelList = getSelectedObjects();

        // if the primary selected object is a diagram editpart, that means the
        // user wants to
        // create an image of the entire diagram and, consequently, we should
        // preserve
        // the selection.
        if (modelList.size() == 1) {
            Object o = modelList.get(0);
            if (o instanceof DiagramEditPart) {
                return modelList;
            } else if (o instanceof ISurfaceEditPart) {
                // We want the selected nodes to be the selected children
                // EditParts.
                modelList = ((ISurfaceEditPart) o).getPrimaryEditParts();
            }
        }
        // If any element is a ShapeEditPart, the whole list is returned, including any non-shape
        // parts selected with it.
        for (Object o : modelList) {
            if (o instanceof ShapeEditPart) {
                return modelList;
            }
        }
        return Collections.EMPTY_LIST;
    }

    /**
     * This action listens to selection changes so that its enablement is
     * updated.
     *
     * @return true
     */
    @Override
    protected boolean isSelectionListener() {
        return true;
    }

    /**
     * Returns <code>null</code> signifying that target request is not
     * applicable to this action. Performing a Copy to image operation on the
     * drawing surface editor does not rely on a target request and is rather on
     * the Diagram itself.
     *
     * @return <code>null</code>
     */
    @Override
    protected Request createTargetRequest() {
        return null;
    }

    @Override
    protected void doRun(IProgressMonitor progressMonitor) {
        try {
            // runExclusive gives run exclusive access to the model while it executes. Any
            // exception is logged with an empty message and is not rethrown.
            getDiagramEditPart().getEditingDomain().runExclusive(this::run);
        } catch (Exception e) {
            LoggingUtil.getLog().error("", e);
        }
    }
}
