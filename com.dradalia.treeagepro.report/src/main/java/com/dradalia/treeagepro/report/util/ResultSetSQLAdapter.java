/*
 * Adapts a JDBC ResultSet to BIRT's IResultIterator so that report code can walk SQL rows as if
 * they came from a BIRT query. Almost every call reads the single wrapped cursor and turns any
 * SQLException into a BirtException that carries only the message text. The cursor's position is
 * shared state: next advances it, and the row index, isFirst, isBeforeFirst and the value getters
 * all read the current row, so values are only meaningful after next has returned true. The
 * metadata and query-results views are anonymous objects over the same ResultSet, and closing
 * either this iterator or the query-results view closes that one ResultSet.
 */
package com.dradalia.treeagepro.report.util;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.core.script.ScriptContext;
import org.eclipse.birt.data.engine.api.IPreparedQuery;
import org.eclipse.birt.data.engine.api.IQueryResults;
import org.eclipse.birt.data.engine.api.IResultIterator;
import org.eclipse.birt.data.engine.api.IResultMetaData;
import org.mozilla.javascript.Scriptable;

public class ResultSetSQLAdapter implements IResultIterator {
    /**
     * The only state: the adapter owns this cursor, and close() closes it.
     */
    private ResultSet resultSet;
    
    /**
     * The constructor is private, so this factory is the only way to build the adapter.
     */
    public static IResultIterator adapt(ResultSet resultSet) {
        return new ResultSetSQLAdapter(resultSet);
    }
    
    private ResultSetSQLAdapter(ResultSet resultSet) {
        this.resultSet = resultSet;
    }
    
    @Override
    public IResultMetaData getResultMetaData() throws BirtException {
        // Each call builds a fresh view that asks the ResultSet for its metadata again on every
        // method call, so nothing is cached. Column indexes follow JDBC and start at 1.
        return new IResultMetaData() {
            @Override
            public int getColumnCount() {
                // This method declares no BirtException, so a metadata failure is reported as zero
                // columns rather than as an error.
                try {
                    return resultSet.getMetaData().getColumnCount();
                } catch (SQLException e) {
                    return 0;
                }
            }
            
            @Override
            public String getColumnName(int index) throws BirtException {
                try {
                    return resultSet.getMetaData().getColumnName(index);
                } catch (SQLException e) {
                    throw new BirtException(e.getMessage());
                }
            }
            
            @Override
            public int getColumnType(int index) throws BirtException {
                try {
                    return resultSet.getMetaData().getColumnType(index);
                } catch (SQLException e) {
                    throw new BirtException(e.getMessage());
                }
            }
            
            @Override
            public String getColumnAlias(int index) throws BirtException {
                return null;
            }
            
            @Override
            public String getColumnTypeName(int index) throws BirtException {
                try {
                    return resultSet.getMetaData().getColumnTypeName(index);
                } catch (SQLException e) {
                    throw new BirtException(e.getMessage());
                }
            }
            
            @Override
            public String getColumnNativeTypeName(int index) throws BirtException {
                return null;
            }
            
            @Override
            public String getColumnLabel(int index) throws BirtException {
                try {
                    return resultSet.getMetaData().getColumnLabel(index);
                } catch (SQLException e) {
                    throw new BirtException(e.getMessage());
                }
            }
            
            @Override
            public boolean isComputedColumn(int index) throws BirtException {
                return false;
            }
        };
    }
    
    @Override
    public int getRowIndex() throws BirtException {
        try {
            // JDBC numbers rows from 1 and returns 0 when there is no current row, for example
            // before the first next.
            return resultSet.getRow();
        } catch (SQLException e) {
            throw new BirtException(e.getMessage());
        }
    }
    
    @Override
    public Object getValue(String name) throws BirtException {
        try {
            // The name is used as a JDBC column label.
            return resultSet.getObject(name);
        } catch (SQLException e) {
            throw new BirtException(e.getMessage());
        }
    }
    
    @Override
    public void close() throws BirtException {
        try {
            resultSet.close();
        } catch (SQLException e) {
            throw new BirtException(e.getMessage());
        }
    }
    
    @Override
    public boolean isEmpty() throws BirtException {
        return false;
    }
    
    /**
     * Moves the shared cursor forward and returns false once it is past the last row, which ends a
     * read loop.
     */
    public boolean next() throws BirtException {
        try {
            return resultSet.next();
        } catch (SQLException e) {
            throw new BirtException(e.getMessage());
        }
    }
    
    /**
     * Only close does anything in this view, and it closes the same ResultSet as this iterator's
     * close.
     */
    @Override public IQueryResults getQueryResults() {
        return new IQueryResults() {
            
            @Override public void setName(String name) { }
            
            @Override public IResultMetaData getResultMetaData() throws BirtException { return null; }
            
            @Override public IResultIterator getResultIterator() throws BirtException {return null;}
            
            @Override public IPreparedQuery getPreparedQuery() { return null; }
            
            @Override public String getName() { return null; }
            
            @Override public String getID() { return null; }
            
            @Override public void close() throws BirtException {
                try {
                    resultSet.close();
                } catch (SQLException e) {
                    throw new BirtException(e.getMessage());
                }
            }
            
            @Override public void cancel() { }
        };
    }
    
    @Override public Scriptable getScope() {
        return null;
    }
    
    /**
     * Gives the same JDBC row number as getRowIndex.
     */
    @Override public int getRowId() throws BirtException {
        try {
            return resultSet.getRow();
        } catch (SQLException e) {
            throw new BirtException(e.getMessage());
        }
    }
    
    @Override public Boolean getBoolean(String name) throws BirtException {
        try {
            // For SQL NULL, JDBC getBoolean, getInt and getDouble return false, 0 and 0.0, and
            // autoboxing turns these into non-null objects, so these three getters never give a
            // null for an empty column.
            return resultSet.getBoolean(name);
        } catch (SQLException e) {
            throw new BirtException(e.getMessage());
        }
    }
    
    @Override public Integer getInteger(String name) throws BirtException {
        try {
            return resultSet.getInt(name);
        } catch (SQLException e) {
            throw new BirtException(e.getMessage());
        }
    }
    
    @Override public Double getDouble(String name) throws BirtException {
        try {
            return resultSet.getDouble(name);
        } catch (SQLException e) {
            throw new BirtException(e.getMessage());
        }
    }
    
    @Override public BigDecimal getBigDecimal(String name) throws BirtException {
        return null;
    }
    
    @Override public String getString(String name) throws BirtException {
        try {
            return resultSet.getString(name);
        } catch (SQLException e) {
            throw new BirtException(e.getMessage());
        }
    }
    
    @Override public Date getDate(String name) throws BirtException {
        return null;
    }
    
    @Override public Blob getBlob(String name) throws BirtException {
        return null;
    }
    
    @Override public byte[] getBytes(String name) throws BirtException {
        return null;
    }
    
    @Override public void skipToEnd(int groupLevel) throws BirtException { }
    
    /**
     * Groups are not modelled: both group levels report 0, and findGroup reports no match.
     */
    @Override public int getStartingGroupLevel() throws BirtException {
        return 0;
    }
    
    @Override public int getEndingGroupLevel() throws BirtException {
        return 0;
    }
    
    @Override public IResultIterator getSecondaryIterator(String name, Scriptable scope) throws BirtException {
        return null;
    }
    
    @Override public IResultIterator getSecondaryIterator(ScriptContext context, String name) throws BirtException {
        return null;
    }
    
    @Override public boolean findGroup(Object[] groupKeyValues) throws BirtException {
        return false;
    }
    
    @Override public boolean isFirst() throws BirtException {
        try {
            // A JDBC row number of 1 means the cursor is on the first row.
            if (resultSet.getRow() == 1) {
                return true;
            }
            return false;
        } catch (SQLException e) {
            throw new BirtException(e.getMessage());
        }

    }
    
    @Override public boolean isBeforeFirst() throws BirtException {
        try {
            // getRow is 0 whenever there is no current row, so this is true before the first next
            // and also after next has returned false.
            if (resultSet.getRow() < 1) {
                return true;
            }
            return false;
        } catch (SQLException e) {
            throw new BirtException(e.getMessage());
        }
    }
    
    @Override public void moveTo(int index) throws BirtException {
    }
}
