/*
 * Keeps an off-screen image of the helper's default BIRT chart, sized to an SWT canvas, and copies
 * that image onto the canvas on each paint event. refresh rebuilds the image when the viewer is
 * created and on every resize, calling render to drive BIRT's SWT device into a GC on the new
 * image. renderPNG renders the same way into a temporary image and encodes it, while renderSVG
 * builds the chart with BIRT's SVG device into a byte stream. All of them take the locale, report
 * context and chart design from the same ReportHelper.
 */
package com.dradalia.treeagepro.ui.reports.viewers;

import java.io.ByteArrayOutputStream;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;

import com.ibm.icu.util.ULocale;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import org.eclipse.birt.chart.api.ChartEngine;
import org.eclipse.birt.chart.device.IDeviceRenderer;
import org.eclipse.birt.chart.device.IDisplayServer;
import org.eclipse.birt.chart.exception.ChartException;
import org.eclipse.birt.chart.factory.GeneratedChartState;
import org.eclipse.birt.chart.factory.Generator;
import org.eclipse.birt.chart.factory.RunTimeContext;
import org.eclipse.birt.chart.model.Chart;
import org.eclipse.birt.chart.model.attribute.Bounds;
import org.eclipse.birt.chart.model.attribute.impl.BoundsImpl;
import org.eclipse.birt.chart.model.attribute.impl.ColorDefinitionImpl;
import org.eclipse.birt.chart.reportitem.BIRTExternalContext;
import org.eclipse.birt.chart.reportitem.ChartReportStyleProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/** Renders a BIRT chart into an off-screen buffer painted on an SWT canvas. */
public class ChartViewer {

    private final Canvas canvas;

    /**
     * Set while refresh is rendering, so a nested refresh call returns at once instead of
     * rendering into a half-built buffer; it is cleared after the old or failed image is disposed.
     */
    private boolean bIsPainting;

    /**
     * Last successfully rendered chart, or null when there is nothing to draw; this viewer owns it
     * and disposes it when it is replaced.
     */
    private Image buffer;

    private final ReportHelper reportHelper;

    public ChartViewer(Composite parent, int flags, ReportHelper dataHelper) {
        this.reportHelper = dataHelper;
        canvas = new Canvas(parent, flags);
        // The buffer is drawn unscaled at the origin, so every resize re-renders it at the new
        // client size.
        canvas.addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(ControlEvent event) {
                refresh();
            }
        });
        // Painting only copies the buffer; with a null buffer nothing is drawn.
        canvas.addPaintListener(e -> {
            if (buffer != null) e.gc.drawImage(buffer, 0, 0);
        });
        refresh();
    }

    public Control getControl() {
        return canvas;
    }

    public void refresh() {
        if (bIsPainting) return;

        Chart chart = reportHelper.getDefaultChart();
        Rectangle rect = canvas.getClientArea();
        // Rebased to origin 0,0, because the client area may not start at zero while the image and
        // the chart bounds must.
        rect = new Rectangle(0, 0, rect.width, rect.height);

        // A canvas with no width or height can't back an image, so the old buffer is dropped and
        // no redraw is requested.
        if (rect.width <= 0 || rect.height <= 0) {
            if (buffer != null && !buffer.isDisposed()) {
                buffer.dispose();
                buffer = null;
            }
            return;
        }

        if (chart == null) {
            if (buffer != null && !buffer.isDisposed()) buffer.dispose();
            buffer = null;
        } else {
            bIsPainting = true;
            // Keeps the previous image as a fallback while the new one renders; on success it is
            // the one disposed below.
            Image newBuffer = buffer;
            buffer = new Image(canvas.getDisplay(), rect);
            GC gc = new GC(buffer);
            try {
                render(gc, chart, BoundsImpl.create(0, 0, rect.width, rect.height));
            } catch (Exception e) {
                // keep the previous image if rendering fails
                Image failed = buffer;
                buffer = newBuffer;
                // Swapped so that the failed image, not the restored one, is disposed below.
                newBuffer = failed;
            } finally {
                gc.dispose();
            }
            // After success this is the superseded image; after failure it is the unrendered new
            // one.
            if (newBuffer != null) newBuffer.dispose();
            bIsPainting = false;
        }
        // Asks for a paint so the listener copies the new or cleared buffer.
        canvas.redraw();
    }

    public ReportHelper getReportHelper() {
        return reportHelper;
    }

    /**
     * The chart drawn at the given size, as PNG bytes; null when the design has no chart.
     */
    public byte[] renderPNG(int width, int height) throws ChartException {
        Chart chart = reportHelper.getDefaultChart();
        if (chart == null) return null;
        // The temporary image exists only to be encoded and is disposed once the PNG bytes are
        // written.
        Image image = new Image(canvas.getDisplay(), width, height);
        GC gc = new GC(image);
        try {
            render(gc, chart, BoundsImpl.create(0, 0, width, height));
        } finally {
            gc.dispose();
        }
        try {
            ImageLoader loader = new ImageLoader();
            // SWT's ImageLoader encodes the image's pixel data as PNG into an in-memory stream.
            loader.data = new ImageData[] { image.getImageData() };
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            loader.save(out, SWT.IMAGE_PNG);
            return out.toByteArray();
        } finally {
            image.dispose();
        }
    }

    /**
     * The chart drawn at the given size by BIRT's SVG device, as SVG text; null when the design
     * has no chart.
     */
    public byte[] renderSVG(int width, int height) throws ChartException {
        Chart chart = reportHelper.getDefaultChart();
        if (chart == null) return null;
        // The SVG device writes to the stream set as its file identifier instead of drawing into a
        // GC.
        IDeviceRenderer renderer = ChartEngine.instance().getRenderer("dv.SVG");
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            renderer.setProperty(IDeviceRenderer.FILE_IDENTIFIER, out);
            IDisplayServer xs = renderer.getDisplayServer();
            RunTimeContext rtc = new RunTimeContext();
            rtc.setULocale(ULocale.forLocale(reportHelper.getDataContextInput().getTreePreferences().getRegionalSettings().getLocale()));
            rtc.setScriptingEnabled(true);
            Generator gr = Generator.instance();
            // Bounds are converted from pixels to 72-per-inch units exactly as in render.
            GeneratedChartState state = gr.build(xs, chart, BoundsImpl.create(0, 0, width, height).scaledInstance(72.0 / xs.getDpiResolution()),
                new BIRTExternalContext(reportHelper.getReportContext()), rtc, new ChartReportStyleProcessor(reportHelper.getChartDesign()));
            gr.render(renderer, state);
            return out.toByteArray();
        } finally {
            renderer.dispose();
        }
    }

    private void render(GC gc, Chart chart, Bounds bounds) throws ChartException {
        IDeviceRenderer renderer = null;
        try {
            renderer = ChartEngine.instance().getRenderer("dv.SWT");
            renderer.setProperty(IDeviceRenderer.GRAPHICS_CONTEXT, gc);

            Generator gr = Generator.instance();

            // In high-contrast mode the chart's default background is set to the system list
            // background colour.
            if (Display.getCurrent().getHighContrast()) {
                Color bgColor = Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
                gr.setDefaultBackground(
                    ColorDefinitionImpl.create(bgColor.getRed(), bgColor.getGreen(), bgColor.getBlue())
                );
            }

            IDisplayServer xs = renderer.getDisplayServer();
            RunTimeContext rtc = new RunTimeContext();
            rtc.setULocale(ULocale.forLocale(reportHelper.getDataContextInput().getTreePreferences().getRegionalSettings().getLocale()));
            rtc.setScriptingEnabled(true);

            ChartReportStyleProcessor styleProcessor = new ChartReportStyleProcessor(reportHelper.getChartDesign());
            // Pixel bounds are scaled by 72 / DPI; at 96 DPI a 400 by 300 canvas becomes 300 by
            // 225.
            GeneratedChartState chartObject = gr.build(xs, chart, bounds.scaledInstance(72.0 / xs.getDpiResolution()), new BIRTExternalContext(reportHelper.getReportContext()), rtc, styleProcessor);

            gr.render(renderer, chartObject);
        } finally {
            // The renderer is released even when building or rendering throws; the GC belongs to
            // the caller, which disposes it.
            if (renderer != null) renderer.dispose();
        }
    }
}
