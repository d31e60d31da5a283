/*
 * Imports an .mcs file in stages that run on different threads and opens the result as a report.
 * run() calls openFile, which reads the header right away and then schedules a UI job that shows
 * an OptionsDialog built from the importer's options. On OK, that UI job imports the data and
 * schedules the display job handed to openFile. The display job wraps the importer in
 * MonteCarloOutputImported, which fills the shared reportContext with a report id, tree
 * preferences and data provider parameters; it then stores the data and opens the report editor.
 * The monteOutputImporter and monteCarloOutput fields link these stages, and the anonymous
 * analysisObserver builds its temporary database from monteCarloOutput.
 */
package com.dradalia.treeagepro.ui.report.actions.montecarlo;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.AnalysisObserver;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarlo;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarloOutputRawData;
import com.dradalia.treeagepro.analysis.montecarlo.MonteParams;
import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloBaseOutput;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.analysis.reports.util.MonteCarloLists;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.job.AnalysisJob;
import com.dradalia.treeagepro.report.parameters.MCBaseParameters;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.ImportedAnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ReportEditorFactory;
import com.dradalia.treeagepro.util.CalculationErrorData;
import com.dradalia.treeagepro.util.ErrorHandler;
import com.dradalia.treeagepro.v200x.importing.importutils.DradaLia200xImporter;
import com.dradalia.treeagepro.v200x.importing.importutils.zArchive;
import com.dradalia.treeagepro.v200x.importing.readmonte.MonteOutputImporter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.progress.UIJob;

public class ImportOldMCSFileJob extends AnalysisJob {

    private final String oldFilePath;
    private final String newFilePath;
    /**
     * Assigned from openFile's return value in run(); the display job reads this field when it
     * runs.
     */
    private MonteOutputImporter monteOutputImporter;
    /**
     * Passed to both the header import and the data import; calling setCanceled on it also cancels
     * this job.
     */
    private final NullProgressMonitor nullProgressMonitor;
    /**
     * Stays null until the display job runs; after that, getMonteCarloOutput returns it to the
     * observer's getTempDatabase.
     */
    protected MonteCarloOutput monteCarloOutput;
    /**
     * Holds the database most recently returned by getTempDatabase.
     */
    private DatabaseManager db;
    private final ImportedAnalysisReportEditorInput reportContext;


    /**
     * Monte Carlo output built from the imported file's contents rather than from a new simulation
     * run.
     */
    private static class MonteCarloOutputImported extends MonteCarloOutput {

        private static final long serialVersionUID = 1L;
        private static final String MONTECARLO_SUMMARY_TEXT_SIMPLE = "montecarlo-summary-text-simple";
        private final ReportParameters params;
        private final MonteOutputImporter monteOutputImporter;
        private static final String MONTECARLO_SUMMARY_TEXT_CE = "montecarlo-summary-text-CE";


        /**
         * The order of steps matters: setData must run first, because buildReportParameters reads
         * the option names that setData puts into monteLists. A CE file selects the CE summary
         * text report; any other file selects the simple summary text report.
         */
        public MonteCarloOutputImported(MonteOutputImporter monteOutputImporter, ImportedAnalysisReportEditorInput reportContext) {
            super();
            this.monteOutputImporter = monteOutputImporter;
            setData();
            final AnalysisParams contextObject = reportContext.getContextObject();
            // The same preferences object is shared by this output and the context's
            // AnalysisParams.
            final TreePreferencesCache treePrefs = new TreePreferencesCache(monteOutputImporter.getPrefs());
            setTreePrefs(treePrefs);
            contextObject.setTreePreferencesCache(treePrefs);
            if (monteOutputImporter.isCE()) {
                reportContext.setReportId(MONTECARLO_SUMMARY_TEXT_CE);
            } else {
                reportContext.setReportId(MONTECARLO_SUMMARY_TEXT_SIMPLE);
            }
            this.params = buildReportParameters(reportContext);
        }

        @SuppressWarnings({ "unchecked", "rawtypes" })
        private ReportParameters buildReportParameters(ImportedAnalysisReportEditorInput reportContext) {
            // Changes the context's own parameter map in place and returns that same object, so
            // the context and this output see the same entries.
            final ReportParameters reportParameters = reportContext.getReportParameters();
            final Map dataProviderParameters = reportParameters.getDataProviderParameters();
            MCBaseParameters.putStoredParametersVersion(dataProviderParameters);
            // Stores this output under the packaged report key, so code that reads the data
            // provider map can reach it.
            dataProviderParameters.put(MonteCarloBaseOutput.PACKAGED_REPORT_KEY, this);
            dataProviderParameters.put("strategiesMap", MonteParams.getStrategiesMap(getMonteLists().getOptionNames()));
            dataProviderParameters.put("numSamples", monteOutputImporter.getBasicParams().getNumSamples());
            dataProviderParameters.put("numInnerSamples", monteOutputImporter.getBasicParams().getNumInnerSamples());
            dataProviderParameters.put("numParallelSets", monteOutputImporter.getBasicParams().getNumParallelSets());
            return reportParameters;
        }

        public boolean isCE() {
            return monteOutputImporter.isCE();
        }

        /**
         * Returns the importer's raw data directly, not the wrapper that setData creates.
         */
        @Override
        public MonteCarloOutputRawData getData() {
            return monteOutputImporter.data;
        }

        /**
         * Copies the row, strategy and other counts from the wrapped raw data. It then builds the
         * display lists by having the importer fill each list object in place. MonteCarlo is
         * created last because it needs both treeParams and monteLists.
         */
        private void setData() {
            final MonteCarloOutputRawData mcOutputRawData = new MonteCarloOutputRawData(this, monteOutputImporter.data);
            setData(mcOutputRawData);
            this.attributeCt = mcOutputRawData.getAttributeCt();
            this.distCt = mcOutputRawData.getDistCt();
            this.extraPayoffsCt = mcOutputRawData.getExtraPayoffsCt();
            this.rowCt = mcOutputRawData.getRowCt();
            this.trackerCt = mcOutputRawData.getTrackerCt();
            this.strategyCt = mcOutputRawData.getStrategyCt();
            this.basicParams = monteOutputImporter.getBasicParams();
            this.treeParams = monteOutputImporter.getTreeParams();
            this.monteLists = new MonteCarloLists();
            monteOutputImporter.getTrackerNames(monteLists.getTrackerNamesDisplay());
            monteOutputImporter.getDistNamesDisplay(monteLists.getDistNamesDisplay());
            monteOutputImporter.getOptionNames(monteLists.getOptionNames());
            monteOutputImporter.getIdentsWithVals(monteLists.getIdentifiersWithValues());
            monteLists.setSampleTheseIndexes(monteOutputImporter.getSampleTheseDistIndexes());
            monteLists.setDistsMultiVariate(monteOutputImporter.getDistsMultiVariate());
            this.monteCarlo = new MonteCarlo(this.treeParams, this.monteLists);
        }

    }

    /**
     * Minimal observer: it reports one work unit and returns no analysis and no error data. Its
     * only real work is in getTempDatabase.
     */
    AnalysisObserver analysisObserver = new AnalysisObserver() {

        public void update(Observable observable, Object obj) {
        }

        public void go(IProgressMonitor monitor, Observer observer) {
        }

        @Override
        public int getTotalWorkUnits() {
            return 1;
        }

        public CalculationErrorData getErrorData() {
            return null;
        }

        @Override
        public AnalysisBase getAnalysis() {
            return null;
        }

        @Override
        public MonteCarloDataManager getTempDatabase(ReportParameters parameters, IProgressMonitor monitor) {
            try {
                final MonteCarloDataManager mcdb = getMonteCarloOutput().getTemporaryDatabase();
                mcdb.connect(";MAX_MEMORY_UNDO=120000;MAX_LOG_SIZE=256;MAX_OPERATION_MEMORY=1194304");
                mcdb.createTables(parameters);
                mcdb.updateParameters(parameters);
                return mcdb;
            } catch (Exception e) {
                LoggingUtil.getLog().error("", e);
            }

            return null;
        }

    };

    private final IWorkbenchPage page;

    /**
     * Only stores its inputs; the file is not read until the job runs.
     */
    public ImportOldMCSFileJob(IWorkbenchPage page, String oldFilePath, String newFilePath,
            ImportedAnalysisReportEditorInput reportContext) {
        super(reportContext, "Open old file");
        this.page = page;
        this.reportContext = reportContext;
        this.oldFilePath = oldFilePath;
        this.newFilePath = newFilePath;
        // Records the name and the amount of work but never reports them back; the only state read
        // back is the cancel flag.
        this.nullProgressMonitor = new NullProgressMonitor() {

            private String name;
            private int totalWork;
            private int work;
            boolean canceled = false;

            @Override
            public void beginTask(String name, int totalWork) {
                this.name = name;
                this.totalWork = totalWork;
            }

            @Override
            public void setCanceled(boolean value) {
                canceled = value;
                ImportOldMCSFileJob.this.cancel();
            }

            @Override
            public boolean isCanceled() {
                return canceled;
            }

            @Override
            public void subTask(String name) {
            }

            @Override
            public void internalWorked(double work) {
                // The fraction is cut off, so internalWorked(0.6) adds 0 and internalWorked(2.9)
                // adds 2.
                this.work += (int) work;
            }

            @Override
            public void done() {
                this.work = totalWork;
            }

        };

    }

    /**
     * Keeps the database from the base class so this job holds a reference to it.
     */
    protected DatabaseManager getTempDatabase(ReportParameters parameters, IProgressMonitor monitor) throws Exception {
        this.db = super.getTempDatabase(parameters, monitor);
        return db;
    }

    protected MonteCarloOutput getMonteCarloOutput() {
        return this.monteCarloOutput;
    }


    /**
     * Opens a new report from a UI job.
     *
     * @param reportDataContext
     *            the report context to open
     */
    protected final void openReport(final IReportContextEditorInput<?> reportDataContext) {
        // Opening the editor is scheduled as a UI job because it must happen on the UI thread, and
        // a PartInitException is rethrown wrapped. The outer catch sees only failures in creating
        // or scheduling that job, not failures in opening the editor, which happens later.
        try {
            new UIJob(Messages.cmd_ReportAction_errorCancelled) {

                @Override
                public IStatus runInUIThread(IProgressMonitor monitor) {
                    try {
                        ReportEditorFactory.openReportEditor(page, reportDataContext);
                    } catch (PartInitException e) {
                        throw ErrorHandler.wrap(e);
                    }
                    return Status.CANCEL_STATUS;
                }
            }.schedule();
        } catch (Exception e) {
            new UIJob(Messages.cmd_ReportAction_errorCancelled) {

                @Override
                public IStatus runInUIThread(IProgressMonitor monitor) {
                    return Status.CANCEL_STATUS;
                }
            }.schedule();
        }
    }



    @Override
    public IStatus run(IProgressMonitor monitor) {
        try {
            this.monteOutputImporter = openFile(new Job("Display Report") {

                @Override
                protected IStatus run(IProgressMonitor jobMonitor) {
                    // Reads the field that run() assigned from openFile's return value.
                    monteCarloOutput = new MonteCarloOutputImported(monteOutputImporter, reportContext);
                    Runtime.getRuntime().freeMemory();
                    Runtime.getRuntime().gc();
                    Runtime.getRuntime().freeMemory();
                    try {
                        // Passes the report parameters that the constructor above has just filled.
                        storeData(jobMonitor, reportContext.getReportParameters());
                        openReport(reportContext);
                    } catch (Exception e) {
                        LoggingUtil.getLog().error("", e);
                        // The error text includes free memory in bytes, for example "(free:
                        // 52428800)".
                        final long freeMemory = Runtime.getRuntime().freeMemory();
                        final String message = "Problem opening MCS file.\n\n" + e.getMessage()
                                + "\n\n(free: " + freeMemory + ")";
                        new UIJob("Error") {

                            @Override
                            public IStatus runInUIThread(IProgressMonitor uiMonitor) {
                                MessageDialog.openError(null, "Error", message);
                                return Status.OK_STATUS;
                            }
                        }.schedule();
                    }
                    return Status.OK_STATUS;
                }

            });
        } catch (IOException e) {
            LoggingUtil.getLog().error("", e);
            return Status.CANCEL_STATUS;
        }

        return Status.OK_STATUS;
    }

    private final int THRESHOLD_ROWS_PROMPT = 100000;
    private final int THRESHOLD_CELLS_PROMPT = 10000000;

    /**
     * Reads the header on the calling thread and closes the archive if that read fails. Everything
     * else runs in a UI job: the options dialog, the data import and the scheduling of the given
     * job. The given job is scheduled only after OK and a successful data import. The importer is
     * returned before its data has been imported.
     */
    private MonteOutputImporter openFile(final Job job) throws IOException {
        final DradaLia200xImporter importer = new DradaLia200xImporter(oldFilePath);
        final zArchive arc = importer.getArc();
        final Path oldPath = new Path(oldFilePath);
        // A separate importer with a null parent serves as the parent of the importer that is
        // actually used.
        final MonteOutputImporter monteParent = new MonteOutputImporter(null);
        final MonteOutputImporter monteImporter = new MonteOutputImporter(monteParent);

        try {
            monteImporter.ioImportHeader(arc, nullProgressMonitor);
        } catch (IOException e) {
            importer.closeFile();
            throw e;
        }

        new UIJob("Finish Data Import") {
            @Override
            public IStatus runInUIThread(IProgressMonitor monitor) {
                // A temporary shell serves as the dialog's parent. The finally block disposes it
                // and closes the archive whether the user chooses OK or Cancel or the import
                // fails.
                final Shell shell = new Shell();
                try {
                    OptionsDialog optionsDialog = new OptionsDialog(shell) {
                        @Override
                        protected Map<String, Object> fillOptions() {
                            return monteImporter.buildOptions();
                        }

                        @Override
                        protected ArrayList<String> fillOrderedKeys() {
                            return monteImporter.getOptionKeys();
                        }
                    };

                    // On Cancel, or after a failed import, the display job is never scheduled, so
                    // no report opens.
                    if (optionsDialog.open() == OptionsDialog.OK) {
                        try {
                            // The options map passed here holds the values the user edited,
                            // already converted back to their original types by okPressed.
                            monteImporter.ioImportData(arc, nullProgressMonitor, optionsDialog.getOptions());
                            job.schedule();
                        } catch (IOException e) {
                            LoggingUtil.getLog().error("", e);
                            return Status.CANCEL_STATUS;
                        }
                    } else {
                        return Status.CANCEL_STATUS;
                    }
                } finally {
                    shell.dispose();
                    importer.closeFile();
                }
                return Status.OK_STATUS;
            }
        }.schedule();

        return monteImporter;
    }


    /**
     * Dialog with one labeled text box for each option key, in the order that fillOrderedKeys
     * gives. Subclasses supply the option map and the key order.
     */
    public abstract static class OptionsDialog extends Dialog {
        /**
         * The same map object that fillOptions returned; okPressed changes it in place. It stays
         * null until the dialog area is created.
         */
        protected Map<String, Object> options;
        /**
         * Holds only the keys whose value is not null; keys with a null value get no text box and
         * are never edited.
         */
        private final Map<String, Control> texts = new HashMap<String, Control>();
        private ArrayList<String> keys;

        protected OptionsDialog(Shell parentShell) {
            super(parentShell);
        }

        public Map<String, Object> getOptions() {
            return options;
        }

        protected abstract Map<String, Object> fillOptions();

        protected abstract ArrayList<String> fillOrderedKeys();

        @Override
        protected Control createDialogArea(Composite parent) {
            options = fillOptions();
            this.keys = fillOrderedKeys();

            Composite composite = (Composite) super.createDialogArea(parent);
            GridData gd = (GridData) composite.getLayoutData();
            // Two columns, so each row holds a label followed by its value.
            gd.widthHint = 450;
            ((GridLayout) composite.getLayout()).numColumns = 2;

            for (String key : keys) {

                createTextBoxAndLabel(composite, key);
            }

            return composite;
        }

        /**
         * When the value is null, an empty label fills the second column so the grid stays in
         * pairs. In that case the method returns null and registers no text box.
         */
        private Text createTextBoxAndLabel(Composite composite, String key) {
            final GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
            // With zero size hints and grab set, the field's size comes from the fill settings
            // rather than from the length of its text.
            gd.widthHint = 0;
            gd.heightHint = 0;

            Label label = new Label(composite, SWT.NONE);
            label.setText(key);

            final Object value = options.get(key);
            if (value == null) {
                new Label(composite, SWT.NONE);
                return null;
            }

            final Text text = new Text(composite, SWT.BORDER);
            text.setText(value.toString());
            text.setLayoutData(gd);
            addListener(text);
            texts.put(key, text);

            return text;
        }

        /**
         * asyncExec delays selectAll until the focus event has been handled, so the text stays
         * selected after the event. The isDisposed check covers a dialog that closed in the
         * meantime.
         */
        private static void addListener(final Text text) {
            text.addFocusListener(new FocusAdapter() {
                @Override
                public void focusGained(FocusEvent e) {
                    text.getDisplay().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            if (!text.isDisposed()) {
                                text.selectAll();
                            }
                        }
                    });
                }
            });
        }

        @Override
        protected void okPressed() {
            for (Map.Entry<String, Control> entry : texts.entrySet()) {
                final Text text = (Text) entry.getValue();
                Object value = options.get(entry.getKey());
                try {
                    if (value instanceof Integer) {
                        value = Integer.parseInt(text.getText());
                    }
                    if (value instanceof Double) {
                        value = Double.parseDouble(text.getText());
                    }

                } catch (NumberFormatException e) {
                    text.setText(options.get(entry.getKey()).toString());
                    text.setToolTipText("Unable to process entry.");
                    text.setFocus();
                    return;
                }
                options.put(entry.getKey(), value);
            }
            super.okPressed();
        }

    }




    /**
     * Reports a single unit of work, matching the observer's total; no data is read here.
     */
    public void runAnalysis(IProgressMonitor monitor) throws Exception {
        monitor.beginTask("Open MCS", analysisObserver.getTotalWorkUnits());
        monitor.subTask("Import");
        monitor.worked(1);
    }

    @Override
    public boolean isError() {
        // Always false.
        return false;
    }

    protected AnalysisObserver getAnalysisObserver() {
        // Returns the observer above, whose getTempDatabase supplies the imported output's
        // database.
        return analysisObserver;
    }


}
