/*
 * Lets the user pick an .mcs file and schedules a background job that imports it and opens it as a
 * report, naming the target file by replacing the source extension with .rptx.
 */
package com.dradalia.treeagepro.ui.report.actions.montecarlo;

import com.dradalia.treeagepro.analysis.reports.AnalysisReportInputParams;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.reports.ImportedAnalysisReportEditorInput;

import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * The action that converts a MCS file into a RPTX report file.
 */
public final class ImportOldMCSFileAction {

    /**
     * Must run on the UI thread, because it uses the active workbench page and shell. Closing the
     * dialog without a choice returns without doing anything, and any exception is only logged.
     */
    public static void doRun() {
        try {
            final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            final FileDialog dialog = new FileDialog(Display.getDefault().getActiveShell());
            dialog.setText("Select *.MCS File to Import");
            dialog.setFilterExtensions(new String[] { "*.mcs" });
            final String oldFileName = dialog.open();
            if (null == oldFileName) {
                return;
            }
            // Example: C:\data\run1.mcs becomes C:\data\run1 and then C:\data\run1.rptx, in the
            // same folder as the source.
            final String noExt = new Path(oldFileName).removeFileExtension().toOSString();
            final String newFileName = noExt + ".rptx";

            final AnalysisReportInputParams params = new AnalysisReportInputParams();
            params.setName("MCS Import");
            // Only the name is set here; the job later sets the report id and tree preferences on
            // this context.
            final ImportedAnalysisReportEditorInput reportContext = new ImportedAnalysisReportEditorInput(params, 0L);
            ImportOldMCSFileJob job = new ImportOldMCSFileJob(page, oldFileName, newFileName, reportContext);

            // Returns at once; the import, its options dialog and the report editor all run later
            // from this job.
            job.schedule();
        } catch (Exception e) {
            LoggingUtil.getLog().error("", e);
        }
    }

}
