/*
 * Builds the rows and headers of a spreadsheet sheet named "Thresholds" from a sensitivity
 * thresholds table. getThresholdsQuery picks the table and filter from the helper's report
 * parameters, and the helper's database manager runs the query. Each result row becomes an item,
 * and the item list is cached on first use. The header and every row use the same needWTPColumn
 * decision, so their columns stay aligned. A WTP value is kept only on rows whose attribute is NMB
 * or ICE.
 */
package com.dradalia.treeagepro.report.sensitivity;

import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.report.ReportItem;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.ReportWriter;
import com.dradalia.treeagepro.report.util.ReportHelper;
import com.dradalia.treeagepro.util.JDBCUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public final class SensitivityOneWayThresholdsReportWriter implements ReportWriter {
    /**
     * Column headers in the order getColNames emits them; WTP appears only when some item keeps a
     * WTP value.
     */
    public static final String ATTRIBUTE = "Attribute";
    public static final String VARIABLE_NAME = "Variable Name";
    public static final String VARIABLE_VALUE = "Variable Value";
    public static final String COMPARATOR = "Comparator";
    public static final String BASELINE = "Baseline";
    public static final String WTP = "WTP";
    public static final String VALUE = "Value";

    private final ReportHelper helper;
    /**
     * Null until the first getItems call, then reused, so the query runs at most once per writer
     * and reflects the parameters seen at that first call.
     */
    private List<SensitivityOneWayThresholdReportItem> items;

    public SensitivityOneWayThresholdsReportWriter(ReportHelper helper) {
        this.helper = helper;
    }

    /**
     * Passed to JDBCUtil as a supplier, so the query is built from the current report parameters
     * only when the list is filled.
     */
    private ResultSet getResultSet() throws SQLException {
        String query = getThresholdsQuery(helper);
        return helper.getDatabaseManager().execute(query);
    }

    /**
     * Maps each result row to one item: "Variable" gives the variable value and "ExpValue" gives
     * the value. WTP is read as an object so that SQL NULL stays null.
     */
    private List<SensitivityOneWayThresholdReportItem> fillItems() {
        return JDBCUtil.resultSetToList(this::getResultSet, result -> {
            String attribute = result.getString("AttributeName");
            String variableName = result.getString("VariableName");
            double variableValue = result.getDouble("Variable");
            String comparatorName = result.getString("Comparator");
            String baselineName = result.getString("Baseline");
            double value = result.getDouble("ExpValue");
            // getDouble would turn SQL NULL into 0.0, which could not be told apart from a real
            // zero WTP, so getObject is used here.
            Double wtp = (Double) result.getObject("WTP");
            // Attribute names are compared without regard to case against the SQL names. For
            // example, a row whose attribute matches COST and has a WTP of 50000 ends up with wtp
            // set to null.
            if (wtp != null && !(PrefConst.Attributes.NMB.getSqlName().equalsIgnoreCase(attribute) ||
                    PrefConst.Attributes.ICE.getSqlName().equalsIgnoreCase(attribute) ))
            {
                //discard wtp if not in the NMB or ICER grid (where wtp is actually used)
                wtp = null;
            }

            return new SensitivityOneWayThresholdReportItem(attribute, variableName, variableValue, comparatorName, baselineName, value, wtp);
        });
    }

    public List<SensitivityOneWayThresholdReportItem> getItems() {
        if (items == null) {
            items = fillItems();
        }
        return items;
    }

    /**
     * If every row has its WTP discarded, for example a cost-only result, the sheet has no WTP
     * column.
     */
    public boolean needWTPColumn() {
        //want to include WTP column if any entry needs it
        return getItems().stream().anyMatch(i -> i.wtp != null);
    }

    @Override
    public String[] getColNames() {
        // This order must match the positions used in getRows, because each row list is read by
        // position against these headers.
        final var builder = Stream.<String>builder();
        builder.add(ATTRIBUTE);
        builder.add(VARIABLE_NAME);
        builder.add(VARIABLE_VALUE);
        builder.add(COMPARATOR);
        builder.add(BASELINE);
        if (needWTPColumn()) {
            builder.add(WTP);
        }
        builder.add(VALUE);

        return builder.build().toArray(String[]::new);
    }

    @Override
    public Stream<? extends List<Object>> getRows() {
        // Decided once before mapping, so every row gets the same column count as the header;
        // getItems is already cached, so this does not query again.
        boolean needWTPColumn = needWTPColumn();
        return getItems().stream().
                map(item -> {
                    List<Object> list = new ArrayList<>();
                    list.add(item.attribute);
                    list.add(item.variableName);
                    list.add(item.variableValue);
                    list.add(item.comparatorName);
                    list.add(item.baselineName);
                    if (needWTPColumn) {
                        // May be null even for NMB or ICE rows when the table had no WTP value.
                        list.add(item.wtp);
                    }
                    list.add(item.value);

                    return list;
                });
    }

    @Override
    public String getSheetName() {
        return "Thresholds";
    }

    /**
     * Starts from the base table name. The name is replaced only when the attribute, comparator
     * index and baseline index are all present. An unknown attribute string resolves to null,
     * which leaves both the base table and no WHERE clause.
     */
    private static String getThresholdsQuery(ReportHelper helper) {
        ReportParameters parameters = helper.getDataContextInput().getReportParameters();
        String attributeStr = parameters.getStringParam("attribute");
        PrefConst.Attributes attribute = attributeStr == null ? null :
                PrefConst.Attributes.getBySqlName(attributeStr).orElse(null);
        Integer comparatorIndex = (Integer)parameters.getDataProviderParameters().get("comparatorIndex");
        Integer baselineIndex = (Integer)parameters.getDataProviderParameters().get("baselineIndex");
        // Read through getBooleanParam rather than from the data provider map, unlike the two
        // indexes.
        boolean hideBaselineStrategy = parameters.getBooleanParam("hideBaselineStrategy");

        String tableName = "SensitivityThresholds";
        if (attribute != null && comparatorIndex != null && baselineIndex != null) {
            tableName = SensitivityTextReportUtil.getTableName(tableName, comparatorIndex, baselineIndex, attribute, hideBaselineStrategy);
        }
        // For example, with no attribute this gives "SELECT * FROM SensitivityThresholds ORDER BY
        // AttributeName, VariableName, WTP, ExpValue".
        return String.format("SELECT * FROM %s%s ORDER BY AttributeName, VariableName, WTP, ExpValue",
                tableName, attribute==null? "" : " WHERE AttributeName = '" + attribute.getSqlName() + "'");
    }

    /**
     * Every field is final except groupIndex, which callers set after construction.
     */
    public static final class SensitivityOneWayThresholdReportItem implements ReportItem {
        private final String attribute;
        private final String variableName;
        private final double variableValue;
        private final String comparatorName;
        private final String baselineName;
        private final double value;
        private final Double wtp;
        /**
         * Stays 0 until setGroupIndex is called.
         */
        private int groupIndex;

        private SensitivityOneWayThresholdReportItem(String attribute, String variableName, double variableValue, String comparatorName,
                                             String baselineName, double value, Double wtp)
        {
            this.attribute = attribute;
            this.variableName = variableName;
            this.variableValue = variableValue;
            this.comparatorName = comparatorName;
            this.baselineName = baselineName;
            this.value = value;
            this.wtp = wtp; //may be null
        }

        public String attribute() {
            return attribute;
        }

        public String variableName() {
            return variableName;
        }

        public double variableValue() {
            return variableValue;
        }

        public String comparatorName() {
            return comparatorName;
        }

        public String baselineName() {
            return baselineName;
        }

        public double value() {
            return value;
        }

        public Double wtp() {
            return wtp;
        }

        @Override
        public int groupIndex(int idx) {
            return groupIndex;
        }

        public void setGroupIndex(int groupIndex) {
            this.groupIndex = groupIndex;
        }

    }
}
