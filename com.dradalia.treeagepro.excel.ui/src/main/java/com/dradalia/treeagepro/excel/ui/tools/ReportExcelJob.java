/*
 * Generates a report as an Excel file in a background user job and opens it. The constructor takes
 * the first extension of com.dradalia.treeagepro.ui.report.excel.writer whose reportId matches the
 * report's config id and builds its writer class reflectively, else a plain ReportExcelWriter. run
 * writes the report, checks for too many rows, stores the file and opens it in Excel through a UI
 * job it waits on. On a row overrun, rowOverrun may start a new .xlsx job and cancel this one.
 */
package com.dradalia.treeagepro.excel.ui.tools;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.excel.ui.Activator;
import com.dradalia.treeagepro.excel.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.util.ExcelWriter;
import com.dradalia.treeagepro.util.StringUtil;

import java.lang.reflect.Constructor;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

class ReportExcelJob extends Job {
    private ReportExcelWriter writer;
    private final ReportHelper reportHelper;

    @SuppressWarnings("restriction")
	public ReportExcelJob(ReportHelper reportHelper, String format) {
        super(Messages.ReportExcelJob_excelReportGeneration);

        // special case:
        if (reportHelper.getConfig().getId().equals("montecarlo-probdist")) {
            reportHelper = ReportHelper.createReportHelper(reportHelper, "montecarlo-probdist", "montecarlo-probdist-text");
        }
        this.reportHelper = reportHelper;
        try {
            IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(
                    "com.dradalia.treeagepro.ui.report.excel.writer");

            for (IConfigurationElement config : elements) {
                // Non-matching elements are skipped; the break stops at the first match even when
                // its class is empty or fails to load, leaving the default writer.
                if (!reportHelper.getConfig().getId().equals(config.getAttribute("reportId"))) {
                    continue;
                }
                // we have a match
                String writerClassName = config.getAttribute("class");
                if (!StringUtil.isEmpty(writerClassName)) {
                    try {
                        // The class must have a public (ReportHelper, String) constructor and be a
                        // ReportExcelWriter; otherwise the error is logged and writer stays null.
                        Class<?> writerClass = Activator.getPlugin().getBundle().loadClass(writerClassName);
                        Constructor<?> constructor = writerClass.getConstructor(ReportHelper.class, String.class);
                        this.writer = (ReportExcelWriter) constructor.newInstance(reportHelper, format);
                    } catch (Exception e) {
                        LoggingUtil.getLog().error("", e);
                    }
                }
                break;
            }
    
            if (writer == null) {
                writer = new ReportExcelWriter(reportHelper, format);
            }
            setUser(true);
        } catch (Exception e) {
            LoggingUtil.getLog().error("", e);
        }
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        try {
            // Three units: writing the report, storing the file, opening it.
            monitor.beginTask(Messages.ReportExcelJob_extractingData, 3);
            writer.writeReport();

            monitor.worked(1);

            //check row overrun, but only when not canceled already:
            if ((monitor.isCanceled()) || (writer.isRowOverrun() && rowOverrun())) {
                return Status.CANCEL_STATUS;
            }

            monitor.setTaskName(Messages.ReportExcelJob_writingDatasheet);
            writer.store(true);

            monitor.worked(1);

            if (monitor.isCanceled()) {
                return Status.CANCEL_STATUS;
            }
            // Opening Excel must happen on the UI thread; join blocks this worker until it
            // finishes, so the last unit is counted only after the report is open.
            UIJob job = new UIJob(Messages.ReportExcelJob_openingReport) {
                @Override
                public IStatus runInUIThread(IProgressMonitor monitor) {
                    writer.openInExcel();
                    ExcelWriter.showExcelWindow();
                    return Status.OK_STATUS;
                }
            };
            monitor.setTaskName(Messages.ReportExcelJob_openingReport);
            job.schedule();
            job.join();

            monitor.worked(1);
        } catch (Exception e) {
            // any failure is logged and ends the job with an error
            LoggingUtil.getLog().error("", e);
            return new Status(IStatus.ERROR, Activator.getPlugin().getBundle().getSymbolicName(),
                    Messages.ReportExcelJob_excelReportGeneration, e);
        }

        return Status.OK_STATUS;
    }

    /**
     * Check if we should continue - ask the user about the fallback format, if needed.
     * 
     * @return true when this job should be canceled
     * @throws InterruptedException
     */
    public boolean rowOverrun() throws InterruptedException {
        // A CANCEL_STATUS result makes rowOverrun return true. A cancelled monitor gives true;
        // xlsx support with the remembered preference or an OK answer starts an .xlsx job and
        // gives true; xlsx support with the dialog not confirmed gives false, so this job
        // continues; no xlsx support shows a warning and gives false.
        UIJob job = new UIJob("Row overrun") {

            @Override
            public IStatus runInUIThread(IProgressMonitor monitor) {
                if (monitor.isCanceled()) {
                    return Status.CANCEL_STATUS;
                }
                if (PlatformUI.getPreferenceStore().getBoolean("supportExcel2007Format")) {
                    // askUser runs only when no choice is remembered, because || short-circuits.
                    if (PlatformUI.getPreferenceStore().getBoolean("useExcel2007formatForLargeReports")
                            || askUser() == Window.OK) {
                        // create a new job that will not check for row overrun
                        ReportExcelJob job = new ReportExcelJob(reportHelper, ".xlsx") {
                            @Override
                            public boolean rowOverrun() {
                                // the xlsx format is not checked for row overrun
                                return false;
                            }
                        };
                        job.schedule();
                        return Status.CANCEL_STATUS;
                    }
                } else {
                    // xlsx not enabled - warn about the row limit
                    MessageDialog.openWarning(Display.getCurrent().getActiveShell(), Messages.ReportToSpreadsheetToolItem_rowLimit,
                            Messages.ReportToSpreadsheetToolItem_rowLimitWarning);
                }
                return Status.OK_STATUS;
            }

        };
        // schedule plus join block the worker thread until the user answers; getResult then holds
        // the UI job's returned status.
        job.schedule();
        job.join();

        // Identity comparison works because runInUIThread returns the CANCEL_STATUS constant
        // itself.
        if (job.getResult() == Status.CANCEL_STATUS) {
            return true;
        }
        return false;
    }

    /**
     * @return Window.OK when user said yes.
     */
    private int askUser() {
        // Button index 0 is ok, which equals Window.OK, so open returns Window.OK when ok is
        // pressed; index 0 is also the default button.
        String[] labels = new String[] { Messages.ReportToSpreadsheetToolItem_ok, Messages.ReportToSpreadsheetToolItem_cancel };
        MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
                Messages.EditInExcelToolItem_confirmXLSTitle, null, Messages.EditInExcelToolItem_confirmXLSText, MessageDialog.QUESTION,
                labels, 0) {

            private Button checkbox;

            @Override
            protected Control createCustomArea(Composite parent) {
                Composite comp = new Composite(parent, SWT.NONE);
                GridLayout layout = new GridLayout();
                layout.marginHeight = 15;
                layout.marginWidth = 15;
                comp.setLayout(layout);

                this.checkbox = new Button(comp, SWT.CHECK);
                checkbox.setText(Messages.ReportToSpreadsheetToolItem_rememberChoice);

                return parent;
            }

            @Override
            public boolean close() {
                // The preference is saved only when the box is ticked and ok was pressed; later
                // overruns then skip this dialog at the preference check.
                if (checkbox.getSelection() && this.getReturnCode() == Window.OK) {
                    PlatformUI.getPreferenceStore().setValue("useExcel2007formatForLargeReports", true);
                }
                return super.close();
            }

        };
        // Blocks until the dialog closes and returns the pressed button's index.
        return dialog.open();
    }
}
