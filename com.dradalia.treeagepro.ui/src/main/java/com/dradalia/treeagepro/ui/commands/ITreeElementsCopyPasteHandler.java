/*
 * Copy and paste actions, each with its enable check, that the copy and paste commands call on the
 * active section's handler.
 */
package com.dradalia.treeagepro.ui.commands;

public interface ITreeElementsCopyPasteHandler {

  boolean isCopyButtonEnabled();

  boolean isPasteButtonEnabled();

  void fireCopy();

  void firePaste();
}
