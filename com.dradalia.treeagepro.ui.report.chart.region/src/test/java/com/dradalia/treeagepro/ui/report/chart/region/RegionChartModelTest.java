package com.dradalia.treeagepro.ui.report.chart.region;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.List;

import org.eclipse.birt.chart.datafeed.IResultSetDataSet;
import org.eclipse.birt.chart.model.Chart;
import org.eclipse.birt.chart.model.ChartWithAxes;
import org.eclipse.birt.chart.model.component.Axis;
import org.eclipse.birt.chart.model.component.Series;
import org.eclipse.birt.chart.model.component.impl.SeriesImpl;
import org.eclipse.birt.chart.model.data.DataSet;
import org.eclipse.birt.chart.model.data.SeriesDefinition;
import org.eclipse.birt.chart.model.data.impl.SeriesDefinitionImpl;
import org.eclipse.birt.chart.model.impl.ChartWithAxesImpl;
import org.eclipse.birt.chart.model.impl.SerializerImpl;
import org.eclipse.birt.chart.model.type.LineSeries;
import org.junit.jupiter.api.Test;

import com.dradalia.treeagepro.ui.report.chart.region.datafeed.RegionDataSetProcessor;
import com.dradalia.treeagepro.ui.report.chart.region.datafeed.RegionEntry;
import com.dradalia.treeagepro.ui.report.chart.region.model.ChartModelFactory;
import com.dradalia.treeagepro.ui.report.chart.region.model.RegionDataSet;
import com.dradalia.treeagepro.ui.report.chart.region.model.RegionSeries;
import com.dradalia.treeagepro.ui.report.chart.region.model.impl.RegionSeriesImpl;

/**
 * The region chart's model: the region series survives BIRT's chart serializer, and its data set
 * processor turns the analysis rows into region entries.
 */
class RegionChartModelTest {

    @Test
    void regionSeriesKeepsItsTypeThroughTheSerializer() throws Exception {
        // The base axis gets a plain series and the first associated (orthogonal) axis gets the
        // region series, which is where the read-back chart is searched below.
        ChartWithAxes cwa = ChartWithAxesImpl.create();
        cwa.setType("Region Chart");
        Axis base = cwa.getAxes().get(0);
        SeriesDefinition sdX = SeriesDefinitionImpl.create();
        sdX.getSeries().add(SeriesImpl.create());
        base.getSeriesDefinitions().add(sdX);
        SeriesDefinition sdY = SeriesDefinitionImpl.create();
        // The factory object alone is bare; initialize() on the next line fills in the line series
        // defaults, markers included, which the marker count check compares against.
        RegionSeries rs = ChartModelFactory.eINSTANCE.createRegionSeries();
        ((RegionSeriesImpl) rs).initialize();
        sdY.getSeries().add(rs);
        base.getAssociatedAxes().get(0).getSeriesDefinitions().add(sdY);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Write and read use byte arrays, so the round trip touches no file.
        SerializerImpl.instance().write(cwa, bytes);
        Chart read = SerializerImpl.instance().read(new ByteArrayInputStream(bytes.toByteArray()));
        Axis readBase = ((ChartWithAxes) read).getAxes().get(0);
        // Follows the same path the model was built along: first base axis, its first associated
        // axis, first series definition, first series.
        Series series = readBase.getAssociatedAxes().get(0).getSeriesDefinitions().get(0).getSeries().get(0);
        assertInstanceOf(RegionSeries.class, series);
        // a line series' defaults came through: its markers
        assertEquals(((LineSeries) rs).getMarkers().size(), ((LineSeries) series).getMarkers().size());
        // copies made by the engine keep the region type
        assertInstanceOf(RegionSeries.class, series.copyInstance());
    }

    @Test
    void processorMakesRegionEntriesAndScalesByY() throws Exception {
        // Cells mix Integer and Double on purpose: row { 1.0, 30, 7 } must come back as { 1.0,
        // 30.0, 7.0 }, so the processor converts each cell to Double.
        List<Object[]> rows = List.of(new Object[] { 0, 10.0, 5.5 }, new Object[] { 1.0, 30, 7 },
                new Object[] { 2.0, 20.0, 1.0 });
        RegionDataSetProcessor processor = new RegionDataSetProcessor();
        // The second argument of populate is passed as null; the rows arrive only through the
        // result set.
        DataSet ds = processor.populate(resultSet(rows), null);
        assertInstanceOf(RegionDataSet.class, ds);
        Object[] values = (Object[]) ds.getValues();
        assertEquals(3, values.length);
        assertArrayEquals(new Object[] { 1.0, 30.0, 7.0 }, ((RegionEntry) values[1]).value);
        // The bounds come from the second column only: 10.0, 30.0 and 20.0 give 10.0 and 30.0,
        // while over all cells the minimum would be 0.
        assertEquals(10.0, processor.getMinimum(ds));
        assertEquals(30.0, processor.getMaximum(ds));
    }

    /**
     * Three fixed columns, data type 0 for every column, and a size taken from the list; reset
     * replaces the iterator so a second pass sees all rows again.
     */
    private static IResultSetDataSet resultSet(List<Object[]> rows) {
        return new IResultSetDataSet() {
            private Iterator<Object[]> it = rows.iterator();

            @Override
            public int getColumnCount() {
                return 3;
            }

            @Override
            public int getDataType() {
                return 0;
            }

            @Override
            public int getDataType(int columnIndex) {
                return 0;
            }

            @Override
            public long getSize() {
                return rows.size();
            }

            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public Object[] next() {
                return it.next();
            }

            @Override
            public void reset() {
                it = rows.iterator();
            }
        };
    }
}
