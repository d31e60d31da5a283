/*
 * Exports the open diagram as image files (TIFF, SVG, PDF or a GMF image format), split into pages
 * according to the print wizard preferences. run checks that printing is allowed and then, inside
 * a wait dialog, builds the page list and exports it. Each page is drawn by a fresh
 * EditPartRenderer, written by saveToFile and then disposed. Pages come either as precomputed
 * pairs of edit parts and bounds, or, for collapsed breaks, as node lists that the helper hands to
 * drawPage2. Every written path goes into pathList, which is passed to the optional callback once
 * all pages are done. The progress monitor field is set in run and must exist before any page is
 * drawn.
 */
package com.dradalia.treeagepro.ui.editors.diagram.util;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.dialogs.WaitDialog;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.PrintWizardPreferences;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.ExpectedValueEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.saveimage.DiagramGenerator;
import com.dradalia.treeagepro.ui.saveimage.ImageDataProcessor;
import com.dradalia.treeagepro.ui.saveimage.SaveFormat;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.SVGUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.image.ImageFileFormat;
import org.eclipse.gmf.runtime.draw2d.ui.internal.graphics.MapModeGraphics;
import org.eclipse.gmf.runtime.draw2d.ui.internal.graphics.ScaledGraphics;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.MapModeUtil;
import org.eclipse.gmf.runtime.draw2d.ui.render.awt.internal.svg.export.GraphicsSVG;
import org.eclipse.gmf.runtime.draw2d.ui.render.internal.graphics.RenderedMapModeGraphics;
import org.eclipse.gmf.runtime.draw2d.ui.render.internal.graphics.RenderedScaledGraphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class PrintWizardImageExporter implements Runnable {
    private final IPath destination;
    private final SaveFormat saveFormat;
    private final ImageFileFormat imageFormat;
    private final PrintWizardPreferences printPreferences;
    private final Optional<Consumer<List<IPath>>> callback;
    private final List<IPath> pathList = new ArrayList<>();
    /**
     * Overwritten by the constructor; it scales diagram bounds to pixels for every page renderer.
     */
    private double resScale = 1.0;
    private List<Pair<List<GraphicalEditPart>, Rectangle>> editPartPages;
    /**
     * Page number used in file names; it is shared by both export paths and is not reset between
     * runs.
     */
    private int counter;
    /**
     * Null until run hands in the wait dialog's monitor; exportPages and drawPage2 both depend on
     * it.
     */
    private IProgressMonitor progressMonintor;

    public PrintWizardImageExporter(IPath destination, SaveFormat saveFormat, ImageFileFormat imageFormat, PrintWizardPreferences printPreferences, double resScale, Optional<Consumer<List<IPath>>> callback) {
        this.destination = destination;
        this.saveFormat = saveFormat;
        this.imageFormat = imageFormat;
        this.printPreferences = printPreferences;
        this.resScale = resScale;
        this.callback = callback;
    }

    /**
     * Fills editPartPages for the three precomputed page modes. COLLAPSED_BREAKS has no case here,
     * so editPartPages keeps its previous value.
     */
    private void prepareImages() {
        switch (printPreferences.getBreakDownMethod()) {
            case FITTOPAGE:
                editPartPages = PrintWizardHelper.createOnePageList();
                break;
            case DEC_AND_STRATEGIES:
                editPartPages = PrintWizardHelper.createDecWithStrategiesPages();
                break;
            case SEP_MARKOV:
                editPartPages = PrintWizardHelper.createSeparateMarkovPages();
                break;
        }
    }

    @Override public void run() {
        // Returns quietly when printing is not permitted, so nothing is written and the callback
        // never fires.
        if (!LicenseModeUtil.isPrintAllowed(true))
            return;

        try {
            WaitDialog.run("Exporting images", monitor -> {
                progressMonintor = monitor;
                monitor.beginTask("Preparing data", 1);
                prepareImages();
                exportPages();
                monitor.done();
            });
        } catch (Throwable t) {
            // Catches every Throwable, errors included, and only logs it, so a failed export never
            // reaches the caller.
            LoggingUtil.getLog().error("", t);
        }
    }

    private void exportPages() {
        // Cleared first so the callback receives only the paths written by this export.
        pathList.clear();
        switch (printPreferences.getBreakDownMethod()) {
            case FITTOPAGE:
            case DEC_AND_STRATEGIES:
            case SEP_MARKOV:
                for (int i = 0; i < getNumberOfPages(); ++i) {
                    // Incremented before the file name is built, so with a fresh exporter the
                    // first page gets suffix 1.
                    counter++;
                    progressMonintor.setTaskName(getFilename());
                    EditPartRenderer renderer = drawPage(i);
                    saveToFile(renderer);
                    // Disposing after the save frees the SWT image and GC that each page
                    // allocates.
                    renderer.dispose();
                }
                callback.ifPresent(x -> x.accept(pathList));
                break;
            case COLLAPSED_BREAKS:
                // The helper calls the consumer with each page's node list. drawPage2 renders and
                // saves that page and returns an empty Optional.
                PrintWizardHelper.createImageListCustomBreaks(null, new PrintWizardHelper.CollapseHelper(), null, list ->
                        drawPage2(null, () -> list));
                callback.ifPresent(x -> x.accept(pathList));
                break;
        }
    }

    /**
     * With more than one page, the page number and the format name are appended to the full last
     * segment. For example, destination "tree.svg", SVG and counter 2 give "tree.svg_2.svg". With
     * one page or fewer, the last segment is used unchanged.
     */
    private String getFilename() {
        return getNumberOfPages() <= 1
                ? destination.lastSegment()
                : destination.lastSegment() + "_" + counter + "." + saveFormat.name().toLowerCase();
    }

    private void saveToFile(EditPartRenderer editPartRenderer) {
        try {
            // The file goes in the destination's folder under the per-page name.
            IPath path = destination.removeLastSegments(1).append(getFilename());
            switch (saveFormat) {
                case TIFF:
                    // TIFF is written from the SWT image's pixel data, so the renderer must have
                    // been created for a raster format.
                    ImageDataProcessor.writeTIFFImage(editPartRenderer.getImage().getImageData(), path.toOSString());
                    break;
                case SVG:
                    try (FileOutputStream stream = new FileOutputStream(path.toFile())) {
                        SVGUtil.writeSVGToStream(editPartRenderer.getSVGGraphics().getRoot(), stream);
                    }
                    break;
                case PDF:
                    // render to SVG in memory first, then convert to PDF
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    SVGUtil.writeSVGToStream(editPartRenderer.getSVGGraphics().getRoot(), stream);
                    // The PDF page size comes from the renderer's canvas width and height in
                    // device pixels, margins included.
                    byte[] bytes = SVGUtil.convertSVGToPDF(stream.toByteArray(),
                            editPartRenderer.getDimensions().left(), editPartRenderer.getDimensions().right());
                    Files.write(path.toFile().toPath(), bytes);
                    break;
                default:
                    new CopyToImageUtilEx().saveToFile(path, editPartRenderer.getImage(), imageFormat);
                    break;
            }
            // A path is added only after a successful write; on failure the page is logged and
            // left out, and the remaining pages are still exported.
            pathList.add(path);
        } catch (Exception e) {
            LoggingUtil.getLog().error("", e);
        }
    }

    /**
     * Unlike the page loop, counter is raised after saving, so each file's name uses the value
     * from before this page.
     */
    private Optional<Image> drawPage2(Point point, Supplier<List<TreeNodeEditPart>> filteredNodes) {
        progressMonintor.setTaskName(getFilename());
        EditPartRenderer renderer = internalDrawPage(null, filteredNodes);
        saveToFile(renderer);
        renderer.dispose();
        counter++;
        return Optional.empty();
    }

    /**
     * Only the three precomputed modes produce a renderer; any other method yields null.
     */
    private EditPartRenderer drawPage(int pageIdx) {
        switch (printPreferences.getBreakDownMethod()) {
            case FITTOPAGE:
            case DEC_AND_STRATEGIES:
            case SEP_MARKOV:
                return internalDrawPage(editPartPages.get(pageIdx), null);
        }
        return null;
    }

    /**
     * For precomputed modes the pair's rectangle and parts are drawn. For collapsed breaks the
     * bounds are computed from the node list, and the double cast lets List<TreeNodeEditPart> pass
     * as List<GraphicalEditPart>. The supplier is called twice and should return the same list
     * both times.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private EditPartRenderer internalDrawPage(Pair<List<GraphicalEditPart>, Rectangle> pair, Supplier<List<TreeNodeEditPart>> filteredNodes) {
        EditPartRenderer renderer = new EditPartRenderer(saveFormat, resScale);

        switch (printPreferences.getBreakDownMethod()) {
            case FITTOPAGE:
            case DEC_AND_STRATEGIES:
            case SEP_MARKOV:
                renderer.render(pair.right(), pair.left());
                break;
            case COLLAPSED_BREAKS:
                renderer.render(PrintWizardHelper.calculateTreeNodeEditPartsRect(filteredNodes.get(), 0.0),
                        (List<GraphicalEditPart>) (List) filteredNodes.get());
                break;
        }
        return renderer;
    }

    private int getNumberOfPages() {
        return editPartPages == null ? 0 : editPartPages.size();
    }

    /**
     * Draws edit part figures onto an SVG canvas for SVG and PDF, or onto an SWT image for any
     * other format. Call one render method, then read getImage or getSVGGraphics, then dispose.
     */
    public static class EditPartRenderer {
        /**
         * Blank border, in device pixels, added on each side of the canvas.
         */
        private final int margin = 9;
        private GC gc;
        private Graphics graphics;
        private GraphicsSVG svgGraphics;
        private Image image;
        private final SaveFormat saveFormat;
        private double resScale;
        /**
         * Canvas width and height in device pixels, set by createGraphics; it stays (0, 0) until
         * render is called.
         */
        private Pair<Integer, Integer> dimensions = new Pair<>(0, 0);

        public EditPartRenderer(SaveFormat saveFormat, double resScale) {
            this.saveFormat = saveFormat;
            this.resScale = resScale;
        }

        /**
         * The canvas is sized from the bounds scaled by resScale, converted to device pixels and
         * widened by the margins; painting then maps bounds.x/y to the margin corner.
         */
        public void render(Rectangle bounds, List<GraphicalEditPart> editParts) {
            createGraphics(boundsToImageSize(bounds));
            paint(bounds, editParts);
        }

        /**
         * Replaces resScale so the diagram fits the given size, shrinking it but never enlarging
         * it. For width 500 the usable width is 482; a reference width of 964 gives scaleX 0.5,
         * and if the height fits, resScale becomes min(0.5, 1.0) = 0.5.
         */
        public void render(int width, int height, List<GraphicalEditPart> editParts) {
            Rectangle bounds = DiagramGenerator.calculateImageRectangle(editParts, 0, new Dimension(100, 100));
            Pair<Integer, Integer> referenceSize = toDP(bounds.width, bounds.height);
            double scaleX = 1.0;
            double scaleY = 1.0;
            if (referenceSize.left() > width - margin * 2)
                scaleX = (double)(width - margin * 2) / referenceSize.left();
            if (referenceSize.right() > height - margin * 2)
                scaleY = (double)(height - margin * 2) / referenceSize.right();
            resScale = Math.min(scaleX, scaleY);
            createGraphics(new Pair<>(width, height));
            Rectangle rectangle = DiagramGenerator.calculateImageRectangle(editParts, 0, new Dimension(100, 100));
            paint(rectangle, editParts);
        }

        private Pair<Integer, Integer> boundsToImageSize(Rectangle bounds) {
            // Scaling happens before unit conversion. For bounds width 1000 and resScale 0.5, 500
            // logical units are converted to device pixels and 18 is added for the two margins.
            Pair<Integer, Integer> size = toDP((int) Math.round(bounds.width * resScale), (int) Math.round(bounds.height * resScale));
            return new Pair<>(size.left() + margin * 2, size.right() + margin * 2);
        }

        private Pair<Integer, Integer> toDP(int width, int height) {
            IMapMode mapMode = MapModeUtil.getMapMode();
            return new Pair<>(mapMode.LPtoDP(width), mapMode.LPtoDP(height));
        }

        private Pair<Integer, Integer> toLP(int width, int height) {
            IMapMode mapMode = MapModeUtil.getMapMode();
            return new Pair<>(mapMode.DPtoLP(width), mapMode.DPtoLP(height));
        }

        private void createGraphics(Pair<Integer, Integer> size) {
            dimensions = size;
            int width = size.left();
            int height = size.right();

            // PDF also draws to SVG, because saveToFile converts the SVG document to PDF
            // afterwards.
            if (saveFormat == SaveFormat.SVG || saveFormat == SaveFormat.PDF) {
                svgGraphics = GraphicsSVG.getInstance(new Rectangle(0, 0, width, height));
                MapModeGraphics svgR = createMapModeGraphics(new RenderedScaledGraphics(svgGraphics));
                graphics = svgR;
            } else {
                // Display.getCurrent() is non-null only on the UI thread, so raster rendering must
                // run there.
                image = new Image(Display.getCurrent(), width, height);
                gc = new GC(image);
                SWTGraphics swtGraphics = new SWTGraphics(gc);
                MapModeGraphics swtR = createMapModeGraphics(new RenderedScaledGraphics(swtGraphics));

                graphics = swtR;
                // Gives the GC the same font the map-mode graphics reports, so text drawn straight
                // through the GC matches it.
                gc.setFont(graphics.getFont());
                swtGraphics.setAntialias(SWT.ON);
                swtGraphics.setTextAntialias(SWT.ON);
                gc.setAntialias(SWT.ON);
            }
        }

        private void paint(Rectangle bounds, List<GraphicalEditPart> editParts) {
            graphics.pushState();

            Pair<Integer, Integer> m = toLP(margin, margin);
            // Moves the bounds origin to the margin corner in scaled space. With an identity map
            // mode, bounds.x 200, margin 9 and resScale 2 give a translation of -382.
            int translateX = (int) -((bounds.x - m.left()) * resScale);
            int translateY = (int) -((bounds.y - m.right()) * resScale);

            graphics.translate(translateX, translateY);
            graphics.scale(resScale);

            // The list that is painted is the one returned by addExpectedValues, not the list
            // passed in.
            List<GraphicalEditPart> parts = PrintWizardHelper.addExpectedValues((List) editParts);
            paintParts(parts, graphics);
            graphics.popState();
        }

        /**
         * Only tree node and expected-value parts are painted. Sorting on the boolean puts false
         * first, so expected-value parts come last, and the stable sort keeps each group's input
         * order.
         */
        private static void paintParts(List<? extends GraphicalEditPart> parts, Graphics graphics) {
            // expected value parts are painted last so they lie on top of the tree nodes
            parts.stream()
                    .filter(part -> part instanceof TreeNodeEditPart || part instanceof ExpectedValueEditPart)
                    .sorted(Comparator.comparing(ExpectedValueEditPart.class::isInstance))
                    .forEach(part -> {
                        // Hidden figures are skipped entirely.
                        if (!part.getFigure().isVisible())
                            return;
                        graphics.pushState();
                        // Expected-value figures are painted with a white background color;
                        // push/pop restores the previous state for the next part.
                        if (part instanceof ExpectedValueEditPart)
                            graphics.setBackgroundColor(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
                        part.getFigure().paint(graphics);
                        graphics.popState();
                    });
        }

        public GraphicsSVG getSVGGraphics() {
            return svgGraphics;
        }

        /**
         * Wraps the scaled graphics with the current map mode so figures drawn in logical units
         * land in device pixels.
         */
        protected static MapModeGraphics createMapModeGraphics(ScaledGraphics graphics) {
            return new RenderedMapModeGraphics(graphics, MapModeUtil.getMapMode());
        }

        public Image getImage() {
            return image;
        }

        /**
         * Each resource is null-checked because SVG rendering never creates the GC or image. The
         * graphics wrapper is released before the GC, and the GC before the image it draws on.
         */
        public void dispose() {
            if (graphics != null)
                graphics.dispose();
            if (gc != null)
                gc.dispose();
            if (image != null)
                image.dispose();
        }

        public Pair<Integer, Integer> getDimensions() {
            return dimensions;
        }
    }
}
