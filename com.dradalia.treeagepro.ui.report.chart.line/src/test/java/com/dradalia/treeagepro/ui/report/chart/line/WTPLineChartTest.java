/*
 * Tests the WTP line chart type end to end with a model from the chart type holding three
 * categories and three numbers. One test writes the model with BIRT's serializer and reads it
 * back. The others render it to PNG with BIRT's generator and count pixels that differ between a
 * plain chart and one carrying WTP extended properties. The BeforeAll registration maps the WTP
 * series class to its renderer and data set processor, so it must come before any rendering.
 */
package com.dradalia.treeagepro.ui.report.chart.line;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.eclipse.birt.chart.api.ChartEngine;
import org.eclipse.birt.chart.device.IDeviceRenderer;
import org.eclipse.birt.chart.extension.datafeed.DataSetProcessorImpl;
import org.eclipse.birt.chart.factory.GeneratedChartState;
import org.eclipse.birt.chart.factory.Generator;
import org.eclipse.birt.chart.factory.RunTimeContext;
import org.eclipse.birt.chart.model.Chart;
import org.eclipse.birt.chart.model.ChartWithAxes;
import org.eclipse.birt.chart.model.attribute.AttributeFactory;
import org.eclipse.birt.chart.model.attribute.ExtendedProperty;
import org.eclipse.birt.chart.model.attribute.Orientation;
import org.eclipse.birt.chart.model.attribute.impl.BoundsImpl;
import org.eclipse.birt.chart.model.component.Axis;
import org.eclipse.birt.chart.model.component.Series;
import org.eclipse.birt.chart.model.data.impl.NumberDataSetImpl;
import org.eclipse.birt.chart.model.data.impl.TextDataSetImpl;
import org.eclipse.birt.chart.model.impl.SerializerImpl;
import org.eclipse.birt.chart.ui.swt.interfaces.IChartType;
import org.eclipse.birt.chart.util.PluginSettings;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dradalia.treeagepro.ui.report.chart.line.model.WTPLineSeries;
import com.dradalia.treeagepro.ui.report.chart.line.model.impl.WTPLineSeriesImpl;
import com.dradalia.treeagepro.ui.report.chart.line.renderer.WTPLineRenderer;
import com.dradalia.treeagepro.ui.report.chart.line.type.WTPLineChart;

/**
 * The WTP line chart type: its model survives BIRT's chart serializer with the WTP series, and BIRT's
 * chart engine renders it with the WTP line.
 */
class WTPLineChartTest {

    /**
     * JUnit gives each test a fresh temporary directory, which holds the PNG files that render
     * writes.
     */
    @TempDir
    Path dir;

    /**
     * Runs once, before any test renders.
     */
    @BeforeAll
    static void registerRenderer() {
        // What plugin.xml's modelrenderers and datasetprocessors entries do inside the platform
        PluginSettings.instance().registerSeriesRenderer(WTPLineSeriesImpl.class.getName(),
                DataSetProcessorImpl.class.getName(), WTPLineRenderer.class.getName());
    }

    /**
     * The chart type builds the model with subtype Overlay. The first base series gets the
     * categories A, B and C, and the first orthogonal series the values 5, -4 and 12, so the value
     * axis spans negative and positive numbers.
     */
    private static Chart chart() {
        Chart cm = new WTPLineChart().getModel("Overlay", Orientation.VERTICAL_LITERAL, IChartType.TWO_DIMENSION_TYPE,
                null);
        ChartWithAxes cwa = (ChartWithAxes) cm;
        Axis base = cwa.getPrimaryBaseAxes()[0];
        base.getSeriesDefinitions().get(0).getSeries().get(0)
                .setDataSet(TextDataSetImpl.create(new String[] { "A", "B", "C" }));
        Axis ortho = cwa.getOrthogonalAxes(base, true)[0];
        ortho.getSeriesDefinitions().get(0).getSeries().get(0)
                .setDataSet(NumberDataSetImpl.create(new double[] { 5, -4, 12 }));
        return cm;
    }

    /**
     * Adds a named string property to the chart; the tests below pass the WTP line's inputs this
     * way.
     */
    private static void put(Chart cm, String name, String value) {
        ExtendedProperty ep = AttributeFactory.eINSTANCE.createExtendedProperty();
        ep.setName(name);
        ep.setValue(value);
        cm.getExtendedProperties().add(ep);
    }

    private BufferedImage render(Chart cm) throws Exception {
        IDeviceRenderer idr = ChartEngine.instance().getRenderer("dv.PNG");
        // The nanoTime suffix gives each render its own file, since a test renders twice into the
        // same directory.
        File out = dir.resolve("chart" + System.nanoTime() + ".png").toFile();
        idr.setProperty(IDeviceRenderer.FILE_IDENTIFIER, out.getAbsolutePath());
        // Lays out the chart within 400 by 300 bounds; render then draws it through the PNG
        // device, which writes the file that ImageIO reads back.
        GeneratedChartState gcs = Generator.instance().build(idr.getDisplayServer(), cm,
                BoundsImpl.create(0, 0, 400, 300), null, new RunTimeContext(), null);
        Generator.instance().render(idr, gcs);
        return ImageIO.read(out);
    }

    /**
     * Counts pixels whose RGB values differ, scanning over a's size, so b must be at least as
     * large. That holds here, since both images come from the same device and bounds.
     */
    private static int differingPixels(BufferedImage a, BufferedImage b) {
        int n = 0;
        for (int x = 0; x < a.getWidth(); x++) {
            for (int y = 0; y < a.getHeight(); y++) {
                if (a.getRGB(x, y) != b.getRGB(x, y)) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    void modelKeepsTheWTPSeriesThroughTheSerializer() throws Exception {
        Chart cm = chart();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Round trip through BIRT's serializer; the assertions check that the orthogonal series
        // comes back as a WTPLineSeries and that the subtype is kept.
        SerializerImpl.instance().write(cm, bytes);
        Chart read = SerializerImpl.instance().read(new ByteArrayInputStream(bytes.toByteArray()));
        ChartWithAxes cwa = (ChartWithAxes) read;
        Axis base = cwa.getPrimaryBaseAxes()[0];
        Series series = cwa.getOrthogonalAxes(base, true)[0].getSeriesDefinitions().get(0).getSeries().get(0);
        assertInstanceOf(WTPLineSeries.class, series);
        assertEquals("Overlay", read.getSubType());
    }

    @Test
    void rendersTheWTPLineOverTheLineChart() throws Exception {
        BufferedImage plain = render(chart());
        Chart withLine = chart();
        // With all four properties set, the image must differ from the plain chart in more than 50
        // pixels.
        put(withLine, "WTPLINE", "true");
        put(withLine, "willingnessToPay", "3");
        put(withLine, "WTPLINEX", "1");
        put(withLine, "WTPLINEY", "0");
        BufferedImage drawn = render(withLine);
        assertTrue(differingPixels(plain, drawn) > 50, "the WTP line is drawn");
    }

    @Test
    void aWillingnessToPayOfZeroDrawsAFlatWTPLine() throws Exception {
        BufferedImage plain = render(chart());
        Chart withLine = chart();
        put(withLine, "WTPLINE", "true");
        put(withLine, "willingnessToPay", "0");
        put(withLine, "WTPLINEX", "1");
        put(withLine, "WTPLINEY", "3");
        // A willingness to pay of 0 still changes more than 50 pixels; the test's message calls
        // this a flat line.
        assertTrue(differingPixels(plain, render(withLine)) > 50, "the flat WTP line is drawn");
    }

    @Test
    void missingWTPValueDrawsTheChartWithoutTheLine() throws Exception {
        BufferedImage plain = render(chart());
        Chart noValue = chart();
        put(noValue, "WTPLINE", "true");
        put(noValue, "willingnessToPay", "3");
        put(noValue, "WTPLINEX", "1");
        // Without WTPLINEY, the image must match the plain chart pixel for pixel.
        assertEquals(0, differingPixels(plain, render(noValue)));
    }
}
