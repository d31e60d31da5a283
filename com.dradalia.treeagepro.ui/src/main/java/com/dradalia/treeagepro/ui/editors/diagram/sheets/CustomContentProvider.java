/*
 * Gives structured content providers a base where subclasses supply only getElements, because
 * disposal and input changes need no work.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public abstract class CustomContentProvider implements IStructuredContentProvider {
  @Override
  public void dispose() {
    // intentionally empty
  }

  /**
   * The class keeps no fields, so a changed input leaves nothing to reset.
   */
  @Override
  public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    // intentionally empty
  }
}
