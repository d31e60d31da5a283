/*
 * Base for Monte Carlo report actions that rebuild report data before showing it. run first asks
 * for parameters. copyReportData then prepares a target editor input and runs a data job that
 * yields a new database beside the output's current temporary one. The subclass's
 * transformReportData works from these, and the editor opens only if it returns true.
 * resetParameters runs in the finally block whatever the outcome.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.actions;

import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.montecarlo.action.MonteCarloDataJob;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.PackagedReportEditorInput;
import com.dradalia.treeagepro.ui.reports.ParameterizedAnalysisReportAction;
import com.dradalia.treeagepro.ui.reports.ReportAction;
import com.dradalia.treeagepro.ui.reports.util.ReportEditorFactory;
import com.dradalia.treeagepro.util.ErrorHandler;

import java.util.Map;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

abstract public class MonteCarloDataAction extends ParameterizedAnalysisReportAction

{
	protected IReportContextEditorInput<AnalysisParams> input;
	
	private MonteCarloDataManager currentDB;
	private MonteCarloDataManager newDB;
	protected AnalysisReportEditorInput targetEditorInput;
	
	public MonteCarloDataAction(Map<String, Object> defaultParameters, Map<String, Object> fixedReportParameters, String menuText,
			String reportId, IWorkbenchPage workbenchPage, IReportContextEditorInput<AnalysisParams> editorInput)
	{
		super(defaultParameters, fixedReportParameters, menuText, reportId, workbenchPage, editorInput);

		// The report data context is kept so subclasses can read its report parameters.
		input = getReportDataContext();
	}
	
	protected String getMainTextReportID()
	{
		return "montecarlo-main-text-simple";
	}
	
	@Override
    /**
     * Sets the parameters, copies the report data and opens the report editor;
     * the real work is delegated to transformReportData.
     */
    public void run()
    {
		try
		{
			// When setParameters returns false nothing is built, but resetParameters still runs in
			// the finally block.
			if (setParameters())
			{
				try
				{
					copyReportData();
					if (transformReportData())
					{
						ReportEditorFactory.openReportEditor(workbenchPage, targetEditorInput);
					}
				}
				catch (PartInitException ex)
				{
					// Failures while opening the editor are wrapped without logging; any other
					// exception is logged first and then wrapped.
					throw ErrorHandler.wrap(ex);
				}
				catch (Exception ex)
				{
					LoggingUtil.getLog().error("", ex);
					throw ErrorHandler.wrap(ex);
				}
			}
		}
		catch (RuntimeException ex)
		{
			throw ErrorHandler.wrap(ex);
		}
		finally
		{
			resetParameters();
		}
    }
	
	
	/**
	 * Called after copyReportData, so getNewDB and getCurrentDB are already set; returning false
	 * skips opening the editor.
	 */
	protected abstract boolean transformReportData() throws Exception;
	

	protected void copyReportData() throws Exception
	{
		// A packaged input goes through ReportAction.fromPackage; any other input must be an
		// AnalysisReportEditorInput or the cast fails. In that branch the target is given a new
		// ReportParameters built from its own.
		if (editorInput instanceof PackagedReportEditorInput) {
			targetEditorInput = ReportAction.fromPackage((PackagedReportEditorInput) editorInput, getReportId());
		}
		else {
			targetEditorInput = new AnalysisReportEditorInput((AnalysisReportEditorInput) editorInput, getReportId(), 0L);
			ReportParameters params = new ReportParameters(
                targetEditorInput.getReportParameters());
        
			targetEditorInput.setReportParameters(params);
		}
		

		// The output is read from the source input's parameters but is given the target's tree
		// preferences before the job runs.
		MonteCarloOutput out = getMonteCarloOutput();
		getMonteCarloOutput(). setTreePrefs(targetEditorInput.getTreePreferences());
		
		
		currentDB = out.getTemporaryDatabase();

		
        // newDB is read only after runAnalysis returns; both databases stay null until this method
        // has run.
        MonteCarloDataJob analysis = new MonteCarloDataJob(targetEditorInput, getReportId());
		analysis.runAnalysis(null);
		newDB = (MonteCarloDataManager) analysis.getNewDB();
	}
	

	public MonteCarloDataManager getNewDB()
	{
		return newDB;
	}
	
	public MonteCarloDataManager getCurrentDB()
	{
		return currentDB;
	}
	
	protected MonteCarloOutput getMonteCarloOutput()
	{
		ReportParameters params = editorInput.getReportParameters();
		return MonteCarloOutput.getFromReportParameters(params);
	}
	
	public IReportContextEditorInput<AnalysisParams> getInput()
	{
		return input;
	}
}
