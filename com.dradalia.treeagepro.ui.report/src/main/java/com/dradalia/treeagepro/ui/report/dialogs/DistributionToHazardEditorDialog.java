/*
 * Shows a distribution's survival curve and hazard curve as two stacked report graphs and lets the
 * user save either curve as a table in the tree document. The constructor wraps the sampler in a
 * DistSamplerAnalyze built from a dummy calculation, so the distribution can be evaluated here.
 * Each graph has an editor input whose data-provider parameter map holds the settings, the
 * computed "data" series, two Runnable callbacks and any error message. The report controls act
 * through those callbacks to recompute a curve or create a table, and checkError flags a table
 * name already used in the document. Both inputs must exist before either conversion runs, because
 * each conversion ends in checkError, which reads both maps.
 */
package com.dradalia.treeagepro.ui.report.dialogs;

import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.TableMissingRowColLookup;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.montecarlo.DistSamplerAnalyze;
import com.dradalia.treeagepro.analysis.reports.AnalysisReportInputParams;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.graph.XYChartSeries;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.ReportControl;
import com.dradalia.treeagepro.ui.reports.tree.XYChartReportViewerWithOnScaleCallback;
import com.dradalia.treeagepro.util.math.DoublePoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.UIJob;

public final class DistributionToHazardEditorDialog extends Dialog {
    /**
     * Public keys into each editor input's data-provider parameter map; TIME_HORIZON and
     * TIME_UNITS_PER_CALC hold numeric strings that the conversions parse, and the two callback
     * keys hold Runnables.
     */
    public static final String TABLE_NAME = "hazardTableName";
    public static final String TIME_HORIZON = "timeHorizon";
    public static final String TIME_UNITS_PER_CALC = "timeUnitsPerCalc";
    public static final String INTERPOLATION_TYPE = "interpolationType";
    public static final String CONVERSION_CALLBACK = "conversionCallback";
    public static final String CREATE_TABLE_CALLBACK = "createTableCallback";
    public static final String ERROR_MESSAGE = "errorMessage";
    
    private ReportControl survivalGraphReportControl;
    private ReportControl hazardGraphReportControl;
    private IReportContextEditorInput<?> survivalEditorInput;
    private IReportContextEditorInput<?> hazardEditorInput;
    private final TreeDocument document;
    private final DistSamplerAnalyze sampler;

    /**
     * Builds a one-off dummy analysis with calculation requirements for the document proxy, then
     * hands its current identifier tables and the root analysis node to DistSamplerAnalyze, so
     * density and cumulative probability can be evaluated without a real analysis run.
     */
    public DistributionToHazardEditorDialog(Shell parentShell, DistributionSampler sampler) {
        super(parentShell);
        document = sampler.getDocument();
        
        var docProxy = TreeDocumentProxy.getAdapter(document);
        var reqsDummy = AnalysisBase.createDummyAnalysis().createDummyCalcRequirements(docProxy, 1);
        var cacheCurr = reqsDummy.getTreeGlobalsCacheCurrent();
        this.sampler = new DistSamplerAnalyze(sampler, cacheCurr.getIdentifierTables().getTables(),
                reqsDummy, docProxy.getRootAnalysisNode());        
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);       
        shell.setText("Distribution to Survival/Hazard conversion");
    }

    @Override
    protected boolean isResizable() {
        return true;
    }
    
    @Override
    protected Point getInitialSize() {        
        return new Point(1400, 1200);
    }
    
    @Override
    protected Control createContents(Composite parent) {
        // checkError runs only after super.createContents, because with true it may requery both
        // report controls, which exist only once the dialog area is built.
        Control result = super.createContents(parent);
        checkError(true);
        return result;
    }
    
    @Override
    protected void createButtonsForButtonBar(Composite parent) {        
        // The only button is Close, mapped to CANCEL_ID, so the dialog never returns OK; tables
        // are created through the report callbacks instead.
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite contents = new Composite(parent, SWT.NONE);
        contents.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 0).create());
        contents.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());        
        
        // The survival input must be built first: getHazardEditorInput copies its preferences
        // cache.
        survivalEditorInput = getSurvivalEditorInput();                
        hazardEditorInput = getHazardEditorInput();
        
        // Both series are computed before the report controls are created, so each map already
        // holds "data" when its graph first queries it.
        convertSurvival();
        convertHazard();
        
        survivalGraphReportControl = new ReportControl(contents, survivalEditorInput);
        survivalGraphReportControl.createControl();
        // The report's exit action closes the whole dialog, not just that graph.
        survivalGraphReportControl.setOnExitAction(this::close);
        
        WidgetFactory.label(SWT.HORIZONTAL | SWT.SEPARATOR)
            .layoutData(GridDataFactory.fillDefaults().grab(true, false).create()).create(contents);
                
        hazardGraphReportControl = new ReportControl(contents, hazardEditorInput);
        hazardGraphReportControl.createControl();    
        hazardGraphReportControl.setOnExitAction(this::close);
        
        ((XYChartReportViewerWithOnScaleCallback) survivalGraphReportControl.getReportViewer())
            .setOnScaleChanged(s -> {
                // A scale change on the survival chart requeries both graphs with the same scale,
                // so the hazard graph follows the survival graph's axes.
                survivalGraphReportControl.requery(s);
                hazardGraphReportControl.requery(s);
            });
                                    
        return contents;
    }    
    
    private IReportContextEditorInput<?> getSurvivalEditorInput() {                
        var reportInputParams = new AnalysisReportInputParams();
        var editorInput = new AnalysisReportEditorInput(reportInputParams, 
                "distribution-to-survival-graph", 0L);
        editorInput.setTreePreferences(new TreePreferencesCache(document.getActivePreferencesSet()));
        var params = editorInput.getReportParameters().getDataProviderParameters();
        
        // The default table name is the sampler's name ID plus "_Survival"; a horizon of 100 with
        // step 1 yields 100 points at times 0 to 99.
        params.put(TABLE_NAME, sampler.getDistSampler().getNameID() + "_Survival");
        params.put(TIME_HORIZON, "100");
        params.put(TIME_UNITS_PER_CALC, "1");
        params.put(INTERPOLATION_TYPE, TableMissingRowColLookup.ROW_COL_INTERPOLATE);
        params.put(CONVERSION_CALLBACK, (Runnable)this::convertSurvival);
        // The lambda reads the survivalEditorInput field when it runs, not now; the field is still
        // null here and is assigned once this method returns.
        params.put(CREATE_TABLE_CALLBACK, (Runnable)() -> createDataTable(survivalEditorInput));
                                 
        return editorInput;
    }
    
    private IReportContextEditorInput<?> getHazardEditorInput() {                
        var reportInputParams = new AnalysisReportInputParams();
        // Shares the survival input's preferences cache, so both graphs use the same tree
        // preferences.
        reportInputParams.setTreePreferencesCache(survivalEditorInput.getTreePreferences());        
        var editorInput = new AnalysisReportEditorInput(reportInputParams, 
                "distribution-to-hazard-graph", 0L);
        var params = editorInput.getReportParameters().getDataProviderParameters();
        
        params.put(TABLE_NAME, sampler.getDistSampler().getNameID() + "_Hazard");
        params.put(TIME_HORIZON, "100");
        params.put(TIME_UNITS_PER_CALC, "1");
        params.put(INTERPOLATION_TYPE, TableMissingRowColLookup.ROW_COL_INTERPOLATE);
        params.put(CONVERSION_CALLBACK, (Runnable)this::convertHazard);   
        params.put(CREATE_TABLE_CALLBACK, (Runnable)() -> createDataTable(hazardEditorInput));
                                 
        return editorInput;
    }    
    
    /**
     * For each input, a "Table ... already exists" error is set only when no error is already
     * present and the named table is found; nothing here clears an error. Requery happens only
     * when requested and an error is set.
     */
    private void checkError(boolean requeryOnError) {
        var params = survivalEditorInput.getReportParameters().getDataProviderParameters();
        if (params.get(ERROR_MESSAGE) == null) {
            String tableName = (String)params.get(TABLE_NAME);
            if (document.findTable(tableName) != null)
                params.put(ERROR_MESSAGE, "Table \"" + tableName + "\" already exists");
        }
        
        if (requeryOnError && params.get(ERROR_MESSAGE) != null) {
            survivalGraphReportControl.requery();        
        }
        
        var params1 = hazardEditorInput.getReportParameters().getDataProviderParameters();        
        if (params1.get(ERROR_MESSAGE) == null) {
            String tableName = (String)params1.get(TABLE_NAME);
            if (document.findTable(tableName) != null)
                params1.put(ERROR_MESSAGE, "Table \"" + tableName + "\" already exists");
        }
        
        if (requeryOnError && params1.get(ERROR_MESSAGE) != null) {
            hazardGraphReportControl.requery();        
        }    
    }
    
    /**
     * Survival is S(t) = 1 - F(t), sampled at t = i * step for i from 0 to n - 1, so the horizon
     * itself is never sampled.
     */
    private void convertSurvival() {
        var params = survivalEditorInput.getReportParameters().getDataProviderParameters();

        var timeHorizon = Double.parseDouble((String)params.get(TIME_HORIZON));
        var timeUnitsPerCalc = Double.parseDouble((String)params.get(TIME_UNITS_PER_CALC));
        
        // The cast truncates: horizon 10 with step 3 gives 3 intervals at times 0, 3 and 6; a step
        // larger than the horizon gives an empty series.
        int nIntervals = (int)(timeHorizon / timeUnitsPerCalc);
        
        List<DoublePoint> data = new ArrayList<>();
        for (int i = 0; i < nIntervals; ++i) {
            double time = i * timeUnitsPerCalc;
            data.add(new DoublePoint(time, 1.0 - sampler.getDistribution().cumulativeProb(time, 0)));
        }

        // Replaces any previous series under "data", which createDataTable later turns into table
        // rows.
        params.put("data", new XYChartSeries("Survival", data));
        checkError(false);
    }
    
    /**
     * Hazard is h(t) = f(t) / S(t) on the same time grid as the survival curve; for example a
     * density of 0.5 with survival 0.25 gives h = 2.
     */
    private void convertHazard() {
        var params = hazardEditorInput.getReportParameters().getDataProviderParameters();
        
        var timeHorizon = Double.parseDouble((String)params.get(TIME_HORIZON));
        var timeUnitsPerCalc = Double.parseDouble((String)params.get(TIME_UNITS_PER_CALC));
        
        int nIntervals = (int)(timeHorizon / timeUnitsPerCalc);
        
        double prevS = 1;        
        double h = 0;        
        List<DoublePoint> data = new ArrayList<>();
        for (int i = 0; i < nIntervals; ++i) {
            double time = i * timeUnitsPerCalc;
            double density = sampler.getDistribution().density(time, 0);
            double s = 1.0 - sampler.getDistribution().cumulativeProb(time, 0);
            // Where survival reaches zero the previous hazard value is repeated (0 if it is the
            // first point), avoiding division by zero.
            if (s != 0) {
                h = density / s;
            }
            data.add(new DoublePoint(time, h));            
        }
        
        params.put("data", new XYChartSeries("Hazard", data));
        checkError(false);
    }
    
    /**
     * Adds the curve to the document as a table through a RecordingCommand on the document's
     * editing domain command stack, so the change goes through EMF's command stack like other
     * model edits.
     */
    private void createDataTable(IReportContextEditorInput<?> editorInput) {
        var params = editorInput.getReportParameters().getDataProviderParameters();
        String tableName = (String)params.get(TABLE_NAME);
        
        var editingDomain = TransactionUtil.getEditingDomain(document);
        CommandStack commandStack = editingDomain.getCommandStack();
        commandStack.execute(new RecordingCommand(editingDomain) {            
            
            @Override
            protected void doExecute() {      
                var interpolationType = (TableMissingRowColLookup) params.get(INTERPOLATION_TYPE);
                var data = (XYChartSeries) params.get("data");
                
                var table = TreeFactory.eINSTANCE.createTable();
                table.getRows().clear();
                // Each series point becomes one row: the x value is the row index and the y value
                // its single column value.
                for (var dPoint : data.points()) {
                    var row = TreeFactory.eINSTANCE.createTableRow();
                    row.setIndex(dPoint.x());
                    row.getValues().add(dPoint.y());
                    table.getRows().add(row);
                }      
    
                table.setNameID(tableName);
                // The lookup method comes from INTERPOLATION_TYPE, which defaults to row/column
                // interpolation.
                table.setLookupMethod(interpolationType);
                table.getColumnLabels().clear();
                table.setIndexColumnLabel("Index");
                table.getColumnLabels().addAll(List.of("Value"));
                document.getTables().add(table);
                
            }            
        });
        // Once the table is added, findTable finds its name, so checkError sets the "already
        // exists" error for that input before both graphs are requeried.
        checkError(false);
        survivalGraphReportControl.requery();        
        hazardGraphReportControl.requery();        
    }
    
    /**
     * Runs the runnable in a background system job; when the job finishes, the UI thread hides the
     * progress bar and runs postAction, unless the bar has been disposed, in which case postAction
     * is skipped. The bar is shown only if the job is still not in the NONE state 200 ms after
     * scheduling, so short tasks show no bar.
     */
    public static void runWithProgress(Runnable runnable, ProgressBar pbar, Runnable postAction) {
        Job mainJob = new Job("") {
          @Override
          protected IStatus run(IProgressMonitor monitor) {
              runnable.run();
              return Status.OK_STATUS;
          }
        };
        mainJob.setSystem(true);
        mainJob.addJobChangeListener(new JobChangeAdapter() {
          public void done(IJobChangeEvent event) {
              if (!pbar.isDisposed()) {
                  pbar.getDisplay().asyncExec(() -> {
                      pbar.setVisible(false);
                      postAction.run();
                  });
              }
          }
        });
        
        mainJob.schedule();
        
        UIJob barJob = new UIJob("") {
          public IStatus runInUIThread(IProgressMonitor monitor) {
              if (mainJob.getState() != Job.NONE)
                  pbar.setVisible(true);
              return Status.OK_STATUS;
          }
        };
        
        barJob.setSystem(true);
        barJob.schedule(200);
      }    
    
}
