package com.dradalia.treeagepro.ui.editors.diagram.sheets;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Base table label provider that never shows a column image, so subclasses supply only the column
 * text.
 */
public abstract class CustomLabelProvider extends LabelProvider implements ITableLabelProvider {
  @Override
  public Image getColumnImage(Object element, int columnIndex) {
    return null;
  }

  /**
   * A label provider for array rows, where each column shows the string form of the array element
   * at the column index.
   */
  public static final ITableLabelProvider ARRAY_LABEL_PROVIDER =
      new CustomLabelProvider() {
        @Override
        public String getColumnText(Object element, int columnIndex) {
          // Each element must be an Object[] with a non-null entry at every shown column index.
          // Otherwise this throws.
          return ((Object[]) element)[columnIndex].toString();
        }
      };
}
