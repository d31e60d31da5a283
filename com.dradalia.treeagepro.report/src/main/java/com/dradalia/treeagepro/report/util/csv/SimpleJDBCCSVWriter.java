/*
 * Runs a query given at construction and exports it through JDBCCSVWriter, with an optional set of
 * repeated column names to keep only once.
 */
package com.dradalia.treeagepro.report.util.csv;

import com.google.common.collect.ImmutableSet;
import com.dradalia.treeagepro.report.util.ReportHelper;

public final class SimpleJDBCCSVWriter extends JDBCCSVWriter {
    private final String query;
    /**
     * Entries must be lowercase, because JDBCCSVWriter lowercases each label before looking it up.
     */
    private final ImmutableSet<String> repeatedColumnsToExcludeLowerCase;

    public SimpleJDBCCSVWriter(final ReportHelper reportHelper, final String query) {
        // An empty exclusion set keeps every repeated column.
        this(reportHelper, query, ImmutableSet.of());
    }

    public SimpleJDBCCSVWriter(final ReportHelper reportHelper, final String query, final ImmutableSet<String> repeatedColumnsToExcludeLowerCase) {
        super(reportHelper);
        this.query = query;
        this.repeatedColumnsToExcludeLowerCase = repeatedColumnsToExcludeLowerCase;
    }

    @Override
    protected String getSQLQuery(final ReportHelper reportHelper) {
        return query;
    }

    @Override
    protected ImmutableSet<String> getRepeatedColumnsToExcludeLowerCase() {
        return repeatedColumnsToExcludeLowerCase;
    }
}
