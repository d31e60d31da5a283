/*
 * Shows the filtered global trackers as a scrollable table whose first column, Stage, stays
 * frozen. The strategy and tracker lists are read from report parameters as comma-separated
 * strings and combined into one header per tracker and strategy pair. Body rows come from the CSV
 * writer, and the headers are shaded in alternating blocks, one block per tracker.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.util.csv.GlobalTrackersFilteredCSVWriter;
import com.dradalia.treeagepro.ui.reports.nattable.ArrayColumnHeaderDataProvider;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.DBTextReportViewer;
import com.dradalia.treeagepro.ui.util.NatTableUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.ConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.IConfiguration;
import org.eclipse.nebula.widgets.nattable.data.IColumnAccessor;
import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.eclipse.nebula.widgets.nattable.freeze.CompositeFreezeLayer;
import org.eclipse.nebula.widgets.nattable.freeze.FreezeLayer;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.grid.layer.ColumnHeaderLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.config.DefaultRowStyleConfiguration;
import org.eclipse.nebula.widgets.nattable.layer.CompositeLayer;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.painter.cell.BackgroundPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.GradientBackgroundPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.ICellPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.TextPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.decorator.PaddingDecorator;
import org.eclipse.nebula.widgets.nattable.painter.layer.NatGridLayerPainter;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.style.theme.ModernNatTableThemeConfiguration;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.nebula.widgets.nattable.viewport.ViewportLayer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class GlobalTrackersFilteredReport extends DBTextReportViewer
{

    /**
     * Report parameter key whose value is a comma-separated list of strategy names.
     */
    public static final String FILTERED_STRATEGIES = "filteredStrategies";

    /**
     * Report parameter key whose value is a comma-separated list of tracker names.
     */
    public static final String FILTERAD_GLOBAL_TRACKERS = "filteradGlobalTrackers";


    /**
     * Reads the FilteredGlobalTrackers table whole, through the database manager that belongs to
     * this report.
     */
    @Override
    protected ResultSet getResultSet(ReportHelper helper) throws SQLException
    {
        DatabaseManager databaseManager = getDatabaseManager(helper);
        String dbIdentifier = "FilteredGlobalTrackers";
        return databaseManager.getTable(dbIdentifier);
    }

    @Override
    public void fillDataArea(final Composite parent, final ReportHelper helper) {
        parent.setLayout(new FillLayout());

        ReportParameters params = helper.getDataContextInput().getReportParameters();
        String filteredStrategies = params.getStringParam(FILTERED_STRATEGIES);
        String filteredGlobalTrackers = params.getStringParam(FILTERAD_GLOBAL_TRACKERS);

        // A value with no comma splits into a one-element array, so a single strategy or tracker
        // still yields its own columns.
        final String[] filteredStrategyArr = filteredStrategies.split(",");
        final String[] filteredGlobalTrackerArr = filteredGlobalTrackers.split(",");

        IConfigRegistry configRegistry = new ConfigRegistry();

        // One column per tracker and strategy pair, plus the Stage column; with 2 trackers and 3
        // strategies this gives 2*3+1 = 7 headers.
        String[] headers = new String[filteredStrategyArr.length * filteredGlobalTrackerArr.length  + 1];

        headers[0] = "Stage";
        for (int i = 0;  i < filteredGlobalTrackerArr.length; i++) {
            for (int j = 0; j < filteredStrategyArr.length; j++) {
                // Tracker is the outer loop and strategy the inner one, so each tracker's
                // strategies sit side by side; tracker 1 with strategy 0 over 3 strategies lands
                // at 1*3+0+1 = 4.
                int headerIdx = i * filteredStrategyArr.length + j + 1;
                headers[headerIdx] = filteredGlobalTrackerArr[i] + "\nStrategy " + filteredStrategyArr[j];
            }
        }

        // Each body row is a List and a column index reads the element at that position, so the
        // rows must line up with the header order built above.
        final NatTableUtil.ColumnAccessor columnAccessor = new NatTableUtil.ColumnAccessor<List<?>>(headers.length, List::get);
        GlobalTrackersFilteredCSVWriter csvWriter = new GlobalTrackersFilteredCSVWriter(helper);
        final List data = csvWriter.getRows();
        final ListDataProvider dataProvider = new ListDataProvider(data.subList(1, data.size()) /*skip first row*/, (IColumnAccessor) columnAccessor);
        DataLayer bodyDataLayer = new DataLayer(dataProvider);
        SelectionLayer selectionLayer = new SelectionLayer(bodyDataLayer);
        FreezeLayer freezeLayer = new FreezeLayer(selectionLayer);
        // The freeze and viewport layers both wrap the selection layer, and the composite freeze
        // layer joins them so column 0 can stay fixed while the rest scrolls.
        ViewportLayer viewportLayer = new ViewportLayer(selectionLayer);
        DataLayer columnHeaderDataLayer = new DataLayer(new ArrayColumnHeaderDataProvider(headers));
        final CompositeFreezeLayer compositeFreezeLayer = new CompositeFreezeLayer(freezeLayer, viewportLayer,
                selectionLayer);
        // The header follows the composite freeze layer for scrolling and the selection layer for
        // highlighting, which keeps the headers aligned with the body columns.
        ColumnHeaderLayer columnHeaderLayer = new ColumnHeaderLayer(columnHeaderDataLayer, compositeFreezeLayer,
                selectionLayer);

        // A grid of one column and two rows, with the header in row 0 and the body in row 1.
        CompositeLayer gridLayer = new CompositeLayer(1, 2);
        gridLayer.setChildLayer(GridRegion.COLUMN_HEADER, columnHeaderLayer, 0, 0);
        gridLayer.setChildLayer(GridRegion.BODY, compositeFreezeLayer, 0, 1);

        // Auto-configuration is off, so the registry and configurations below must be in place
        // before configure() is called.
        final NatTable table = new NatTable(parent, SWT.DOUBLE_BUFFERED | SWT.V_SCROLL | SWT.H_SCROLL, gridLayer, false);
        table.setLayerPainter(new NatGridLayerPainter(table, 19));
        table.setBackground(GUIHelper.COLOR_WHITE);
        table.setConfigRegistry(configRegistry);
        table.addConfiguration(new DefaultRowStyleConfiguration());
        // Passing the strategy count sets the header shading block to one tracker's run of
        // columns.
        table.addConfiguration(createNatTableThemeConfiguration(filteredStrategyArr.length));
        table.configure();

        // Freeze column
        NatTableUtil.freezeColumn(table, 0);
    }

    /**
     * Create the special theme configuration.
     *
     * @return the theme configuration
     */
    private static IConfiguration createNatTableThemeConfiguration(int partitioning) {
        // The painters are replaced inside createPainterInstances so the theme uses them when it
        // is applied instead of its defaults.
        ModernNatTableThemeConfiguration themeConfiguration = new ModernNatTableThemeConfiguration() {
            @Override
            public void createPainterInstances() {
                super.createPainterInstances();
                // The first TextPainter flag turns on wrapping so the two-line headers show both
                // lines, and the decorator pads left and right by 5.
                PaddingDecorator tc = new PaddingDecorator(
                        new TextPainter(true, false, 0, false, true), 0, 5, 0, 5, false);
                this.cHeaderCellPainter = getHeaderCellPainter(tc, partitioning);
                this.cHeaderSelectionCellPainter = new BackgroundPainter(tc);

                // hide tree icons
                this.treeStructurePainter = null;
                this.treeStructureSelectionPainter = null;
            }
        };
        // These colours are set on the instance before it is returned, so they apply when the
        // table registers the theme.
        themeConfiguration.cHeaderGradientFgColor = GUIHelper.COLOR_WHITE;
        themeConfiguration.freezeSeparatorColor = GUIHelper.COLOR_BLACK;
        return themeConfiguration;
    }

    private static ICellPainter getHeaderCellPainter(ICellPainter tc, int partitioning) {
        return new GradientBackgroundPainter(tc, true) {

            // alternates the header colour for each group of strategy columns
            protected Color getBackgroundColour(ILayerCell cell, IConfigRegistry configRegistry) {
                // With 3 strategies, columns 1 to 3 give 0 to 2 divided by 3 = 0 (grey) and
                // columns 4 to 6 give 1 (the other colour). The Stage column gives -1/3, which
                // truncates to 0 in Java, so it is grey as well.
                return ((cell.getColumnIndex() - 1) / partitioning) % 2 == 0 ? GUIHelper.getColor(232, 232, 232) : GUIHelper.getColor(222, 216, 187);

            }
        };
    }
}
