/*
 * Draws a region chart. Each grid cell's value chooses which series' palette colour fills that
 * part of the plot area. renderSeries works only for the first runtime series: it reads the
 * interval counts and optimisation direction from the report's application context into the
 * fields, then calls renderAllSeries. renderAllSeries paints one solid image per series and
 * gathers grid values from the other series renderers. It lets GeometryUtils pick a source image
 * per pixel, saves the composite as a PNG temp file and draws it as one image over the plot.
 * renderLegendGraphic draws a background rectangle and a centred marker in the series palette
 * colour.
 */
package com.dradalia.treeagepro.ui.report.chart.region.renderer;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.ui.report.chart.region.datafeed.RegionEntry;
import com.dradalia.treeagepro.ui.report.chart.region.model.RegionSeries;
import com.dradalia.treeagepro.util.math.GeometryUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;

import org.eclipse.birt.chart.computation.DataPointHints;
import org.eclipse.birt.chart.computation.withaxes.AutoScale;
import org.eclipse.birt.chart.computation.withaxes.PlotWith2DAxes;
import org.eclipse.birt.chart.device.IDeviceRenderer;
import org.eclipse.birt.chart.device.IPrimitiveRenderer;
import org.eclipse.birt.chart.device.image.PngRendererImpl;
import org.eclipse.birt.chart.event.EventObjectCache;
import org.eclipse.birt.chart.event.ImageRenderEvent;
import org.eclipse.birt.chart.event.RectangleRenderEvent;
import org.eclipse.birt.chart.event.StructureSource;
import org.eclipse.birt.chart.exception.ChartException;
import org.eclipse.birt.chart.model.attribute.Bounds;
import org.eclipse.birt.chart.model.attribute.Fill;
import org.eclipse.birt.chart.model.attribute.Marker;
import org.eclipse.birt.chart.model.attribute.impl.BoundsImpl;
import org.eclipse.birt.chart.model.attribute.impl.ImageImpl;
import org.eclipse.birt.chart.model.attribute.impl.LocationImpl;
import org.eclipse.birt.chart.model.layout.Legend;
import org.eclipse.birt.chart.model.layout.Plot;
import org.eclipse.birt.chart.model.type.LineSeries;
import org.eclipse.birt.chart.render.AxesRenderer;
import org.eclipse.birt.chart.render.ISeriesRenderingHints;
import org.eclipse.birt.chart.script.IExternalContext;
import org.eclipse.birt.chart.util.FillUtil;
import org.eclipse.birt.report.engine.api.script.IReportContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

public class Region extends AxesRenderer {
    /**
     * Count of x intervals; the grid has xIntervals + 1 columns. Set by renderSeries before
     * renderAllSeries sizes its arrays from it.
     */
    private int xIntervals;

    private int yIntervals;

    private boolean isOptHigh;

    /**
     * Nothing is computed here; renderAllSeries reads layout from the axes computations at draw
     * time.
     */
    @Override
    public void compute(Bounds boImage, Plot p, ISeriesRenderingHints srh) throws ChartException {
    }

    @SuppressWarnings("deprecation")
    @Override
    public void renderLegendGraphic(IPrimitiveRenderer ipr, Legend lg, Fill fill, Bounds bo) throws ChartException {
        // Skipped only when both sides are zero; a zero width with a nonzero height still draws.
        if (bo.getWidth() == 0 && bo.getHeight() == 0) {
            return;
        }
        RectangleRenderEvent re = ((EventObjectCache) ipr)
                .getEventObject(StructureSource.createLegend(lg), RectangleRenderEvent.class);
        re.setBackground(lg.getClientArea().getBackground());
        re.setOutline(lg.getClientArea().getOutline());
        re.setBounds(bo);
        ipr.fillRectangle(re);
        RegionSeries rs = (RegionSeries) getSeries();
        Marker mk = null;
        if (rs.getMarkers().size() > 0) {
            // The marker is picked by series index modulo marker count, e.g. index 3 with 2
            // markers uses marker 1.
            mk = rs.getMarkers().get(getSeriesIndex() % rs.getMarkers().size());
        }
        if (mk != null) {
            double size;
            // The shorter side, in unscaled units, bounds the marker so it fits both ways.
            double w = bo.getWidth() / getDeviceScale();
            double h = bo.getHeight() / getDeviceScale();
            if (w > h) {
                size = h;
            } else {
                size = w;
            }
            // For 20 by 14 bounds at scale 1, size is 14 and the marker size is (14 - 2) / 2 = 6;
            // a size of 3 or less gives 0 or below and is clamped to 1.
            int iMarkerSize = ((int) size - 2) / 2;
            if (iMarkerSize <= 0) {
                // AVOID INVISIBLE SIZE
                iMarkerSize = 1;
            }
            mk.setVisible(true);
            LineSeries ls = (LineSeries) getSeries();
            // The fill comes from this series' position in the runtime series list, so the legend
            // matches the palette colour.
            final int iSeriesIndex = sd.getRunTimeSeries().indexOf(ls);
            final Fill fPaletteEntry = FillUtil.getPaletteFill(sd.getSeriesPalette().getEntries(), iSeriesIndex);
            renderMarker(lg, ipr, mk, LocationImpl.create(bo.getLeft() + bo.getWidth() / 2,
                    bo.getTop() + bo.getHeight() / 2), rs.getLineAttributes(), fPaletteEntry, null, iMarkerSize, false,
                    false);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void renderSeries(IPrimitiveRenderer ipr, Plot p, ISeriesRenderingHints isrh) throws ChartException {
        // Only the series at runtime index 0 draws, and it paints all series at once; other series
        // return so the image is not drawn again.
        if (sd.getRunTimeSeries().indexOf(getSeries()) != 0) {
            return;
        }
        try {
            // Without an external script context the parameters cannot be read, so nothing is
            // drawn.
            Object context = getComputations().getRunTimeContext().getScriptContext().getExternalContext();

            if (context == null) {
                return;
            }
            // Entry "variable_0" holds the x-axis settings and "variable_1" the y-axis settings,
            // each with an "intervals" number. A missing entry throws and is caught below.
            Map<String, Object> birtParams = (Map<String, Object>) ((IReportContext) ((IExternalContext) context)
                    .getObject()).getAppContext().get("DATA_PROVIDER_PARAMETERS");

            {
                Map<String, Object> xAxisParameters = (Map<String, Object>) birtParams.get("variable_0");
                xIntervals = ((Number) xAxisParameters.get("intervals")).intValue();
            }
            {
                Map<String, Object> yAxisParameters = (Map<String, Object>) birtParams.get("variable_1");
                yIntervals = ((Number) yAxisParameters.get("intervals")).intValue();
            }
            {
                Boolean isOptHigh = (Boolean) birtParams.get("optType");

                // A missing "optType" counts as true.
                this.isOptHigh = isOptHigh == null || isOptHigh;
            }
            renderAllSeries(ipr);

        } catch (Exception ex) {
            LoggingUtil.getLog().error("", ex);
        }
    }

    private void renderAllSeries(IPrimitiveRenderer ipr) throws ChartException, CoreException, IOException {
        AutoScale xAxis = ((PlotWith2DAxes) this.getComputations()).getAxes().getPrimaryBase().getScale();
        AutoScale yAxis = ((PlotWith2DAxes) this.getComputations()).getAxes().getPrimaryOrthogonal().getScale();
        // Data series are read from brna[1] up to brna[seriesCount], so one fewer than the
        // renderer count.
        final int seriesCount = getSeriesCount() - 1;
        int left = (int) xAxis.getStart();
        // The pixel y axis grows downward, so the axis end is the top. For example, a start of 400
        // and an end of 50 give top 50 and height 350.
        int top = (int) yAxis.getEnd();
        int width = (int) xAxis.getEnd() - left;
        int height = (int) yAxis.getStart() - top;
        BufferedImage images[] = new BufferedImage[seriesCount];
        // Indexed [row j][column i][series n].
        Number valuesAtRasterGrid[][][] = new Number[yIntervals + 1][xIntervals + 1][seriesCount];
        for (int n = 0; n < seriesCount; ++n) {
            BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            IDeviceRenderer bir = new PngRendererImpl();
            bir.setProperty("cached.image", bi);
            bir.setProperty("device.output.context", bi.getGraphics());
            RectangleRenderEvent re = new RectangleRenderEvent(bir);
            // Each image is one flat fill of the n-th palette entry; the composite later copies
            // pixels from these.
            re.setBackground(sd.getSeriesPalette().getEntries().get(n));
            re.setBounds(BoundsImpl.create(0, 0, width, height));
            bir.fillRectangle(re);
            images[n] = bi;
            for (int j = 0; j <= yIntervals; ++j) {
                for (int i = 0; i <= xIntervals; ++i) {
                    try {
                        final Region domain = (Region) brna[n + 1];
                        // Points run series by series, and within a series column by column with y
                        // changing fastest. For 2 x intervals and 1 y interval, n = 1, i = 2, j =
                        // 0 gives 1*2*3 + 2*2 + 0 = 10.
                        final DataPointHints dph = domain.srh.getDataPoints()[n * (yIntervals + 1) * (xIntervals + 1)
                                + i * (yIntervals + 1) + j];
                        final RegionEntry re1 = (RegionEntry) dph.getOrthogonalValue();
                        Object[] value = re1.value;
                        // value[2] is the grid value; value[0] and value[1] are the x and y
                        // coordinates used for the corners below.
                        valuesAtRasterGrid[j][i][n] = (Number) value[2];
                    } catch (Exception ex) {
                        LoggingUtil.getLog().error("", ex);
                        // One bad point stops the whole render, so no partial image is drawn.
                        return;
                    }
                }
            }
        }
        {
            // Index 0 is i = 0, j = 0 and the last index (xIntervals+1)*(yIntervals+1)-1 is i =
            // xIntervals, j = yIntervals, giving the grid's opposite corners in data units.
            final DataPointHints dph_leftDown = ((Region) brna[1]).srh.getDataPoints()[0];
            final DataPointHints dph_rightUp = ((Region) brna[1]).srh
                    .getDataPoints()[(xIntervals + 1) * (yIntervals + 1) - 1];
            final Object[] value_leftDown = ((RegionEntry) dph_leftDown.getOrthogonalValue()).value;
            final Object[] value_rightUp = ((RegionEntry) dph_rightUp.getOrthogonalValue()).value;
            double x_leftDown = (Double) value_leftDown[0];
            double y_leftDown = (Double) value_leftDown[1];
            double x_rightUp = (Double) value_rightUp[0];
            double y_rightUp = (Double) value_rightUp[1];

            // The axis range in data units, together with the pixel box, maps data coordinates to
            // pixels.
            final double xMin = (Double) xAxis.getMinimum();
            final double xMax = (Double) xAxis.getMaximum();
            final double yMin = (Double) yAxis.getMinimum();
            final double yMax = (Double) yAxis.getMaximum();

            final BufferedImage completeImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            final Graphics graphics = completeImage.getGraphics();
            // White shows wherever the callback sets no pixel.
            graphics.setColor(Color.WHITE);
            graphics.fillRect(0, 0, width, height);
            // For each pixel it chooses, the callback receives column, row and a series label and
            // copies that pixel from the label's solid image. The pixel thus takes that series'
            // palette colour, with isOptHigh passed through to the choice.
            GeometryUtils.processRasterField(seriesCount, width, height, xMin, xMax, yMin, yMax, x_leftDown, x_rightUp,
                    y_leftDown, y_rightUp, xIntervals, yIntervals, valuesAtRasterGrid, (row_col, imageLabel) -> {
                        // row_col[0] = col, row_col[1] = row;
                        completeImage.setRGB(row_col[0], row_col[1], images[imageLabel].getRGB(row_col[0], row_col[1]));
                    }, isOptHigh);
            // The image goes to a workspace temp file, and the file's location URI string becomes
            // the image reference for the render event.
            IFile createTempFile = ResourcesManager.getInstance().createTempFile(null);
            String xmlTempFileName = createTempFile.getLocationURI().toString();
            File file = new File(createTempFile.getLocationURI());
            try (OutputStream stream = Files.newOutputStream(file.toPath())) {
                ImageIO.write(completeImage, "PNG", stream);
            }

            ImageRenderEvent ire = ((EventObjectCache) ipr)
                    .getEventObject(StructureSource.createSeries(getSeries()), ImageRenderEvent.class);

            ire.setHeight(height);
            ire.setWidth(width);
            // The location is the image centre, so it is offset by half the width and height from
            // the plot's top-left corner.
            ire.setLocation(LocationImpl.create(left + width / 2, top + height / 2));
            ire.setImage(ImageImpl.create(xmlTempFileName));
            ipr.drawImage(ire);
        }

    }
}
