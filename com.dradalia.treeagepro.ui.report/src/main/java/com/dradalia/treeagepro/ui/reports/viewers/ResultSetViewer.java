/*
 * Shows a BIRT result iterator in a virtual SWT table, with one column for each column kept by
 * ResultColumnsFilter. setResultSet first tears down the previous columns and iterator, then
 * builds new columns with one label provider each and sets the iterator as input. As the table
 * asks for rows, the lazy content provider moves the iterator forward, and the label providers
 * read cell values from whatever row the iterator is on. The viewer, its label providers and its
 * content provider all share the iterator field; the content provider closes the iterator on
 * dispose.
 */
package com.dradalia.treeagepro.ui.reports.viewers;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.report.util.ResultColumnsFilter;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.util.ErrorHandler;
import com.dradalia.treeagepro.util.math.MathUtils.DecimalDigitFormat;

import io.atlassian.fugue.Either;

import java.util.function.Function;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.api.IResultIterator;
import org.eclipse.birt.data.engine.api.IResultMetaData;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ILazyContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;

public class ResultSetViewer extends TableViewer {

    /**
     * Every table row is given this same object as its element, so the iterator's position decides
     * what the label providers read.
     */
    protected IResultIterator resultSet;

    private final ReportHelper helper;

    public ResultSetViewer(Composite parent, ReportHelper dataHelper) {
        this(parent, SWT.NONE, dataHelper);
    }

    public ResultSetViewer(Composite parent, int style, ReportHelper dataHelper) {
        // VIRTUAL makes the table request rows lazily through ResultSetContentProvider;
        // FULL_SELECTION highlights whole rows.
        super(parent, style | SWT.FULL_SELECTION | SWT.VIRTUAL);
        this.helper = dataHelper;
        getTable().setLinesVisible(true);
        getTable().setHeaderVisible(true);
        setContentProvider(new ResultSetContentProvider());
    }

    public IResultIterator getResultSet() {
        return resultSet;
    }

    public void setResultSet(IResultIterator newRS, DecimalDigitFormat digitTrim) {
        final DecimalDigitFormat fixedDigitTrim = digitTrim;
        // Applies the same format to every column index.
        setResultSet(newRS, i -> fixedDigitTrim);
    }

    public void setResultSet(IResultIterator newRS, Function<Integer, DecimalDigitFormat> digitTrim) {
        // Old columns, rows and iterator are released before the new iterator is installed; a
        // failure to close is only logged.
        if (resultSet != null) {
            for (TableColumn c : getTable().getColumns()) c.dispose();
            getTable().removeAll();
            try {
                resultSet.close();
            } catch (BirtException e) {
                LoggingUtil.getLog().error("", e);
            }
        }
        resultSet = newRS;
        if (resultSet != null) {
            try {
                IResultMetaData metaData = resultSet.getResultMetaData();
                // Columns come from the filter rather than from the raw metadata; the loop index i
                // is the column index passed to digitTrim.
                ResultColumnsFilter filter = new ResultColumnsFilter(Either.left(metaData), null, false);
                for (int i = 0; i < filter.getColumns().size(); ++i) {
                    ResultColumnsFilter.Column column = filter.getColumns().get(i);
                    TableViewerColumn viewerColumn = new TableViewerColumn(this, SWT.NONE);
                    viewerColumn.getColumn().setText(column.label);
                    viewerColumn.getColumn().setWidth(100);
                    viewerColumn.setLabelProvider(getColumnLabelProvider(i, column.name, column.type, digitTrim.apply(i)));
                }
            } catch (Exception e) {
                LoggingUtil.getLog().error("", e);
                throw ErrorHandler.wrap(e);
            }
        }
        // setInput triggers inputChanged, which sizes the table, or clears it when the iterator is
        // null.
        setInput(resultSet);
    }

    public ReportHelper getReportHelper() {
        return helper;
    }

    /**
     * FLOAT columns are formatted with the digit format; every other type shows the iterator's
     * string value.
     */
    protected CellLabelProvider getColumnLabelProvider(int columnIndex, String columnName, ResultColumnsFilter.ColumnType columnType, DecimalDigitFormat digitFormat) {
        CellLabelProvider labelProvider;
        switch (columnType) {
            case FLOAT: labelProvider = new FloatColumnLabelProvider(columnName, digitFormat);
                break;
            default: labelProvider = new StringColumnLabelProvider(columnName);
                break;
        }
        return labelProvider;
    }

    public abstract class ResultSetLabelProvider extends CellLabelProvider {

        protected final String columnName;

        public ResultSetLabelProvider(String columnName) {
            this.columnName = columnName;
        }

        protected abstract void updateInternal(ViewerCell element) throws BirtException;

        /**
         * BIRT read errors are logged, and the cell keeps its previous text.
         */
        @Override
        public void update(ViewerCell cell) {
            try {
                updateInternal(cell);
            } catch (BirtException e) {
                LoggingUtil.getLog().error("", e);
            }
        }
    }

    public class StringColumnLabelProvider extends ResultSetLabelProvider {

        public StringColumnLabelProvider(String columnName) {
            super(columnName);
        }

        @Override
        protected void updateInternal(ViewerCell cell) throws BirtException {
            cell.setText(resultSet.getString(columnName));
        }
    }

    public class FloatColumnLabelProvider extends ResultSetLabelProvider {

        private final DecimalDigitFormat digitTrim;

        public FloatColumnLabelProvider(String columnName, DecimalDigitFormat digitTrim) {
            super(columnName);
            this.digitTrim = digitTrim;
        }

        @Override
        public void updateInternal(ViewerCell cell) throws BirtException {
            formatCell(cell, digitTrim);
        }

        protected void formatCell(ViewerCell cell, DecimalDigitFormat digitTrim) throws BirtException {
            Double value = resultSet.getDouble(columnName);
            // A null value leaves the cell's text as it was.
            if (value != null) {
                cell.setText(digitTrim.format(value));
            }
        }
    }

    private class ResultSetContentProvider implements ILazyContentProvider {

        /**
         * Set once the iterator is empty or has run out of rows; after that, row requests load
         * nothing.
         */
        private boolean eof;

        public void inputChanged(Viewer v, Object oldInput, Object newInput) {
            try {
                if (newInput == null) {
                    getTable().clearAll();
                } else {
                    eof = resultSet.isEmpty();
                    // The initial item count is the iterator's current row index plus one.
                    setItemCount(resultSet.getRowIndex() + 1);
                }
            } catch (BirtException e) {
                LoggingUtil.getLog().error("", e);
            }
        }

        /**
         * Fills rows up to index by moving forward only, so rows already passed are never read
         * again. Example: with the iterator on row 3 and index 5 requested, rows 3, 4 and 5 are
         * filled, the iterator ends on row 6 and the count becomes 21. If next fails after row 5,
         * eof is set and the count becomes 6.
         */
        public void updateElement(int index) {
            if (eof) return;
            try {
                // advance the iterator until the requested row has been loaded
                while (resultSet.getRowIndex() <= index) {
                    int rowIndex = resultSet.getRowIndex();
                    // replace gives the row the iterator and updates it while the iterator still
                    // sits on rowIndex, so the label providers read that row's values.
                    replace(resultSet, rowIndex);
                    if (!resultSet.next()) {
                        eof = true;
                        setItemCount(rowIndex + 1);
                        return;
                    }
                }
                // The count is kept 15 rows ahead of the iterator so the virtual table keeps
                // asking for more, until eof sets the exact count.
                setItemCount(resultSet.getRowIndex() + 15);
            } catch (BirtException e) {
                LoggingUtil.getLog().error("", e);
            }
        }

        @Override
        public void dispose() {
            // Clearing the field after closing stops setResultSet from closing the same iterator a
            // second time.
            if (resultSet != null) {
                try {
                    resultSet.close();
                } catch (BirtException e) {
                    LoggingUtil.getLog().error("", e);
                }
                resultSet = null;
            }
        }
    }
}
