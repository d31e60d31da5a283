/*
 * Creates a tree diagram from a template and opens it in the tree diagram editor. execute copies
 * the first template matching getTemplatePattern into a new temp file and opens it. It then shows
 * either the configuration dialog or, when getHelpContextId returns an id, that help topic.
 * Subclasses override only these two hooks.
 */
package com.dradalia.treeagepro.ui.commands;

import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.ui.dialogs.ModelConfigurationDialog;
import com.dradalia.treeagepro.ui.dialogs.newdiagram.TemplatesContentProvider;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.usage.UsageHelper;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

public class CreateDiagramHandler extends AbstractHandler {

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    try {
      FileEditorInput editorInput = createDiagramSimple(getTemplatePattern());
      // Null means no template matched the pattern, and nothing is opened.
      if (editorInput != null) {
        openTreeDiagramEditor(editorInput);
        String helpCtxtId = getHelpContextId();
        // The base class returns null here, so plain new trees get the configuration dialog;
        // subclasses with a help id get help instead.
        if (helpCtxtId == null) {
          new ModelConfigurationDialog().open();
        } else {
          PlatformUI.getWorkbench().getHelpSystem().displayHelp(helpCtxtId);
          UsageHelper.incrUsage(17);
        }
      }
    } catch (Exception exc) {
      // Any failure, including template reading or editor opening, is wrapped in one
      // ExecutionException.
      throw new ExecutionException(Messages.cmd_CreateDiagramHandler_Error, exc);
    }

    return null;
  }

  protected String getTemplatePattern() {
    return "EmptyTree"; //$NON-NLS-1$
  }

  protected String getHelpContextId() {
    return null;
  }

  private static FileEditorInput createDiagramSimple(String pattern)
      throws CoreException, IOException {
    // The temp file is created before templates are looked up, so it exists even when no template
    // matches.
    IFile tempFile = ResourcesManager.getInstance().createTempFile(null);
    URL[] templateURLs = TemplatesContentProvider.getTemplatesOptions(pattern);
    if (0 == templateURLs.length) {
      return null;
    }
    // Only the first matching template is used; its stream replaces the temp file's contents.
    URL templateURL = templateURLs[0];
    tempFile.setContents(templateURL.openStream(), true, true, null);
    return new FileEditorInput(tempFile);
  }

  static IEditorPart openTreeDiagramEditor(IEditorInput editorInput) throws PartInitException {
    IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    IEditorPart editorPart = win.getActivePage().openEditor(editorInput,
        "com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor", true);//$NON-NLS-1$
    return editorPart;
  }

}
