package com.dradalia.treeagepro.ui.editors.subtree;

import org.eclipse.ui.part.EditorActionBarContributor;

/**
 * Action bar contributor for the {@link ExternalSubtreeDiagramEditor}.
 */
public class ExternalSubtreeDiagramEditorActionBarContributor extends EditorActionBarContributor {

}
