package com.dradalia.treeagepro.report.util;

import com.google.common.collect.ImmutableSet;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Collects the result columns with their types (float, int, varchar), keeping only the first occurrence of each
 * column named in the given filter set.
 */
public final class ResultColumnsFilter {

    public enum ColumnType { INTEGER, FLOAT, VARCHAR }

    private final List<Column> columns;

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

    public ResultColumnsFilter(ResultSet rs, ImmutableSet<String> columnNamesToFilter) throws SQLException {
        ResultSetMetaData rsMeta = rs.getMetaData();

        int columnCount = rsMeta.getColumnCount();
        Stream.Builder<Column> columnsStreamBuilder = Stream.builder();
        Set<String> addedColumns = new HashSet<>();
        // JDBC column indexes start at 1.
        for (int i = 1; i <= columnCount; i++) {
            String label = rsMeta.getColumnLabel(i);
            // Filter names are compared with this lowercase label, so the filter set must hold
            // lowercase names.
            String lowerCaseLabel = label.toLowerCase();

            // Prevents duplicates of the filtered columns from appearing in the report
                if (!columnNamesToFilter.contains(lowerCaseLabel) || !addedColumns.contains(lowerCaseLabel)) {
                    // A column outside the filter set is always kept, even if repeated. A filtered
                    // name is kept only the first time, so "Name" then "NAME" with "name" filtered
                    // keeps only "Name".
                    addedColumns.add(lowerCaseLabel);
                    columnsStreamBuilder.add(new Column(lowerCaseLabel, label, getColumnsTypeForSQLType(rsMeta.getColumnType(i))));
                }
        }
        // The resulting list cannot be modified.
        columns = columnsStreamBuilder.build().toList();
    }

    private static ColumnType getColumnsTypeForSQLType(int sqlType) {
        return switch (sqlType) {
            // BIGINT, REAL, DECIMAL and NUMERIC are not listed here, so they fall through to
            // VARCHAR.
            case Types.INTEGER -> ColumnType.INTEGER;
            case Types.FLOAT, Types.DOUBLE -> ColumnType.FLOAT;
            // all other types are treated as VARCHAR
            default -> ColumnType.VARCHAR;
        };
    }

    public List<Column> getColumns() {
        return columns;
    }

    public String[] getColumnLabels() {
        // Labels keep their original casing and follow the column order.
        String[] labels = new String[columns.size()];
        for (int i = 0; i < columns.size(); i++) {
            labels[i] = columns.get(i).label;
        }
        return labels;
    }

}
