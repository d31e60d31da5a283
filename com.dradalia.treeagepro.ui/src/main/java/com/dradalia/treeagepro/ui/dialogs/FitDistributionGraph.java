/*
 * Plots the survival curve (one minus the cumulative probability) of a supplied distribution over
 * the range 0 to the time limit, optionally overlaid with a tree table's values, and draws it on a
 * background thread. refresh() runs on the display thread and captures the canvas size, display
 * zoom, background colour and the supplier's result in a RenderingRequest, then hands it to
 * RenderingThread. That thread keeps only the newest pending request, draws into an AWT
 * BufferedImage, and stores either BMP bytes or an error text in its volatile result before
 * calling updateCanvas. updateCanvas switches on the display thread between the canvas and the
 * error label, and the paint listener scales the stored bitmap into the canvas, asking for a new
 * render when there is no result or the size has changed. setTimeLimit and setTreetable only take
 * effect at the next refresh.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.identifiers.TreeTableDefinition;
import com.dradalia.treeagepro.ui.editors.diagram.providers.ImageSelection;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.CalculationErrorData;
import com.dradalia.treeagepro.util.math.distributions.Distribution;

import io.atlassian.fugue.Either;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.stream.DoubleStream;

import javax.imageio.ImageIO;

import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gmf.runtime.diagram.ui.image.ImageFileFormat;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageDataProvider;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.internal.DPIUtil;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

final class FitDistributionGraph extends Composite {

    /**
     * Snapshot of everything one render needs, taken on the display thread so the rendering thread
     * reads no widget. The left side of errorOrDistribution holds the supplier's exception, so
     * that failure becomes an error text instead of escaping refresh. The callback runs on the
     * rendering thread after the result has been stored.
     */
    private record RenderingRequest(
            Either<RuntimeException, Distribution> errorOrDistribution,
            com.dradalia.model.tree.Table treeTable,
            int width,
            int height,
            double scale,
            double timeLimit,
            RGB backgroundColor,
            NumericFormatting numericFormatting,
            Runnable callback
    ) {
    }

    /**
     * A left result is a BMP-encoded image and a right result is the message for the error label.
     * width and height are the logical client size the render was made for; the paint listener
     * compares them with the current size to decide whether to render again.
     */
    private record DistRenderingResult(
            Either<byte[], String> result,
            int width,
            int height
    ) {
    }

    private record CanvasComposite(Label title, Canvas canvas, Label errorLabel) {
    }

    /**
     * Stroke width of both curves in logical pixels; it is multiplied by the display scale through
     * the Graphics2D transform.
     */
    private static final int LINE_WIDTH = 2;
    /**
     * Built with the composite, so the rendering thread starts in the constructor and runs until
     * this composite is disposed.
     */
    private final RenderingThread RENDERING_THREAD = new RenderingThread();
    private final NumericFormatting numericFormatting;
    private final CanvasComposite pdfCanvas;
    private final Supplier<Distribution> distSupplier;
    /**
     * Right end of the x axis; the left end is always 0.
     */
    private double timeLimit = 10;
    /**
     * When null, only the distribution curve is drawn.
     */
    private com.dradalia.model.tree.Table treetable;

    FitDistributionGraph(Composite parent, NumericFormatting numericFormatting, Supplier<Distribution> distSupplier) {
        super(parent, 0);
        this.numericFormatting = numericFormatting;
        this.distSupplier = distSupplier;

        // Single column with 6 pixels of vertical gap, so the canvas block sits above the button
        // row created below.
        this.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 6).create());
        this.pdfCanvas = createPDFOrCDFCanvas(true);

        Composite buttonComposite = new Composite(this, SWT.NONE);
        buttonComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(3).create());
        buttonComposite.setLayoutData(GridDataFactory.swtDefaults()
                .align(SWT.CENTER, SWT.TOP)
                .indent(0, 2)
                .create()
        );
    }

    public void setTimeLimit(double timeLimit) {
        this.timeLimit = timeLimit;
    }

    public void setTreetable(com.dradalia.model.tree.Table treetable) {
        this.treetable = treetable;
    }

    /**
     * Builds a title label, a double-buffered canvas with a copy menu, and a wrapping error label
     * under it; the flag only picks the title text. Whether the canvas or the error label is
     * visible is decided later in updateCanvas.
     */
    private CanvasComposite createPDFOrCDFCanvas(boolean pdf) {
        Composite comp = new Composite(this, SWT.NONE);
        comp.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 0).create());
        comp.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

        Label title = new Label(comp, SWT.NONE);
        title.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false));
        title.setText(pdf ? "Probability density:" : "Cumulative probability:");

        Canvas canvas = new Canvas(comp, SWT.DOUBLE_BUFFERED);
        canvas.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        Menu menu = new Menu(canvas);
        MenuItem copyMI = new MenuItem(menu, SWT.NONE);
        copyMI.setText("Copy Image to Clipboard");
        // Stays disabled until the paint listener has drawn a rendered image.
        copyMI.setEnabled(false);
        copyMI.addSelectionListener((SimpleSelectionListener) () -> {
            // Reads the latest result from the volatile field; if there is no result or it is an
            // error text, nothing is copied.
            DistRenderingResult res = RENDERING_THREAD.result;
            if (res != null && res.result.isLeft()) {
                try {
                    // Decodes the stored BMP bytes back into an AWT image so ImageSelection can
                    // put it on the system clipboard.
                    BufferedImage sourceImg = ImageIO.read(new ByteArrayInputStream(res.result.left().get()));
                    ImageSelection sel = new ImageSelection(sourceImg);
                    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel, null);
                } catch (IOException e) {
                    // A decoding failure is logged and the clipboard is left as it was.
                    LoggingUtil.getLog().error("", e);
                }
            }
        });
        canvas.setMenu(menu);

        Label errorLabel = new Label(comp, SWT.WRAP);
        // Copies the label's current font data and changes only the style and the name, so the
        // size stays the same.
        FontData fontData = errorLabel.getFont().getFontData()[0];
        fontData.setStyle(SWT.BOLD);
        fontData.setName("Courier New"); //fixed-width font
        Font errorFont = new Font(getDisplay(), fontData);
        errorLabel.setFont(errorFont);
        // This label owns the font, so the font is freed when the label is disposed.
        errorLabel.addDisposeListener(e -> errorFont.dispose());

        errorLabel.setLayoutData(GridDataFactory.swtDefaults().grab(true, false).indent(10, 10).create());

        canvas.addPaintListener(e -> {
            DistRenderingResult res = RENDERING_THREAD.result;
            Rectangle clientArea = new Rectangle(canvas.getClientArea());
            // No result yet: fill with the parent's background and request a first render.
            if (res == null) {
                e.gc.setBackground(canvas.getParent().getBackground());
                e.gc.fillRectangle(0, 0, clientArea.width, clientArea.height);
                refresh();
                copyMI.setEnabled(false);
            } else if (res.result.isLeft()) {
                // After a resize, a new render is requested but the old image is still drawn
                // stretched until it arrives. For example, an image rendered for 400x300 painted
                // into a 500x300 canvas is scaled to 500 wide while the new request is queued.
                if (clientArea.width != res.width || clientArea.height != res.height) {
                    refresh();
                }
                // The bytes are already in device pixels (logical size times scale), so the zoom
                // argument is not used; drawImage maps the full bitmap onto the logical client
                // area. At 200% zoom with a 400x300 client area, the 800x600 bitmap is drawn into
                // 400x300.
                Image swtImg = new Image(null, (ImageDataProvider) zoom -> new ImageData(new ByteArrayInputStream(res.result.left().get())));
                e.gc.drawImage(swtImg, 0, 0, swtImg.getBounds().width, swtImg.getBounds().height, 0, 0, clientArea.width, clientArea.height);
                // A new SWT image is made on every paint, so it is freed right after drawing.
                swtImg.dispose();
                copyMI.setEnabled(true);
            }
        });



        return new CanvasComposite(title, canvas, errorLabel);
    }

    /**
     * Called on the rendering thread as the request callback; asyncExec moves the work to the
     * display thread. Disposal is checked both before and inside the runnable because the
     * composite can be disposed while the runnable waits.
     */
    private void updateCanvas() {
        if (this.isDisposed()) return;
        getDisplay().asyncExec(() -> {
            if (this.isDisposed()) return;
            CanvasComposite composite = pdfCanvas;
            Label errLabel = composite.errorLabel;
            Canvas canvas = composite.canvas;
            // Replaces the title text set when the canvas was created.
            composite.title.setText("Survival graph");
            DistRenderingResult res = RENDERING_THREAD.result;
            if (res != null) {
                final boolean err = res.result.isRight();
                if (err) {
                    errLabel.setText(res.result.right().get());
                } else {
                    // A successful render only needs a repaint; the paint listener fetches the
                    // bitmap itself.
                    canvas.redraw();
                }
                // The hidden control is also excluded from the grid layout so it takes no space,
                // and the deep layout below recomputes both sizes.
                errLabel.setVisible(err);
                canvas.setVisible(!err);
                ((GridData) errLabel.getLayoutData()).exclude = !err;
                ((GridData) canvas.getLayoutData()).exclude = err;
                canvas.getParent().layout(true, true);
            }
        });
    }

    /**
     * Must run on the display thread because it reads the canvas size and background. The
     * distribution supplier is called here, and any RuntimeException it throws is stored in the
     * request instead of propagating.
     */
    public void refresh() {
        if (this.isDisposed()) return;
        CanvasComposite composite = pdfCanvas;
        RenderingThread thread = RENDERING_THREAD;
        Rectangle clientArea = new Rectangle(composite.canvas.getClientArea());
        Either<RuntimeException, Distribution> distribution;
        try {
            distribution = Either.right(distSupplier.get());
        } catch (RuntimeException e) {
            distribution = Either.left(e);
        }
        // Device zoom in percent turned into a factor; for example, 150 gives 1.5.
        double scale = DPIUtil.getDeviceZoom() / 100.0;
        // Replaces any request that has not yet been taken; a render already in progress still
        // finishes and its callback still runs.
        thread.request(new RenderingRequest(
                distribution,
                treetable,
                clientArea.width,
                clientArea.height,
                scale,
                timeLimit,
                composite.canvas.getParent().getBackground().getRGB(),
                numericFormatting,
                this::updateCanvas
        ));
    }

    /**
     * Owns the background thread and the last result; it shares result with the display thread and
     * gets work through the one-slot queue.
     */
    private final class RenderingThread {

        /**
         * Capacity one: request() clears before offering, so only the newest request waits.
         */
        private final BlockingQueue<RenderingRequest> queue = new LinkedBlockingDeque<>(1);
        /**
         * Written by the rendering thread and read on the display thread by the paint listener,
         * the copy menu and updateCanvas.
         */
        volatile DistRenderingResult result;

        RenderingThread() {
            new Thread(this::run, "Fit distribution rendering thread").start();
        }

        /**
         * The 5 second poll timeout lets the loop recheck disposal even when no requests arrive.
         * Exceptions, including those from the callback, are logged and the loop keeps running.
         */
        private void run() {
            while (!isDisposed()) {
                try {
                    RenderingRequest req = queue.poll(5, TimeUnit.SECONDS);
                    if (req != null) {
                        Either<byte[], String> res = tryDrawDistribution(req);
                        // Stored before the callback runs so updateCanvas sees this render.
                        result = new DistRenderingResult(res, req.width, req.height);
                        req.callback.run();
                    }
                } catch (InterruptedException | RuntimeException e) {
                    LoggingUtil.getLog().error("", e);
                }
            }
        }

        void request(RenderingRequest req) {
            // Dropping a request that has not yet been taken makes room in the one-slot queue for
            // the new one.
            queue.clear();
            queue.offer(req);
        }

        private static Either<byte[], String> tryDrawDistribution(RenderingRequest req) {
            // The bitmap has device pixels, and the scale on the graphics context below lets all
            // later drawing use logical coordinates. For example, a 400x300 request at scale 1.5
            // gives a 600x450 image.
            BufferedImage image = new BufferedImage((int) (req.width * req.scale), (int) (req.height * req.scale), BufferedImage.TYPE_INT_RGB);
            Graphics2D gc = image.createGraphics();
            gc.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            gc.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            if (req.scale != 1) {
                gc.scale(req.scale, req.scale);
            }
            Color bgColor = new Color(req.backgroundColor.red, req.backgroundColor.green, req.backgroundColor.blue);
            gc.setBackground(bgColor);
            // Clears in logical coordinates, which after scaling covers the whole bitmap.
            gc.clearRect(0, 0, req.width, req.height);
            // Stays null when the failure comes from the supplier, so that message is used instead
            // of an error summary.
            CalculationErrorData error = null;
            try {
                if (req.errorOrDistribution.isLeft()) {
                    // Sends the supplier's exception into the same catch blocks as drawing
                    // failures.
                    throw req.errorOrDistribution.left().get(); //no else required, throw does the job
                }
                Distribution dist = req.errorOrDistribution.right().get();
                error = dist.distSamplerAnalyze.getErrorInfo();
                // Resets the distribution's error state before drawing so checkError reacts only
                // to errors raised during this render.
                error.setError(false); //clear the error struct
                drawDistribution(gc, dist, req.treeTable, req.timeLimit, req.width, req.height, req.numericFormatting);
            } catch (UnsupportedOperationException ignored) {
                return Either.right("N/A");
            } catch (RuntimeException ex) {
                String errText;
                // Errors flagged by the distribution take priority. checkError throws a
                // RuntimeException with no message, so its summary comes from here; other
                // exceptions fall back to their message or class name.
                if (error != null && error.isError()) { //error reported by the distribution
                    errText = error.getErrorSummary();
                } else {
                    errText = ex.getMessage() != null ? ex.getMessage() : ex.getClass().getSimpleName();
                }
                return Either.right("Error:\n" + errText);
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, ImageFileFormat.BMP.getName(), stream);
            } catch (IOException e) {
                // A write failure is logged, and whatever the stream holds is still returned as a
                // left.
                LoggingUtil.getLog().error(e.getMessage(), e);
            }
            return Either.left(stream.toByteArray());
        }

        /**
         * Lays out margins from the label font's metrics, draws axes and curves in the cropped
         * area, then places the bound labels, the mean label and the maximum label. If the width
         * minus margins is not positive, only the background is left.
         */
        private static void drawDistribution(Graphics2D gc, Distribution distribution, com.dradalia.model.tree.Table treeTable, double timeLimit, int width, int height, NumericFormatting numericFormatting) {
            Distribution.DistributionRange range = new Distribution.DistributionRange(0, timeLimit, true);
            checkError(distribution);
            // The mean is used only to position its label on the x axis.
            double mean = distribution.mean(0);
            checkError(distribution);
            String leftLabelStr = formatXLabel(numericFormatting, range.leftBound());
            String rightLabelStr = formatXLabel(numericFormatting, range.rightBound());
            // Labels use Arial one point smaller than the context's current font.
            java.awt.Font labelFont = new java.awt.Font("Arial", java.awt.Font.PLAIN, gc.getFont().getSize() - 1);
            java.awt.Rectangle labelLeft = gc.getFontMetrics(labelFont).getStringBounds(leftLabelStr, gc).getBounds();
            java.awt.Rectangle labelRight = gc.getFontMetrics(labelFont).getStringBounds(rightLabelStr, gc).getBounds();
            int marginLeft = 5;
            // String bounds are relative to the baseline, so y is minus the ascent. With an ascent
            // of 11, marginBottom is 14 and marginTop below is 19, which leaves room for the bound
            // labels and the maximum label.
            int marginBottom = 3 - labelLeft.y; //label rise distance from base line
            int marginRight = 5;
            int marginTop = 8 - labelLeft.y; //additional top margin for max label
            int graphWidth = width - marginLeft - marginRight;
            if (graphWidth > 0) {
                // Insets are top, left, bottom, right, so the plot area is the image minus the
                // four margins.
                Rectangle dimensions = new Rectangle(0, 0, width, height).getCropped(new Insets(marginTop, marginLeft, marginBottom, marginRight));

                drawAxes(gc, dimensions);
                // The returned maximum is the y value at the top of the plot area, and it is
                // printed as the maximum label.
                double max = drawDistTable(gc, distribution, treeTable, dimensions, range, graphWidth);
                //draw x labels
                gc.setFont(labelFont);
                gc.setColor(Color.BLACK);
                // Bound labels share the baseline height - 2; the right one is right-aligned
                // against half the right margin.
                gc.drawString(leftLabelStr, marginLeft / 2, height - 2);
                gc.drawString(rightLabelStr, width - marginRight / 2 - labelRight.width, height - 2);
                // The mean label appears only when the mean is finite and strictly inside the
                // range.
                if (Double.isFinite(mean) && mean > range.leftBound() && mean < range.rightBound()) {
                    // Linear mapping into the plot width: for a range of 0 to 10, a graphWidth of
                    // 390 and a mean of 2.5, the offset is 97 pixels from the plot's left edge.
                    int meanLocWidth = (int) ((mean - range.leftBound()) * (graphWidth) / (range.rightBound() - range.leftBound()));
                    String meanLabel = formatXLabel(numericFormatting, mean);
                    // Measured with the current font, which is labelFont after setFont above.
                    java.awt.Rectangle meanLabelBounds = gc.getFontMetrics().getStringBounds(meanLabel, gc).getBounds();
                    //the mean label must fit between the left and right labels
                    if (meanLocWidth - meanLabelBounds.width / 2 > labelLeft.width && meanLocWidth + marginLeft + meanLabelBounds.width / 2 < width - marginRight - labelRight.width) {
                        // Drawn centred on the mean only when it cannot overlap the left or right
                        // bound label.
                        gc.drawString(meanLabel, meanLocWidth + marginLeft - meanLabelBounds.width / 2, height - 2);
                    }
                }
                //draw max label
                gc.drawString(numericFormatting.formatDouble(max, true, 3, false), marginLeft + 1, marginTop - 2);
            }
        }

        /**
         * Picks the decimal count from the magnitude: above 100 none, above 10 one, above 1 two,
         * otherwise three. Decimals are forced when the value scaled by that power of ten keeps a
         * fractional part above 0.05. For example, 0.12345 gives 3 decimals and 123.45 % 1 = 0.45,
         * so they are forced; 2.5 gives 2 decimals and 250 % 1 = 0, so they are not.
         */
        private static String formatXLabel(NumericFormatting numericFormatting, double num) {
            double abs = Math.abs(num);
            int decimalsON = abs > 100 ? 0 : abs > 10 ? 1 : abs > 1 ? 2 : 3;
            boolean forceDecimalsON = decimalsON > 0 && abs * Math.pow(10, decimalsON) % 1 > 0.05;
            return numericFormatting.formatDouble(
                    num,
                    //turn decimal digits off for big numbers
                    true, Math.abs(num) > 1000 ? 0 : decimalsON,
                    forceDecimalsON
            );
        }

        /**
         * Samples graphWidth + 1 points, one per pixel column. Row 0 holds survival values and row
         * 1 holds table lookups, which stay 0 when there is no table. The last sample uses the
         * right bound exactly to avoid rounding. With a graphWidth of 4 and a range of 0 to 10,
         * the sample times are 0, 2.5, 5, 7.5 and 10.
         */
        private static double drawDistTable(Graphics2D gc, Distribution distribution, com.dradalia.model.tree.Table treeTable, Rectangle dimensions, Distribution.DistributionRange range, int graphWidth) {
            double[][] values = new double[2][graphWidth + 1];
            TreeTableDefinition tableDef = treeTable == null ? null : ParserIdentifierTables.createTable(treeTable);
            for (int x = 0; x <= graphWidth; x++) {
                double time = x == graphWidth ? range.rightBound() : range.leftBound() + (range.rightBound() - range.leftBound()) * x / graphWidth;
                double cdf = distribution.cumulativeProb(time, 0);
                // Checked after every sample, so any error the distribution reports stops the
                // whole render with an error text.
                checkError(distribution);
                values[0][x] = 1 - cdf;
                if (tableDef != null) {
                    values[1][x] = tableDef.lookup(time);
                }
            }
            gc.setStroke(new BasicStroke(LINE_WIDTH, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
            // Only finite values count. If none are finite, orElseThrow raises a
            // NoSuchElementException, a RuntimeException that tryDrawDistribution turns into an
            // error text. Row 1 is all zeros without a table, so in that case it cannot lower the
            // maximum below 0.
            double max = DoubleStream.of(values[0]).filter(Double::isFinite).max().orElseThrow();
            max = Math.max(max, DoubleStream.of(values[1]).filter(Double::isFinite).max().orElseThrow());
            checkError(distribution);
            //draw curve
            int xPoints[] = new int[graphWidth + 1];
            int yPoints[] = new int[graphWidth + 1];
            // The blue table curve is drawn first so the red survival curve is drawn over it.
            if (tableDef != null) {
                int i = 0;
                for (; i <= graphWidth; i++) {
                    double time = i == graphWidth ? range.rightBound() : range.leftBound() + (range.rightBound() - range.leftBound()) * i / graphWidth;
                    xPoints[i] = i + dimensions.x;
                    // i ends as the number of points to draw. With a high index of 5, a range of 0
                    // to 10 and a graphWidth of 4, the times 0, 2.5 and 5 are kept and 7.5 stops
                    // the loop, so i is 3.
                    if (time > tableDef.getData().getIndexRangeHigh()) { //the table is plotted only up to its last index value
                        break;
                    }
                    // Non-finite values are pinned to the top edge of the plot area.
                    yPoints[i] = Double.isFinite(values[1][i]) ? translateY(values[1][i], max, dimensions) : dimensions.y;
                }
                gc.setColor(Color.BLUE);
                gc.drawPolyline(xPoints, yPoints, i);
            }
            // The point arrays are reused and fully overwritten for the survival curve.
            for (int x = 0; x <= graphWidth; x++) {
                xPoints[x] = x + dimensions.x;
                yPoints[x] = Double.isFinite(values[0][x]) ? translateY(values[0][x], max, dimensions) : dimensions.y;
            }
            gc.setColor(Color.RED);
            gc.drawPolyline(xPoints, yPoints, xPoints.length);
            return max;
        }

        private static int translateY(double value, double max, Rectangle dimensions) {
            // Maps 0 to the bottom edge and max to the top edge: with a bottom of 200, a height of
            // 180 and a max of 1, the value 0.5 lands at 200 - 90 = 110.
            return dimensions.bottom() - (int) Math.round(value * (dimensions.height) / max);
        }

        /**
         * Draws the x axis along the bottom edge and the y axis along the left edge of the plot
         * area.
         */
        private static void drawAxes(Graphics2D gc, Rectangle rect) {
            gc.setColor(Color.DARK_GRAY);
            int graphBottom = rect.bottom();
            gc.drawLine(rect.x, graphBottom, rect.right(), graphBottom);
            //draw y axis:
            gc.drawLine(rect.x, graphBottom, rect.x, rect.y);
        }

        private static void checkError(Distribution dist) {
            // Throws without a message; tryDrawDistribution then uses the still-flagged error info
            // for the summary text.
            if (dist.distSamplerAnalyze.getErrorInfo().isError()) {
                throw new RuntimeException();
            }
        }

    }

}
