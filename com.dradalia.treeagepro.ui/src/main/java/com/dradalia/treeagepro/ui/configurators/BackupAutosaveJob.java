/*
 * Self-rescheduling job that periodically saves dirty editors. Depending on preferences, it either
 * saves every dirty editor in every window without asking, or saves only the active editor after
 * asking the user once per editor. readPreferences, called on construction and available to others
 * through the static instance, sets the mode and interval and cancels or schedules the job. Static
 * sets keyed by each editor's toString remember the user's yes or no answer across runs. The
 * actual save is always posted to the UI thread with asyncExec.
 */
package com.dradalia.treeagepro.ui.configurators;

import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.ui.dialogs.FileDialogWrapper;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.util.AutoSaveEditor;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;

import java.util.HashSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Job class for backup and autosave feature
 */
public class BackupAutosaveJob extends Job {
	
	private static final int MILLISECONDS_PER_MINUTE = 60000;
	private static final int DEFAULT_INTERVAL_MINUTES = 5;
	private boolean isSaveAutomatically;
	private boolean isSaveAllEditors;
	private int savingInterval;
	/**
	 * Editors whose save prompt the user declined; they are never asked about or autosaved again.
	 */
	private static HashSet<String> excludes = new HashSet<String>();
	/**
	 * Editors whose save prompt the user accepted; later runs save them without asking.
	 */
	private static HashSet<String> includes = new HashSet<String>();
	/**
	 * Holds an editor's key while its save is being posted; saveDirtyEditor removes the entry as
	 * soon as asyncExec returns.
	 */
	private static HashSet<String> progress = new HashSet<String>();
	/**
	 * The most recently constructed job, which is null until the first construction.
	 */
	private static BackupAutosaveJob instance;
	
	/**
	 * Creates new instance of BackupAutosaveJob and reads the preference store
	 */
	public BackupAutosaveJob(IWorkbenchWindow window) {
		super(Messages.WorkspaceLocalHistorySaver_Name);
		// Set before readPreferences, which may already schedule this job.
		instance = this;
		setPriority(Job.INTERACTIVE);
		readPreferences();
	}

	/**
	 * Returns an instance of already existing BackupAutosaveJob
	 * @return BackupAutosaveJob instance
	 */
	public static BackupAutosaveJob getInstance() {
		return instance;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// Returning here skips the reschedule below, so the periodic cycle stops until
		// readPreferences schedules the job again.
		if (!LicenseModeUtil.isSaveAllowed(false)) {
			return Status.OK_STATUS;
		}
		if (isSaveAutomatically) {
			if (isSaveAllEditors) {
				saveAllDirtyEditors(monitor);
			} else {
				saveActiveEditor(monitor);
			}
		}

		// The job reschedules itself after each run, which makes it periodic; the delay is in
		// milliseconds.
		schedule(savingInterval);
		return Status.OK_STATUS;
	}

	/**
	 * The method determines settings from the preference store
	 */
	public void readPreferences() {
		IPreferenceStore store = PlatformUI.getPreferenceStore();
		isSaveAutomatically = store.getBoolean("autsave");
		isSaveAllEditors = store.getBoolean(PrefConst.SAVE_ALL_WINDOWS);
		int savingIntervalInMinutes = store.getInt("autosaveEveryXxxMin");
		// For example, 0 or a negative value becomes 5 minutes, which is 300,000 ms, and 10
		// becomes 600,000 ms.
		if (savingIntervalInMinutes <= 0) // Workbench Local History Saver interval
											// should be positive number
			savingIntervalInMinutes = DEFAULT_INTERVAL_MINUTES;
		savingInterval = savingIntervalInMinutes * MILLISECONDS_PER_MINUTE;
		if (isSaveAutomatically) {
			// Cancelling first ensures the next run starts a full new interval from now with the
			// newly read settings.
			this.cancel();
			schedule(savingInterval);
		} else
			this.cancel();
	}

	private void saveActiveEditor(IProgressMonitor monitor) {
		final IEditorPart editor = EditorsUtil.getActiveEditor();
		if (editor != null && editor.isDirty()) {
			// The accepted set is checked before the declined set; an editor in neither set
			// triggers a prompt on the UI thread.
			if (includes.contains(editor.toString()))
				saveDirtyEditor(monitor, editor);
			else if (!excludes.contains(editor.toString())) {
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						// While a file dialog is open, no question is asked and no answer is
						// recorded, so the user is asked on a later run.
						if (FileDialogWrapper.isFileDialogActive())
							return;
						boolean b = false;
						try {
							String title = Messages.BackupAutosaveJob_title;
							// Temporary files get a message without a file name; other files get
							// the input name in the title and an overwrite warning.
							if (isTemporaryFile(editor))
								b = MessageDialog.openConfirm(editor.getEditorSite().getShell(), title,
										Messages.BackupAutosaveJob_saveFile + Messages.BackupAutosaveJob_tempSave);
							else {
								title += ": " + editor.getEditorInput().getName(); //$NON-NLS-1$
								
									b = MessageDialog.openConfirm(editor.getEditorSite().getShell(), title,
											Messages.BackupAutosaveJob_saveFile + Messages.BackupAutosaveJob_fileOverwrite);
							}
						} finally {
							// Because this runs in finally, a prompt that throws leaves b false
							// and adds the editor to the declined set.
							if (b) {
								includes.add(editor.toString());
								saveDirtyEditor(monitor, editor);
							} else {
								excludes.add(editor.toString());
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Saves every dirty editor of every page in every workbench window, without any prompt or
	 * include and exclude check.
	 */
	private void saveAllDirtyEditors(IProgressMonitor monitor) {
		for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			for (IWorkbenchPage page : window.getPages()) {
				for (IEditorPart editor : page.getDirtyEditors()) {
					saveDirtyEditor(monitor, editor);
				}
			}
		}
	}

	/**
	 * True only for a TreeDiagramEditor with a file input that ResourcesManager reports as
	 * temporary.
	 */
	private boolean isTemporaryFile(IEditorPart editor) {
		if (!(editor instanceof TreeDiagramEditor) || !(editor.getEditorInput() instanceof IFileEditorInput))
			return false;
		if (ResourcesManager.getInstance().isFileTemporary(((IFileEditorInput) editor.getEditorInput()).getFile())) {
			return true;
		}
		return false;
	}

	private void saveDirtyEditor(final IProgressMonitor monitor, final IEditorPart editor) {
		if (!progress.contains(editor.toString())) {
			try {
				progress.add(editor.toString());
				// The save is posted asynchronously to the UI thread, so this method returns
				// before the save runs.
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						// Dirtiness is checked again at run time because the editor may have been
						// saved between posting and running.
						if (editor.isDirty()) {
							if (editor instanceof AutoSaveEditor)
								((AutoSaveEditor) editor).doAutoSave(monitor);
							else {
								if (editor instanceof TreeDiagramEditor) {
									// A busy diagram editor is skipped for this round and is saved
									// on a later run if it is still dirty.
									if (((TreeDiagramEditor) editor).isBusy())
										return;
								}
								editor.doSave(monitor);
							}
						}
					}
				});
			} finally {
				progress.remove(editor.toString());
			}
		}
	}
}
