package com.dradalia.treeagepro.ui.commands;

import com.dradalia.treeagepro.ui.editor.IDiagramEditor;
import com.dradalia.treeagepro.ui.util.CommonEditorsUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IEditorPart;

/**
 * Save In Workspace: saves the active diagram editor's model as a file of the workspace; does nothing for other editors.
 */
public class SaveInWorkspaceHandler extends AbstractHandler {

    public Object execute(ExecutionEvent event) throws ExecutionException {
        IEditorPart part = CommonEditorsUtil.getActiveEditor();
        if (part instanceof IDiagramEditor) {
            ((IDiagramEditor) part).doSaveAsInWorkspace();
        }
        return null;
    }
}
