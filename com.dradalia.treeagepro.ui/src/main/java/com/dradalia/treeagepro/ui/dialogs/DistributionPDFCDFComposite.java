/*
 * Shows a distribution as two stacked charts, probability density (or a survival function) above
 * and cumulative probability below, with a pair of radio buttons that pick the default or extended
 * X range. Each chart has its own background worker. On the display thread, refresh gathers the
 * distribution from the supplier, the canvas size, the DPI scale and the background color into a
 * request. The worker renders an AWT image off-screen and stores either BMP bytes or an error text
 * in a volatile field. It then runs the request's callback, which posts updateCanvas back to the
 * display thread. The canvas paint listener draws the stored bytes stretched to the canvas, and it
 * asks for a new render when there is no result yet or the size has changed.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.ui.editors.diagram.providers.ImageSelection;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.CalculationErrorData;
import com.dradalia.treeagepro.util.math.distributions.DistCorrelation;
import com.dradalia.treeagepro.util.math.distributions.DistDirichlet;
import com.dradalia.treeagepro.util.math.distributions.DistHazard;
import com.dradalia.treeagepro.util.math.distributions.DistMultiNormalMatrix;
import com.dradalia.treeagepro.util.math.distributions.Distribution;
import com.dradalia.treeagepro.util.math.distributions.Distribution.DiscreteProbability;
import com.dradalia.treeagepro.util.math.distributions.Distribution.DistributionRange;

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
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.DoubleStream;

import javax.imageio.ImageIO;

import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gmf.runtime.diagram.ui.image.ImageFileFormat;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageDataProvider;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.internal.DPIUtil;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Package-private and final. The supplier is called with true for the density chart and false for
 * the cumulative chart, and the first paint of each canvas starts its first render.
 */
final class DistributionPDFCDFComposite extends Composite {
    /**
     * Stroke width in logical units; the Graphics2D is scaled by the DPI factor, so at zoom 200
     * the line is 4 image pixels wide.
     */
    private static final int LINE_WIDTH = 2;

    /**
     * @param result
     *            - byte[] bytes of BMP image or error string.
     * @param width
     *            - the width of drawing area for this distribution (@param
     *            result).
     * @param height
     *            - the height of drawing area for this distribution (@param
     *            result).
     */
    private record DistRenderingResult(Either<byte[], String> result, int width, int height) {}

    /**
     * @param errorOrDistribution
     *            - left in case of distribution calculation error or right if
     *            successful.
     * @param pdf
     *            - true to draw PDF, false to draw CDF.
     * @param extendedBounds
     *            - true for extended distribution bounds.
     * @param width
     *            - the width of drawing area for this distribution.
     * @param height
     *            - the height of drawing area for this distribution.
     * @param scale
     *            - 1 unless running on high DPI devices.
     * @param backgroundColor
     *            - composite background color.
     * @param numericFormatting
     *            - formatter of numbers for axis labels.
     * @param callback
     *            - runnable to invoke when image rendering is completed.
     *            Callback should invoke asyncExec or syncExec on main thread to
     *            update SWT canvas.
     */
    private record DistRenderingRequest(Either<RuntimeException, Distribution> errorOrDistribution, boolean pdf,
            boolean extendedBounds, int width, int height, double scale, RGB backgroundColor,
            NumericFormatting numericFormatting, Runnable callback) {}

    /**
     * The three widgets of one chart; updateCanvas shows either the canvas or the error label and
     * hides the other.
     */
    private record CanvasComposite(Label title, Canvas canvas, Label errorLabel) {}

    /**
     * Each worker thread starts as soon as this field is initialized, before the constructor body
     * runs, and loops until this composite is disposed.
     */
    private final DistRenderingThread PDF_THREAD = new DistRenderingThread("PDF");
    private final DistRenderingThread CDF_THREAD = new DistRenderingThread("CDF");
    private final NumericFormatting numericFormatting;
    private final CanvasComposite pdfCanvas;
    private final CanvasComposite cdfCanvas;
    /**
     * Called with true for the density chart and false for the cumulative chart; it may throw
     * RuntimeException, which refresh captures and turns into an error message.
     */
    private final Function<Boolean, Distribution> distSupplier;

    private final Button defaultBoundsButton;
    private final Button extendedBoundsButton;

    DistributionPDFCDFComposite(Composite parent, NumericFormatting numericFormatting,
            Function<Boolean, Distribution> distSupplier) {
        super(parent, SWT.NONE);
        this.numericFormatting = numericFormatting;
        this.distSupplier = distSupplier;
        setLayout(GridLayoutFactory.fillDefaults().spacing(0, 6).create());

        // The charts are created before the bounds row so that they appear above it in the
        // one-column grid.
        pdfCanvas = createPDFOrCDFCanvas(true);
        cdfCanvas = createPDFOrCDFCanvas(false);
        Composite boundsComposite = new Composite(this, SWT.NONE);
        boundsComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(3).create());
        boundsComposite.setLayoutData(
                GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.TOP).indent(0, 2).create());
        Label text = new Label(boundsComposite, SWT.NONE);
        text.setText("Range:");
        defaultBoundsButton = new Button(boundsComposite, SWT.RADIO);
        defaultBoundsButton.setLayoutData(GridDataFactory.swtDefaults().indent(3, 0).create());
        // Default range is selected initially, so refresh sends extendedBounds false until the
        // user picks the other button.
        defaultBoundsButton.setSelection(true);
        extendedBoundsButton = new Button(boundsComposite, SWT.RADIO);
        // Gives both buttons placeholder text before any distribution has been computed.
        resetBoundsButtons();
        // Changing the range rerenders both charts. SWT radio buttons notify both the button
        // losing and the button gaining selection, so one click can request twice, and the
        // capacity-one queue keeps only the newest pending request.
        SelectionListener l = SelectionListener.widgetSelectedAdapter(e -> refresh());
        defaultBoundsButton.addSelectionListener(l);
        extendedBoundsButton.addSelectionListener(l);
    }

    /**
     * Placeholder ranges built from the fractions 0.025/0.975 and 0.01/0.99; they are used before
     * a distribution is known and after a failure to compute its bounds.
     */
    private void resetBoundsButtons() {
        setBoundsButtonText(defaultBoundsButton,
                new Distribution.DistributionRange(0.025, 0.975, false));
        setBoundsButtonText(extendedBoundsButton,
                new Distribution.DistributionRange(0.01, 0.99, false));
    }

    /**
     * Builds one chart column with a title, a canvas with a copy menu and a bold error label,
     * wiring the menu and paint listener to this chart's worker.
     */
    private CanvasComposite createPDFOrCDFCanvas(boolean pdf) {
        final Composite pdfOrCDFComposite = new Composite(this, SWT.NONE);
        pdfOrCDFComposite.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 0).create());
        pdfOrCDFComposite
                .setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        final Label title = new Label(pdfOrCDFComposite, SWT.NONE);
        title.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false));
        title.setText(pdf ? "Probability density:" : "Cumulative probability:");
        final Canvas canvas = new Canvas(pdfOrCDFComposite, SWT.DOUBLE_BUFFERED);
        canvas.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        Menu popup = new Menu(canvas);
        final MenuItem copyItem = new MenuItem(popup, SWT.NONE);
        copyItem.setText("Copy Image to Clipboard");
        copyItem.setEnabled(false);
        // Captured so the menu and paint listener read only this chart's latest result.
        DistRenderingThread thread = pdf ? PDF_THREAD : CDF_THREAD;
        // Acts only on a successful render, where left holds BMP bytes. It decodes them again into
        // an AWT image so it can be placed on the system clipboard, and it logs decoding failures.
        copyItem.addSelectionListener((SimpleSelectionListener) () -> {
            DistRenderingResult result = thread.result;
            if (result != null && result.result.isLeft()) {
                try {
                    BufferedImage logo = ImageIO
                            .read(new ByteArrayInputStream(result.result.left().get()));
                    ImageSelection imgSel = new ImageSelection(logo);
                    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(imgSel, null);
                } catch (IOException e) {
                    LoggingUtil.getLog().error("", e);
                }
            }
        });
        canvas.setMenu(popup);

        Label errorLabel = new Label(pdfOrCDFComposite, SWT.WRAP);
        // Derives a bold Courier New font from the label's default font; the new Font is an OS
        // resource owned here and disposed together with the label.
        FontData[] data = errorLabel.getFont().getFontData();
        data[0].setStyle(SWT.BOLD);
        data[0].setName("Courier New");
        Font errorFont = new Font(getDisplay(), data[0]);
        errorLabel.setFont(errorFont);
        errorLabel.addDisposeListener(ev -> errorFont.dispose());
        errorLabel.setLayoutData(
                GridDataFactory.swtDefaults().grab(true, false).indent(10, 10).create());

        // With no result, fills the canvas with the parent background and requests a render. With
        // a success, it draws the image, re-requesting first if the size differs, so the stale
        // image is shown stretched until the new one arrives. Error results draw nothing here
        // because updateCanvas hides the canvas.
        canvas.addPaintListener((PaintEvent e) -> {
            final DistRenderingResult result = thread.result;
            Rectangle canvasBounds = new Rectangle(canvas.getClientArea());
            if (result == null) {
                e.gc.setBackground(canvas.getParent().getBackground());
                e.gc.fillRectangle(0, 0, canvasBounds.width, canvasBounds.height);
                // The first paint starts the initial render. Further paints before a result exists
                // replace the pending request rather than adding to it.
                refresh(pdf);
                copyItem.setEnabled(false);
            } else if (result.result.isLeft()) {
                // Both sizes are in logical units: the result keeps the request's unscaled width
                // and height, not the scaled image size.
                if (canvasBounds.width != result.width || canvasBounds.height != result.height) {
                    /*- Size has changed:
                     *  compute distribution with new size.
                     */
                    refresh(pdf);
                }
                // The SWT Image is rebuilt from the bytes on each paint and disposed right after
                // drawing, so no native image outlives the paint.
                Image image = new Image(null, (ImageDataProvider) zoom -> {
                    return new ImageData(
                            new ByteArrayInputStream(result.result.left().get()));
                });
                e.gc.drawImage(image, 0, 0, image.getBounds().width, image.getBounds().height, 0, 0,
                        canvasBounds.width, canvasBounds.height);
                image.dispose();
                // Copy becomes available only after a successful image has been painted.
                copyItem.setEnabled(true);
            }
        });
        return new CanvasComposite(title, canvas, errorLabel);
    }

    /**
     * Runs on the worker thread as the request callback. It checks disposal before calling
     * getDisplay, which fails on a disposed widget, and checks again inside the runnable, since
     * disposal may happen before it runs.
     */
    private void updateCanvas(boolean pdf) {
        if (isDisposed()) {
            return;
        }
        getDisplay().asyncExec(() -> {
            if (isDisposed()) {
                return;
            }

            CanvasComposite composite = pdf ? pdfCanvas : cdfCanvas;
            Label errorLabel = composite.errorLabel;
            Canvas canvas = composite.canvas;
            String title = pdf ? "Probability density:" : "Cumulative probability:";
            // Calls the supplier again for the density chart. Hazard distributions get the title
            // "Survival function" because drawContinuous plots one minus their cumulative
            // probability.
            try {
                if (pdf && distSupplier.apply(pdf) instanceof DistHazard) {
                    title = "Survival function";
                }
            } catch (Exception e) {
                /* ok, title will be default. */
            }
            composite.title.setText(title);

            // Reads the worker's latest result, which may be newer than the one whose callback
            // posted this runnable.
            DistRenderingResult result = (pdf ? PDF_THREAD : CDF_THREAD).result;
            if (result != null) {
                // Right holds an error text: the label shows it and the canvas is hidden. Left
                // holds an image, so the canvas is redrawn and the label is hidden.
                boolean error = result.result.isRight();
                if (error) {
                    errorLabel.setText(result.result.right().get());
                } else {
                    canvas.redraw();
                }
                errorLabel.setVisible(error);
                canvas.setVisible(!error);
                // Exclude hidden error label from layout:
                ((GridData) errorLabel.getLayoutData()).exclude = !error;
                // Exclude fill canvas from layout:
                ((GridData) canvas.getLayoutData()).exclude = error;
                // Re-lays out the chart column so that the exclude flags take effect and the
                // visible widget fills the space.
                canvas.getParent().layout(true, true);
            }
        });
    }

    /**
     * Rerenders both charts with the current range choice; called from the range buttons and
     * available to the owning dialog.
     */
    void refresh() {
        refresh(true);
        refresh(false);
    }

    /**
     * Runs on the display thread because it reads widgets. A supplier failure becomes Either.left,
     * which the worker turns into an error message, and the buttons fall back to placeholder text
     * and are disabled. The button text is otherwise taken from the distribution's own bounds.
     */
    private void refresh(final boolean pdf) {
        if (isDisposed()) {
            return;
        }

        // Read before the buttons may be reset below, so this request uses the selection as it
        // stood on entry.
        boolean extendedBounds = extendedBoundsButton.getSelection();

        CanvasComposite composite = pdf ? pdfCanvas : cdfCanvas;
        DistRenderingThread thread = pdf ? PDF_THREAD : CDF_THREAD;
        Rectangle canvasBounds = new Rectangle(composite.canvas.getClientArea());

        Either<RuntimeException, Distribution> errorOrDistribution;
        try {
            Distribution distribution = distSupplier.apply(pdf);
            // Distribution was supplied without error.
            errorOrDistribution =
                    Either.right(distribution);
            try {
                DistributionRange defaultBounds = null;
                DistributionRange extendedBounds0 = null;
                // Dirichlet, multinormal-matrix and correlation distributions leave both bounds
                // null, so the buttons keep their earlier text and are disabled below.
                if (!(distribution instanceof DistDirichlet
                        || distribution instanceof DistMultiNormalMatrix
                        || distribution instanceof DistCorrelation)) {
                    defaultBounds = distribution.bounds(false);
                    extendedBounds0 = distribution.bounds(true);
                    setBoundsButtonText(defaultBoundsButton, defaultBounds);
                    setBoundsButtonText(extendedBoundsButton, extendedBounds0);
                }
                // Disabled when either range is unknown or both are equal, since the choice would
                // change nothing; the default button is forced on.
                if (defaultBounds == null || extendedBounds0 == null
                        || defaultBounds.equals(extendedBounds0)) {
                    defaultBoundsButton.setSelection(true);
                    defaultBoundsButton.setEnabled(false);
                    extendedBoundsButton.setSelection(false);
                    extendedBoundsButton.setEnabled(false);
                } else {
                    defaultBoundsButton.setEnabled(true);
                    extendedBoundsButton.setEnabled(true);
                }
            } catch (RuntimeException e) {
                LoggingUtil.getLog().error("", e);
                // Convenient to see something on bounds buttons when error
                // happened:
                resetBoundsButtons();
                defaultBoundsButton.setEnabled(false);
                extendedBoundsButton.setEnabled(false);
            }
        } catch (RuntimeException e) {
            errorOrDistribution = Either.left(e);
            resetBoundsButtons();
            defaultBoundsButton.setEnabled(false);
            extendedBoundsButton.setEnabled(false);
        }
        // DPIUtil reports zoom in percent, so a zoom of 150 gives scale 1.5 and a 300×200 canvas
        // is rendered as a 450×300 image.
        double scale = DPIUtil.getDeviceZoom() / 100.0;
        thread.request(new DistRenderingRequest(errorOrDistribution, pdf, extendedBounds, //
                canvasBounds.width, canvasBounds.height, scale,
                composite.canvas.getParent().getBackground().getRGB(), numericFormatting,
                () -> updateCanvas(pdf)));
    }

    /**
     * Shows a range as percents with at most one decimal, rounding up; a bound of exactly 0 prints
     * as "0" with no percent sign. For example, the range (0.0, 0.5) becomes "[0; 50%]", and
     * requestLayout lets the button grow to fit the new text.
     */
    private static void setBoundsButtonText(Button boundsButton,
            DistributionRange defaultBounds) {
        NumberFormat format = NumberFormat.getInstance();
        format.setMaximumFractionDigits(1);
        format.setRoundingMode(RoundingMode.UP);
        String leftBound = defaultBounds.leftBound() == 0.0 ? "0"
                : format.format(defaultBounds.leftBound() * 100) + "%";
        String rightBound = defaultBounds.rightBound() == 0.0 ? "0"
                : format.format(defaultBounds.rightBound() * 100) + "%";
        boundsButton.setText("[%s; %s]".formatted(leftBound, rightBound));
        boundsButton.requestLayout();
    }

    /**
     * One worker per chart. Its queue holds at most one request, so only the newest waiting
     * request is rendered, and a render already in progress runs to completion. The result field
     * is volatile so that the display thread sees the latest value without locking.
     */
    private final class DistRenderingThread {

        private final BlockingQueue<DistRenderingRequest> queue = new LinkedBlockingDeque<>(1);
        volatile DistRenderingResult result;

        DistRenderingThread(String name) {
            new Thread(this::run, name).start();
        }

        /**
         * The 5-second poll timeout makes the loop recheck disposal even when no requests arrive,
         * so the thread ends within about that time after the composite is disposed.
         */
        private void run() {
            while (!isDisposed()) {
                try {
                    DistRenderingRequest request = queue.poll(5, TimeUnit.SECONDS);
                    if (request != null) {
                        Either<byte[], String> distResult = tryDrawDistribution(request);
                        // Stored before the callback runs, so updateCanvas finds this result.
                        result = new DistRenderingResult(distResult, request.width, request.height);
                        request.callback.run();
                    }
                } catch (InterruptedException e) {
                    // An interrupt is logged and the loop continues until disposal.
                    LoggingUtil.getLog().error("", e);
                }
            }
        }

        /**
         * Only the display thread calls this. Clearing first drops a request the worker has not
         * yet taken, so the offer into the capacity-one queue has room.
         */
        void request(DistRenderingRequest distRenderingRequest) {
            queue.clear();
            queue.offer(distRenderingRequest);
        }

        /**
         * Renders off-screen at device pixels, at least 1×1, and scales the Graphics2D so that all
         * drawing code works in logical units. It returns left with BMP bytes, or right with a
         * text for the error label.
         */
        private static Either<byte[], String> tryDrawDistribution(
                DistRenderingRequest request) {
            BufferedImage image = new BufferedImage(Math.max(1, (int) (request.width * request.scale)),
                    Math.max(1, (int) (request.height * request.scale)), BufferedImage.TYPE_INT_RGB);
            Graphics2D g2 = image.createGraphics();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                    RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            if (request.scale != 1.0) {
                g2.scale(request.scale, request.scale);
            }
            g2.setBackground(new Color(request.backgroundColor.red, request.backgroundColor.green,
                    request.backgroundColor.blue));
            // Logical coordinates; after scaling, this covers the whole device-pixel image.
            g2.clearRect(0, 0, request.width, request.height);
            // Clear possible old error from previous refresh call:
            CalculationErrorData errInfo = null;
            try {
                if (request.errorOrDistribution.isLeft()) {
                    // Rethrows the supplier's failure so the shared catch below builds its
                    // message.
                    throw request.errorOrDistribution.left().get();
                }
                Distribution distribution = request.errorOrDistribution.right().get();
                errInfo = distribution.distSamplerAnalyze.getErrorInfo();
                // checkError throws whenever this flag is set, so it must start false for this
                // render.
                errInfo.setError(false);
                // Multivariate distributions get an explanatory message instead of a chart, with
                // different text for each chart.
                if (distribution.multiVariate() > 0) {
                    String errorMsg = "Probability density for multivariate distributions is not supported.\nUse Graph It to see all variates of the distribution.";
                    if (!request.pdf) {
                        errorMsg = "Cumulative probability for multivariate distributions is not supported.";
                    }
                    String error = "Error:\n" + errorMsg;
                    return Either.right(error);
                }
                drawDistribution(g2, distribution, request.extendedBounds, request.width,
                        request.height, request.numericFormatting, request.pdf);
            } catch (UnsupportedOperationException e) {
                return Either.right("N/A");
            } catch (RuntimeException e) {
                String errorMsg;
                if (errInfo != null && errInfo.isError()) {
                    errorMsg = errInfo.getErrorSummary();
                } else {
                    errorMsg = e.getMessage();
                    if (errorMsg == null) {
                        errorMsg = e.getClass().getSimpleName();
                    }
                }
                String error = "Error:\n" + errorMsg;
                return Either.right(error);
            }

            // Encodes in memory; the paint listener and the copy action decode these bytes again.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, ImageFileFormat.BMP.getName(), out);
            } catch (IOException e) {
                LoggingUtil.getLog().error(e.getMessage(), e);
            }
            return Either.left(out.toByteArray());
        }

        /**
         * Plot margins in logical pixels. drawDistribution enlarges the top and bottom margins by
         * the label text height.
         */
        private static final int INSETS_BOTTOM = 3;
        private static final int INSETS_LEFT = 5;
        private static final int INSETS_RIGHT = 5;
        private static final int INSETS_TOP = 8;
        /**
         * Decimal digits for X labels of magnitude at most 1, and for the maximum Y value label.
         */
        private static final int MAX_BOUND_DECIMAL_DIGITS = 3;
        /**
         * X labels with a magnitude above this value are formatted with no decimals.
         */
        private static final int MAX_BOUND_VALUE_FOR_INTEGER_FORMATTING = 1000;

        /**
         * Draws distribution on canvas.
         * 
         * @param gc
         *            to draw on.
         * @param distribution
         *            to draw.
         * @param extendedBounds
         *            - ui option, just pass it here.
         * @param canvasWidth
         *            for X axe.
         * @param canvasHeight
         *            for Y axe.
         * @param nf
         *            - number formatting.
         * @param pdf
         *            - true to draw PDF, false to draw CDF.
         * @throws RuntimeException
         *             when calculation error is happened.
         */
        private static void drawDistribution(Graphics2D gc, Distribution distribution,
                boolean extendedBounds, int canvasWidth, int canvasHeight, NumericFormatting nf,
                boolean pdf) {
            // Range of X values to draw:
            DistributionRange distRange =
                    distribution.range(0, extendedBounds);
            // Range and mean can report failure only through the error flag; checkError turns that
            // into an exception that tryDrawDistribution reports as text.
            checkError(distribution);

            double mean = distribution.mean(0);
            checkError(distribution);

            int insetsBottom = INSETS_BOTTOM;
            int insetsTop = INSETS_TOP;
            int drawingWidth = canvasWidth;
            int drawingHeight = canvasHeight;
            int insetsLeft = INSETS_LEFT;
            int insetsRight = INSETS_RIGHT;

            String label0 = formatXLabel(nf, distRange.leftBound());
            String label1 = formatXLabel(nf, distRange.rightBound());

            java.awt.Font labelFont =
                    new java.awt.Font("Arial", java.awt.Font.PLAIN, gc.getFont().getSize() - 1);

            java.awt.Rectangle bounds0 = gc.getFontMetrics(labelFont).getStringBounds(label0, gc)
                    .getBounds();
            java.awt.Rectangle bounds1 = gc.getFontMetrics(labelFont).getStringBounds(label1, gc)
                    .getBounds();
            // String bounds are relative to the baseline, so y is negative (the ascent). A y of
            // -11 gives a bottom margin of 14 and a top margin of 19, leaving room for the labels.
            insetsBottom -= bounds0.y;
            insetsTop -= bounds0.y;
            Rectangle plotRect = null;
            // Plot width in logical pixels; it is used as the sample count for both discrete and
            // continuous charts.
            int discreteProbabilityWidth = drawingWidth - insetsLeft - insetsRight;

            // Too narrow to plot, so the cleared background image is returned as a success.
            if (discreteProbabilityWidth <= 0) {
                return;
            }

            // For a 300×200 canvas with margins top 19, left 5, bottom 14 and right 5, the plot is
            // at (5,19) with size 290×167.
            plotRect = new Rectangle(0, 0, drawingWidth, drawingHeight)
                    .getCropped(new Insets(insetsTop, insetsLeft, insetsBottom, insetsRight));
            drawAxes(gc, plotRect);
            double maxValue;
            // Only a discrete density chart draws bars. A discrete cumulative chart is sampled per
            // pixel column in drawContinuous.
            if (pdf && distribution.isDiscrete()) {
                maxValue = drawDiscrete(gc, distribution, plotRect, distRange,
                        discreteProbabilityWidth);
            } else {
                maxValue = drawContinuous(gc, distribution, plotRect, pdf, distRange,
                        discreteProbabilityWidth);
            }

            gc.setFont(labelFont);
            gc.setColor(Color.BLACK);
            // X labels sit on a baseline 2 pixels above the image bottom; the left label starts at
            // x 2 and the right label is right-aligned.
            gc.drawString(label0, insetsLeft / 2, drawingHeight - 2);
            gc.drawString(label1, drawingWidth - insetsRight / 2 - bounds1.width,
                    drawingHeight - 2);

            // The mean label is drawn only if the mean lies strictly inside the range and the
            // label clears both end labels. For a range of 0 to 10 over 290 pixels, a mean of 5
            // gives gridX 145, and the label is centered at x 150.
            if (Double.isFinite(mean)) {
                if (mean > distRange.leftBound() && mean < distRange.rightBound()) {
                    int gridX = (int) ((mean - distRange.leftBound()) * discreteProbabilityWidth
                            / (distRange.rightBound() - distRange.leftBound()));
                    String meanLabel = formatXLabel(nf, mean);
                    // Measured with the current font, which is the label font set just above.
                    int widthLabel = gc.getFontMetrics().getStringBounds(meanLabel, gc).getBounds().width;
                    if (gridX - widthLabel / 2 > bounds0.width
                            && gridX + insetsLeft + widthLabel / 2 < drawingWidth - insetsRight
                                    - bounds1.width) {
                        gc.drawString(meanLabel, gridX + insetsLeft - widthLabel / 2,
                                drawingHeight - 2);
                    }
                }
            }
            // The Y scale maximum is shown at the top left, just above the plot; for cumulative
            // charts it is always 1.
            gc.drawString(nf.formatDouble(maxValue, true, MAX_BOUND_DECIMAL_DIGITS, false),
                    insetsLeft + 1, insetsTop - 2);
        }

        /**
         * Chooses decimals by magnitude: above 100 none, above 10 one, above 1 two, otherwise
         * three. The last argument is true when the value has a fraction beyond those digits. For
         * example, 12.34 gets one digit, and 123.4 mod 1 is about 0.4, which is above 0.05, so
         * roundUp is true; for 5.0, 500 mod 1 is 0, so it is false.
         */
        private static String formatXLabel(NumericFormatting nf, double bound) {
            double abs = Math.abs(bound);
            int decimalDigits =
                    abs > 100 ? 0 : abs > 10 ? 1 : abs > 1 ? 2 : MAX_BOUND_DECIMAL_DIGITS;
            boolean roundUp = decimalDigits > 0 && abs * Math.pow(10, decimalDigits) % 1 > 0.05;
            return nf.formatDouble(bound, true,
                    Math.abs(bound) > MAX_BOUND_VALUE_FOR_INTEGER_FORMATTING ? 0 : decimalDigits,
                    roundUp);
        }

        /**
         * Draws one vertical bar per point, scaled so that the highest probability among the kept
         * points reaches the top of the plot; it returns that probability for the Y label.
         */
        private static double drawDiscrete(Graphics2D gc, Distribution distribution,
                Rectangle plotRect, DistributionRange distRange, int discreteProbabilityWidth) {
            Iterator<DiscreteProbability> iterator = distribution.discreteProbabilities().iterator();
            checkError(distribution);
            // Get only those points that are not beyond the right boundary:
            List<DiscreteProbability> discreteProbCoords = new ArrayList<>();
            double maxValue = 0;
            // Points are taken in the iterator's order, and the loop stops at the first one beyond
            // the right bound.
            while (iterator.hasNext()) {
                DiscreteProbability probVal = iterator.next();
                if (probVal.x() > distRange.rightBound()) {
                    break;
                }
                discreteProbCoords.add(probVal);
                if (probVal.prob() > maxValue) {
                    maxValue = probVal.prob();
                }
            }
            // Draw vertical lines for discrete points:
            gc.setStroke(new BasicStroke(LINE_WIDTH, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
            gc.setColor(Color.RED);
            for (DiscreteProbability discreteProbability : discreteProbCoords) {
                // Linear map from the range to pixels. For a range of 0 to 10 over 290 pixels with
                // a plot x of 5, a point at 4 lands at x 121.
                int displayX = plotRect.x + (int) Math.round(
                        (discreteProbability.x() - distRange.leftBound()) * discreteProbabilityWidth
                                / (distRange.rightBound() - distRange.leftBound()));
                int displayY = translateY(discreteProbability.prob(), maxValue, plotRect);

                gc.drawLine(displayX, plotRect.bottom(), displayX, displayY);
            }
            return maxValue;
        }

        /**
         * Samples one value per pixel column plus the right end and draws them as a polyline. It
         * returns the Y scale maximum: the largest finite sample for density charts and 1 for
         * cumulative charts.
         */
        private static double drawContinuous(Graphics2D gc, Distribution distribution,
                Rectangle plotRect, boolean pdf, DistributionRange distRange,
                int discreteProbabilityWidth) {
            final double doublePoints[] = new double[discreteProbabilityWidth + 1];
            if (distribution instanceof DistHazard && pdf) {
                for (int p = 0; p <= discreteProbabilityWidth; ++p) {
                    // The last sample uses the right bound exactly rather than the computed value.
                    // For a range of 0 to 10 over 290 columns, column 29 samples at 1.0.
                    double pointValue =
                            p == discreteProbabilityWidth ? distRange.rightBound()
                                    : (distRange.leftBound() + ((distRange.rightBound()
                                            - distRange.leftBound()) * p) / discreteProbabilityWidth);
                    double cumulativeProb = distribution.cumulativeProb(pointValue, 0);
                    checkError(distribution);
                    // Survival function is used for hazard distribution PDF:
                    doublePoints[p] = 1 - cumulativeProb;
                }
            } else {
                for (int p = 0; p <= discreteProbabilityWidth; ++p) {
                    double pointValue = p == discreteProbabilityWidth ? distRange.rightBound()
                            : (distRange.leftBound() + ((distRange.rightBound()
                                    - distRange.leftBound()) * p) / discreteProbabilityWidth);
                    double pointDoubleValue = pdf ? distribution.density(pointValue, 0)
                            : distribution.cumulativeProb(pointValue, 0);
                    checkError(distribution);
                    doublePoints[p] = pointDoubleValue;
                }
            }

            // Draw polyline for continuous values:
            gc.setStroke(new BasicStroke(LINE_WIDTH, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
            gc.setColor(pdf ? Color.RED : Color.BLUE);
            // If no sample is finite, getAsDouble throws NoSuchElementException, which
            // tryDrawDistribution reports as an error message.
            double maxValue = pdf ? DoubleStream.of(doublePoints).filter(Double::isFinite).max()
                    .getAsDouble()
                    : 1;
            checkError(distribution);

            int pointsCount = discreteProbabilityWidth + 1;
            int pointsX[] = new int[pointsCount];
            int pointsY[] = new int[pointsCount];
            for (int p = 0; p < pointsCount; ++p) {
                pointsX[p] = p + plotRect.x;
                // One x pixel per sample. Non-finite samples are drawn at the top edge of the plot
                // instead of being skipped, so the line stays continuous.
                pointsY[p] = Double.isFinite(doublePoints[p]) ? translateY(doublePoints[p], maxValue, plotRect) : plotRect.y;
            }
            gc.drawPolyline(pointsX, pointsY, pointsX.length);
            return maxValue;
        }

        /**
         * Maps 0 to the plot bottom and maxValue to its top. With a bottom of 186 and a height of
         * 167, the value 0.5 of a maximum 1 gives 186 minus round(83.5), which is 102.
         */
        private static int translateY(double pointValue, double maxValue, Rectangle plotRect) {
            return plotRect.bottom()
                    - (int) Math.round(pointValue * plotRect.height / maxValue);
        }

        /**
         * X axis along the plot bottom and Y axis along its left edge. It is drawn before any
         * chart stroke is set, so it uses the graphics context's default stroke.
         */
        private static void drawAxes(Graphics2D gc, Rectangle plotRect) {
            // Draw X and Y axes:
            gc.setColor(Color.DARK_GRAY);
            gc.drawLine(plotRect.x, plotRect.bottom(), //
                    plotRect.right(), plotRect.bottom());
            gc.drawLine(plotRect.x, plotRect.bottom(), //
                    plotRect.x, plotRect.y);
        }

        /**
         * Throws a RuntimeException with no message, so tryDrawDistribution shows the
         * distribution's error summary instead of an exception text.
         */
        private static void checkError(Distribution distribution) {
            if (distribution.distSamplerAnalyze.getErrorInfo().isError()) {
                throw new RuntimeException();
            }
        }
    }
}
