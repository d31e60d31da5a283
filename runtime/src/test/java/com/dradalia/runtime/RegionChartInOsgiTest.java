package com.dradalia.runtime;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.treeagepro.ui.report.chart.region.datafeed.RegionEntry;
import com.dradalia.treeagepro.ui.report.chart.region.model.ChartModelFactory;
import com.dradalia.treeagepro.ui.report.chart.region.model.RegionSeries;
import com.dradalia.treeagepro.ui.report.chart.region.model.impl.RegionDataSetImpl;
import com.dradalia.treeagepro.ui.report.chart.region.model.impl.RegionSeriesImpl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.eclipse.birt.chart.api.ChartEngine;
import org.eclipse.birt.chart.device.IDeviceRenderer;
import org.eclipse.birt.chart.factory.GeneratedChartState;
import org.eclipse.birt.chart.factory.Generator;
import org.eclipse.birt.chart.factory.RunTimeContext;
import org.eclipse.birt.chart.model.ChartWithAxes;
import org.eclipse.birt.chart.model.attribute.AxisType;
import org.eclipse.birt.chart.model.attribute.ColorDefinition;
import org.eclipse.birt.chart.model.attribute.impl.BoundsImpl;
import org.eclipse.birt.chart.model.component.Axis;
import org.eclipse.birt.chart.model.component.Series;
import org.eclipse.birt.chart.model.component.impl.SeriesImpl;
import org.eclipse.birt.chart.model.data.SeriesDefinition;
import org.eclipse.birt.chart.model.data.impl.NumberDataSetImpl;
import org.eclipse.birt.chart.model.data.impl.SeriesDefinitionImpl;
import org.eclipse.birt.chart.model.impl.ChartWithAxesImpl;
import org.eclipse.birt.chart.script.IExternalContext;
import org.eclipse.birt.core.framework.Platform;
import org.eclipse.birt.core.framework.PlatformConfig;
import org.eclipse.birt.report.engine.api.script.IReportContext;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The ui.report.chart.region bundle's region chart (2-way sensitivity: the plot coloured by the strategy that wins at
 * each point of the two inputs) rendered by BIRT's chart engine in the running program, its renderer and data set
 * processor found through its plugin.xml, the analysis parameters (intervals of each input) read from the report's
 * context as a report passes them.
 */
class RegionChartInOsgiTest {

    @RegisterExtension
    static final OsgiRuntime OSGI = new OsgiRuntime();

    @Test
    void regionChartColoursThePlotByTheWinningStrategy() throws Exception {
        OSGI.runIn("com.dradalia.treeagepro.ui.report.chart.region", Body.class);
    }

    /**
     * On a 3 x 3 grid of x and y (0 to 2, 2 intervals each), Treat is worth 10 x and Wait 10: Wait wins left of x = 1,
     * Treat right of it. The pixels of Treat's colour lie right of those of Wait's.
     */
    public static final class Body implements Callable<Void> {
        @Override
        public Void call() throws Exception {
            Platform.startup(new PlatformConfig());

            // the rows of each strategy's block: x slowest, then y, the strategy's value; every series gets all blocks
            List<RegionEntry> entries = new ArrayList<>();
            List<Double> xs = new ArrayList<>();
            for (int strategy = 0; strategy < 2; strategy++) {
                for (int x = 0; x <= 2; x++) {
                    for (int y = 0; y <= 2; y++) {
                        entries.add(new RegionEntry(new Object[] {(double) x, (double) y, strategy == 0 ? 10.0 * x : 10.0}));
                        xs.add((double) x);
                    }
                }
            }
            ChartWithAxes chart = ChartWithAxesImpl.create();
            chart.setType("Region Chart");
            // as the chart type's model has them: linear axes, x no category axis
            Axis base = chart.getAxes().get(0);
            base.setType(AxisType.LINEAR_LITERAL);
            base.setCategoryAxis(false);
            base.getAssociatedAxes().get(0).setType(AxisType.LINEAR_LITERAL);
            SeriesDefinition sdX = SeriesDefinitionImpl.create();
            Series xSeries = SeriesImpl.create();
            xSeries.setDataSet(NumberDataSetImpl.create(xs.stream().mapToDouble(Double::doubleValue).toArray()));
            sdX.getSeries().add(xSeries);
            base.getSeriesDefinitions().add(sdX);
            SeriesDefinition sdY = SeriesDefinitionImpl.create();
            sdY.getSeriesPalette().shift(0);
            // Treat's and Wait's series; the first draws the regions of both
            for (int s = 0; s < 2; s++) {
                RegionSeries rs = ChartModelFactory.eINSTANCE.createRegionSeries();
                ((RegionSeriesImpl) rs).initialize();
                rs.setDataSet(RegionDataSetImpl.create(entries.toArray(new RegionEntry[0])));
                sdY.getSeries().add(rs);
            }
            base.getAssociatedAxes().get(0).getSeriesDefinitions().add(sdY);

            Map<String, Object> parameters = Map.of("variable_0", Map.of("intervals", 2), "variable_1", Map.of("intervals", 2));
            IReportContext report = (IReportContext) Proxy.newProxyInstance(IReportContext.class.getClassLoader(),
                new Class<?>[] {IReportContext.class}, (proxy, method, args) -> method.getName().equals("getAppContext")
                    ? Map.of("DATA_PROVIDER_PARAMETERS", parameters) : null);
            IExternalContext context = new IExternalContext() {
                @Override
                public org.mozilla.javascript.Scriptable getScriptable() {
                    return null;
                }

                @Override
                public Object getObject() {
                    return report;
                }
            };
            IDeviceRenderer renderer = ChartEngine.instance().getRenderer("dv.PNG");
            File out = File.createTempFile("region", ".png");
            renderer.setProperty(IDeviceRenderer.FILE_IDENTIFIER, out.getAbsolutePath());
            GeneratedChartState state = Generator.instance().build(renderer.getDisplayServer(), chart,
                BoundsImpl.create(0, 0, 400, 300), context, new RunTimeContext());
            Generator.instance().render(renderer, state);
            BufferedImage image = ImageIO.read(out);
            out.delete();

            double treat = meanX(image, (ColorDefinition) sdY.getSeriesPalette().getEntries().get(0));
            double wait = meanX(image, (ColorDefinition) sdY.getSeriesPalette().getEntries().get(1));
            assertTrue(wait > 0 && treat > wait + 50, "Treat's region (mean x " + treat + ") right of Wait's (" + wait + ")");
            return null;
        }

        /** The mean x of the image's pixels in the colour, counting only a colour that fills an area; 0 if it does not. */
        static double meanX(BufferedImage image, ColorDefinition color) {
            int rgb = (color.getRed() << 16) | (color.getGreen() << 8) | color.getBlue();
            long sum = 0;
            int n = 0;
            for (int x = 0; x < image.getWidth(); x++) {
                for (int y = 0; y < image.getHeight(); y++) {
                    if ((image.getRGB(x, y) & 0xFFFFFF) == rgb) {
                        sum += x;
                        n++;
                    }
                }
            }
            return n > 1000 ? (double) sum / n : 0;
        }
    }
}
