package com.dradalia.treeagepro.ui.util;

import com.google.common.base.Preconditions;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

/**
 * A reusable view component composed of a label and a list.
 */
public final class SimpleSelectionComposite extends Composite {

  private final List list;

  /**
   * Ctor.
   *
   * @param parent List parent.
   * @param labelTxt Label text; pass {@code null} to not to show label at all.
   * @param choices Non-empty collection of choices to be displayed by the list.
   * @param doubleClickAction Action executed when the user mouse double-clicks a list item.
   */
  public SimpleSelectionComposite(Composite parent,
      String labelTxt, java.util.List<String> choices, Runnable doubleClickAction) {
    super(parent, SWT.NONE);

    // Non-empty choices guarantee that setSelection(0) below selects a real item; null choices
    // throw here.
    Preconditions.checkArgument(choices.size() > 0, "Empty list");

    // Single-column grid, so the optional label sits above the list.
    setLayout(GridLayoutFactory.swtDefaults().margins(0, 0).create());

    // setup a label
    if (labelTxt != null) {
      Label label = new Label(this, SWT.NONE);
      label.setText(labelTxt);
    }

    // setup a control and initialize it
    list = new List(this, SWT.BORDER | SWT.V_SCROLL);
    list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    choices.forEach(list::add);
    // Starts with the first choice selected so getSelectedIndex returns a valid index until the
    // user changes it.
    list.setSelection(0);

    // setup mouse listener
    list.addMouseListener(MouseListener.mouseDoubleClickAdapter(e -> {
      // run doubleClickAction when no modify keys are pressed
      if (e.stateMask == 0) {
        doubleClickAction.run();
      }
    }));
  }

  @Override
  public void setEnabled(boolean value) {
    super.setEnabled(value);
    // Set explicitly on the list so its own enabled state matches the composite.
    list.setEnabled(value);
  }

  /**
   * @return Index of selected item in the SWT list view; 0 for first item etc., -1 if nothing is selected.
   */
  public int getSelectedIndex() {
    return list.getSelectionIndex();
  }
}
