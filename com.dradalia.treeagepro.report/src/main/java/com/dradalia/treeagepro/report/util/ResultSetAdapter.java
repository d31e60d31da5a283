/*
 * Presents an ODA result set to BIRT code as a result iterator. All cursor state lives in the
 * wrapped result set: next advances it, and getValue and the typed getters read the current row by
 * column name. The row index and the first and before-first checks read its row number. Each
 * forwarding method turns an OdaException into a BirtException that carries only the message.
 * fromDataProvider builds such a result set from an analysis payload, and the metadata and
 * query-results views returned here read from that same result set.
 */
package com.dradalia.treeagepro.report.util;

import com.dradalia.treeagepro.analysis.oda.impl.AnalysisDataDriver;
import com.dradalia.treeagepro.analysis.oda.provider.AnalysisDataProvider;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;

import java.math.BigDecimal;
import java.sql.Blob;
import java.util.Date;
import java.util.List;

import org.eclipse.birt.core.data.DataTypeUtil;
import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.core.script.ScriptContext;
import org.eclipse.birt.data.engine.api.IPreparedQuery;
import org.eclipse.birt.data.engine.api.IQueryResults;
import org.eclipse.birt.data.engine.api.IResultIterator;
import org.eclipse.birt.data.engine.api.IResultMetaData;
import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.eclipse.datatools.connectivity.oda.OdaException;
import org.mozilla.javascript.Scriptable;

/**
 * Reduces an ODA result set to a BIRT iterator. Unsupported methods do nothing
 * or return <code>null</code>, <code>0</code> or <code>false</code>.
 * 
 */
public class ResultSetAdapter implements IResultIterator {
  /**
   * The only source of rows, metadata and position, and it is never replaced. Closing either this
   * iterator or its query-results view closes it.
   */
  private IResultSet resultSet;

  /**
   * Creates a new adapter on each call without checking the argument, so a null result set causes
   * a NullPointerException only when a method is used.
   */
  public static IResultIterator adapt(IResultSet resultSet) {
    return new ResultSetAdapter(resultSet);
  }

  /**
   * Looks up the provider for providerID with the given preferences, lets it turn the payload into
   * an ODA result set, and wraps that. An OdaException from either step reaches the caller
   * unchanged.
   */
  public static IResultIterator fromDataProvider(List<?> payload, String providerID, TreePreferencesCache prefs)
      throws OdaException {
    return adapt(AnalysisDataProvider.createResultSet(payload, (AnalysisDataProvider<Object>) AnalysisDataDriver.findProvider(providerID, prefs)));
  }

  private ResultSetAdapter(IResultSet resultSet) {
    this.resultSet = resultSet;
  }

  @Override
  public IResultMetaData getResultMetaData() throws BirtException {
    // Each call returns a new view that fetches the result set's metadata again on every method
    // call instead of caching it.
    return new IResultMetaData() {
      @Override
      public int getColumnCount() {
        // A metadata failure shows up here as zero columns rather than as an exception, so callers
        // cannot tell it from a result that has no columns.
        try {
          return resultSet.getMetaData().getColumnCount();
        } catch (OdaException e) {
          return 0;
        }
      }

      @Override
      public String getColumnName(int index) throws BirtException {
        try {
          return resultSet.getMetaData().getColumnName(index);
        } catch (OdaException e) {
          throw new BirtException(e.getMessage());
        }
      }

      public int getColumnType(int index) throws BirtException {
        try {
          // The ODA type code is mapped to BIRT's API data type constant before it is returned.
          return DataTypeUtil.toApiDataType(resultSet.getMetaData().getColumnType(index));
        } catch (OdaException e) {
          throw new BirtException(e.getMessage());
        }
      }

      // Aliases are not supplied, and neither are native type names, which also come back as null.
      public String getColumnAlias(int index) throws BirtException {
        return null;
      }

      @Override
      public String getColumnTypeName(int index) throws BirtException {
        try {
          return resultSet.getMetaData().getColumnTypeName(index);
        } catch (OdaException e) {
          throw new BirtException(e.getMessage());
        }
      }

      public String getColumnNativeTypeName(int index) throws BirtException {
        return null;
      }

      @Override
      public String getColumnLabel(int index) throws BirtException {
        try {
          return resultSet.getMetaData().getColumnLabel(index);
        } catch (OdaException e) {
          throw new BirtException(e.getMessage());
        }
      }

      public boolean isComputedColumn(int index) throws BirtException {
        return false;
      }
    };
  }

  /**
   * Returns the result set's row number unchanged; isFirst and isBeforeFirst treat 1 as the first
   * row and any value below 1 as before it.
   */
  public int getRowIndex() throws BirtException {
    try {
      return resultSet.getRow();
    } catch (OdaException e) {
      throw new BirtException(e.getMessage());
    }
  }

  @Override
  public Object getValue(String name) throws BirtException {
    try {
      // Reads the named column of the row that next last moved to.
      return resultSet.getObject(name);
    } catch (OdaException e) {
      throw new BirtException(e.getMessage());
    }
  }

  public void close() throws BirtException {
    try {
      resultSet.close();
    } catch (OdaException e) {
      throw new BirtException(e.getMessage());
    }
  }

  /**
   * Reports false even for a result with no rows, so emptiness shows only as next returning false
   * on the first call.
   */
  public boolean isEmpty() throws BirtException {
    return false;
  }

  @Override
  public boolean next() throws BirtException {
    try {
      // This is the only call that changes the cursor position, since moveTo and skipToEnd do
      // nothing.
      return resultSet.next();
    } catch (OdaException e) {
      throw new BirtException(e.getMessage());
    }
  }

  public IQueryResults getQueryResults() {
    // Returns a new view on each call, and only its close reaches the result set. Its
    // getResultIterator gives null rather than this adapter.
    return new IQueryResults() {
      public String getID() {
        return null;
      }

      public void close() throws BirtException {
        try {
          resultSet.close();
        } catch (OdaException e) {
          throw new BirtException(e.getMessage());
        }
      }

      public void setName(String name) {
      }

      public String getName() {
        return null;
      }

      public IPreparedQuery getPreparedQuery() {
        return null;
      }

      public IResultMetaData getResultMetaData() throws BirtException {
        return null;
      }

      @Override
      public IResultIterator getResultIterator() throws BirtException {
        return null;
      }

      public void cancel() {
      }
    };
  }

  /**
   * @return <code>null</code>
   */
  public Scriptable getScope() {
    return null;
  }

  /**
   * Gives the same row number as getRowIndex.
   */
  public int getRowId() throws BirtException {
    try {
      return resultSet.getRow();
    } catch (OdaException e) {
      throw new BirtException(e.getMessage());
    }
  }

  public Boolean getBoolean(String name) throws BirtException {
    try {
      return resultSet.getBoolean(name);
    } catch (OdaException e) {
      throw new BirtException(e.getMessage());
    }
  }

  @Override
  public Integer getInteger(String name) throws BirtException {
    try {
      // The primitive int is boxed, so this never returns null; getDouble and getBoolean behave
      // the same way.
      return resultSet.getInt(name);
    } catch (OdaException e) {
      throw new BirtException(e.getMessage());
    }
  }

  @Override
  public Double getDouble(String name) throws BirtException {
    try {
      return resultSet.getDouble(name);
    } catch (OdaException e) {
      throw new BirtException(e.getMessage());
    }
  }

  @Override
  public String getString(String name) throws BirtException {
    try {
      return resultSet.getString(name);
    } catch (OdaException e) {
      throw new BirtException(e.getMessage());
    }
  }

  /**
   * @return <code>null</code>
   */
  public BigDecimal getBigDecimal(String name) throws BirtException {
    return null;
  }

  /**
   * @return <code>null</code>
   */
  public Date getDate(String name) throws BirtException {
    return null;
  }

  /**
   * @return <code>null</code>
   */
  public Blob getBlob(String name) throws BirtException {
    return null;
  }

  /**
   * @return <code>null</code>
   */
  public byte[] getBytes(String name) throws BirtException {
    return null;
  }

  /**
   * Leaves the cursor where it is.
   */
  public void skipToEnd(int groupLevel) throws BirtException {
  }

  /**
   * @return <code>0</code>
   */
  public int getStartingGroupLevel() throws BirtException {
    return 0;
  }

  /**
   * @return <code>0</code>
   */
  public int getEndingGroupLevel() throws BirtException {
    return 0;
  }

  /**
   * @return <code>null</code>
   */
  public IResultIterator getSecondaryIterator(String subQueryName, Scriptable scope) throws BirtException {
    return null;
  }

  /**
   * @return <code>null</code>
   */
  public IResultIterator getSecondaryIterator(ScriptContext context, String subQueryName) throws BirtException {
    return null;
  }

  /**
   * @return <code>false</code>
   */
  public boolean findGroup(Object[] groupKeyValues) throws BirtException {
    return false;
  }

  public boolean isFirst() throws BirtException {
    try {
      // True only when the row number is exactly 1; a row number of 2 gives false.
      if (resultSet.getRow() == 1) {
        return true;
      }
    } catch (OdaException e) {
      throw new BirtException(e.getMessage());
    }
    return false;
  }

  public boolean isBeforeFirst() throws BirtException {
    try {
      // Any row number below 1, such as 0, counts as being before the first row.
      if (resultSet.getRow() < 1) {
        return true;
      }
    } catch (OdaException e) {
      throw new BirtException(e.getMessage());
    }
    return false;
  }

  /**
   * The requested index is ignored and the cursor does not move.
   */
  public void moveTo(int rowIndex) throws BirtException {
  }
}
