package com.dradalia.treeagepro.ui.reports.viewers;

import com.google.common.collect.Streams;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.report.ReportColumn;
import com.dradalia.treeagepro.report.ReportItem;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.util.NatTableUtil;
import com.dradalia.treeagepro.util.JDBCUtil;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Abstract class to simplistically view common database data in a table.
 */
public abstract class DBTextReportViewer extends BaseTextReportViewer {

  /**
   * Null until fillDataArea assigns it, and again after a failed refill; requery does nothing while it is null.
   */
  protected NatTable table;

  @Override
  public void fillDataArea(Composite parent, ReportHelper helper) {
    parent.setLayout(new FillLayout());
    try {
      // A SQLException leaves the data area empty. getColumns wraps its SQLException in a
      // RuntimeException, which is not caught here.
      ResultSet resultSet = getResultSet(helper);
      List<ReportColumn<SimpleReportItem>> columns = getColumns(helper, resultSet);
      NatTableUtil.NatTableColumnAccessor<SimpleReportItem, ?> columnAccessor = new NatTableUtil.NatTableColumnAccessor<>(columns);
      // Columns are built from the metadata first, then every row is read into memory by getItems.
      DataLayer mainDataLayer = NatTableUtil.createDataLayer(getItems(resultSet), columnAccessor, columns);
      table = NatTableUtil.createSimpleFlatTable(parent, new NatTableUtil.NatTableColumnHeaderDataProvider(columns), mainDataLayer, columnAccessor);
    } catch (SQLException e) {
      LoggingUtil.getLog().error("", e); //$NON-NLS-1$
    }
  }

  @Override
  public void requery(ReportHelper helper) {
    if (table != null) {
      // The parent is taken before dispose because a disposed SWT widget throws on getParent.
      // layout() is needed to size the new table.
      Composite parent = table.getParent();
      table.dispose();
      table = null;
      fillDataArea(parent, helper);
      parent.layout();
    }
  }

  protected DatabaseManager getDatabaseManager(ReportHelper helper) throws SQLException {
    return helper.getDatabaseManager();
  }

  /**
   * Returns result set with data to be displayed.
   * @param helper
   * @return
   * @throws SQLException
   */
  protected abstract ResultSet getResultSet(ReportHelper helper) throws SQLException;

  /**
   * Returns a list of columns specifying the header and value from each {@code ReportItem} read from the given {@code ResultSet}.
   * <p>
   * By default the value of each cell is a string representation of the result set's cell object.<br>
   * If the type of the result set's cell object is a {@link Number} the value is formatted
   * with the numeric formatting helper of the report helper's TreePreferencesCache.<br>
   * The following precedence is used to determine the formatting:
   * <ol>
   * <li>if the column label is matched by a map entry returned from {@link #getFixedColumnFormats} this is used</li>
   * <li>otherwise the report's "numericFormat" data provider parameter, or the default format if that is not set</li>
   * </ol>
   * @param helper reporting helper used to obtain the TreePreferencesCache
   * @param data result set for which columns are to be generated from
   * @return list of report columns generated from the result set's data
   */
  protected List<ReportColumn<SimpleReportItem>> getColumns(ReportHelper helper, ResultSet data) {
    try {
      Stream.Builder<ReportColumn<SimpleReportItem>> columns = Stream.<ReportColumn<SimpleReportItem>>builder();
      ResultSetMetaData rsmd = data.getMetaData();
      int num = rsmd.getColumnCount();
      Map<String, NumericFormatInfo> fixedColumnFormats = getFixedColumnFormats();

      for (int i = 0; i < num; i++) {
        // Row arrays are 0-based while metadata is 1-based, so col indexes the row and col + 1 the
        // metadata.
        final int col = i;
        String name = rsmd.getColumnLabel(col + 1);
        columns.add(new ReportColumn<SimpleReportItem>(name, 0, row -> {
          Object obj = row.row[col];
          if (obj == null)
            return ""; //$NON-NLS-1$
          else if (obj instanceof Number) {
            // Fixed formats are looked up per cell by the upper-cased label; label "Cost" matches
            // key "COST".
            NumericFormatInfo format = fixedColumnFormats.get(name.toUpperCase(Locale.ROOT));
            if (format == null) {
              // Read on every numeric cell, so a changed "numericFormat" applies on the next
              // render; when it is not set, DEFAULT is used.
              format = Objects.requireNonNullElse((NumericFormatInfo) helper.getDataContextInput().getReportParameters().getDataProviderParameters().get("numericFormat"), //$NON-NLS-1$
                  NumericFormatInfo.DEFAULT);
            }
            // Every Number is formatted as a double, so long values beyond 2^53 lose precision.
            return helper.getTreePreferences().getNumericFormattingHelper().format(((Number)obj).doubleValue(), format);
          }
          else
            return obj.toString();
        }));
      }
      return columns.build().toList();
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Returns a map from column names to fixed column formats
   * with which to override the default.
   * @return map from column names to fixed column formats
   */
  protected Map<String, NumericFormatInfo> getFixedColumnFormats() {
    // Overrides must use upper-case keys, since lookups upper-case the column label.
    return Map.of();
  }

  protected List<SimpleReportItem> getItems(ResultSet resultSet) {
    // Each row gets its 0-based position as groupIndex, so every row forms its own group.
    return Streams.mapWithIndex(
        JDBCUtil.resultSetToStream(() -> resultSet, rs -> {
          ResultSet data = rs;
          int ncol = data.getMetaData().getColumnCount();
          Object[] row = new Object[ncol];
          for (int i = 0; i < ncol; i++)
              row[i] = data.getObject(i + 1);
          return row;
        }),
        (row, idx) -> new SimpleReportItem(row, (int) idx))
    .toList();
  }

  /**
   * groupIndex ignores groupColumn. Record equality compares the row array by reference, not by
   * content.
   */
  public static record SimpleReportItem(Object[] row, int groupIndex) implements ReportItem {
    @Override
    public int groupIndex(int groupColumn) {
      return groupIndex;
    }
  }

}
