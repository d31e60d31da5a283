/*
 * Runs the report toolbar command named by the reportKind parameter against the active report
 * editor. Each code maps either to a linked report opened by ID, a link opened by name, a toolbar
 * action run by its ID, or, for saveImage, a direct editor call. EditorPropertyTester checks the
 * same report IDs.
 */
package com.dradalia.treeagepro.ui.report.commands;

import com.dradalia.treeagepro.ui.reports.ReportEditor;
import com.dradalia.treeagepro.ui.util.CommonEditorsUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.part.EditorPart;

public final class OpenToolbarReport extends AbstractHandler {

    @Override
    public Object execute(final ExecutionEvent event) {
        EditorPart part = (EditorPart) CommonEditorsUtil.getActiveEditor();
        if (part instanceof ReportEditor) {
            ReportEditor editor = (ReportEditor) part;
            // Without a reportKind parameter no command can be chosen, so the handler returns
            // before touching the editor.
            String commandCode = event.getParameter("reportKind");
            if (commandCode == null) {
                return false;
            }

            // Codes are matched case-sensitively, and an unknown code matches no case, so nothing
            // runs.
            switch (commandCode) {
                case "saveImage" -> editor.doSaveAsImage();

                case "CEA_Graph" -> editor.runHyperlinkByReportId("montecarlo-cost-effect-chart");
                case "CE_Rankings" -> editor.runHyperlinkByReportId("montecarlo-cost-effect-rankings");
                case "PSAAC" -> editor.runHyperlinkByReportId("montecarlo-CEAC-chart");
                // Cost-effectiveness editors open the CEAC text report and other editors open the
                // strategy-selection report, and isStrategy accepts either ID.
                case "Strategy" ->
                        editor.runHyperlinkByReportId(editor.isCE() ? "montecarlo-CEAC-text" : "montecarlo-strategy-selection");
                case "ICE" -> editor.runHyperlinkByReportId("montecarlo-ICE-scatter-chart");
                case "AllData" -> editor.runHyperlinkByReportId("montecarlo-all-values-union-text");
                case "Stats" -> editor.runHyperlinkByReportId("montecarlo-all-stats-union-text");
                case "outputDistrib" -> editor.runHyperlinkByReportId("montecarlo-probdist");
                case "decimalFormat" -> editor.runHyperlinkByReportId("decimal-format");
                case "filterResults" ->
                        editor.runToolbarActionItem("com.dradalia.treeagepro.ui.reports.montecarlo.filterAction");
                case "netBenThresh" -> editor.runHyperlinkByReportId("sensitivity-1way-NMB-chart");
                case "SensICER" -> editor.runHyperlinkByReportId("sensitivity-1way-CE-ICE-chart");
                case "textReport" -> editor.runHyperlinkByName("Text Report");
                case "save" -> editor.runToolbarActionItem("com.dradalia.treeagepro.ui.reports.save");
                case "exportXL" ->
                        editor.runToolbarActionItem("com.dradalia.treeagepro.excel.ui.tools.exportXL");
            }
        }

        return null;
    }
}
