/*
 * Converts the state diagram in the active editor into a tree document, saves that tree to a new
 * temporary .trex file and opens it in the tree diagram editor. The conversion runs outside the
 * try block, so its exceptions reach the caller. Failures from temp file creation through opening
 * the editor are only logged. The command is enabled only when two license values are both true.
 */
package com.dradalia.treeagepro.stdx.editor;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.core.util.TreeDiagramBuilder;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.stdx.conversion.StdxToMarkovConverter;
import com.dradalia.treeagepro.stdx.model.StdxContainer;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;

public class ConvertToMarkovHandler extends AbstractHandler {

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    StateDiagramEditor editor =
        (StateDiagramEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
    // The converter works on the model container behind the editor's view model, and the cast
    // requires it to be a StdxContainer.
    StdxToMarkovConverter util =
        new StdxToMarkovConverter((StdxContainer) editor.getModel().getContainer());
    TreeDocument doc = util.getTrexTree();
    TreeDiagramBuilder builder = new TreeDiagramBuilder(doc);

    try {
      IFile file =
          ResourcesManager.getInstance().createTempFile(
              ResourcesManager.getInstance().getTempFileName() + ".trex", null);
      String savePath = file.getLocation().toOSString();

      // The diagram is built only after the temp file exists, then written to the file's OS path
      // so the editor opened next reads the saved tree.
      builder.build();
      builder.save(savePath);

      TreeDiagramEditor diagramEditor =
          (TreeDiagramEditor) IDE
              .openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
                  new FileEditorInput(file), "com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor");
      // Flags the opened tree editor's resource as dirty, so the converted result starts out as
      // unsaved changes.
      diagramEditor.setDirtyResource(true);

    } catch (Exception e) {
      // The error is logged with an empty message. The user gets no dialog from this handler, and
      // execute still returns null.
      LoggingUtil.getLog().error("", e);
    }

    return null;
  }

  @Override
  public boolean isEnabled() {
    // Both license values must be true. If either is false, the command is disabled.
    if ((Boolean) LicenseManager.get(149413550) && (Boolean) LicenseManager.get(593197712)) {
      return true;
    }
    return false;
  }

}
