package com.dradalia.treeagepro.report.util.csv;

import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.dradalia.treeagepro.report.util.ReportHelper;
import com.dradalia.treeagepro.report.util.ResultColumnsFilter;

import io.atlassian.fugue.Either;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.api.IResultIterator;

public class BIRTCSVWriter {
    
    /**
     * Fields are separated by tabs, not commas.
     */
    static final char FIELD_DELIMITER_CHAR = '\t';
    
    final ReportHelper reportHelper;
    
    public BIRTCSVWriter(ReportHelper reportHelper) {
        this.reportHelper = reportHelper;
    }
    
    /**
     * Builds tab-separated lines: the column labels, then the column types when raw, then one line per data row.
     *
     * @param iterator the rows to write
     * @param raw whether to add the type line and keep the column labels unchanged
     */
    public Iterable<String> getCSV(final IResultIterator iterator, final boolean raw) throws BirtException {
        final List<String> result = Lists.newArrayList();
    
        final ResultColumnsFilter resultColumnsFilter = getResultColumnsFilter(iterator);
    
        // first, we have the header line: a list of the column labels
        result.add(csvColumnLabels(Iterables.transform(resultColumnsFilter.getColumns(), c -> c.label), raw));
    
        if (raw) {
            // second line is optional: datum types separated by tabs
            result.add(Joiner.on(FIELD_DELIMITER_CHAR).join(Iterables.transform(resultColumnsFilter.getColumns(), c -> c.type)));
        }

        // This consumes the iterator from where it stands, so rows it has already passed are not
        // written.
        while (iterator.next()) {
            final StringBuilder sb = new StringBuilder();
        
            for (final ResultColumnsFilter.Column column: resultColumnsFilter.getColumns()) {
                final String text;
            
                switch (column.type) {
                case INTEGER:
                    // A null value becomes an empty field.
                    text = MoreObjects.firstNonNull(iterator.getInteger(column.name), "").toString();
                    break;

                case FLOAT:
                    text = MoreObjects.firstNonNull(iterator.getDouble(column.name), "").toString();
                    break;

                default:
                    // normalize returns null for null, which becomes an empty field here.
                    text = MoreObjects.firstNonNull(normalize(iterator.getString(column.name)), "");
                    break;
                }
            
                // Every field is followed by a tab here; the last tab is dropped below, so 1 and
                // 2.5 give "1\t2.5", like the header and type lines.
                sb.append(text).append(FIELD_DELIMITER_CHAR);
            }
        
            result.add(sb.length() > 0 ? sb.substring(0, sb.length() - 1) : sb.toString());
        }
    
        return result;
    }
    
    ResultColumnsFilter getResultColumnsFilter(final IResultIterator iterator) throws BirtException {
        // no dynamic columns are passed, so every column in the result iterator passes the filter
        return new ResultColumnsFilter(Either.left(iterator.getResultMetaData()), null, false);
    }
    
    String csvColumnLabels(final Iterable<String> names, final boolean raw) {
        return Joiner.on(FIELD_DELIMITER_CHAR).join(Iterables.transform(names, e -> {
            final String normalized = normalize(e);
        
            return raw ? normalized : fixColumnLabel(normalized);
        }));
    }
    
    static String normalize(final String value) {
        // Carriage returns go before newline runs are joined, so "a;b\n\r\nc" becomes "a|b" plus a
        // backslash, an n, and "c".
        return value == null ? null : value.replaceAll(";", "|").replaceAll("\\r", "").replaceAll("\\n+", "\\\\n");
    }

    /** In the ranking reports, replaces a column label naming a payoff number with that payoff's name */
    private String fixColumnLabel(final String label) {
        final String reportId = this.reportHelper.getConfig().getId();

        if (reportId.equals("cost-effect-rankings") ||
                reportId.equals("ranks") ||
                reportId.equals("montecarlo-cost-effect-rankings")) {

            // The match ignores case and can fall anywhere, so "Payoff3 Mean" picks payoff 3 and
            // the whole label is replaced. A digit run beyond int range makes parseInt throw
            // NumberFormatException.
            final Pattern pattern = Pattern.compile("(?i)payoff(\\d+)");
            final Matcher matcher = pattern.matcher(label);

            if (matcher.find()) {
                final int payoffNumber = Integer.parseInt(matcher.group(1));
                return this.reportHelper.getDataContextInput().getTreePreferences().getPayoffName(payoffNumber, label);
            }
        }

        return label;
    }
}
