/*
 * A virtual JFace table that shows a JDBC ResultSet without reading it all at once. setResultSet
 * makes one column per result column, each with a label provider that reads the cursor's current
 * row, moves the cursor onto the first row and sets the result set as input. As SWT asks for
 * items, the lazy content provider walks the cursor forward, calling replace for each row before
 * it moves on, and adds spare items ahead so scrolling asks for more. The cursor is state shared
 * by both providers, so only the content provider should move it.
 */
package com.dradalia.treeagepro.ui.reports.viewers;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.util.ErrorHandler;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ILazyContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Class to display result set on table
 *
 * <p>
 * Cells are filled only when visible
 * </p>
 */
public class DBResultSetViewer extends TableViewer {

  /**
   * Shared cursor: the label providers read its current row, and the content provider moves it and
   * closes it on dispose.
   */
  protected ResultSet resultSet;
  private final ReportHelper helper;

  public DBResultSetViewer(Composite parent, ReportHelper helper) {
    this(parent, 0, helper);
  }

  public DBResultSetViewer(Composite parent, int style, ReportHelper helper) {
    // SWT.VIRTUAL is always added, since the ILazyContentProvider below needs a virtual table.
    super(parent, style | SWT.FULL_SELECTION | SWT.VIRTUAL);
    this.helper = helper;
    getTable().setLinesVisible(true);
    getTable().setHeaderVisible(true);
    setContentProvider(new ResultSetContentProvider());
  }

  public ResultSet getResultSet() {
    return resultSet;
  }

  public void setResultSet(ResultSet resultSet, NumericFormatInfo numericFormatInfo) {
    // clear existing columns
    if (this.resultSet != null) {
      // Old columns and items are cleared only when a result set was shown before.
      for (TableColumn column : getTable().getColumns()) {
        column.dispose();
      }
      getTable().removeAll();
    }

    this.resultSet = resultSet;
    // create columns, column labels, and label providers
    if (this.resultSet != null) {
      try {
        ResultSetMetaData rsmd = this.resultSet.getMetaData();
        int colCount = rsmd.getColumnCount();
        // JDBC column numbers start at 1, so column i reads result column i + 1.
        for (int i = 0; i < colCount; i++) {
          String columnLabel = rsmd.getColumnLabel(i + 1);
          TableViewerColumn tvc = new TableViewerColumn(this, SWT.NONE);
          tvc.getColumn().setText(columnLabel);
          tvc.getColumn().setWidth(100);
          int columnType = rsmd.getColumnType(i + 1);
          // Cells are read by column index, so columns that share a name each show their own
          // values.
          tvc.setLabelProvider(new ResultSetLabelProvider(i + 1, columnType, numericFormatInfo));
        }
        // make sure that resultset in on first row
        if (this.resultSet.isBeforeFirst()) {
          // With the cursor on row 1, getRow() gives the first row number the content provider
          // fills.
          this.resultSet.next();
        }
      }
      catch (Exception e) {
        // Metadata errors are logged and passed to ErrorHandler.wrap.
        LoggingUtil.getLog().error("", e); //$NON-NLS-1$
        ErrorHandler.wrap(e);
      }
    }
    // setInput calls inputChanged, which sets the first item count from the cursor row.
    setInput(this.resultSet);
  }

  public ReportHelper getReportHelper() {
    return helper;
  }

  protected class ResultSetLabelProvider extends CellLabelProvider {

    private final int columnIndex;
    private final int sqlType;
    private final NumericFormatInfo numericFormat;

    public ResultSetLabelProvider(int columnIndex, int columnType, NumericFormatInfo numericFormat) {
      this.columnIndex = columnIndex;
      this.sqlType = columnType;
      this.numericFormat = numericFormat;
    }

    @Override
    public void update(ViewerCell cell) {
      try {
        // get data from resultset depending on type
        switch (sqlType) {
          case java.sql.Types.INTEGER:
            // A null INTEGER leaves the cell text as it was.
            Integer intValue = (Integer) resultSet.getObject(columnIndex);
            if (intValue != null) {
              cell.setText(intValue.toString());
            }
            break;
          case java.sql.Types.FLOAT:
          case java.sql.Types.DOUBLE:
            Double decimalValue = (Double) resultSet.getObject(columnIndex);
            // check for null value
            if (decimalValue != null) {
              // FLOAT and DOUBLE values use the tree preferences' formatting helper with this
              // column's format info.
              cell.setText(helper.getTreePreferences().getNumericFormattingHelper().format(decimalValue.doubleValue(), numericFormat));
            }
            break;
          default:
            // most of the times, a string or char/varchar
            cell.setText(resultSet.getString(columnIndex));
            break;
        }
      }
      catch (Exception e) {
        // A read failure is logged and the cell keeps its earlier text.
        LoggingUtil.getLog().error("", e); //$NON-NLS-1$
      }
    }

  }

  private class ResultSetContentProvider implements ILazyContentProvider {

    /**
     * Once set, updateElement does nothing more.
     */
    private boolean eof;

    @Override
    public void dispose() {
      // resultSet is set to null after closing, so a second dispose does nothing.
      if (resultSet != null) {
        try {
          resultSet.close();
        }
        catch (Exception e) {
          LoggingUtil.getLog().error("", e); //$NON-NLS-1$
        }
        resultSet = null;
      }
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
      try {
        // A closed set or a cursor past the last row has no more rows to load.
        eof = resultSet.isClosed() || resultSet.isAfterLast();
        // One item past the cursor row, so SWT asks for it and loading goes on; with the cursor on
        // row 1 the table starts with 2 items.
        setItemCount(resultSet.getRow() + 1);
      }
      catch (Exception e) {
        LoggingUtil.getLog().error("", e); //$NON-NLS-1$
      }
    }

    @Override
    public void updateElement(int index) {
      if (eof) {
        return;
      }
      try {
        // Fills item row-1 from the current row and advances. For example, with the cursor on row
        // 2, updateElement(3) fills items 1, 2 and 3 and leaves the cursor on row 5.
        while (resultSet.getRow() <= index + 1) {
          int row = resultSet.getRow();
          replace(resultSet, row - 1);
          if (!resultSet.next()) {
            eof = true;
            // On the last row the item count is cut to that row number; for example, a last row of
            // 7 leaves 7 items.
            setItemCount(row);
            break;
          }
        }
        if (resultSet.getRow() > getTable().getItemCount() - 1) {
          // When the cursor has reached the last item, 15 spare items are added; with the cursor
          // on row 10 and 10 items, the count becomes 25.
          setItemCount(resultSet.getRow() + 15);
        }
      }
      catch (Exception e) {
        LoggingUtil.getLog().error("", e); //$NON-NLS-1$
      }
    }

  }

}
