/*
 * Renders a chart viewer to a raster or vector image and copies it to the system clipboard or
 * writes it to a file. Each public path first opens a modal dialog, for copy or for save, and the
 * render size and scale are then read back from that dialog. The save dialog takes precedence over
 * the copy dialog once it has been set. The viewer renders asynchronously and hands bytes plus
 * their format to a consumer callback. For files, that callback decodes or converts the data,
 * writes it, refreshes the workspace resource, opens the saved file and advances a two-step
 * progress monitor.
 */
package com.dradalia.treeagepro.ui.reports.viewers;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.dialogs.WaitDialog;
import com.dradalia.treeagepro.ui.editors.diagram.providers.ImageSelection;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.saveimage.ImageDataProcessor;
import com.dradalia.treeagepro.ui.saveimage.ImageDimensionsComposite;
import com.dradalia.treeagepro.ui.saveimage.QualityComposite;
import com.dradalia.treeagepro.ui.saveimage.SaveFormat;
import com.dradalia.treeagepro.ui.saveimage.SimpleSaveAsImageDialog;
import com.dradalia.treeagepro.ui.util.ApplicationUtil;
import com.dradalia.treeagepro.ui.util.FileDialogs;
import com.dradalia.treeagepro.util.ErrorHandler;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.SVGUtil;

import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.function.BiConsumer;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.MemoryCacheImageInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public final class ChartFileUtil {
  
  /**
   * Modal dialog that only shows the size and scale controls for the copy; its composite stays
   * readable after close for getWidth, getHeight and getScale.
   */
  private static class CopyImageDialog extends Dialog {
    private ImageDimensionsComposite imageDimensionsComposite;
    private final Rectangle bounds;
    private final double scale;
    
    CopyImageDialog(Shell shell, Rectangle bounds, double scale) {
      super(shell);
      this.bounds = bounds;
      this.scale = scale;
      setShellStyle(getShellStyle() | SWT.RESIZE);
    }
    
    @Override
    protected void configureShell(Shell shell) {
      super.configureShell(shell);
      shell.setText(Messages.dlg_ChartFileUtil_copyChartImage);
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
      Composite composite = (Composite) super.createDialogArea(parent);
      imageDimensionsComposite = ImageDimensionsComposite.createForChart(composite, bounds.width, bounds.height, scale);
      Label hint = new Label(composite, SWT.WRAP);
      hint.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
      hint.setText(Messages.dlg_ChartFileUtil_forSVG_PDFGraphicsUseSave);
      return composite;
    }
  }
  
  private final ReportHelper helper;
  /**
   * Whichever dialog is non-null supplies the dimensions. saveDialog wins once set, and copyDialog
   * must be set if saveDialog is not.
   */
  private CopyImageDialog copyDialog;
  private SimpleSaveAsImageDialog saveDialog;
  
  
  public ChartFileUtil(ReportHelper helper) {
    this.helper = helper;
  }
  
  public void doCopy(ChartReportViewer chartViewer, final Rectangle bounds) {
    // A null parent shell is passed, and the dialog must exist before createImage reads its
    // dimensions.
    copyDialog = new CopyImageDialog(null, bounds, chartViewer.getScale(helper));
    
    if (copyDialog.open() == Window.CANCEL) {
      return;
    }
    
    createImage(chartViewer, (imageBytes, format) -> {
      BufferedImage image = bufferedImageFromBytes(imageBytes, format);
      // Alpha is dropped by toRGB before the image is placed on the AWT clipboard through
      // ImageSelection.
      final ImageSelection selection = new ImageSelection(toRGB(image));
      final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
      clipboard.setContents(selection, null);
    });
  }
  
  public void saveImages(final ChartReportViewer chartViewer, IPath path, SaveFormat format, Rectangle bounds) {
    final SimpleSaveAsImageDialog dlg = new SimpleSaveAsImageDialog(null, format, bounds.width, bounds.height,
      chartViewer.getScale(helper));
    if (dlg.open() == Window.CANCEL) {
      return;
    }
    QualityComposite qualityComposite = dlg.getQualityComposite();
    // A quality of 1 is used when the dialog shows no quality control.
    float imageQuality = qualityComposite == null ? 1f : qualityComposite.getQuality();
    
    this.saveDialog = dlg; // image dimensions are read from it while rendering
    
    try {
      // Two work units are reported: one when rendering finishes and one when the file is written.
      WaitDialog.run("Saving chart to an image", monitor -> {
        try {
          monitor.beginTask("Saving chart to an image", 2);
          saveToImageFile(chartViewer, path, format, imageQuality, monitor);
        } finally {
          monitor.done();
        }
      });
    } catch (Throwable e) {
      // Any Throwable from the wait dialog is handed to ErrorHandler.wrap rather than propagated.
      ErrorHandler.wrap(e);
    }
  }
  
  public void saveImages(ChartReportViewer chartViewer, Rectangle bounds, String projectName) {
    final IPath initialPath = FileDialogs.getSavePath(null, true);
    
    // The true argument to getFormatList excludes a format from the list offered to the user.
    final List<SaveFormat> formatList = SaveFormat.getFormatList(true);
    
    // Now define the save dialog box
    String[] filterNames = SaveFormat.getFilterNames(formatList);
    String[] filterExtensions = SaveFormat.getFileExtensions(formatList);
    
    // Open the save dialog
    String filename = FileDialogs.saveAs("Save Image As", filterNames, projectName,
      initialPath.toOSString(), filterExtensions, true);
    
    // A null filename means the user cancelled the file dialog.
    if (filename == null)
      return; // canceled
    
    IPath path = Path.fromOSString(filename);
    // The format is chosen from the typed extension. An extension that matches no listed format
    // reaches the save path without a format that any branch handles.
    SaveFormat format = SaveFormat.getFormatByExtension(formatList, path.getFileExtension());
    saveImages(chartViewer, path, format, bounds);
  }
  
  // Save to Image File Handling
  private void saveToImageFile(
    final ChartReportViewer chartViewer, IPath path, final SaveFormat saveFormat, final float imageQuality,
    final IProgressMonitor progressMonitor
  ) {
    try {
      // Creates an empty workspace file before writing so the workspace knows the resource.
      // createFile returns OK_STATUS on every path that does not throw.
      IStatus status = createFile(path);
      if (!status.isOK()) {
        return;
      }
      
      // SVG and PDF take the vector route; the five raster formats take the ImageIO/SWT route. Any
      // other value writes nothing beyond the empty file.
      if (saveFormat == SaveFormat.SVG || saveFormat == SaveFormat.PDF) {
        saveSVGToFile(chartViewer, path, saveFormat, progressMonitor);
      } else if (saveFormat == SaveFormat.JPEG || saveFormat == SaveFormat.PNG ||
        saveFormat == SaveFormat.BMP || saveFormat == SaveFormat.GIF || saveFormat == SaveFormat.TIFF) {
        
        saveImageToFile(chartViewer, path, saveFormat, imageQuality, progressMonitor);
      }
    } catch (final Exception e) {
      LoggingUtil.getLog().error(e.getMessage(), e);
    }
  
  }
  
  private void saveSVGToFile(ChartReportViewer chartViewer,
                             IPath path, final SaveFormat saveFormat, IProgressMonitor progressMonitor
  ) {
  
    progressMonitor.subTask("Rendering diagram to an image");
    createSVGImage(chartViewer, (svgBytes, format) -> {
      progressMonitor.worked(1);
      progressMonitor.subTask("Saving image to file");
      try (
        FileOutputStream fos = new FileOutputStream(path.toFile());
        InputStream is = svgBytes
      ) {
        // Dimensions are read again from the dialog here because PDF conversion needs the page
        // size.
        writeSVGToOutputStream(fos, saveFormat, getWidth(), getHeight(), is);
        refreshLocal(path);
        progressMonitor.worked(1);
        openSavedImage(path);
      } catch (final Exception e) {
        LoggingUtil.getLog().error(e.getMessage(), e);
      }
    });
  }
  
  private void saveImageToFile(ChartReportViewer chartViewer, final IPath path, final SaveFormat saveFormat,
                               final float imageQuality, IProgressMonitor progressMonitor
  ) {
    progressMonitor.subTask("Rendering diagram to an image");
    
    createImage(chartViewer, (imageBytes, format) -> {
      progressMonitor.worked(1);
      BufferedImage image = bufferedImageFromBytes(imageBytes, format);
      progressMonitor.subTask("Saving image to file");
      
      if (saveFormat == SaveFormat.TIFF) { // SWT's ImageLoader writes the TIFF
        // A direct palette with red, green and blue masks matches the 0xRRGGBB layout of
        // BufferedImage.getRGB, so pixels can be copied as plain ints.
        PaletteData palette = new PaletteData(0xFF0000, 0xFF00, 0xFF);
        ImageData imageData = new ImageData(image.getWidth(), image.getHeight(), 32, palette);
        for (int j = 0; j < imageData.height; j++) {
          for (int i = 0; i < imageData.width; i++) {
            imageData.setPixel(i, j, image.getRGB(i, j));
          }
        }
        // The 32-bit data is reduced to RGB before SWT saves it as TIFF.
        imageData = ImageDataProcessor.RGBAtoRGB(imageData);
        ImageLoader imageLoader = new ImageLoader();
        imageLoader.data = new ImageData[]{imageData};
        imageLoader.save(path.toOSString(), SWT.IMAGE_TIFF);
        openSavedImage(path);
        
      } else { // ImageIO for other formats
        try {
          if (saveFormat == SaveFormat.JPEG) {
            // JPEG goes through ImageDataProcessor so that the chosen quality is applied; other
            // formats use the default ImageIO writer named by the format.
            ImageDataProcessor.writeJPEGImage(toRGB(image), imageQuality, path.toFile());
          } else {
            ImageIO.write(toRGB(image), saveFormat.toString(), path.toFile());
          }
          openSavedImage(path);
        } catch (IOException e) {
          LoggingUtil.getLog().error("", e); //$NON-NLS-1$
        }
      }
      // Runs after both branches, so the workspace is refreshed even when the ImageIO write failed
      // and was only logged.
      refreshSaved(path);
      progressMonitor.worked(1);
    });
  }
  
  private static void refreshSaved(IPath path) {
    try {
      refreshLocal(path);
    } catch (CoreException e) {
      LoggingUtil.getLog().error(e.getMessage(), e);
    }
  }
  
  private static void openSavedImage(final IPath savedFile) {
    // Opening is deferred with asyncExec on the current display, so this must be called on a
    // thread that has a display.
    Display.getCurrent().asyncExec(() -> ApplicationUtil.openSavedImages(new String[]{savedFile.toOSString()}));
  }
  
  private static BufferedImage toRGB(BufferedImage image) {
    // Only 4-byte ABGR images are converted. Drawing onto an INT_RGB image drops alpha; every
    // other type is returned unchanged.
    if (image.getType() == BufferedImage.TYPE_4BYTE_ABGR) {
      BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
      Graphics2D g = result.createGraphics();
      g.drawImage(image, 0, 0, result.getWidth(), result.getHeight(), null);
      g.dispose();
      return result;
    } else
      return image;
  }
  
  // Helpers
  private static void refreshLocal(IPath path) throws CoreException {
    // Paths outside the workspace map to no IFile and are skipped.
    IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(path);
    if (file != null) {
      file.refreshLocal(IResource.DEPTH_ZERO, null);
    }
  }
  
  private void createSVGImage(ChartReportViewer viewer, BiConsumer<InputStream, SaveFormat> consumer) {
    // The pair holds the user's scale and the computed optimal scale, and both are handed to the
    // viewer.
    viewer.saveToSVGAsync(helper, getWidth(), getHeight(), new Pair<>(getScale(), calculateOptimalScale()), consumer);
    
  }
  
  private void createImage(ChartReportViewer viewer, BiConsumer<byte[], SaveFormat> consumer) {
    viewer.saveToImageAsync(helper, getWidth(), getHeight(), new Pair<>(getScale(), calculateOptimalScale()),
      consumer);
  }
  
  /**
   * Scales to the primary monitor and doubles the result. For a 960×540 image at scale 1.0 on a
   * 1920×1080 monitor, min(0.5, 0.5)·1.0·2 = 1.0.
   */
  private double calculateOptimalScale() {
    Rectangle displaySize = Display.getCurrent().getPrimaryMonitor().getBounds();
    double optimalScale = Math.min(((double) getWidth()) / displaySize.width, ((double) getHeight()) / displaySize.height)
      * getScale();
    return optimalScale * 2;
  }
  
  private static void writeSVGToOutputStream(OutputStream outputStream, SaveFormat format, int width, int height,
                                             InputStream inputStream
  ) throws IOException {
    if (format == SaveFormat.SVG) {
      // SVG bytes are copied unchanged; PDF is produced by SVGUtil from the SVG stream at the
      // given width and height.
      inputStream.transferTo(outputStream);
    } else if (format == SaveFormat.PDF) {
      outputStream.write(SVGUtil.convertSVGToPDF(inputStream, width, height));
    }
  }
  
  private static IStatus createFile(IPath path) throws CoreException {
    IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(path);
    if (file != null && !file.exists()) {
      // If the file already exists on disk but not in the workspace, a refresh is enough.
      // Otherwise the whole workspace is refreshed and an empty file is created.
      if (new File(path.toOSString()).exists()) {
        file.refreshLocal(IResource.DEPTH_ZERO, null);
      } else {
        ResourcesPlugin.getWorkspace().getRoot().refreshLocal(IResource.DEPTH_INFINITE, null);
        file.create(new ByteArrayInputStream(new byte[0]), false, null);
      }
    }
    return Status.OK_STATUS;
  }
  
  private static BufferedImage bufferedImageFromBytes(byte[] imageBytes, SaveFormat format) {
    try {
      // Uses the first ImageIO reader for the format name and reads frame 0. IOException is
      // rethrown unchecked, and next() throws NoSuchElementException when no reader exists.
      ImageReader reader = ImageIO.getImageReadersByFormatName(format.toString()).next();
      reader.setInput(new MemoryCacheImageInputStream(new ByteArrayInputStream(imageBytes)));
      return reader.read(0); // using first frame
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }
  
  private double getScale() {
    // The dialog gives a percentage, so multiplying by 0.01 turns 150 into a factor of 1.5.
    return (saveDialog != null ? saveDialog.getImageDimensionsComposite().getScale()
      : copyDialog.imageDimensionsComposite.getScale()) * 0.01;
  }
  
  private int getWidth() {
    return saveDialog != null ? saveDialog.getImageDimensionsComposite().getWidth()
      : copyDialog.imageDimensionsComposite.getWidth();
  }
  
  private int getHeight() {
    return saveDialog != null ? saveDialog.getImageDimensionsComposite().getHeight()
      : copyDialog.imageDimensionsComposite.getHeight();
  }
}
