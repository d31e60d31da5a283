package com.dradalia.treeagepro.report.tree;

import com.dradalia.treeagepro.report.ReportWriter;
import com.dradalia.treeagepro.report.util.ReportHelper;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

/**
 * Generates report for Node IDs, given the list of rows stored under {@link #NODE_ID_ITEMS} in the parameters of the
 * {@link ReportHelper} passed at construction of this class.
 */
public final class NodeIDReportWriter implements ReportWriter {

    public static final String NODE_ID_ITEMS = "NodeIDItems";
    private final ReportHelper helper;

    public NodeIDReportWriter(ReportHelper reportHelper) {
        helper = reportHelper;
    }

    @Override
    public String[] getColNames() {
        // Each row array under NODE_ID_ITEMS is expected to hold these five values in this order.
        return new String[] { "Node ID", "Label", "Type", "Parent Node ID", "Resampled Distributions" };
    }

    @Override
    public Stream<? extends List<Object>> getRows() {
        // The parameter must hold a List of Object[] rows. Each array becomes one row as a
        // fixed-size list backed by that array.
        return ((List<Object[]>) helper.getParameters().get(NODE_ID_ITEMS)).stream()
                .map(item -> Arrays.asList(item));
    }


    /** The sheet name is a constant */
    @Override
    public String getSheetName() {
        return "Node IDs";
    }
}
