/*
 * Turns the metadata of a JDBC ResultSet or a BIRT result into an ordered list of columns, each
 * with a name, a display label and a coarse type. Both sources are first read into parallel arrays
 * of names, labels and types. The filter method then walks these in column order and drops a
 * repeated label only when that label is in the filter set. The JDBC path always lower-cases names
 * and uses the label as the name, while the BIRT path can keep original names. The list is built
 * once in the constructor, and the getters derive arrays from it.
 */
package com.dradalia.treeagepro.report.util;

import com.dradalia.treeagepro.util.ErrorHandler;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import io.atlassian.fugue.Either;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.eclipse.birt.core.data.DataType;
import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.api.IResultMetaData;

/**
 * Collects the result columns with their types (float, int, varchar), keeping only the first occurrence of each
 * column named in the given filter set.
 */
public final class ResultColumnsFilter {

    /**
     * The type mappers below fold every SQL or BIRT type other than these into VARCHAR.
     */
    public enum ColumnType { INTEGER, FLOAT, VARCHAR }

    private final List<Column> columns;

    /**
     * name is the lookup key, either the lower-cased label or the original BIRT name; label is the
     * display text.
     */
    public static final class Column {
        public final String name;
        public final String label;
        public final ColumnType type;

        public Column(String name, String label, ColumnType type) {
            super();
            this.name = name;
            this.label = label;
            this.type = type;
        }

    }

    /** All the columns of a JDBC result, named in lower case. */
    public ResultColumnsFilter(ResultSet rs) throws SQLException {
        // An empty filter set keeps every column, duplicates included.
        this(rs, ImmutableSet.of());
    }

    public ResultColumnsFilter(ResultSet rs, ImmutableSet<String> columnNamesToFilter) throws SQLException {
        ResultSetMetaData rsMeta = rs.getMetaData();
        int columnCount = rsMeta.getColumnCount();
        String[] labels = new String[columnCount];
        ColumnType[] types = new ColumnType[columnCount];
        // JDBC metadata indexes columns from 1 while the arrays start at 0, hence i - 1.
        for (int i = 1; i <= columnCount; i++) {
            labels[i - 1] = rsMeta.getColumnLabel(i);
            types[i - 1] = getColumnsTypeForSQLType(rsMeta.getColumnType(i));
        }
        // Labels are passed as the names too, so a JDBC column is keyed by its alias rather than
        // its underlying column name.
        columns = filter(labels, labels, types, columnNamesToFilter, true);
    }

    /**
     * Columns of a BIRT result (left) or a JDBC result (right). A null filter set filters nothing. With
     * lowerCaseNames false a column keeps its own name, as a BIRT result iterator looks values up by it.
     */
    public ResultColumnsFilter(Either<IResultMetaData, ResultSet> source, ImmutableSet<String> columnNamesToFilter,
            boolean lowerCaseNames) throws BirtException {
        // A JDBC source is delegated to the two-argument constructor, so lowerCaseNames is ignored
        // there and names are always lower-cased. Its SQLException goes through ErrorHandler.wrap.
        if (source.isRight()) {
            try {
                columns = new ResultColumnsFilter(source.right().get(), columnNamesToFilter).columns;
            } catch (SQLException e) {
                throw ErrorHandler.wrap(e);
            }
            return;
        }
        IResultMetaData meta = source.left().get();
        int columnCount = meta.getColumnCount();
        String[] names = new String[columnCount];
        String[] labels = new String[columnCount];
        ColumnType[] types = new ColumnType[columnCount];
        for (int i = 1; i <= columnCount; i++) {
            names[i - 1] = meta.getColumnName(i);
            // A BIRT column without a label falls back to its name, so the later toLowerCase on
            // the label has a value to work on.
            labels[i - 1] = MoreObjects.firstNonNull(meta.getColumnLabel(i), names[i - 1]);
            types[i - 1] = getColumnsTypeForBIRTType(meta.getColumnType(i));
        }
        columns = filter(names, labels, types, columnNamesToFilter, lowerCaseNames);
    }

    private static List<Column> filter(String[] names, String[] labels, ColumnType[] types,
            ImmutableSet<String> columnNamesToFilter, boolean lowerCaseNames) {
        Stream.Builder<Column> columnsStreamBuilder = Stream.builder();
        Set<String> addedColumns = new HashSet<>();
        // A column is kept unless its lower-cased label is in the filter set and was already
        // added. For example, with filter {cost} and labels Cost, COST, Eff, Eff, the result is
        // Cost, Eff, Eff.
        for (int i = 0; i < labels.length; i++) {
            String label = labels[i];
            // The filter set is checked against this lower-cased label, so it must hold lower-case
            // names to match anything.
            String lowerCaseLabel = label.toLowerCase();

            // Prevents duplicates of the filtered columns from appearing in the report
                if (columnNamesToFilter == null || !columnNamesToFilter.contains(lowerCaseLabel) || !addedColumns.contains(lowerCaseLabel)) {
                    addedColumns.add(lowerCaseLabel);
                    columnsStreamBuilder.add(new Column(lowerCaseNames ? lowerCaseLabel : names[i], label, types[i]));
                }
        }
        // Stream.toList returns an unmodifiable list, so callers of getColumns cannot change it.
        return columnsStreamBuilder.build().toList();
    }

    /**
     * Only the BIRT integer and double types become numeric; decimal, date and all others become
     * VARCHAR.
     */
    private static ColumnType getColumnsTypeForBIRTType(int dataType) {
        return switch (dataType) {
            case DataType.INTEGER_TYPE -> ColumnType.INTEGER;
            case DataType.DOUBLE_TYPE -> ColumnType.FLOAT;
            default -> ColumnType.VARCHAR;
        };
    }

    /**
     * For example, BIGINT, DECIMAL and REAL columns end up as VARCHAR here.
     */
    private static ColumnType getColumnsTypeForSQLType(int sqlType) {
        return switch (sqlType) {
            case Types.INTEGER -> ColumnType.INTEGER;
            case Types.FLOAT, Types.DOUBLE -> ColumnType.FLOAT;
            // all other types are treated as VARCHAR
            default -> ColumnType.VARCHAR;
        };
    }

    public List<Column> getColumns() {
        return columns;
    }

    public int getColumnCount() {
        return columns.size();
    }

    public String[] getColumnNames() {
        return columns.stream().map(c -> c.name).toArray(String[]::new);
    }

    public ColumnType[] getColumnTypes() {
        return columns.stream().map(c -> c.type).toArray(ColumnType[]::new);
    }

    public String[] getColumnLabels() {
        String[] labels = new String[columns.size()];
        for (int i = 0; i < columns.size(); i++) {
            labels[i] = columns.get(i).label;
        }
        return labels;
    }

}
