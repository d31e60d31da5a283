/*
 * Toggles rollback mode for the tree shown in the active tree diagram editor. Turning it on runs
 * checks and a table update, then schedules RollbackJob, which calls toggleRollback on the
 * document's proxy in the background. On a calculation error that job switches rollback back off
 * and schedules DisplayResultsJob to show the error. Turning it off clears the proxy's rollback
 * state, resets the editor and clears rollback-optimal marks on the connections. Three flags keep
 * doRun from starting again while a toggle, the error display or the proxy's follow-up job is
 * still running, and job-done listeners clear them.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.tree.ITreeCalculationPreferences;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.analysis.util.internal.AnalysisUtilities;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.TreeCalcPreferencesUtils;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.tables.TableUpdate;
import com.dradalia.treeagepro.ui.configurators.ConsoleCustomizer;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.figures.TreeNodeConnection;
import com.dradalia.treeagepro.ui.editors.diagram.figures.TreeNodeFigure;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.AnalysisPreconditions;
import com.dradalia.treeagepro.util.CalculationErrorData;
import com.dradalia.treeagepro.util.ErrorHandler;
import com.dradalia.treeagepro.util.WrappedException;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.core.runtime.ICoreRunnable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramGraphicalViewer;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

/**
 * The Rollback action.
 *
 */
public class RollBackAction extends TreeDiagramAction {

	/**
	 * Rollback Action ID
	 */
	public static final String ID = "rollBack"; //$NON-NLS-1$
	
	/**
	 * Rollback Action instance
	 */
	public static RollBackAction INSTANCE;
	
	/**
	 * Set by doRun; when rollback is being turned on it stays set until RollbackJob finishes, and
	 * refresh does nothing while it is set.
	 */
	private boolean isRunning = false;

	/**
	 * Set just before DisplayResultsJob is scheduled and cleared when that job is done.
	 */
	private boolean isRunningUIjob = false;

	/**
	 * Set while the job returned by waitForRollbackJob is running.
	 */
	private boolean isRunningRollbackJob = false;

	/**
	 * Create Rollback Action instance
	 * 
	 * @param page
	 *            the active workbench page
	 */
	public RollBackAction(IWorkbenchPage page) {
		super(page);
		setId(ID);
		setDescription(Messages.cmd_RollBackAction_RollBack);
		setChecked(false);
		// Each new instance replaces the previous one here.
		INSTANCE = this;
	}
	
	/**
	 * @see org.eclipse.gmf.runtime.diagram.ui.actions.DiagramAction#isSelectionListener()
	 */
	@Override
	protected boolean isSelectionListener() {
		return true;
	}

	/**
	 * @see org.eclipse.gmf.runtime.diagram.ui.actions.DiagramAction#isPropertyListener()
	 */
	@Override
	protected boolean isPropertyListener() {
		return true;
	}

	@Override
	public void propertyChanged(Object element, int propertyType) { 
		// Only these two property types lead to a refresh, which is posted to the display thread
		// rather than run inside the notifying call.
		if (propertyType==4119 || propertyType==258) {
			Display.getDefault().asyncExec(this::refresh);
		}
	}
	
	@Override
	public void refresh() {
		if (isRunning)
			return; 
		// The target request's type depends on the current mode, so the cached request is dropped
		// before the refresh.
		clearTargetRequest();
		super.refresh();
		IWorkbenchPart part=getWorkbenchPart(); 
		// The check mark mirrors the editor's rollback state; any other part leaves it unchecked.
		setChecked(part instanceof TreeDiagramEditor && ((TreeDiagramEditor)part).isRollback()); 
	}	
	
	@Override
	protected Request createTargetRequest() {
		if (getWorkbenchPart() instanceof TreeDiagramEditor) {
			// The type names the mode the toggle would switch to: off when rollback is on, on when
			// it is off.
			return new Request(((TreeDiagramEditor)getWorkbenchPart()).isRollback() ? "rollback mode off" : "rollback mode on");
		}
		else {
			return null;
		}
	}

	@Override
	protected boolean calculateEnabled() {
		IWorkbenchPart part=getWorkbenchPart();
		if (part instanceof TreeDiagramEditor) {
			TreeDiagramEditor d=(TreeDiagramEditor)part;
			EditPart ed=d.getDiagramEditPart();
			if (ed instanceof TreeDocumentEditPart) {
				TreeDocument td = (TreeDocument) ((View)ed.getModel()).getElement(); 
				// Enabled only for a tree diagram editor whose document has an active root node.
				return td.getActiveRootNode() != null;
			}
		}
		return false;
	}

	@Override
	protected List createOperationSet() {
		DiagramEditPart part = getDiagramEditPart();
		// The diagram edit part is the only target; with no edit part the operation set is empty.
		return part != null ? Collections.singletonList(part) : Collections.emptyList();
	}
	
	@Override
	protected void doRun(IProgressMonitor progressMonitor) { 
		doRun(progressMonitor, null);
	}

	/**
	 * Run Rollback Action and toggle rollback
	 * 
	 * @param progressMonitor
	 *            progress monitor
	 * @param consumer
	 *            notified with the outcome once the toggle has finished, may be null
	 * @return true if rollback was toggled, false otherwise
	 */
	public boolean doRun(IProgressMonitor progressMonitor, Consumer<Boolean> consumer) {
		try {
			// A call made while any guard flag is set returns false at once and never notifies the
			// consumer.
			if (isRunning || isRunningRollbackJob || isRunningUIjob)
				return false; 
			isRunning = true;
			TreeDiagramEditor editor=(TreeDiagramEditor)getWorkbenchPart();
			TreeDocument doc=EditorsUtil.getTreeDiagramDocument(editor);
			TreeNode root=doc.getActiveRootNode();
			// A license failure throws, which ends in the catch block below with an error dialog.
			AnalysisUtilities.checkLicense(doc);
			super.doRun(progressMonitor); // Kick off transaction even if root == null
			// With no root, rollback is forced off and false is returned; the consumer is not
			// called.
			if (root == null) {
				editor.setRollback(false);
				isRunning = false;
				return false;
			}
			
			DiagramGraphicalViewer graphicalViewer = (DiagramGraphicalViewer) editor.getDiagramEditPart().getViewer();
			TreeDocumentProxy rollBackTree = TreeDocumentProxy.getAdapter(doc);
			
			// Verify the Expected Value before turning rollback on
			if (!rollBackTree.isRollbackOn() && !AnalysisPreconditions.verifyEV(doc)) { 
				editor.setRollback(false);
				isRunning = false;
				return false;
			}
			
			// Only warns; it never stops the toggle.
			checkZeroWTPInCE(doc);
		
			if (!rollBackTree.isRollbackOn()) {
				try {
					// A failed table update is logged and ignored, so rollback still proceeds.
					TableUpdate update=TableUpdate.checkForUpdate(doc, "com.dradalia.treeagepro.ui");
					if (update != null) 
						update.tryToExecute(progressMonitor);
				}
				catch(Exception ex) {
					System.err.println("Failed to update sql tables.");
					LoggingUtil.getLog().error("", ex);
				}
				// Viewer updates stay off while the job calculates; on the error path
				// DisplayResultsJob turns them back on.
				graphicalViewer.enableUpdates(false);
				// isRunning stays true here and is cleared by the job's done listener, so
				// returning true below means only that the job was scheduled; the consumer learns
				// the outcome later.
				RollbackJob runAnalysisJob = new RollbackJob(TreeNodeProxyUtilities.getAnalysisNode(root), consumer);
				runAnalysisJob.schedule();
			} else {
				// Turning rollback off happens within this call.
				rollBackTree.clearRollbackJob();
				rollBackTree.setRollbackOn(false);
				graphicalViewer.select(getDiagramEditPart());
				graphicalViewer.flush();
				Job job = null;
				// The editor is reset and rollback-optimal marks are cleared only when the editor
				// still reports rollback on.
				if (editor.isRollback()) {
					job = editor.setRollback(false);
					hideRollbackOptimal(EditorsUtil.getTreeDiagramRootNodeEditPart(editor));
				}
				isRunning = false;
				// When the editor returned a job, the consumer is told true once that job is done,
				// whatever its result; otherwise it is told at once.
				if (consumer != null) {
					if (job != null)
						job.addJobChangeListener(IJobChangeListener.onDone(e -> consumer.accept(true)));
					else
						consumer.accept(true); 
				}
			}
			return true; 
		} catch (Exception e) {

			LoggingUtil.getLog().error("", e);
			// Any exception is logged and shown, and isRunning is reset; the consumer is not
			// called.
			MessageDialog.openError(null, Messages.cmd_RollBackAction_Error, e.getMessage());
			isRunning = false;
			return false;
		}
	}
	
	private void checkZeroWTPInCE(TreeDocument doc) {
		TreePreferencesSet prefs= doc.getActivePreferencesSet();
		TreePreferencesCache cache=new TreePreferencesCache(doc.getActivePreferencesSet());
		Double wtp = cache.parseDouble(TreePreferencesUtils.getPrefOrDefault(prefs, "willingnessToPay", "")); 
		// A preference that yields no number skips the check.
		if (wtp == null)
			return;
		// A zero value warns only when isCostEffectivenessCalculationMethod holds and the action
		// is not already rolled back.
		if (wtp == 0 && TreeCalcPreferencesUtils.isCostEffectivenessCalculationMethod(cache)) {
			if (!isRolledBack())
				MessageDialog.openInformation(getWorkbenchPart() != null ? getWorkbenchPart().getSite().getShell() : null, 
						"Warning", Messages.dlg_RollBackPage_WarningCEWTPZero);
		}
	}

	/*
	 * Toggles rollback on the tree in the background and reports calculation errors.
	 */
	private class RollbackJob extends Job {

		private final AnalysisNode analysisNode;
		
		private final Consumer<Boolean> onFinish;
		
		private RollbackJob(AnalysisNode analysisNode, Consumer<Boolean> onFinish) {
			super("Rollback");
			this.analysisNode = analysisNode;
			this.onFinish = onFinish;
			// As a user job its progress is shown; the done listener clears isRunning whether the
			// job succeeds, fails or is cancelled.
			setUser(true);
			addJobChangeListener(IJobChangeListener.onDone(e -> RollBackAction.this.isRunning = false));
		}

		protected IStatus run(IProgressMonitor monitor) {
			ConsoleCustomizer.setupCalcConsole(Optional.of(1));
			CalculationErrorData error = null;

			TreeDocumentProxy rollBackTree = analysisNode.getTreeDocumentProxy();
			TreeDiagramEditor editor = (TreeDiagramEditor) getWorkbenchPart();
			try {
				try {
					monitor.beginTask("Calculate tree...", 1);
					// The thread is renamed for the calculation, and its old name is restored in
					// the finally block even on failure.
					String threadName = Thread.currentThread().getName();
					try {
						Thread.currentThread().setName("Rollback Thread");
						rollBackTree.toggleRollback(monitor);
					} finally {
						Thread.currentThread().setName(threadName);
					}
					monitor.worked(1);
					monitor.done();
				} finally {
					// The proxy's monitor is cleared however the calculation ends.
					rollBackTree.setRollbackMonitor(null);
				}
			} catch (WrappedException.WrappedNodeException e) {
				error = e.getErrorData();
			} catch (WrappedException e) {
				error = new CalculationErrorData(e.getMessage());
			} catch (Exception e) {
				throw ErrorHandler.wrap(e);
			} finally {
				ITreeCalculationPreferences calcPrefs = rollBackTree.getPreferences();
				// The follow-up job runs only when the preferences show rollback columns; the
				// proxy's rollback job is cleared afterwards in every case.
				boolean openJob = calcPrefs != null && calcPrefs.isShowRollbackColumns();
				if (openJob) {
					checkTerminalColumnsJob(rollBackTree);
				}
				rollBackTree.clearRollbackJob();
			}

			// Without an exception, an error may still be recorded on the root's analysis data.
			if (error == null && analysisNode.getAnalysisData() != null)
				error = analysisNode.getAnalysisData().getNodeCalcErrorData();
			
			// Error data that is not an error falls through to the success path.
			if (error != null && error.isError()) {
				editor.setRollback(false);
				rollBackTree.setRollbackOn(false);
				// errorShown makes the dialog appear once for each error data object.
				if (!error.errorShown()) {
					error.setErrorShown(true);
					DiagramGraphicalViewer view = (DiagramGraphicalViewer) editor.getDiagramEditPart().getViewer();
					// The flag is set before scheduling so that doRun refuses to start until the
					// dialog job is done.
					isRunningUIjob = true;
					new DisplayResultsJob(error, view).schedule();
				}
				if (onFinish != null)
					UIJob.create("Rollback Error", (ICoreRunnable) m -> onFinish.accept(false)).schedule();
				return Status.CANCEL_STATUS;
			}

			// On success the editor's job is awaited, and onFinish receives whether that job ended
			// with an OK status.
			Job job = editor.setRollback(true);
			AnalysisUtilities.writeStatisticsDynamicLinks(analysisNode);
			if (onFinish != null)
				job.addJobChangeListener(IJobChangeListener.onDone(e -> onFinish.accept(e.getResult().isOK())));
			return Status.OK_STATUS;
		}

		private void checkTerminalColumnsJob(TreeDocumentProxy rollBackTree) {
			// A null job means there is nothing to wait for, and the flag stays false.
			Job checkRollbackJob = rollBackTree.waitForRollbackJob();
			if (checkRollbackJob != null) {
				isRunningRollbackJob = true;
				checkRollbackJob.addJobChangeListener(IJobChangeListener.onDone(e -> isRunningRollbackJob = false));
				checkRollbackJob.schedule();
			}
		}	

	}

	private class DisplayResultsJob extends UIJob {
			
		private final CalculationErrorData error; 
		
		private final DiagramGraphicalViewer viewer;

		private DisplayResultsJob(CalculationErrorData er, DiagramGraphicalViewer vi) { 
			super(PlatformUI.getWorkbench().getDisplay(), "Display results...");
			error = er;
			viewer = vi;
			addJobChangeListener(IJobChangeListener.onDone(e -> RollBackAction.this.isRunningUIjob = false));
		}

		/**
		 * Turns viewer updates back on after doRun disabled them, reveals the node with the error,
		 * then shows the details; the shell is null when there is no workbench part.
		 */
		public IStatus runInUIThread(IProgressMonitor monitor) {			
			Shell dialogShell = getWorkbenchPart() != null ? getWorkbenchPart().getSite().getShell() : null;
			viewer.enableUpdates(true);
			EditorsUtil.revealErrorNode(error);
			MessageDialog.openInformation(dialogShell, Messages.cmd_RollBackAction_Error, error.getErrorDetails());
			return Status.OK_STATUS;
		}
	}
	
	private void hideRollbackOptimal(TreeNodeEditPart rootEditpart) {
		for (TreeNodeEditPart nodeEditpart : rootEditpart.getSemantic().getChildren()) {
			// Selectability is checked on the parent edit part, so an unselectable parent skips
			// all of its children.
			if (!rootEditpart.isSelectable())
				continue; 
			TreeNodeConnection sc = ((TreeNodeFigure) nodeEditpart.getFigure()).getSourceConnection();
			// A child without a source connection is skipped, and its subtree is not visited.
			if (sc== null) continue;
			sc.setRollbackOptimal(false);
			hideRollbackOptimal(nodeEditpart);
		}
	}

}
