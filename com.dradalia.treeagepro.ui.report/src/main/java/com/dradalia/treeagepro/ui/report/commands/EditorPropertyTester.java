/*
 * Answers Eclipse core-expression property tests for tree diagram editors and report editors.
 * test() dispatches on the receiver's type: a TreeDiagramEditor goes to testTreeDiagramEditor, a
 * ReportEditor is matched against a fixed set of property names, and any other receiver yields
 * false. Most report checks require the editor not to be showing a chart and its linked report IDs
 * to contain one specific ID, the same IDs that OpenToolbarReport opens. The save, save-image,
 * print and Excel export checks instead simply follow isChart().
 */
package com.dradalia.treeagepro.ui.report.commands;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.reports.ReportEditor;

import java.util.Set;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.gmf.runtime.notation.Diagram;

/**
 * Tests properties of tree diagram editors and report editors.
 */
public final class EditorPropertyTester extends PropertyTester {

    public boolean test(final Object src, final String prop, final Object[] args, final Object expectedValue) {

        if (src instanceof TreeDiagramEditor) {
            return testTreeDiagramEditor((TreeDiagramEditor) src, prop, args, expectedValue);
        }

        if (src instanceof ReportEditor) {
            ReportEditor reportEditor = (ReportEditor) src;

            // Property names are matched exactly and case-sensitively, and a name not listed here,
            // such as isWCC sent to a report editor, returns false rather than failing.
            return switch (prop) {
                case "isSaveImage" -> isSaveImage(reportEditor);
                case "isCEAGraph" -> isCEAGraph(reportEditor);
                case "isCERankings" -> isCERankings(reportEditor);
                case "isPSAAC" -> isPSAAC(reportEditor);
                case "isStrategy" -> isStrategy(reportEditor);
                case "isICE" -> isICE(reportEditor);
                case "isAllData" -> isAllData(reportEditor);
                case "isStats" -> isStats(reportEditor);
                case "isOutputDistrib" -> isOutputDistrib(reportEditor);
                case "isDecimalFormat" -> isDecimalFormat(reportEditor);
                case "canFilterResults" -> canFilterResults(reportEditor);
                case "isNetBenThresh" -> isNetBenThresh(reportEditor);
                case "isSensICER" -> isSensICER(reportEditor);
                case "isTextReport" -> isTextReport(reportEditor);
                case "isPrint" -> isPrint(reportEditor);
                case "isExportXL" -> isExportXL(reportEditor);
                case "isSave" -> isSave(reportEditor);
                default -> false;
            };
        }

        return false;
    }

    /**
     * Only the isWCC property is recognised for diagram editors, and any other name leaves result
     * false; isWCC reads the wccEnabled flag from the tree document's active preference set.
     */
    private static boolean testTreeDiagramEditor(final TreeDiagramEditor src, final String prop, final Object[] args, final Object expectedValue) {
        boolean result = false;

        if (prop.equals("isWCC")) {
            Diagram diagram = src.getDiagram();
            // A diagram editor with no diagram, or whose diagram has no element, reports false
            // instead of dereferencing null.
            if (diagram == null) {
                return false;
            }

            TreeDocument treeDocument = (TreeDocument) diagram.getElement();
            if (treeDocument == null) {
                return false;
            }

            result = TreePreferencesUtils.getBoolean(treeDocument.getActivePreferencesSet(), "wccEnabled");
        }

        return result;
    }

    /**
     * Besides not showing a chart, the cost-effectiveness graph and rankings also require isPSA()
     * to be false, whereas isPSAAC does not check isPSA().
     */
    public static boolean isCEAGraph(ReportEditor src) {
        return !src.isChart() && !src.isPSA() && src.getLinkedReportIds().contains("montecarlo-cost-effect-chart");
    }

    public static boolean isCERankings(ReportEditor src) {
        return !src.isChart() && !src.isPSA() && src.getLinkedReportIds().contains("montecarlo-cost-effect-rankings");
    }

    public static boolean isPSAAC(ReportEditor src) {
        return !src.isChart() && src.getLinkedReportIds().contains("montecarlo-CEAC-chart");
    }

    /**
     * Either of two strategy report IDs is accepted because OpenToolbarReport opens the CEAC text
     * report for cost-effectiveness editors and the strategy-selection report otherwise.
     */
    public static boolean isStrategy(ReportEditor src) {
        if (src.isChart()) {
            return false;
        }

        Set<String> linkedReportIds = src.getLinkedReportIds();
        return linkedReportIds.contains("montecarlo-CEAC-text")
                || linkedReportIds.contains("montecarlo-strategy-selection");
    }

    public static boolean isICE(ReportEditor src) {
        return !src.isChart() && src.getLinkedReportIds().contains("montecarlo-ICE-scatter-chart");
    }

    public static boolean isAllData(ReportEditor src) {
        return !src.isChart() && src.getLinkedReportIds().contains("montecarlo-all-values-union-text");
    }

    public static boolean isStats(ReportEditor src) {
        return !src.isChart() && src.getLinkedReportIds().contains("montecarlo-all-stats-union-text");
    }

    public static boolean isOutputDistrib(ReportEditor src) {
        return !src.isChart() && src.getLinkedReportIds().contains("montecarlo-probdist");
    }

    public static boolean isDecimalFormat(ReportEditor src) {
        return !src.isChart() && src.getLinkedReportIds().contains("decimal-format");
    }

    /**
     * Saving as image, printing, Excel export and saving all return isChart(), so these four
     * properties always agree.
     */
    private static boolean isSaveImage(ReportEditor src) {
        return isSave(src);
    }

    /**
     * Unlike the link-based checks, filtering depends on the report currently displayed rather
     * than on linked reports, and it does not consult isChart().
     */
    public static boolean canFilterResults(ReportEditor src) {
        return src.getCurrentReportId().equals("montecarlo-summary-text");
    }

    public static boolean isNetBenThresh(ReportEditor src) {
        return !src.isChart() && src.getLinkedReportIds().contains("sensitivity-1way-NMB-chart");
    }

    public static boolean isSensICER(ReportEditor src) {
        return !src.isChart() && src.getLinkedReportIds().contains("sensitivity-1way-CE-ICE-chart");
    }

    /**
     * Matches on link display names rather than report IDs: any link name containing Text Report
     * enables it, and OpenToolbarReport then runs the link named Text Report.
     */
    private static boolean isTextReport(ReportEditor src) {
        for (String item : src.getLinkNames()) {
            if (item.contains("Text Report")) {
                return true;
            }
        }

        return false;
    }

    private static boolean isPrint(ReportEditor src) {
        return src.isChart();
    }

    private static boolean isExportXL(ReportEditor src) {
        return src.isChart();
    }

    private static boolean isSave(ReportEditor src) {
        return src.isChart();
    }
}
