/*
 * Exercises the custom scatter chart type outside the platform: the renderer is registered by
 * hand, models come from CustomScatterChart.getModel with fixed data, and they are round-tripped
 * through SerializerImpl, rendered to PNG by the chart engine, or handed to the Confidence and
 * Options sheets on a throwaway SWT shell. Rendering checks compare two images pixel by pixel;
 * sheet checks read back the extended properties the sheets wrote. The set and value helpers read
 * and write properties by name.
 */
package com.dradalia.treeagepro.ui.report.chart.scatter;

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
import org.eclipse.birt.chart.model.impl.SerializerImpl;
import org.eclipse.birt.chart.ui.swt.interfaces.IChartType;
import org.eclipse.birt.chart.ui.swt.wizard.ChartWizardContext;
import org.eclipse.birt.chart.ui.swt.wizard.format.SubtaskSheetImpl;
import org.eclipse.birt.chart.util.PluginSettings;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dradalia.treeagepro.ui.report.chart.scatter.model.CustomScatterSeries;
import com.dradalia.treeagepro.ui.report.chart.scatter.model.impl.CustomScatterSeriesImpl;
import com.dradalia.treeagepro.ui.report.chart.scatter.renderer.CustomScatterRenderer;
import com.dradalia.treeagepro.ui.report.chart.scatter.type.CustomScatterChart;
import com.dradalia.treeagepro.ui.report.chart.scatter.ui.ConfidenceSheet;
import com.dradalia.treeagepro.ui.report.chart.scatter.ui.OptionsSheet;

/**
 * The custom scatter chart type: its model survives BIRT's chart serializer with the custom series, and
 * BIRT's chart engine renders it with the WTP line.
 */
class CustomScatterChartTest {

    /**
     * JUnit creates this directory per test and removes it afterwards; every rendered PNG is
     * written here.
     */
    @TempDir
    Path dir;

    /**
     * Runs once before all tests; the mapping is keyed by the implementation class name, so the
     * engine finds CustomScatterRenderer only for series of exactly that class.
     */
    @BeforeAll
    static void registerRenderer() {
        // What plugin.xml's modelrenderers and datasetprocessors entries do inside the platform
        PluginSettings.instance().registerSeriesRenderer(CustomScatterSeriesImpl.class.getName(),
                DataSetProcessorImpl.class.getName(), CustomScatterRenderer.class.getName());
    }

    /**
     * X values 1 to 5 on the base series and five Y values from 500 to 4100 on the first
     * orthogonal series give the engine data to lay out.
     */
    private static Chart chart() {
        Chart cm = new CustomScatterChart().getModel("Standard Custom Scatter Chart", Orientation.VERTICAL_LITERAL,
                IChartType.TWO_DIMENSION_TYPE, null);
        ChartWithAxes cwa = (ChartWithAxes) cm;
        Axis base = cwa.getPrimaryBaseAxes()[0];
        base.getSeriesDefinitions().get(0).getSeries().get(0)
                .setDataSet(NumberDataSetImpl.create(new double[] { 1, 2, 3, 4, 5 }));
        cwa.getOrthogonalAxes(base, true)[0].getSeriesDefinitions().get(0).getSeries().get(0)
                .setDataSet(NumberDataSetImpl.create(new double[] { 500, 3000, 1200, 4100, 2000 }));
        return cm;
    }

    /**
     * Updates every property with this name and adds none, so a name the model lacks is silently
     * ignored; the tests depend on getModel having created these properties.
     */
    private static void set(Chart cm, String name, String value) {
        for (ExtendedProperty ep : cm.getExtendedProperties()) {
            if (ep.getName().equals(name)) {
                ep.setValue(value);
            }
        }
    }

    /**
     * First matching property value, or null when none has this name.
     */
    private static String value(Chart cm, String name) {
        return cm.getExtendedProperties().stream().filter(ep -> ep.getName().equals(name))
                .map(ExtendedProperty::getValue).findFirst().orElse(null);
    }

    /** The chart as the chart wizard edits it: series without data sets (design-time series). */
    private static Chart design() {
        // No data sets are attached, unlike chart().
        return new CustomScatterChart().getModel("Standard Custom Scatter Chart", Orientation.VERTICAL_LITERAL,
                IChartType.TWO_DIMENSION_TYPE, null);
    }

    /** What the chart wizard does when it shows a format sheet. */
    private static void open(SubtaskSheetImpl sheet, Chart cm, String nodePath) {
        // The shell only parents the sheet's widgets; it is disposed in finally, while anything
        // createControl wrote into the chart stays.
        Shell shell = new Shell(Display.getDefault());
        try {
            sheet.setContext(new ChartWizardContext(cm));
            // Sheets enable or disable the wizard node under this path depending on the chart
            // type.
            sheet.setNodePath(nodePath);
            sheet.createControl(shell);
        } finally {
            shell.dispose();
        }
    }

    private BufferedImage render(Chart cm) throws Exception {
        // The PNG device renderer writes to the file named by FILE_IDENTIFIER.
        IDeviceRenderer idr = ChartEngine.instance().getRenderer("dv.PNG");
        // nanoTime keeps two renders in one test from writing the same file.
        File out = dir.resolve("chart" + System.nanoTime() + ".png").toFile();
        idr.setProperty(IDeviceRenderer.FILE_IDENTIFIER, out.getAbsolutePath());
        // Every chart is laid out in the same 400 by 300 bounds, which differingPixels relies on.
        GeneratedChartState gcs = Generator.instance().build(idr.getDisplayServer(), cm,
                BoundsImpl.create(0, 0, 400, 300), null, new RunTimeContext(), null);
        Generator.instance().render(idr, gcs);
        return ImageIO.read(out);
    }

    /**
     * Iterates over the first image's size, so both images must have equal dimensions; counts
     * pixels whose RGB values differ.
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

    /**
     * limitPoints is never set here, so the expected "99999" has to come from the model getModel
     * builds and survive the round trip.
     */
    @Test
    void modelKeepsTheCustomSeriesAndItsOptionsThroughTheSerializer() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        SerializerImpl.instance().write(chart(), bytes);
        Chart read = SerializerImpl.instance().read(new ByteArrayInputStream(bytes.toByteArray()));
        ChartWithAxes cwa = (ChartWithAxes) read;
        Axis base = cwa.getPrimaryBaseAxes()[0];
        Series series = cwa.getOrthogonalAxes(base, true)[0].getSeriesDefinitions().get(0).getSeries().get(0);
        assertInstanceOf(CustomScatterSeries.class, series);
        assertEquals("Custom Scatter Chart", read.getType());
        assertTrue(read.getExtendedProperties().stream()
                .anyMatch(ep -> ep.getName().equals("limitPoints") && ep.getValue().equals("99999")));
    }

    @Test
    void rendersTheWTPLineWhenAsked() throws Exception {
        // Both charts hold the same data and differ only in the two line properties, so more than
        // 50 differing pixels is taken as the line.
        BufferedImage plain = render(chart());
        Chart withLine = chart();
        set(withLine, "drawSlopeIntercept", "true");
        set(withLine, "willingnessToPay", "800");
        assertTrue(differingPixels(plain, render(withLine)) > 50, "the WTP line is drawn");
    }

    /**
     * The second Y value is null in both charts; the chart must still render and draw the line
     * over a gap in the data.
     */
    @Test
    void aMissingDataPointStillRendersWithTheWTPLine() throws Exception {
        Chart plain = chart();
        Chart withLine = chart();
        for (Chart cm : new Chart[] { plain, withLine }) {
            ChartWithAxes cwa = (ChartWithAxes) cm;
            cwa.getOrthogonalAxes(cwa.getPrimaryBaseAxes()[0], true)[0].getSeriesDefinitions().get(0).getSeries()
                    .get(0).setDataSet(NumberDataSetImpl.create(new Double[] { 500d, null, 1200d, 4100d, 2000d }));
        }
        set(withLine, "drawSlopeIntercept", "true");
        set(withLine, "willingnessToPay", "800");
        assertTrue(differingPixels(render(plain), render(withLine)) > 50, "the WTP line is drawn");
    }

    @Test
    void openingTheConfidenceSheetKeepsACustomLevelOf95Percent() {
        // The property is appended at the end of the list; value() returns the first match, and it
        // must still read 0.95 after the sheet is built.
        Chart cm = design();
        ExtendedProperty ep = AttributeFactory.eINSTANCE.createExtendedProperty();
        ep.setName("percentileX");
        ep.setValue("0.95");
        cm.getExtendedProperties().add(ep);
        open(new ConfidenceSheet(), cm, "CustomScatter.Confidence");
        assertEquals("0.95", value(cm, "percentileX"));
    }

    @Test
    void optionsSheetOpensWithADecimalPointLimit() {
        // OptionsSheet parses "100.5" as a double and truncates it to 100, puts "100" in the
        // field, and its modifyText override stores that text back, so the property reads "100".
        Chart cm = design();
        set(cm, "limitPoints", "100.5");
        open(new OptionsSheet(), cm, "CustomScatter.Options");
        assertEquals("100", value(cm, "limitPoints"));
    }
}
