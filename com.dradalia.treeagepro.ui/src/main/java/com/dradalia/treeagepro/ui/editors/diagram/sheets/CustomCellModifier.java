package com.dradalia.treeagepro.ui.editors.diagram.sheets;

import org.eclipse.jface.viewers.ICellModifier;

/**
 * Base cell modifier that only carries a flag for disabling traverse keys. The flag is false by
 * default and has no effect inside this class.
 */
public abstract class CustomCellModifier implements ICellModifier {
  private boolean disabledDuringTraverse = false;

  /**
   * Returns whether the traverse keys are disabled.
   *
   * @return true if the traverse keys are disabled.
   */
  public boolean isDisabledDuringTraverse() {
    return disabledDuringTraverse;
  }

  /**
   * Sets the disabling of traverse keys.
   *
   * @param disabledDuringTraverse true if the traverse keys should be disabled.
   */
  public void setDisabledDuringTraverse(boolean disabledDuringTraverse) {
    this.disabledDuringTraverse = disabledDuringTraverse;
  }
}
