/*
 * Rewrites a BIRT report design before it is opened and hands it back as a stream. The constructor
 * reads the report parameters once into three settings: design options for this report's ID,
 * whether the ODA tags are to be redirected, and a database path. doSubsitutions reads the whole
 * design as UTF-8 text and applies either the database-path rewrite or the ODA rewrite. It then
 * applies the design options and encodes the text as UTF-8 again. When none of the three settings
 * is active, it returns the original stream unread.
 */
package com.dradalia.treeagepro.report.util;

import com.google.common.io.CharStreams;
import com.dradalia.treeagepro.report.IReportContextInput;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.util.StringEscapeUtil;
import com.dradalia.treeagepro.util.StringUtil;
import com.dradalia.treeagepro.util.WrappedException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import org.eclipse.osgi.util.NLS;

public class ReportHtmlContentParser {
    /**
     * This stream is read at most once, by getContent, which also closes it. When no substitution
     * applies, it is returned to the caller untouched.
     */
    private final InputStream inputStream;
    private String content;
    private Map<String, Object> designOptions;
    private boolean replaceODA;
    private String databasePath;

    public ReportHtmlContentParser(ReportHelper helper) throws IOException {
        this(helper, helper.getReportDesignContent());
    }

    public ReportHtmlContentParser(ReportHelper helper, InputStream inputStream) {
        IReportContextInput input = helper.getDataContextInput();
        this.inputStream = inputStream;
        ReportParameters params = input.getReportParameters();
        // With no report parameters all three settings stay inactive, so doSubsitutions returns
        // the stream as it is.
        if (params != null) {
            String reportId = input.getReportId();
            // Design options are looked up under this report's ID. A missing entry leaves them
            // null, and parseDesignOptions is then skipped.
            this.designOptions = (Map<String, Object>) params.getReportDesignParameters().get(reportId);
            Map<String, Object> providerVariables = params.getDataProviderParameters();
            // Only the presence of the DATA_CONTEXT_INPUT key matters; its value is not read.
            this.replaceODA = providerVariables.get("DATA_CONTEXT_INPUT") != null;
            this.databasePath = StringUtil.nz((String) providerVariables.get("databasePath"));
        } else {
            this.designOptions = null;
            this.replaceODA = false;
            this.databasePath = "";
        }
    }

    public InputStream doSubsitutions() throws IOException, WrappedException {
        if (this.databasePath.isEmpty() && !this.replaceODA && this.designOptions == null) {
            return this.inputStream;
        }
        try {
            this.content = this.getContent();
        } catch (Exception x) {
            throw new WrappedException(x);
        }
        // A database path takes precedence over the ODA rewrite: when both are set, only the
        // odaURL properties change.
        if (!this.databasePath.isEmpty()) {
            this.replaceDatabaseSource();
        } else if (this.replaceODA) {
            this.replaceODATags();
        }
        if (this.designOptions != null) {
            this.parseDesignOptions();
        }
        return new ByteArrayInputStream(this.content.getBytes("UTF-8"));
    }

    private void replaceDatabaseSource() {
        final String EXTEND_PROPERTY_PATTERN = "<property name=\"odaURL\">jdbc:h2:[^<]+</property>";
        final String BIRT_DOLLAR_PATTERN = "$";
        final String BIRT_DOLLAR_SUBSTITUTION = "<<DOLLAR>>";
        String path = StringEscapeUtil.forBIRT(this.databasePath);
        // In a replaceAll replacement a dollar sign would be read as a group reference, so each
        // one is swapped for a placeholder before the regex call and restored afterwards.
        if (this.databasePath.contains(BIRT_DOLLAR_PATTERN)) {
            path = path.replace(BIRT_DOLLAR_PATTERN, BIRT_DOLLAR_SUBSTITUTION);
        }
        // Each backslash in the path is doubled here, so replaceAll writes a single backslash back
        // into the design instead of treating it as an escape.
        String extend = NLS.bind("<property name=\"odaURL\">jdbc:h2:{0}</property>", path).replaceAll("\\\\",
                "\\\\\\\\");
        String result = this.content.replaceAll(EXTEND_PROPERTY_PATTERN, extend);
        if (this.databasePath.contains(BIRT_DOLLAR_PATTERN)) {
            result = result.replace(BIRT_DOLLAR_SUBSTITUTION, BIRT_DOLLAR_PATTERN);
        }
        this.content = result;
    }

    private void replaceODATags() {
        // Every data source is pointed at the CSV ODA extension, and every data set's extensionID
        // is set to its own name; for example extensionID="x" name="Costs" becomes
        // extensionID="Costs" name="Costs".
        this.content = this.content
                .replaceAll("oda-data-source extensionID=\"[^\"]+\" ",
                        "oda-data-source extensionID=\"com.dradalia.treeagepro.oda.csv\" ")
                .replaceAll("oda-data-set extensionID=\"[^\"]+\" name=\"([^\"]+)\"",
                                "oda-data-set extensionID=\"$1\" name=\"$1\"");
    }

    private void parseDesignOptions() {
        String result = removeDesignWarning(this.content);
        // Entries apply in map iteration order, and later entries also match text produced by
        // earlier replacements. Values are written as their text (the charts' axis bounds are numbers).
        for (Map.Entry<String, Object> entry : this.designOptions.entrySet()) {
            String variable = entry.getKey();
            String replacement = StringEscapeUtil.forBIRT(String.valueOf(entry.getValue()));

            while (result.contains(variable)) {
                result = result.replace(variable, replacement);
            }
        }
        this.content = result;
    }

    /**
     * Reads the whole stream as UTF-8, and closing the reader also closes the stream.
     */
    private String getContent() throws IOException {
        try (InputStreamReader is = new InputStreamReader(this.inputStream, "UTF-8");
                BufferedReader reader = new BufferedReader(is)) {
            return CharStreams.toString(reader);
        }
    }

    private static String removeDesignWarning(String html) {
        // Drops the text in front of the XML declaration when the design starts with a warning. If
        // no "<?xml" follows, indexOf gives -1 and substring throws
        // StringIndexOutOfBoundsException.
        if (html.startsWith("<WARNING")) {
            html = html.substring(html.indexOf("<?xml"), html.length());
        }
        return html;
    }
}
