/*
 * Builds a paged tree of Monte Carlo tracker results from a BIRT result iterator. getElements
 * reads rows until the iterator ends or the page range is passed, and createItem turns each row
 * into one iteration item. Each item gets one child per strategy, and each child holds one value
 * per tracker. checkPage creates the columns the first time it runs, then refreshes the paging
 * navigation. The items list is rebuilt on every getElements call, so getSortedItems only sees the
 * rows read by the latest call.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.providers;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.reports.impl.CustomPagedTreeColumnsTextReport;
import com.dradalia.treeagepro.ui.reports.impl.ITreeReportItem;
import com.dradalia.treeagepro.ui.reports.montecarlo.actions.MonteCarloReportActionUtils;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.api.IResultIterator;
import org.eclipse.birt.data.engine.api.IResultMetaData;

public class MonteCarloTrackerReportContentProvider extends CustomPagedReportTreeContentProvider {

    /**
     * Filled by getElements and createItem; getSortedItems reads it, so it must not run before
     * getElements has assigned the list.
     */
    private List<MonteCarloTrackerReportItem> items;

    private final ArrayList<String> names;

    /**
     * Number of trackers, fixed at construction. createItem uses it to split the result columns
     * into per-tracker groups.
     */
    private final int trackerCt;
    /**
     * Total iteration count. It is handed to the paging navigation as the row total, instead of
     * counting the rows that were read.
     */
    private final int iterations;

    public MonteCarloTrackerReportContentProvider(CustomPagedTreeColumnsTextReport report, ReportHelper reportHelper, ArrayList<String> names, int iterations) {
        super(report, reportHelper);
        this.names = names;
        this.trackerCt = names.size();
        this.iterations = iterations;
    }

    @Override
    protected void createColumns(ITreeReportItem input) {
        // Columns are iteration, Strategy, then one per tracker name. The label provider relies on
        // this order: column 0 is the sample number, column 1 the strategy, and column k from 2
        // upward is tracker k-2.
        createColumn(getTree(), MonteCarloReportActionUtils.getIterationTitle(getReport().getReportDataProviderParameters(getHelper())), 50);
        createColumn(tree, 
                "Strategy",
                110);
        for (String label : names) {
            createColumn(tree, label, 50);
        }
    }


    @Override
    public Object[] getChildren(Object parentElement) {
        // Only top-level iteration items have children; strategy children are leaves, so
        // everything else gets null.
        if (parentElement instanceof MonteCarloTrackerReportItem)
            return ((MonteCarloTrackerReportItem)parentElement).getSortedChildren();
        return null;
    }

    protected MonteCarloTrackerReportItem[] getSortedItems() {

        MonteCarloTrackerReportItem[] array = new MonteCarloTrackerReportItem[items.size()];
        items.toArray(array);
        // Sorts by the items' natural ordering, so the displayed order does not depend on the
        // order rows came from the iterator.
        Arrays.sort(array);
        return array;
    }

    protected void createItem(IResultIterator resultSet) throws BirtException {
        // The counter advances before the range check, so rows before the current page are still
        // counted but produce no item.
        currentRow++;
        if (isOutOfRange()) {
            return;
        }
        int iteration = resultSet.getInteger("ITERATION");
        IResultMetaData meta = resultSet.getResultMetaData();
        // column 1 holds the iteration; tracker values start at column 2, grouped by tracker
        int startPoint = 2;
        // Column 1 is the iteration, so the remaining columns divide evenly among trackers. For
        // example, 7 columns and 3 trackers give (7-1)/3 = 2 strategies. Integer division drops
        // any leftover columns, and an empty names list makes trackerCt zero, so the division
        // throws ArithmeticException.
        int stratCt = (meta.getColumnCount()-1) / trackerCt;

        MonteCarloTrackerReportItem item = new MonteCarloTrackerReportItem(iteration, trackerCt);
        items.add(item);

        for (int j=0;j<stratCt;j++) {
            // Creating the child registers it in the item's children map under the 1-based
            // strategy number j+1.
            MonteCarloTrackerReportItem.MonteCarloTrackerReportItemChild child = new MonteCarloTrackerReportItem.MonteCarloTrackerReportItemChild(item, j+1);
            for (int i = 0; i < trackerCt; i++) {
                // For tracker i and strategy j the column is i*stratCt + j + 2. With 2 strategies,
                // tracker 0 reads columns 2 and 3, tracker 1 reads 4 and 5, and tracker 2 reads 6
                // and 7.
                Double value = resultSet.getDouble(meta.getColumnName(i * stratCt + j + startPoint));
                // A null value is skipped, so that tracker slot keeps the array default of 0.0.
                if (value == null)
                    continue;
                child.setFinalValue(i, value);
            }
        }
    }

    @Override
    public Object[] getElements(Object inputElement) {
        IResultIterator resultSet = (IResultIterator) inputElement;
        items = new ArrayList<MonteCarloTrackerReportItem>();
        try {
            // Reading stops once the page range is passed or the iterator has no more rows. A
            // BirtException is logged, and the items built before it are still returned.
            while (!isOutOfRange()){
                if (!resultSet.next())
                    break;
                createItem(resultSet);
            }
        } catch (BirtException e) {
            LoggingUtil.getLog().error("", e);
        }
        // Runs after reading so the navigation reflects the updated row counter.
        checkPage();
        return getSortedItems();
    }


    protected void checkPage() {
        // Only the first call sets the row total, creates the columns and clears the goto text;
        // later calls just update the navigation.
        if (!columnsCreated) {
            pagingProvider.navigation.numberOfRows = iterations;
            createColumns(null);
            columnsCreated = true;
            pagingProvider.navigation.cleanGotoText();
        }
        pagingProvider.navigation.update();
    }

    @Override
    public Object getParent(Object element) {
        // Returning null means the viewer never walks upward from a child to its iteration item.
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        return element instanceof MonteCarloTrackerReportItem;
    }

}
