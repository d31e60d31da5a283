/*
 * Adds a filter button to Monte Carlo report toolbars. Pressing it opens the report preferences
 * dialog. After OK, the report's filter preferences are copied into the open tree editor's
 * preferences inside a transactional command. The report is then re-run with the chosen filter
 * query through either the packaged or the filtered Monte Carlo action, with the report area
 * disabled until that action's callback re-enables it.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.costeff;

import com.dradalia.treeagepro.analysis.montecarlo.MonteCarloOutputRawDataFiltered;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.ReportFilterPrefs;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.report.BaseReportInput;
import com.dradalia.treeagepro.report.PackagedReportInput;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.report.actions.montecarlo.MonteCarloFilteredAction;
import com.dradalia.treeagepro.ui.report.actions.montecarlo.MonteCarloPackagedAction;
import com.dradalia.treeagepro.ui.report.dialogs.ReportPreferencesDialog;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.PackagedReportEditorInput;
import com.dradalia.treeagepro.ui.reports.internal.Activator;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.viewers.IReportViewer;

import java.util.Collections;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Contributes Monte Carlo specific actions into the provided actions area.
 */
public final class MonteCarloActionContributor {
	/**
	 * Returned by getId so contribution managers can find this action by id.
	 */
	public static final String ACTION_ID = "com.dradalia.treeagepro.ui.reports.montecarlo.filterAction";

	static final class ReportFilterAction extends Action {
	
	    final BaseReportInput<?> input;
	    private final Composite actionsArea;
	    private final TreeDiagramEditor editor;
	    private final IReportViewer reportViewer;
	    private final MonteCarloOutput monteCarloOutput;
		
		/**
		 * editor may be null. input is cast in run to either PackagedReportInput or
		 * IReportContextEditorInput, so it must be one of them.
		 */
		private ReportFilterAction(TreeDiagramEditor editor, Composite actionsArea, BaseReportInput<?> input, MonteCarloOutput monteCarloOutput, IReportViewer reportViewer) {
			super(Messages.ReportEditor_FilterReportInput, Activator.getImageDescriptor("platform:/plugin/com.dradalia.treeagepro.ui.report/icons/etool16/filter.png"));
			this.editor = editor;
			this.actionsArea = actionsArea;
			this.input = input;
			this.monteCarloOutput = monteCarloOutput;
			this.reportViewer = reportViewer;
		}
		
		@Override
		public String getId() {
			return ACTION_ID;
		}
	
		@Override
		public void run() {
			ReportPreferencesDialog dialog = new ReportPreferencesDialog(actionsArea.getShell(), input.getTreePreferences());
			dialog.setMonteCarloOutput(monteCarloOutput);
			dialog.create();
			// Cancel leaves the preferences and the report unchanged.
			if(dialog.open() == Window.OK) {
				String filterQuery = dialog.getFilterQuery();
				try {
					// Syncing is skipped for packaged reports and when no tree editor was active
					// at the time the action was added.
					if(!(this.input instanceof PackagedReportInput) && this.editor != null) {			
						var preferences = (TreePreferences) this.editor.getAdapter(TreePreferences.class);
						var editingDomain = this.editor.getEditingDomain();
						(new AbstractTransactionalCommand(editingDomain, "Synchronize filters", Collections.EMPTY_LIST) {
							@Override
							protected CommandResult doExecuteWithResult(IProgressMonitor progressMonitor, IAdaptable adaptable) {
								ReportFilterPrefs.synchronizePrefs(input.getTreePreferences(), preferences);							
								return CommandResult.newOKCommandResult();		
							}
						}).execute(null, null);
					}
				} catch(Exception e) {
					LoggingUtil.getLog().error("", e);
				}
				// The report is re-run when a filter query was given, or when the shown data is
				// already filtered even though the query is null.
				if(this.monteCarloOutput.getData() instanceof MonteCarloOutputRawDataFiltered || filterQuery != null) {					
					var page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					Runnable enableCallback = () -> this.setReportsEnabled(true);
					if(this.input instanceof PackagedReportInput) {
						// Packaged inputs go through the packaged action; any other input is cast
						// to IReportContextEditorInput and goes through the filtered action.
						MonteCarloPackagedAction action = new MonteCarloPackagedAction(page, (PackagedReportEditorInput) this.input, enableCallback);							
						action.setFilterQuery(filterQuery);
						action.run();
					} else {
						MonteCarloFilteredAction mcFilteredAction = new MonteCarloFilteredAction(page, (IReportContextEditorInput<?>)this.input, enableCallback);
						mcFilteredAction.init();
						if(editor != null) {
							mcFilteredAction.setWorkbenchPart(editor);
						}
						mcFilteredAction.setFilterQuery(filterQuery);
						mcFilteredAction.run();
					}		
					// The actions area and the reports are disabled here; enableCallback, which
					// was handed to the action, re-enables them.
					this.setReportsEnabled(false);
				}
			}
		}
		
		private void setReportsEnabled(boolean enabled) {
			// The callback can fire after the area has been closed, so a disposed area is left
			// alone.
			if(!this.actionsArea.isDisposed()) {
				this.actionsArea.setEnabled(enabled);
				this.reportViewer.setReportsEnabled(enabled);
			}
		}		
	}

    /**
     * Adds the filtering action to the toolbar manager
     * @param toolBarManager the toolbar manager to contribute the action to
     * @param actionsArea the control the actions are in
     * @param input the report being viewed
     * @param reportViewer the viewer for the report
     */
	public static void addReportFilteringAction(IToolBarManager toolBarManager, Composite actionsArea, IReportContextEditorInput<?> input, IReportViewer reportViewer) {
		// The input must be a BaseReportInput, or this cast throws.
		BaseReportInput<?> inp = (BaseReportInput<?>) input;
		
		MonteCarloOutput o = MonteCarloOutput.getFromReportParameters(inp.getReportParameters());
		
		// we need to have the mc output or we can't contribute anything
		if(o != null) {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	    	// The editor is kept only when the active editor is a TreeDiagramEditor. With no
	    	// active page or a different kind of editor it stays null, and filter syncing is then
	    	// skipped.
	    	TreeDiagramEditor editor = page == null || !(page.getActiveEditor() instanceof TreeDiagramEditor) ? null : (TreeDiagramEditor) page.getActiveEditor();	    	
	    	toolBarManager.add(new ReportFilterAction(editor, actionsArea, inp, o, reportViewer));			
			toolBarManager.add(new Separator());
		}
	}	
}
