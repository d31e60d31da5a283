/*
 * Reads one-way sensitivity incremental CE results from the given result set and reorders them:
 * rows are grouped by strategy index and, inside each group, sorted by variable value.
 */
package com.dradalia.treeagepro.report.sensitivity;

import com.dradalia.treeagepro.util.JDBCUtil;

import java.sql.ResultSet;
import java.util.List;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class SensitivityICERReportWriter extends SensitivityReportWriter {
    public SensitivityICERReportWriter(ResultSet resultSet) {
        super(resultSet);
    }

    @Override
    protected List<String> getColumnNames(ResultSet resultSet) {
        return List.of("Variable", "VariableName", "StrategyIndex", "Strategy", "IncrCE");
    }

    @Override
    public Stream<List<Object>> getRows() {
        // Each strategy index maps to a TreeMap keyed by the Variable value, so rows within a
        // strategy come out in ascending variable order; when two rows share a variable value, the
        // merge function keeps the one read first.
        var groupedByStrategyIndex = JDBCUtil.resultSetToStream(() -> super.resultSet,
                rs -> List.<Object>of(rs.getDouble("Variable"),
                        rs.getString("VariableName"),
                        rs.getInt("StrategyIndex"),
                        rs.getString("Strategy"),
                        rs.getDouble("IncrCE"))).collect(Collectors.groupingBy(row -> row.get(2), Collectors.toMap(row -> row.get(0), Function.identity(), (k, v) -> k, TreeMap::new)));
        return groupedByStrategyIndex.values().stream().flatMap(m -> m.values().stream());
    }


}
