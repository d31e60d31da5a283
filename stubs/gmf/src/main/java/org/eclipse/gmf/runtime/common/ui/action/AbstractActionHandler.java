// Stand-in for GMF's AbstractActionHandler: an action bound to a workbench part that refreshes its state on selection, part property
// or operation history changes (as its subclass asks) and runs doRun with a progress monitor
package org.eclipse.gmf.runtime.common.ui.action;

import org.eclipse.core.commands.operations.IOperationHistoryListener;
import org.eclipse.core.commands.operations.OperationHistoryEvent;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public abstract class AbstractActionHandler extends Action
		implements IDisposableAction, IActionWithProgress, ISelectionListener, org.eclipse.jface.viewers.ISelectionChangedListener, IPropertyListener, IOperationHistoryListener {
	private IWorkbenchPage workbenchPage;
	private IWorkbenchPart workbenchPart;
	private boolean disposed;
	private boolean setup;

	protected AbstractActionHandler(IWorkbenchPage workbenchPage) {
		this.workbenchPage = workbenchPage;
		this.workbenchPart = workbenchPage == null ? null : workbenchPage.getActivePart();
	}

	protected AbstractActionHandler(IWorkbenchPart workbenchPart) {
		this.workbenchPart = workbenchPart;
		this.workbenchPage = workbenchPart == null || workbenchPart.getSite() == null ? null : workbenchPart.getSite().getPage();
	}

	@Override
	public void init() {
		disposed = false;
		if (isSelectionListener() && workbenchPage != null) {
			workbenchPage.addSelectionListener(this);
		}
		if (isPropertyListener() && workbenchPart != null) {
			workbenchPart.addPropertyListener(this);
		}
		if (isOperationHistoryListener()) {
			OperationHistoryFactory.getOperationHistory().addOperationHistoryListener(this);
		}
		setup = true;
		refresh();
	}

	@Override
	public void dispose() {
		if (setup) {
			if (isSelectionListener() && workbenchPage != null) {
				workbenchPage.removeSelectionListener(this);
			}
			if (isPropertyListener() && workbenchPart != null) {
				workbenchPart.removePropertyListener(this);
			}
			if (isOperationHistoryListener()) {
				OperationHistoryFactory.getOperationHistory().removeOperationHistoryListener(this);
			}
		}
		disposed = true;
	}

	@Override
	public boolean isDisposed() {
		return disposed;
	}

	protected boolean isSelectionListener() {
		return false;
	}

	protected boolean isPropertyListener() {
		return false;
	}

	protected boolean isOperationHistoryListener() {
		return false;
	}

	protected IWorkbenchPart getWorkbenchPart() {
		return workbenchPart;
	}

	protected void setWorkbenchPart(IWorkbenchPart part) {
		if (isPropertyListener() && workbenchPart != null && setup) {
			workbenchPart.removePropertyListener(this);
		}
		workbenchPart = part;
		if (isPropertyListener() && part != null && setup) {
			part.addPropertyListener(this);
		}
	}

	protected IWorkbenchPage getWorkbenchPage() {
		if (workbenchPage == null && workbenchPart != null && workbenchPart.getSite() != null) {
			workbenchPage = workbenchPart.getSite().getPage();
		}
		return workbenchPage;
	}

	protected ISelection getSelection() {
		IWorkbenchPart part = getWorkbenchPart();
		ISelectionProvider provider = part == null || part.getSite() == null ? null : part.getSite().getSelectionProvider();
		ISelection selection = provider == null ? null : provider.getSelection();
		return selection != null ? selection : StructuredSelection.EMPTY;
	}

	protected IStructuredSelection getStructuredSelection() {
		ISelection s = getSelection();
		return s instanceof IStructuredSelection ss ? ss : StructuredSelection.EMPTY;
	}

	@Override
	public WorkIndicatorType getWorkIndicatorType() {
		return WorkIndicatorType.BUSY;
	}

	@Override
	public boolean isRunnable() {
		return isEnabled();
	}

	@Override
	public String getLabel() {
		return getText() == null ? "" : removeMnemonics(getText());
	}

	@Override
	public void run() {
		run(new NullProgressMonitor());
	}

	@Override
	public void runWithEvent(Event event) {
		run();
	}

	@Override
	public void run(IProgressMonitor progressMonitor) {
		// callers run handlers directly whatever their enablement (e.g. a report's filter action)
		try {
			doRun(progressMonitor == null ? new NullProgressMonitor() : progressMonitor);
		} catch (RuntimeException e) {
			openErrorDialog(new Status(IStatus.ERROR, "org.eclipse.gmf.runtime.common.ui", String.valueOf(e.getMessage()), e));
		}
	}

	protected abstract void doRun(IProgressMonitor progressMonitor);

	/** Shows a failure of the action (or logs it when there is no part to show it in). */
	protected void openErrorDialog(IStatus status) {
		IWorkbenchPart part = getWorkbenchPart();
		if (part != null && part.getSite() != null) {
			ErrorDialog.openError(part.getSite().getShell(), getLabel(), null, status);
		} else {
			org.eclipse.core.runtime.ILog.get().log(status);
		}
	}

	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		setWorkbenchPart(part);
		refresh();
	}

	@Override
	public void selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent event) {
		refresh();
	}

	@Override
	public void propertyChanged(Object source, int propId) {
		refresh();
	}

	@Override
	public void historyNotification(OperationHistoryEvent event) {
		if (event.getEventType() == OperationHistoryEvent.DONE || event.getEventType() == OperationHistoryEvent.UNDONE
				|| event.getEventType() == OperationHistoryEvent.REDONE) {
			refresh();
		}
	}

	@Override
	public abstract void refresh();
}
