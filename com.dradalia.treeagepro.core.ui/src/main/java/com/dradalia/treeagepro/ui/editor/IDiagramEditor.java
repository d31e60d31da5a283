/*
 * Declares two save-as operations that a diagram editor must provide.
 */
package com.dradalia.treeagepro.ui.editor;

public interface IDiagramEditor {

	void doSaveAs();

	void doSaveAsInWorkspace();

}
