package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.treeagepro.core.util.LoggingUtil;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class WaitDialog {

	/**
	 * Shared by every call. While a dialog is open, nested run calls reuse it instead of opening a
	 * second one.
	 */
	private static ProgressDialog dialog;

	public interface WaitDialogRunnable {
		public void run(IProgressMonitor monitor) throws Exception;
	}

	private static class ProgressDialog extends ProgressMonitorDialog {
		private final String title;

		public ProgressDialog(Shell parent, String title) {
			super(parent);
			this.title = title;
		}

		@Override
		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText(title);
		}

	}

	/**
	 * Runs the runnable with a modal progress dialog open. If there is an
	 * exception, it will be rethrown with its original stack trace.
	 *
	 * @param title    Title of the progress dialog.
	 * @param runnable Runnable to be executed under the dialog.
	 */
	public static void run(String title, final WaitDialogRunnable runnable) throws Throwable {
		run(title, runnable, null);
	}

	/**
	 * Runs the runnable with a modal progress dialog open. If there is an
	 * exception, it will be rethrown with its original stack trace.
	 *
	 * @param title    Title of the progress dialog.
	 * @param runnable Runnable to be executed under the dialog.
	 */
	public static void run(String title, final WaitDialogRunnable runnable, Shell shell) throws Throwable {
		try {
			final IRunnableWithProgress iwp = new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException {
					try {
						runnable.run(monitor);
					} catch (Exception e) {
						// Wraps the exception so it passes through IRunnableWithProgress; it is
						// unwrapped again below.
						throw new InvocationTargetException(e);
					}
				}
			};
			if (dialog == null) {
				// With no shell given, the active workbench window must exist.
				Shell current = shell != null ? shell : PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				dialog = new ProgressDialog(current, title);
				try {
					// Runs in the UI thread with no cancel button (fork and cancelable both
					// false).
					dialog.run(false, false, iwp);
				} finally {
					// Cleared even on failure, so the next call opens a fresh dialog.
					dialog = null;
				}
			} else {
				// Nested call: runs directly on the open dialog's monitor. The title is swapped
				// temporarily and restored when the runnable finishes, even if it throws.
				String currentTitle = dialog.getShell().getText();
				dialog.getShell().setText(title);
				try {
					runnable.run(dialog.getProgressMonitor());
				} finally {
					dialog.getShell().setText(currentTitle);
				}
			}
		} catch (InvocationTargetException e) {
			// unwrap the original exception with its original stack trace
			throw e.getTargetException();
		}
	}

	/**
	 * Any failure is logged and not rethrown.
	 */
	public static void runWithoutExceptions(String title, final WaitDialogRunnable runnable) {
		try {
			run(title, runnable, null);
		} catch (Throwable e) {
			LoggingUtil.getLog().error("", e);
		}
	}

}
