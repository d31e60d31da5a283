/*
 * Converts an old global tables file into the current tables file format and opens the result in
 * the tables editor. The new file gets the input's base name with the first extension registered
 * for "com.dradalia.tables". If that file already exists, the user must confirm overwriting it.
 * The imported Table is placed in an empty TreeDocument, which is saved as UTF-8 XMI. The editor
 * is then opened on that file and the workspace is refreshed. Any failure is handed to
 * ErrorHandler.
 */
package com.dradalia.treeagepro.ui.editors.tables;

import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.SystemUtils;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.util.ErrorHandler;
import com.dradalia.treeagepro.v200x.importing.readtre.tables.TablesListImporter;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.xmi.XMIResource;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorLauncher;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.ide.IDE;

/**
 * Launcher for old global tables files: converts them to the current tables format and opens the tables editor.
 */
public class OldTablesEditorLauncher implements IEditorLauncher {

    @Override
    public void open(IPath file) {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        try {
            // Only the last extension is replaced: with a registered extension "ext", /a/b.old
            // becomes /a/b.ext.
            IPath tablesPath = file.removeFileExtension().addFileExtension(
                    SystemUtils.getFileExtensions("com.dradalia.tables")[0]);
            if (tablesPath.toFile().exists()) {
                // Cancelling returns before anything is read or written, so the existing tables
                // file stays unchanged.
                if (!MessageDialog.openConfirm(window.getShell(), Messages.dlg_OldTablesEditorLauncher_confirmTitle,
                        MessageFormat.format(Messages.dlg_OldTablesEditorLauncher_confirmText,
                                tablesPath.lastSegment()))) {
                    return;
                }
            }
            // The import runs before the target is written, so an import failure leaves any
            // existing tables file intact.
            Table table = TablesListImporter.importGlobalTblFile(file.toFile().getAbsolutePath());
            XMIResource resource = new XMIResourceImpl(URI.createFileURI(tablesPath.toFile().getAbsolutePath()));
            Map<Object, Object> saveOptions = new HashMap<>();
            saveOptions.put(XMLResource.OPTION_ENCODING, "UTF-8");
            TreeDocument document = SemanticUtil.createEmptyDocument();
            resource.getContents().add(document);
            // The saved file holds one document whose tables list contains only the imported
            // table.
            document.getTables().add(table);
            resource.save(saveOptions);
            // The input is a file store found by absolute location, not a workspace resource, so
            // the target need not be inside a project.
            IDE.openEditor(window.getActivePage(), new FileStoreEditorInput(EFS.getLocalFileSystem().getStore(
                    tablesPath)), TablesEditor.ID);
            // Refreshes the whole workspace, so a target that lies inside a project appears in the
            // workspace views.
            ResourcesPlugin.getWorkspace().getRoot().refreshLocal(IProject.DEPTH_INFINITE, null);
        } catch (Exception e) {
            // Save, I/O and editor-open failures all end here, and open returns normally.
            ErrorHandler.wrap(e);
        }
    }

}
