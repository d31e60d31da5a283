package com.dradalia.treeagepro.ui.dialogs;

import java.io.File;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.util.Util;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.ole.win32.COM;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Wraps an SWT {@link FileDialog}. Selecting a folder opens the dialog again inside it,
 * and outside of save dialogs the chosen path gets the extension of the selected filter.
 */
public final class FileDialogWrapper implements IFileDialog {
    /**
     * Shared by all instances. It stays set for the whole of open(), including reopens after a
     * folder is chosen, and is cleared on every exit path.
     */
    private static boolean fileDialogActive = false;

    /**
     * @return true if the file dialog is currently open
     */
    public static boolean isFileDialogActive() {
        return fileDialogActive;
    }

    private final FileDialog fileDialog;

    private String filePath;

    public FileDialogWrapper(final Shell parent, final int style) {
        this.fileDialog = new FileDialog(parent, style);
    }

    @Override
    public String getText() {
        return fileDialog.getText();
    }

    @Override
    public void setText(String text) {
        fileDialog.setText(text);
    }

    @Override
    public String getFileName() {
        return fileDialog.getFileName();
    }

    @Override
    public void setFileName(String string) {
        fileDialog.setFileName(string);
    }

    @Override
    public boolean getOverwrite() {
        return fileDialog.getOverwrite();
    }

    @Override
    public void setOverwrite(boolean overwrite) {
        fileDialog.setOverwrite(overwrite);
    }

    @Override
    public String getFilterPath() {
        return fileDialog.getFilterPath();
    }

    @Override
    public void setFilterPath(String string) {
        // clear the folder Windows remembers for the dialog before applying the filter path
        clearRememberedFilterPath();
        fileDialog.setFilterPath(string);
    }

    @Override
    public String[] getFilterNames() {
        return fileDialog.getFilterNames();
    }

    @Override
    public void setFilterNames(String[] extensions) {
        fileDialog.setFilterNames(extensions);
    }

    @Override
    public String[] getFilterExtensions() {
        return fileDialog.getFilterExtensions();
    }

    @Override
    public void setFilterExtensions(String[] extensions) {
        fileDialog.setFilterExtensions(extensions);
    }

    @Override
    public int getFilterIndex() {
        return fileDialog.getFilterIndex();
    }

    @Override
    public String getFilePath() {
        // Non-save dialogs return the path fixed up in open(), or null before a successful open.
        // Save dialogs rebuild it from the filter path and file name without touching the
        // extension.
        if ((fileDialog.getStyle() & SWT.SAVE) != SWT.SAVE) {
            return filePath;
        }
        return new File(fileDialog.getFilterPath(), fileDialog.getFileName()).getPath();
    }

    @Override
    public int open() {
        fileDialogActive = true;
        try {
            while (true) {
                // Null means the user cancelled.
                final String result = fileDialog.open();
                if (result == null) {
                    return Window.CANCEL;
                }
                final String pathname = result;
                final File file = new File(pathname);
                if (!file.isDirectory()) {
                    if ((fileDialog.getStyle() & SWT.SAVE) != SWT.SAVE && fileDialog.getFilterIndex() < 0) {
                        // no filter selected (the dialog was given none): the path as chosen
                        filePath = pathname;
                    } else if ((fileDialog.getStyle() & SWT.SAVE) != SWT.SAVE) {
                        // make the path end with the first extension of the selected filter
                        String extension = fileDialog.getFilterExtensions()[fileDialog.getFilterIndex()];
                        // For a filter such as "*.abc;*.xyz" only "*.abc" is used. The "> 0" test
                        // means a leading ';' does not cut the filter to nothing.
                        if (extension.indexOf(';') > 0) {
                            extension = extension.substring(0, extension.indexOf(';'));
                        }
                        // Drops the leading "*.", so filters must start with it: "*.abc" gives
                        // "abc".
                        final String check = extension.substring(2);
                        final String startString = new Path(pathname).getFileExtension();
                        // getFileExtension returns null when the name has none, which never
                        // matches. So "model" becomes "model.abc".
                        if (check.indexOf('*') >= 0) {
                            // wildcard extension such as "*.*": keep the path as chosen
                            extension = pathname;
                        } else if (!check.equalsIgnoreCase(startString)) {
                            // append the new file extension
                            extension = pathname + extension.substring(1);
                        } else {
                            // The extension matches ignoring case: the last ".ABC" (extension
                            // length 5 minus 1 = 4 chars) is replaced, so "model.ABC" becomes
                            // "model.abc".
                            extension = pathname.substring(0, pathname.length() - (extension.length() - 1)) + extension.substring(1);
                        }
                        filePath = extension;
                    }
                    return Window.OK;
                }
                // a folder was selected: open the dialog again inside it
                fileDialog.setFilterPath(pathname);
                // Clears the previous name so the reopened dialog does not preselect it inside the
                // new folder.
                fileDialog.setFileName(null);
            }
        } finally {
            fileDialogActive = false;
        }
    }

    // clears the state Windows keeps for the native file dialog
    private static void clearRememberedFilterPath() {
        try {
            if (Util.isWindows()) {
                final long[] dialog = new long[1];
                final int hr = COM.CoCreateInstance(COM.CLSID_FileOpenDialog, 0, COM.CLSCTX_INPROC_SERVER, COM.IID_IFileOpenDialog, dialog);
                if (hr == COM.S_OK) {
                    final org.eclipse.swt.internal.ole.win32.IFileDialog pfd = new org.eclipse.swt.internal.ole.win32.IFileDialog(dialog[0]);
                    try {
                        pfd.ClearClientData();
                    } finally {
                        // Released in finally so the COM object is freed even if ClearClientData
                        // throws.
                        pfd.Release();
                    }
                }
            }
        } catch (final Throwable ignored) {
            // ignored
        }
    }
}
