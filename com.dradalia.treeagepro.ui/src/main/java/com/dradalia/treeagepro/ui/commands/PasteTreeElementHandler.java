/*
 * Pastes tree elements through the handler found by the inherited lookup, mirroring the copy
 * handler. It is enabled only when such a handler exists and reports that paste is allowed.
 */
package com.dradalia.treeagepro.ui.commands;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class PasteTreeElementHandler extends CopyTreeElementHandler {

  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException {
    ITreeElementsCopyPasteHandler treeElementsEditor = getTreeElementsEditor();
    if (treeElementsEditor != null) {
      treeElementsEditor.firePaste();
    }
    return null;
  }

  @Override
  public boolean isEnabled() {
    ITreeElementsCopyPasteHandler treeElementsEditor = getTreeElementsEditor();
    if (treeElementsEditor != null && treeElementsEditor.isPasteButtonEnabled()) {
      return true;
    }
    return false;
  }

}
