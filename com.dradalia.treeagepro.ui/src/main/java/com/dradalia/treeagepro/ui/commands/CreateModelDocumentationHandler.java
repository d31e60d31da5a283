/*
 * Command handler that exports parts of the tree open in the active tree diagram editor into an
 * Excel workbook built from a template bundled with the plug-in. One command parameter names the
 * template file under /templates/ and the other becomes the suffix of the output name. The handler
 * first checks that a tree editor is active and that its file sits in a real project. It then asks
 * which sections to include, builds an ExcelWriter beside the tree file, writes those sections,
 * stores the workbook and opens it in Excel.
 */
package com.dradalia.treeagepro.ui.commands;

import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.dialogs.CreateModelDocumentationDialog;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.ExcelWriter;
import com.dradalia.treeagepro.util.ErrorHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Iterator;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PlatformUI;

public class CreateModelDocumentationHandler extends AbstractHandler {

    /**
     * Command parameter ids: "template" gives the suffix for the output name, "fileName" gives the
     * template file to read from the bundle.
     */
    private static final String PROP_NAME = "template";
    private static final String PROP_FILE = "fileName";
    /**
     * Bundle folder of the templates; the "fileName" parameter is appended straight after the
     * trailing slash.
     */
    private static final String TEMPLATES_PATH = "/templates/";
    private static final String FMT_DOC_NAME = "{0}_{1}.xls";

    /** @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent) */
    @Override
    public Object execute(final ExecutionEvent event) throws ExecutionException {
        String templateName = event.getParameter(PROP_NAME);
        String templateFniFile = event.getParameter(PROP_FILE);
        try {
            // Null when no tree diagram editor is active; execute does not rely on isEnabled and
            // reports this case with a dialog instead of failing.
            TreeDiagramEditor tdEditor = EditorsUtil.getActiveTreeDiagramEditor();
            if (tdEditor == null) {
                MessageDialog.openInformation(null, Messages.dlg_CreateModelDocumentationHandler_titleModelDocumentation, Messages.dlg_CreateModelDocumentationHandler_openTreeBeforeUsingModelDocumentation);
            } else {
                // The cast assumes the tree editor always edits a workspace file, which supplies
                // the IFile used for both the project check and the output location.
                IFileEditorInput input = (IFileEditorInput) tdEditor.getEditorInput();
                IFile iFile = input.getFile();
                IProject containingProject = ResourcesManager.getInstance().findContainingProject(iFile.getFullPath());
                // A tree with no containing project, or one held in the work temp folder project,
                // has no saved location of its own, so the export is refused with a hint to save
                // first.
                if (containingProject == null || containingProject.getFullPath().equals(ResourcesManager.getWorkTempFolderPath())) {
                    MessageDialog.openInformation(null, Messages.dlg_CreateModelDocumentationHandler_titleModelDocumentation, Messages.dlg_CreateModelDocumentationHandler_treeMustSaved);
                } else {
                    CreateModelDocumentationDialog mdDialog = new CreateModelDocumentationDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell());
                    // Nothing is written unless the user confirms the section dialog with OK.
                    if (mdDialog.open() == Window.OK) {
                        TreeDocument treeDocument = (TreeDocument) tdEditor.getDiagram().getElement();
                        String fileName = iFile.getName();
                        // Strips the last extension, so "model.trex" becomes "model"; requiring an
                        // index above zero keeps a name such as ".tree" whole, and a name without
                        // a dot is left unchanged.
                        if (fileName.lastIndexOf(".") > 0) {
                            fileName = fileName.substring(0, fileName.lastIndexOf("."));
                        }
                        ExcelWriter writer = null;
                        // The template is opened from this plug-in's bundle with path variable
                        // substitution off; a missing template surfaces here as an IOException.
                        InputStream templateStream = FileLocator.openStream(Activator.getDefault().getBundle(), new Path(TEMPLATES_PATH + templateFniFile), false);
                        boolean writerCreated = false;
                        try {
                        if (iFile.isLinked()) {
                            // For a linked file the workbook goes beside the file on disk, named
                            // file_template, e.g. "model_Doc.xls". createNewFile leaves an
                            // existing file in place.
                            final File streamWorkbookFile = iFile.getLocation().removeLastSegments(1).append(MessageFormat.format(FMT_DOC_NAME, fileName, templateName)).toFile();
                            streamWorkbookFile.createNewFile();
                            writer = new ExcelWriter(templateStream, streamWorkbookFile);
                        } else {
                            // For a workspace file the name is file_template too, e.g.
                            // "model_Doc.xls".
                            IFile workbookFile = iFile.getParent().getFile(new Path(MessageFormat.format(FMT_DOC_NAME, fileName, templateName)));
                            writer = new ExcelWriter(templateStream, workbookFile);
                        }
                        // Marks that the writer now holds the template stream; the finally block
                        // below closes it only when createNewFile or the ExcelWriter constructor
                        // threw first.
                        writerCreated = true;
                        } finally {
                            if (!writerCreated) {
                                templateStream.close();
                            }
                        }
                        // Sections are written in a fixed order (variables, trackers,
                        // distributions, then every table of the document), each only when its box
                        // was ticked; the null second argument is passed as is to the writer.
                        if (mdDialog.isVariablesSelected()) {
                            writer.writeVariables(treeDocument, null);
                        }
                        if (mdDialog.isTrackersSelected()) {
                            writer.writeTrackers(treeDocument, null);
                        }
                        if (mdDialog.isDistributionsSelected()) {
                            writer.writeDistributions(treeDocument);
                        }
                        if (mdDialog.isTablesSelected()) {
                            for (Iterator<Table> iter = treeDocument.getTables().iterator(); iter.hasNext();) {
                                Table table = iter.next();
                                writer.writeTable(table);
                            }
                        }
                        // The workbook is stored before the confirmation and before openInExcel,
                        // so the file exists on disk by the time it is announced and opened.
                        writer.store();
                        MessageDialog.openInformation(null, Messages.dlg_CreateModelDocumentationHandler_titleModelDocumentation, Messages.dlg_CreateModelDocumentationHandler_mdWorkbookCreated);
                        writer.openInExcel();
                    }
                }
            }
        } catch (IOException e) {
            // ErrorHandler.wrap never returns: it throws the failure on as an unchecked exception.
            ErrorHandler.wrap(e);
        } catch (CoreException e) {
            ErrorHandler.wrap(e);
        }
        return null;
    }

    /**
     * The command is enabled only while the active editor is a tree diagram editor.
     */
    @Override
    public boolean isEnabled() {
        return EditorsUtil.isActiveTreeDiagramEditor();
    }
}
